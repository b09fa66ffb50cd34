/*
 * Singleton that owns one android.hardware.Camera and prefers the front-facing one. It tracks
 * whether a preview is running, so a picture is only taken during preview. attachDisplay opens the
 * camera if needed, binds the preview surface, sets picture and preview sizes chosen by
 * CameraResolutionUtils, and starts the preview. takePicture clears the preview state. release
 * stops the preview and frees the camera, after which attachDisplay reopens it. The size targets
 * are static and replaced on each getInstance call.
 */
package com.alvinix.cisme.applock.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class CameraManager
{
  private static final String TAG = "a";

  /**
   * Filled by openCamera from Camera.getNumberOfCameras.
   */
  private int cameraCount;
  /**
   * Size chosen at the last configuration; getPictureSize reads the camera's parameters, not this
   * field.
   */
  private Point pictureSize;
  /**
   * True from startPreviewIfReady until takePicture or stopPreview; takePicture refuses to shoot
   * while it is false.
   */
  private boolean previewing;
  private boolean parametersConfigured;
  private Camera camera;
  private static Point screenResolution;
  private static Point pictureTarget;
  private static CameraManager cameraManager;

  private CameraManager()
  {

  }

  /**
   * The targets are overwritten even when the existing instance is returned, so the most recent
   * caller's sizes apply to the next attachDisplay.
   */
  public static synchronized CameraManager getInstance(Point screenResolution, Point pictureTarget)
  {
    CameraManager.screenResolution = screenResolution;
    CameraManager.pictureTarget = pictureTarget;

    if (cameraManager == null)
      cameraManager = new CameraManager();

    return cameraManager;
  }

  // Opens the front-facing camera through reflection, falling back to the default camera
  private Camera openCamera()
  {
    try
    {
      Class<?> cameraInfoClass = Class.forName("android.hardware.Camera$CameraInfo");
      if (cameraInfoClass != null)
      {
        Object cameraInfo = cameraInfoClass.newInstance();
        // Loops over every camera index and opens the first whose facing equals
        // CAMERA_FACING_FRONT.
        this.cameraCount = (Integer) CameraResolutionUtils.invokeStaticMethod("android.hardware.Camera", "getNumberOfCameras");
        Class<?> cameraClass = Class.forName("android.hardware.Camera");
        Field facingField = cameraInfo.getClass().getField("facing");
        Method method = cameraClass.getMethod("getCameraInfo", int.class, cameraInfoClass);

        for (int i = 0; i < this.cameraCount; ++i)
        {
          method.invoke(null, i, cameraInfo);
          int facing = facingField.getInt(cameraInfo);
          int frontFacing = (Integer) CameraResolutionUtils.getStaticField("android.hardware.Camera$CameraInfo", "CAMERA_FACING_FRONT");
          if (facing == frontFacing)
          {
            Method open = cameraClass.getMethod("open", int.class);

            return (Camera) open.invoke(null, i);
          }
        }
      }
    }
    catch (Exception ex)
    {
      Log.e(TAG, ex.getMessage(), ex);
    }

    // Reached when there is no front camera or reflection fails; Camera.open opens the first
    // back-facing camera and returns null if there is none, which attachDisplay turns into an
    // exception.
    return Camera.open();
  }

  private synchronized void startPreviewIfReady()
  {
    if (camera != null && !previewing)
    {
      camera.startPreview();
      previewing = true;
    }
  }

  public final void attachDisplay(SurfaceHolder surfaceHolder) throws Exception
  {
    if (camera == null)
    {
      camera = openCamera();

      if (camera == null)
        throw new Exception();
    }

    // The surface is bound on every call, even when the camera was already open.
    camera.setPreviewDisplay(surfaceHolder);

    if (!parametersConfigured)
    {
      Camera.Parameters parameters = camera.getParameters();
      Point pictureResolution = CameraResolutionUtils.findPictureSize(parameters, pictureTarget);
      Point previewResolution = CameraResolutionUtils.findPreviewSize(parameters, screenResolution);

      pictureSize = pictureResolution;

      parameters.setPictureSize(pictureResolution.x, pictureResolution.y);
      parameters.setPreviewSize(previewResolution.x, previewResolution.y);

      // If the camera rejects the sizes, the error is only logged and the preview still starts
      // with its previous parameters.
      try
      {
        camera.setParameters(parameters);
      }
      catch (Exception ex)
      {
        Log.e(TAG, ex.getMessage(), ex);
      }
    }

    startPreviewIfReady();
  }

  public final synchronized boolean isOpen()
  {
    return camera != null;
  }

  /**
   * The camera stops its preview while capturing, so the flag is cleared; startPreviewIfReady must
   * run again before the next picture.
   */
  public final boolean takePicture(Camera.PictureCallback callback)
  {
    if (previewing)
    {
      camera.takePicture(null, null, callback);
      previewing = false;

      return true;
    }

    return false;
  }

  /**
   * A failure of any kind, including a camera that was never opened, is rethrown as a bare
   * Exception without its cause.
   */
  public final void release() throws Exception
  {
    try
    {
      stopPreview();
      camera.release();
      camera = null;
    }
    catch (Exception ex)
    {
      throw new Exception();
    }
  }

  public final synchronized void stopPreview()
  {
    if (camera != null && previewing)
    {
      camera.setPreviewCallback(null);
      camera.stopPreview();
      previewing = false;
    }
  }

  /**
   * Parses the live "picture-size" parameter, for example "1280x720" into Point(1280, 720).
   * Returns null when the value is absent or malformed, or when the camera is closed.
   */
  public final Point getPictureSize()
  {
    Point pictureSize = null;

    try
    {
      String s = camera.getParameters().get("picture-size");
      if (s != null)
      {
        String[] dimensions = s.split("x");
        pictureSize = new Point(Integer.parseInt(dimensions[0]), Integer.parseInt(dimensions[1]));
      }
    }
    catch (Exception ignored)
    {
    }

    return pictureSize;
  }
}
