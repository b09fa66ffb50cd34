/*
 * Inflates whatever layout resource id its arguments carry, with no logic of its own.
 */
package com.alvinix.cisme.applock.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class PlaceholderFragment extends Fragment {

    // Not attached to any view; clicks trigger no action.
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            view.getId();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Callers must pass arguments holding a layout resource id under "fragment_type"; without
        // arguments, getArguments returns null and this call throws.
        View view = inflater.inflate(arguments.getInt("fragment_type"), container, false);
        return view;
    }
}
