/*
 * Contract with one method, show, which OverlayController calls to display an overlay.
 */
package com.alvinix.cisme.applock.lockcontrol;

public interface Overlay
{
  void show();
}
