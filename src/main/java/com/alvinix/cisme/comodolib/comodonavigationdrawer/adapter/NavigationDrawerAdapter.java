/*
 * Turns a list of NavigationItem models into the rows of a RecyclerView navigation drawer.
 * onCreateViewHolder inflates one shared row layout and caches its views in a ViewHolder.
 * onBindViewHolder then reshapes that row by itemType: 0 is an account header, 1 has a left icon,
 * 2 a right icon, 4 a switch and 5 a subtitle, and the method wires the clicks. Plain row taps
 * reach ItemClickListener.onItemClick with the position. Header and child views report an id to
 * NavigationDrawerListener.onDrawerItemClick, so the single listener object must be an Activity
 * that also implements NavigationDrawerListener.
 */
package com.alvinix.cisme.comodolib.comodonavigationdrawer.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alvinix.cisme.comodolib.LibResources;
import com.alvinix.cisme.comodolib.comodonavigationdrawer.activity.NavigationDrawerListener;
import com.alvinix.cisme.comodolib.comodonavigationdrawer.model.NavigationItem;

import java.io.File;
import java.util.List;

public final class NavigationDrawerAdapter extends RecyclerView.Adapter {
    /**
     * Receives plain row taps. It is also cast to NavigationDrawerListener and passed to
     * LayoutInflater.from, which needs a Context.
     */
    ItemClickListener mItemClickListener;
    private List<NavigationItem> mNavigationItems;
    /**
     * One flag shared by every type 4 row. A tap on any switch row flips it, so all switches show
     * the same state.
     */
    private boolean switchChecked;
    private Activity mContext;
    /**
     * Holds the switch found or built during the latest bind of a type 4 row; each such bind
     * overwrites it.
     */
    private Switch itemSwitch;
    /**
     * Counter reset to 0 at the start of each expandable bind and used as each child view's tag:
     * 0, 1, 2, and so on.
     */
    private int subItemIndex;
    public NavigationDrawerAdapter(List<NavigationItem> navigationItems, ItemClickListener itemClickListener) {
        // The cast throws ClassCastException here, at construction, if the listener is not an
        // Activity.
        mContext = (Activity) itemClickListener;
        // The list is kept by reference, and getItemCount reads its size on every call.
        mNavigationItems = navigationItems;
        mItemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(LibResources.layout.list_item_navigation_drawer, viewGroup, false);
        TextView title = (TextView) itemView.findViewById(LibResources.id.navigation_drawer_item_text);
        ImageView icon = (ImageView) itemView.findViewById(LibResources.id.navigation_drawer_left_icon);
        ImageView arrow = (ImageView) itemView.findViewById(LibResources.id.navigation_drawer_right_icon);
        View divider = itemView.findViewById(LibResources.id.divider);
        LinearLayout subItemContainer = (LinearLayout) itemView.findViewById(LibResources.id.SubItemContainer);
        TextView subtitle = (TextView) itemView.findViewById(LibResources.id.navigation_drawer_subitem_text);
        // Every item type shares this one view type, so every variant is produced by changing
        // these views in onBindViewHolder.
        return new ViewHolder(itemView, title, subtitle, icon, arrow, divider, subItemContainer);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ViewHolder vh = (ViewHolder) viewHolder;
        // Resets the background, since a header bind leaves the reused row light gray.
        vh.container.setBackgroundResource(LibResources.color.white);
        // A recycled row drops the sub-item views of its earlier bind, and shows its switch only
        // for a switch item.
        vh.subItemContainer.removeAllViews();
        View rowSwitch = vh.container.findViewById(1111111111);
        if (rowSwitch != null) {
            rowSwitch.setVisibility(mNavigationItems.get(position).itemType == 4 ? View.VISIBLE : View.GONE);
        }
        // titleRes holds a string resource id passed to setText; -1 means
        // no text resource and leaves the title as it is.
        if (mNavigationItems.get(position).titleRes != -1) {
            vh.title.setText(mNavigationItems.get(position).titleRes);
        }

        // A highlighted item shows its divider; any other item hides it, so a reused row does not
        // keep a stale one.
        if (mNavigationItems.get(position).highlighted) {
            vh.divider.setVisibility(View.VISIBLE);
        } else {
            vh.divider.setVisibility(View.GONE);
        }

        // item type 1: icon on the left
        if (mNavigationItems.get(position).itemType == 1) {
            vh.icon.setImageResource(mNavigationItems.get(position).iconRes);
        // item type 2: icon on the right
        } else if(mNavigationItems.get(position).itemType == 2){

            vh.arrow.setImageResource(mNavigationItems.get(position).iconRes);
        // item type 0: account header with the user image
        } else if(mNavigationItems.get(position).itemType == 0){

            // The header's picture file is the label plus ".jpg" in the app's files directory; a
            // label "ann" gives files/ann.jpg.
            String username = mNavigationItems.get(position).label;
            File f =new File(mContext.getFilesDir(), (username + ".jpg"));
            // The iconRes drawable is decoded and shown first as the fallback picture; the stored
            // file replaces it below.
            Bitmap userImage = BitmapFactory.decodeResource(mContext.getResources(), mNavigationItems.get(position).iconRes);
            vh.icon.setImageDrawable(roundBitmap(userImage));

            // The file is used only when the user is signed in and it exists on disk.
            if (mNavigationItems.get(position).signedIn && f.exists())  {
                Bitmap bMap = BitmapFactory.decodeFile(f.getAbsolutePath());
                // Minimum size is 75 pixels in each direction, since raw ints are pixels.
                vh.icon.setMinimumHeight(75);
                vh.icon.setMinimumWidth(75);
                vh.icon.setImageDrawable(roundBitmap(bMap));

            }

            // A signed-in header becomes expandable: tapping it shows or hides a logout and
            // guest-login panel.
            if(mNavigationItems.get(position).signedIn){
                final NavigationItem item = mNavigationItems.get(position);
                vh.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // hidden is true while the panel is shown; each tap flips both the flag
                        // and the visibility.
                        if(item.hidden){
                            vh.subItemContainer.setVisibility(View.GONE);
                            item.hidden = false;
                        }else  {
                            vh.subItemContainer.setVisibility(View.VISIBLE);
                            item.hidden = true;
                        }
                    }
                });

