/*
 * Supplies ListView rows for captured photo records, each showing the app name, the capture time
 * and a thumbnail. Rows are recycled through a view holder kept in the row's tag. Thumbnails come
 * from a cache owned by the adapter: they are shown at once when cached, and a ThumbnailLoadTask
 * is started with a ThumbnailSetter tied to the row's ImageView.
 */
package com.alvinix.cisme.applock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.dao.model.CaptureRecord;
import com.alvinix.cisme.applock.uilib.view.TextViewCustom;
import com.alvinix.cisme.applock.util.ThumbnailCache;
import com.alvinix.cisme.applock.util.ThumbnailLoadTask;
import com.alvinix.cisme.applock.util.ThumbnailSetter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class ImageListAdapter extends BaseAdapter {

    private final List<CaptureRecord> images;

    private final Context context;

    /**
     * One cache per adapter, shared by every row and by every load task started in getView.
     */
    ThumbnailCache thumbnailCache;

    /** Used to create layouts from XML. */
    private LayoutInflater inflater;

    public ImageListAdapter(final Context context, final List<CaptureRecord> images) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.images = images;
        thumbnailCache = new ThumbnailCache();
    }

    private CaptureRecord getImageAt(final int position) {
        return images.get(position);
    }

    @Override
    public final int getCount() {
        // A null list counts as empty.
        return images == null ? 0 : images.size();
    }

    @Override
    public final Object getItem(final int position) {
        return getImageAt(position);
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, final View row, final ViewGroup parent) {
        // Using ViewHolder pattern to achieve smoothness
        View listRow = row;
        ImageViewHolder viewHolder;
        CaptureRecord capturedImage = getImageAt(position);
        // Reuse row
        if (row == null) {
            listRow = inflater.inflate(R.layout.list_item_image_list, null);
            viewHolder = new ImageViewHolder();
            viewHolder.icon = (ImageView) listRow.findViewById(R.id.list_icon);
            viewHolder.name = (TextViewCustom) listRow.findViewById(R.id.image_name);
            viewHolder.date = (TextViewCustom) listRow.findViewById(R.id.image_date);
            listRow.setTag(viewHolder);
        } else {
            viewHolder = (ImageViewHolder) listRow.getTag();
        }

        viewHolder.name.setText(capturedImage.appName);

        // date is read as milliseconds since the epoch. The pattern uses a 12-hour clock with an
        // AM/PM marker, so a capture at 13:05 shows its time as 01:05 PM. A new formatter is built
        // for each bound row.
        viewHolder.date.setText(new SimpleDateFormat("dd-MM-yyyy hh:mm a")
                .format(new Date(capturedImage.date)));

        String imagePath = capturedImage.photoPath;
        ImageView imageView = viewHolder.icon;
        // The path this row now waits for; a thumbnail of the row's earlier path is not set on it.
        imageView.setTag(imagePath);

        // Show a cached thumbnail right away, else no picture until it is loaded in the background
        if (thumbnailCache.drawables.containsKey(imagePath)){
            imageView.setImageDrawable(thumbnailCache.drawables.get(imagePath));
        } else {
            // Clearing the drawable keeps a recycled row from showing the previous record's
            // thumbnail while this one is missing from the cache.
            imageView.setImageDrawable(null);
        }
        ThumbnailSetter thumbnailSetter = new ThumbnailSetter(thumbnailCache, imageView);
        ThumbnailLoadTask thumbnailLoadTask = new ThumbnailLoadTask(
                thumbnailCache, imagePath, thumbnailSetter);
        // A load task is started for every bound row, whether or not its path was already in the
        // cache.
        thumbnailLoadTask.start();

        return listRow;
    }

    /** ViewHolder pattern for ListView items. */
    static final class ImageViewHolder {
        ImageView icon;
        TextViewCustom name;
        TextViewCustom date;
    }
}
