/*
 * Shows the rate page layout as an activity with two ways out. The left button only closes it. The
 * right button or the star area calls ShareHelper.rateApp with the package named in the launching
 * intent's "packageName" extra, then closes. The activity keeps itself in a field so the click
 * listeners can pass it as the context.
 */
package com.alvinix.cisme.comodolib.uilib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alvinix.cisme.comodolib.LibResources;
import com.alvinix.cisme.comodolib.util.ShareHelper;

public class TransparentDialogActivity extends Activity {
    private Context context;
    private String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        final Intent intent = getIntent();

        // Without an intent or its extra, packageName stays null and is passed to
        // ShareHelper.rateApp as is.
        if (intent != null) {
            packageName = intent.getStringExtra("packageName");
        }

        setContentView(LibResources.layout.rate_page);

        Button rightButton, leftButton;
        LinearLayout starLayout;

        leftButton = (Button) findViewById(LibResources.id.left_Button);
        rightButton = (Button) findViewById(LibResources.id.right_Button);
        starLayout = (LinearLayout) findViewById(LibResources.id.star_layoutt);

        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShareHelper.rateApp(context, packageName);
                // finish() runs right after rateApp returns, so the rate page does not stay open
                // behind it.
                finish();
            }
        });
        starLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShareHelper.rateApp(context, packageName);
                finish();
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without adding any items, so this activity puts nothing of its own in the
        // options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
