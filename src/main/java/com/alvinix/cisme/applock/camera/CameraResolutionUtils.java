/*
 * Picks camera picture and preview sizes from the comma-separated "WxH" lists in
 * Camera.Parameters. It scores each size by the sum of its width and height differences from a
 * target point. When a list is missing or nothing in it parses, each finder falls back to a size
 * taken from the target. The two reflection helpers let CameraManager read static fields and call
 * no-argument static methods by class and member name.
 */
package com.alvinix.cisme.applock.camera;

import android.graphics.Point;
import android.hardware.Camera;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public final class CameraResolutionUtils
{
  private final static Pattern COMMA_PATTERN = Pattern.compile(",");

  public static Point findPreviewSize(Camera.Parameters parameters, Point provided)
  {
    // Tries the plural key first, then the singular one.
    String cameraSizeValues = parameters.get("preview-size-values");

    if (cameraSizeValues == null)
      cameraSizeValues = parameters.get("preview-size-value");

    Point cameraResolution = null;

    if (cameraSizeValues != null)
    {
      cameraResolution = findClosestPreviewSize(cameraSizeValues, provided);

      // No size in the list may parse; the fallback below is used then.
      System.out.println(cameraSizeValues);
      System.out.println("screenResolution: " + provided.x + "," + provided.y);
      if (cameraResolution != null)
        System.out.println("cameraResolution: " + cameraResolution.x + "," + cameraResolution.y);
    }

    // Rounds each target dimension down to a multiple of 8, so 1083x1925 becomes 1080x1920.
    if (cameraResolution == null)
      cameraResolution = new Point((provided.x >> 3) << 3, (provided.y >> 3) << 3);

    return cameraResolution;
  }

  public static Point findPictureSize(Camera.Parameters parameters, Point provided)
  {
    String cameraSizeValues = parameters.get("picture-size-values");

    if (cameraSizeValues == null)
      cameraSizeValues = parameters.get("picture-size-value");

    Point cameraResolution = null;

    if (cameraSizeValues != null)
    {
      cameraResolution = findClosestSize(cameraSizeValues, provided);
    }

    // With no usable list, the target itself is requested as the picture size.
    if (cameraResolution == null)
      cameraResolution = new Point(provided.x, provided.y);

    return cameraResolution;
  }

  /**
   * Returns the size with the smallest width-plus-height distance. For target 1280x720 and
   * "1920x1080,1280x768,640x480", the deltas are 1000, 48 and 880, so 1280x768 wins. An exact
   * match stops the scan, and ties keep the earlier entry.
   */
  private static Point findClosestSize(CharSequence available, Point provided)
  {
    String[] sizes = COMMA_PATTERN.split(available);

    int bestPictureWidth = 0;
    int bestPictureHeight = 0;

    int bestPictureDelta = Integer.MAX_VALUE;
    for (String sizeString : sizes)
    {
      sizeString = sizeString.trim();
      // Entries without an 'x', and entries with non-numeric parts, are skipped.
      int dimPosition = sizeString.indexOf('x');
      if (dimPosition >= 0)
      {
        int newX;
        int newY;
        try
        {
          newX = Integer.parseInt(sizeString.substring(0, dimPosition));
          newY = Integer.parseInt(sizeString.substring(dimPosition + 1));
        }
        catch (NumberFormatException ignored)
        {
          continue;
        }

        int newDelta = Math.abs(newX - provided.x) + Math.abs(newY - provided.y);

        if (newDelta == 0)
        {
          bestPictureWidth = newX;
          bestPictureHeight = newY;

          break;
        }

        if (newDelta < bestPictureDelta)
        {
          bestPictureWidth = newX;
          bestPictureHeight = newY;

          bestPictureDelta = newDelta;
        }
      }
    }

    // Null when no entry parsed to a positive size, which tells the caller to fall back.
    if (bestPictureWidth > 0 && bestPictureHeight > 0)
      return new Point(bestPictureWidth, bestPictureHeight);

    return null;
  }

  private static Point findClosestPreviewSize(CharSequence available, Point provided)
  {
    String[] sizes = COMMA_PATTERN.split(available);

    int bestPictureWidth = 0;
    int bestPictureHeight = 0;

    int bestPictureDelta = Integer.MAX_VALUE;
    for (String sizeString : sizes)
    {
      sizeString = sizeString.trim();
      int dimPosition = sizeString.indexOf('x');
      if (dimPosition >= 0)
      {
        int newX;
        int newY;
        try
        {
          newX = Integer.parseInt(sizeString.substring(0, dimPosition));
          newY = Integer.parseInt(sizeString.substring(dimPosition + 1));
        }
        catch (NumberFormatException ignored)
        {
          continue;
        }

        int newDelta = Math.abs(newX - provided.x) + Math.abs(newY - provided.y);

        // While the best size fits within the target, keep the closest one;
        // once it exceeds the target, take any size not larger in both dimensions
        if (bestPictureWidth <= provided.x && bestPictureHeight <= provided.y)
        {
          if (newDelta == 0)
          {
            bestPictureWidth = newX;
            bestPictureHeight = newY;

            break;
          }

          if (newDelta < bestPictureDelta)
          {
            bestPictureWidth = newX;
            bestPictureHeight = newY;

            bestPictureDelta = newDelta;
          }
        }
        else if (newX < bestPictureWidth || newY < bestPictureHeight)
        {
          bestPictureWidth = newX;
          bestPictureHeight = newY;

          bestPictureDelta = newDelta;
        }
      }
    }

    // Null when no entry parsed to a positive size, which makes findPreviewSize use the rounded
    // target.
    if (bestPictureWidth > 0 && bestPictureHeight > 0)
      return new Point(bestPictureWidth, bestPictureHeight);

    return null;
  }

  /**
   * Finds the field among the class's own declarations and opens it to reflection; for a static
   * field, get ignores its object argument.
   */
  public static Object getStaticField(String className, String fieldName)
    throws SecurityException, NoSuchFieldException, Exception
  {
    Class<?> classObject = Class.forName(className);
    Field f = classObject.getDeclaredField(fieldName);

    f.setAccessible(true);

    return f.get(classObject);
  }

  /**
   * getDeclaredMethod is given no parameter types, so only a no-argument method is found, and
   * invoke succeeds only when args is empty.
   */
  public static Object invokeStaticMethod(String className, String methodName, Object... args)
    throws SecurityException, NoSuchMethodException, Exception
  {
    Class<?> classObject = Class.forName(className);
    Method method = classObject.getDeclaredMethod(methodName);

    return method.invoke(classObject, args);
  }
}
