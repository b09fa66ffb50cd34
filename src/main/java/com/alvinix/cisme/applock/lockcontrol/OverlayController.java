/*
 * Wraps one Overlay from the constructor and forwards showOverlay to its show.
 */
package com.alvinix.cisme.applock.lockcontrol;

public final class OverlayController
{
  private Overlay overlay;

  public OverlayController(Overlay overlay)
  {
    this.overlay = overlay;
  }

  public final void showOverlay()
  {
    this.overlay.show();
  }
}
