package com.alvinix.cisme.applock.adapter;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.dao.AppLockDbHelper;
import com.alvinix.cisme.applock.dao.model.LockMode;

import java.util.List;

public final class ModeListAdapter extends ArrayAdapter<LockMode> {

    /**
     * This instance is used to obtain references to the views in each row.
     */
    private ModeViewHolder holder = null;

    /**
     * This list stores all  data of the LockModes
     * on database.
     */
    private List<LockMode> modes;

    /**
     * The mode of the row being bound.
     */
    private LockMode selectedMode;

    /**
     * Create a new list of <code>LockMode</code>.
     * This class provides views for a
     * {@link android.widget.ListView}.
     *
     * @param context The current context.
     */
    public ModeListAdapter(final Context context) {
        super(context, R.layout.mode_list_item);
        AppLockDbHelper appLockDbHelper = AppLockDbHelper.getInstance(context);
        // Modes are read once when the adapter is built, so later database changes show only in a
        // new adapter.
        modes = appLockDbHelper.getModes();
    }

    @Override
    public final int getCount() {
        // The count comes from the list loaded here, not from ArrayAdapter's own list, which stays
        // empty.
        return modes.size();
    }


    @Override
    public final View getView(final int position,
                        final View convertView,
                        final ViewGroup parent) {
        View rowView = convertView;

        // Reuse views
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.mode_list_item, null);

            // Configure view holder
            holder = new ModeViewHolder();
            holder.name = (TextView) rowView.findViewById(R.id.mode_name);
            holder.modeSwitch = (SwitchCompat) rowView.findViewById(R.id.mode_switch);

            rowView.setTag(holder);
        } else {
            //just reuse again
            holder = (ModeViewHolder) rowView.getTag();
        }

        // The shared holder and selectedMode fields hold only the row bound most recently.
        selectedMode = this.modes.get(position);

        // Fill data
        if (holder.name != null) {
            //set name
            holder.name.setText(selectedMode.name);
        }

        //Set mode status
        if (holder.modeSwitch != null) {
            // checked when the status is 1
            holder.modeSwitch.setChecked(selectedMode.active == 1);
        }

        return rowView;
    }


    /**
     * ViewHolder pattern for ListView items.
     */
    static final class ModeViewHolder {
        public TextView name;
        public SwitchCompat modeSwitch;
    }

}
