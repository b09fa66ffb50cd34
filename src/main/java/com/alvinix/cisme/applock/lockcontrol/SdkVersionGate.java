/*
 * Overlay whose show does nothing, plus a static check for Android 5.0 (API 21) or later.
 */
package com.alvinix.cisme.applock.lockcontrol;

import android.os.Build;

public final class SdkVersionGate implements Overlay
{
  @Override
  public final void show()
  {

  }

  public static boolean isLollipopOrLater()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }
}
