/*
 * Shows capture records in a popup dialog list; tapping a row opens that photo in an external
 * image viewer. Callers build it with newInstance, which stores the list on the fragment.
 * onCreateDialog binds that list to an ImageListAdapter and reloads it from SneakPeakDao when the
 * field is null.
 */
package com.alvinix.cisme.applock.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.adapter.ImageListAdapter;
import com.alvinix.cisme.applock.dao.SneakPeakDao;
import com.alvinix.cisme.applock.dao.model.CaptureRecord;
import com.alvinix.cisme.applock.util.AnalyticsTracker;
import com.alvinix.cisme.comodolib.uilib.fragment.PopupDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CapturedImageListDialogFragment extends PopupDialogFragment {
    /**
     * Backs both the adapter and the click handler, so a row's position is its index in this list.
     */
    protected List<CaptureRecord> images;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            AnalyticsTracker.trackEvent(getActivity(), "LIST_CLICK", "VIEW_PHOTO_NEW_ACTIVITY", CapturedImageListDialogFragment.class.getSimpleName(), 0);

            // The position comes from the same list the adapter shows, so it is a valid index
            // here.
            CaptureRecord rec = images.get(position);

            Intent imageIntent = new Intent();
            // The file is shared through a FileProvider whose authority is the package name plus
            // ".provider", so package a.b gives a.b.provider. The read grant flag lets the viewer
            // open the content URI.
            imageIntent.setDataAndType(FileProvider.getUriForFile(getActivity(),
                    getContext().getPackageName() + ".provider", new File(rec.photoPath)), "image/*");
            imageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(imageIntent);
        }
    };

    public static CapturedImageListDialogFragment newInstance(List<CaptureRecord> imgs) {

        CapturedImageListDialogFragment fragment = new CapturedImageListDialogFragment();

        // A null argument becomes an empty list, so the adapter and the click handler never
        // receive null.
        fragment.images = imgs == null ? new ArrayList<CaptureRecord>() : imgs;

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_captured_image_list, null);

        AnalyticsTracker.trackScreen(getActivity(), "CapturedImageList");

        // A fragment the system recreated has no list; it is read again as the callers read it.
        if (images == null)
            images = new SneakPeakDao(getActivity()).getSneakPeaks();
        ListView listView = rootView.findViewById(R.id.image_list_item_container);
        // The adapter receives the list set by newInstance, or the one reloaded above.
        listView.setAdapter(new ImageListAdapter(getActivity(), images));
        listView.setOnItemClickListener(itemClickListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
                R.style.dialog_fragment_popup));

        builder.setTitle(R.string.image_list);

        builder.setView(rootView);

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
