/*
 * Static helpers that return a rotated or scaled version of a bitmap. They return the input
 * unchanged when it is null, when the factor is out of range, or when allocating the new bitmap
 * fails with OutOfMemoryError.
 */
package com.alvinix.cisme.applock.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class BitmapUtils
{
  public static Bitmap rotateCounterClockwise90(Bitmap bitmap)
  {
    Bitmap modifiedBitmap = bitmap;

    if (modifiedBitmap != null)
    {
      Matrix matrix = new Matrix();
      // Rotates by -90 degrees about the centre; createBitmap sizes the output to the rotated
      // bounds, so a 640x480 input gives 480x640.
      matrix.setRotate(-90, (float) modifiedBitmap.getWidth() / 2, (float) modifiedBitmap.getHeight() / 2);

      try
      {
        Bitmap interBitmap = Bitmap.createBitmap(
          modifiedBitmap,
          0,
          0,
          modifiedBitmap.getWidth(),
          modifiedBitmap.getHeight(),
          matrix,
          true
        );

        // createBitmap may hand back the source itself, and recycling it would destroy the result,
        // so the input is only recycled when a new bitmap was made.
        if (modifiedBitmap != interBitmap)
        {
          modifiedBitmap.recycle();
          modifiedBitmap = interBitmap;
        }
      }
      catch (OutOfMemoryError ignored) {}
    }

    return modifiedBitmap;
  }

  public static Bitmap scaleBitmap(Bitmap bitmap, float factor)
  {
    Bitmap modifiedBitmap = bitmap;

    if (modifiedBitmap == null)
      return modifiedBitmap;

    if (factor == 1.0F)
      return modifiedBitmap;

    // Exactly 1, below 0.1 or above 10 returns the input as is; factor 0.5 on 640x480 gives
    // 320x240, with sizes truncated to int.
    if (factor < 0.1D)
      return modifiedBitmap;

    if (factor > 10.0F)
      return modifiedBitmap;

    try
    {
      // Unlike the rotation, the input is not recycled here, so the caller holds both bitmaps
      // afterwards.
      modifiedBitmap = Bitmap.createScaledBitmap(
        modifiedBitmap, (int) (modifiedBitmap.getWidth() * factor), (int) (modifiedBitmap.getHeight() * factor), true
      );
    }
    catch (OutOfMemoryError ignored) {}

    return modifiedBitmap;
  }
}
