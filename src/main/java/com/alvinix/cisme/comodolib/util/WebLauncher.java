/*
 * Opens any URL in whichever app handles its scheme, through a view intent.
 */
package com.alvinix.cisme.comodolib.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a web address in the browser.
 */
public final class WebLauncher {

    private WebLauncher() {
    }

    public static void openUrl(Context context, String url) {
        // When no app handles the address, startActivity throws ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
