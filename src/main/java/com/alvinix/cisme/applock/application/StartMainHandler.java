package com.alvinix.cisme.applock.application;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.dao.AppLockDbHelper;
import com.alvinix.cisme.applock.dao.model.AppEntry;
import com.alvinix.cisme.applock.ui.activity.ConfirmPatternActivity;
import com.alvinix.cisme.applock.ui.activity.EntranceActivity;
import com.alvinix.cisme.applock.ui.activity.HomeActivity;
import com.alvinix.cisme.applock.ui.activity.IntroActivity;

/**
 * Handler that sends the user to the intro on first run; a set-up install goes to
 * ConfirmPatternActivity with a pattern lock (lock type "1") and straight to home with a PIN
 * lock, which that screen has no pad for. It then closes the entrance activity.
 */
public final class StartMainHandler extends Handler
{
  private EntranceActivity activity;
  private String TAG = "StartMainHandler";

  public StartMainHandler(EntranceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void handleMessage(Message msg)
  {
    super.handleMessage(msg);
    Intent intent;

    AppPreferences preferences = AppPreferences.getInstance(activity);

    // On first run, this app and system Settings are saved as locked apps, and the sort order and
    // lock type are set to "1" before the intro opens.
    if (preferences.isFirstRun())
    {
      intent = new Intent(activity, IntroActivity.class);

      AppLockDbHelper.getInstance(activity).saveLockedApp(
        new AppEntry(
          "Vault Lock",
          "com.alvinix.cisme.applock",
          1,
          preferences.getModeType()
        )
      );

      AppLockDbHelper.getInstance(activity).saveLockedApp(
        new AppEntry(
          "Settings",
          "com.android.settings",
          1,
          preferences.getModeType()
        )
      );

      // commit() writes synchronously, so the sort order is stored before the next activity reads
      // it.
      preferences.editor.putString(preferences.context.getString(R.string.edit_sort_order_key), "1").commit();
      preferences.setLockType("1");
    }
    else if (preferences.getLockType().equals("1"))
    {
      intent = new Intent(activity, ConfirmPatternActivity.class);
    }
    else
    {
      intent = new Intent(activity, HomeActivity.class);
    }

    activity.startActivity(intent);
    // Finishing the entrance activity keeps it out of the back stack.
    activity.finish();
  }

}
