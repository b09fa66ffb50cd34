/*
 * Base dialog fragment that applies the library's popup style with a normal frame when it is
 * created.
 */
package com.alvinix.cisme.comodolib.uilib.fragment;

import android.app.DialogFragment;
import android.os.Bundle;

import com.alvinix.cisme.comodolib.LibResources;

public abstract class PopupDialogFragment extends android.app.DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set in onCreate, which runs before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, LibResources.style.dialog_fragment_popup);
    }
}