                // LayoutInflater.from needs a Context, so this cast works only because the
                // listener is also the Activity.
                LayoutInflater inflater = LayoutInflater.from((NavigationDrawerListener)mItemClickListener);

                // Inflating with a null parent means the layout params of the XML root are not
                // applied.
                View logoutGuestLoginView = inflater.inflate(LibResources.layout.logout_guestlogin_view, null);

                TextView logout = (TextView) logoutGuestLoginView.findViewById(LibResources.id.logout);
                TextView guestLogin = (TextView) logoutGuestLoginView.findViewById(LibResources.id.guestLogin);

                logoutGuestLoginView.setPadding(32, 0, 0, 0);
                vh.subItemContainer.addView(logoutGuestLoginView);
                logoutGuestLoginView.setBackgroundResource(LibResources.color.light_gray);

                // Logout and guest login each pass their own view id, so the listener can tell
                // them apart.
                logout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((NavigationDrawerListener)mItemClickListener).onDrawerItemClick(v.getId());
                    }
                });

                guestLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((NavigationDrawerListener)mItemClickListener).onDrawerItemClick(v.getId());
                    }
                });

                vh.arrow.setVisibility(View.VISIBLE);
                vh.arrow.setImageResource(LibResources.drawable.arrow2);
            }else {
                vh.arrow.setVisibility(View.GONE);
            }
            // A label that is null, empty or only whitespace hides the title instead of showing
            // it.
            if(username != null && !username.trim().isEmpty()) {
                vh.title.setText(username);
            } else {
                vh.title.setVisibility(View.GONE);
            }

            // These params replace the XML ones for the header: the icon goes top-left, the title
            // below the icon and the arrow bottom-right. Margins and padding are in pixels.
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            iconParams.setMargins(0, 15, 0, 0);
            vh.icon.setLayoutParams(iconParams);

            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleParams.addRule(RelativeLayout.BELOW, LibResources.id.navigation_drawer_left_icon);
            titleParams.setMargins(0, 15, 0, 15);
            vh.title.setLayoutParams(titleParams);

            RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            arrowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            vh.arrow.setLayoutParams(arrowParams);

            vh.container.setPadding(16, 10, 0, 20);
            vh.container.setBackgroundResource(LibResources.color.light_gray);
            // Returning here skips the subtitle, expandable and plain-click code below. A header
            // therefore never calls onItemClick.
            return;
        // item type 4: item with a switch
        } else if(mNavigationItems.get(position).itemType == 4){

            // The switch is placed inside the itemContainer child view, not directly in the row
            // root.
            ViewGroup container = (ViewGroup) vh.container.findViewById(LibResources.id.itemContainer);
            // Each row keeps its own Switch, built on the first bind of a type 4 item into it;
            // later binds just set its checked state from switchChecked.
            this.itemSwitch = (Switch) container.findViewById(1111111111);
            if (this.itemSwitch == null) {
                this.itemSwitch = new Switch(mContext);
                itemSwitch.setId(1111111111);
                itemSwitch.setClickable(false);
                itemSwitch.setFocusable(false);

                RelativeLayout.LayoutParams lp_switch = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp_switch.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp_switch.addRule(RelativeLayout.CENTER_VERTICAL);
                itemSwitch.setLayoutParams(lp_switch);
                container.addView(itemSwitch);

                // Puts the title to the left of the switch, so long text stops before the switch
                // instead of running under it.
                RelativeLayout.LayoutParams lp_title = (RelativeLayout.LayoutParams)vh.title.getLayoutParams();
                lp_title.addRule(RelativeLayout.LEFT_OF, itemSwitch.getId());
                vh.title.setLayoutParams(lp_title);
            }
            // The checked state comes from the adapter-wide switchChecked, not from the item.
            itemSwitch.setChecked(switchChecked);
        }

        // item type 5: item with a subtitle
        if(mNavigationItems.get(position).itemType == 5){
            vh.subtitle.setVisibility(View.VISIBLE);
            String sub = mNavigationItems.get(position).subtitle;
            // An empty subtitle leaves the TextView's earlier text in place.
            if(!TextUtils.isEmpty(sub)){
                vh.subtitle.setText(sub);
            }
        } else {
            vh.subtitle.setVisibility(View.GONE);
        }


        // An expandable item gets the toggle listener and its children instead of the onItemClick
        // listener.
        if (mNavigationItems.get(position).expandable){
            bindExpandableItem(vh,mNavigationItems.get(position),position);
        }else {
            vh.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured when the row is bound, so the click reports the index
                    // the row had at that time. A tap on a switch row flips what its switch shows.
                    if (mNavigationItems.get(position).itemType == 4) {
                        switchChecked = !switchChecked;
                        // Rebinding this position redraws its switch with the new switchChecked
                        // value.
                        notifyItemChanged(position);
                    }
                    mItemClickListener.onItemClick(position);
                }
            });
        }
    }

    /**
     * Appends one child view per entry in item.children to subItemContainer, and makes a row tap
     * toggle that container. The row tap does not call onItemClick. This relies on
     * onBindViewHolder having emptied the container first; otherwise children from earlier binds
     * would pile up.
     */
    private void bindExpandableItem(final ViewHolder vh, final NavigationItem item, final int position) {


        vh.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(item.hidden){
                    vh.subItemContainer.setVisibility(View.GONE);
                    item.hidden = false;
                }else  {
                    vh.subItemContainer.setVisibility(View.VISIBLE);
                    item.hidden = true;
                }
            }
        });

        LayoutInflater inflater = LayoutInflater.from((NavigationDrawerListener)mItemClickListener);
        subItemIndex=0;
        for(final NavigationItem subItem : item.children){

            // The null parent means the container applies its own default layout params when the
            // view is added.
            View subItemView = inflater.inflate(LibResources.layout.drawer_list_item_sub, null);
            ImageView icon = (ImageView) subItemView.findViewById(LibResources.id.navigation_drawer_left_icon);
            TextView title = (TextView) subItemView.findViewById(LibResources.id.navigation_drawer_item_text);
            subItemView.setBackgroundResource(LibResources.color.white);

            // Only type 1 children show an icon; other children keep the layout's default image.
            if(subItem.itemType == 1){
                icon.setImageResource(subItem.iconRes);
            }

            // As with top-level items, the child's titleRes is used as a string resource id.
            title.setText(subItem.titleRes);

            subItemView.setPadding(32, 0, 0, 0);
            vh.subItemContainer.addView(subItemView);
            // The tag is the child's index in item.children; the third child gets tag 2.
            subItemView.setTag(subItemIndex);

            subItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the header's views, a child reports its own id: its string resource.
                    ((NavigationDrawerListener)mItemClickListener).onDrawerItemClick(subItem.titleRes);
                }
            });
            subItemIndex++;
        }
    }

    /**
     * Wraps a bitmap in a drawable with 50-pixel corner radius and anti-aliased edges. On a
     * 100×100 bitmap, 50 is half the side, so it draws a circle; on a 200×200 bitmap, only the
     * corners are rounded.
     */
    private RoundedBitmapDrawable roundBitmap(Bitmap initialBitmap){

        RoundedBitmapDrawable roundedBitmap =
                RoundedBitmapDrawableFactory.create(mContext.getResources(), initialBitmap);

        roundedBitmap.setCornerRadius(50.0f);
        roundedBitmap.setAntiAlias(true);
        return roundedBitmap;
    }

    @Override
    public int getItemCount() {
        return mNavigationItems.size();
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Caches the looked-up views so bind does not repeat findViewById; container is the row's root
     * view itself.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView subtitle;
        private final View container;
        private final ImageView icon;
        private final ImageView arrow;
        private final View divider;
        /**
         * Package-private, unlike the other fields, and is emptied and refilled on every bind.
         */
        final LinearLayout subItemContainer;

        public ViewHolder(View itemView, TextView title, TextView subtitle, ImageView icon, ImageView arrow, View divider, LinearLayout subItemContainer) {
            super(itemView);
            this.title = title;
            this.subtitle = subtitle;
            this.container = itemView;
            this.icon = icon;
            this.arrow = arrow;
            this.divider = divider;
            this.subItemContainer = subItemContainer;
        }
    }
}
