/*
 * Overlay that shows a small dialog over other apps when the app's WindowChangeDetectingService is
 * not an enabled accessibility service. The dialog's button opens the system accessibility
 * settings and swaps in a full-screen hint. The view, window manager and layout parameters are
 * fields shared by show, its listeners and onKey. So initLayoutParams and inflateView must run
 * before each addView, and each removeView acts on whatever view overlayView holds at that moment.
 * Pressing Back while the overlay has focus removes it.
 */
package com.alvinix.cisme.applock.lockcontrol;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.alvinix.cisme.applock.R;

public final class AccessibilityOverlay implements View.OnKeyListener, Overlay
{
  Context context;
  WindowManager windowManager;
  View overlayView;
  WindowManager.LayoutParams layoutParams;

  public AccessibilityOverlay(Context context)
  {
    this.context = context;
  }

  /**
   * The focus flags let the view receive key events, which onKey needs in order to see Back.
   */
  final void inflateView(int layoutId)
  {
    overlayView = LayoutInflater.from(context)
      .inflate(layoutId, null);

    overlayView.setOnKeyListener(this);
    overlayView.setFocusable(true);
    overlayView.setFocusableInTouchMode(true);
    overlayView.setActivated(true);
  }

  final void initLayoutParams(int displayWidth, int displayHeight)
  {
    // Apps on API 26 and later cannot use TYPE_PHONE for overlays and must use
    // TYPE_APPLICATION_OVERLAY.
    int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
      ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
      : WindowManager.LayoutParams.TYPE_PHONE;

    // FLAG_NOT_FOCUSABLE is absent, so the window can take key focus; FLAG_DIM_BEHIND with
    // dimAmount 0.7 darkens whatever lies underneath.
    layoutParams = new WindowManager.LayoutParams(
      displayWidth,
      displayHeight,
      windowType,
      WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
        WindowManager.LayoutParams.FLAG_FULLSCREEN |
        WindowManager.LayoutParams.FLAG_DIM_BEHIND,
      PixelFormat.TRANSLUCENT);

    layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    layoutParams.gravity = Gravity.CENTER;
    layoutParams.dimAmount = 0.7F;
    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
  }

  /**
   * Returns true only when the global ACCESSIBILITY_ENABLED value is 1 and the service's component
   * name appears, ignoring case, in the colon-separated ENABLED_ACCESSIBILITY_SERVICES list. A
   * missing setting counts as disabled.
   */
  public final boolean isAccessibilityServiceEnabled()
  {
    int accessibilityEnabled = 0;

    try
    {
      accessibilityEnabled = Settings.Secure.getInt(
        context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED
      );
    }
    catch (Settings.SettingNotFoundException exception)
    {
      Log.d("AccessibilityChecker", exception.getMessage());
    }

    TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
    if (accessibilityEnabled == 1)
    {
      Log.d("AccessibilityChecker", "ACCESSIBILIY IS ENABLED");
      String settingValue = Settings.Secure.getString(
        context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
      );
      if (settingValue != null)
      {
        splitter.setString(settingValue);
        while (splitter.hasNext())
        {
          String accessabilityService = splitter.next();
          if (accessabilityService.equalsIgnoreCase(
            "com.alvinix.cisme.applock/com.alvinix.cisme.applock" + ".service.WindowChangeDetectingService"))
          {
            Log.d("AccessibilityChecker", "Service Active");
            return true;
          }
        }
      }
    }
    else
    {
      Log.d("AccessibilityChecker", "ACCESSIBILIY IS DISABLED");
    }

    return false;
  }

  @Override
  public final void show()
  {
    if (isAccessibilityServiceEnabled())
      return;

    // Nothing is shown before Lollipop.
    if (!SdkVersionGate.isLollipopOrLater())
      return;

    // The first dialog wraps its content and is centred by initLayoutParams' gravity.
    initLayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

    inflateView(R.layout.accessible_dialog);
    Button dialogButton = overlayView.findViewById(R.id.right_Button);

    Button.OnClickListener buttonListener = new Button.OnClickListener()
    {
      @Override
      public final void onClick(View v)
      {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // The dialog is removed before the fields are reassigned, since removeView needs the exact
        // view that was added.
        windowManager.removeView(overlayView);

        // The hint window is rebuilt to fill the screen.
        initLayoutParams(
          WindowManager.LayoutParams.MATCH_PARENT,
          WindowManager.LayoutParams.MATCH_PARENT
        );

        inflateView(R.layout.accessible_dialog_hint);
        overlayView.setOnClickListener(new Button.OnClickListener()
        {
          @Override
          public final void onClick(View v)
          {
            windowManager.removeView(overlayView);
          }
        });

        // Any touch removes the hint. Returning true consumes the touch, so the click listener
        // does not run for it and remove the same view again.
        overlayView.setOnTouchListener(new View.OnTouchListener()
        {
          @Override
          public final boolean onTouch(View v, MotionEvent event)
          {
            windowManager.removeView(overlayView);
            return true;
          }
        });

        windowManager.addView(overlayView, layoutParams);
      }
    };

    dialogButton.setOnClickListener(buttonListener);
    windowManager.addView(overlayView, layoutParams);
  }

  @Override
  public final boolean onKey(View v, int keyCode, KeyEvent event)
  {
    switch (keyCode)
    {
      case KeyEvent.KEYCODE_BACK:
        windowManager.removeView(overlayView);
        break;
    }

    // Returning true for every key means the overlay consumes all key events it receives, not only
    // Back.
    return true;
  }
}
