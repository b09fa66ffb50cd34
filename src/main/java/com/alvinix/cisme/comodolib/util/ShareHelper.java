package com.alvinix.cisme.comodolib.util;

import android.content.Context;
import android.content.Intent;

/**
 * Rating and sharing: the store page of a package, and a share chooser for a text.
 */
public final class ShareHelper {

    private ShareHelper() {
    }

    public static void rateApp(Context context, String packageName) {
        AccountResolver.openStoreListing(context, packageName, null);
    }

    public static void shareText(Context context, String title, String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(shareIntent, title));
    }
}
