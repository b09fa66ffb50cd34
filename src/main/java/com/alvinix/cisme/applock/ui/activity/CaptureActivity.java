package com.alvinix.cisme.applock.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.AppLockPaths;
import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.camera.BitmapUtils;
import com.alvinix.cisme.applock.camera.CameraManager;
import com.alvinix.cisme.applock.dao.SneakPeakDao;
import com.alvinix.cisme.applock.dao.model.CaptureRecord;
import com.alvinix.cisme.applock.mail.EmailSender;
import com.alvinix.cisme.applock.service.LockService;
import com.alvinix.cisme.comodolib.util.AccountResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
    private CaptureActivity context;
    private CameraManager cameraManager;
    private Handler handler = new Handler();
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Point screenResolution;
    private Point pictureTarget;
    private Point pictureSize;
    private List<String> capturedPaths;
    private String packageName;
    private boolean sendMail;

    /**
     * 카메라 캡쳐 처리 이벤트
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte data[], Camera cam) {
            Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
            // The longer target side is divided by the longer picture side. For example, 640 /
            // 2048 = 0.3125, so the bitmap is scaled down; a ratio of 0.66 or more keeps full
            // size.
            float ratio = (float) (pictureTarget.x > pictureTarget.y ? pictureTarget.x : pictureTarget.y)
                    / (float) (pictureSize.x > pictureSize.y ? pictureSize.x : pictureSize.y);
            if (ratio < 0.66) {
                bm = BitmapUtils.scaleBitmap(bm, ratio);
            }
            // The image is rotated 90 degrees counter-clockwise before it is saved.
            saveBitmap(BitmapUtils.rotateCounterClockwise90(bm));
        }
    };

    /**
     * 카메라 종료
     */
    private void releaseCamera() {
        if (cameraManager == null) {
            return;
        }
        try {
            cameraManager.stopPreview();
            cameraManager.release();
            cameraManager = null;
        } catch (Exception e) {
            Log.e("CaptureAction", e.getMessage(), e);
        }
    }

    /**
     * 캡쳐 이미지 저장
     *
     * @param bitmap 캡쳐된 이미지
     */
    private void saveBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                // 1. Attempt the creation of the file.
                File storageDir = new File(AppLockPaths.getEmailFilePath());
                if (!storageDir.exists()) {
                    if (!storageDir.mkdirs()) {
                        return;
                    }
                }

                // File names have one-second resolution, so two captures in the same second share
                // a name.
                File imageFile = new File(AppLockPaths.getEmailFilePath(), new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".jpg");

                FileOutputStream fileOutPutStream = new FileOutputStream(imageFile.getAbsolutePath());
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutPutStream);
                    fileOutPutStream.flush();
                } finally {
                    fileOutPutStream.close();
                }

                /* 2. Attempt the add in DB. */
                SneakPeakDao sneakPeakDao = new SneakPeakDao(context);
                Long now = Calendar.getInstance().getTimeInMillis();
                String appName = AccountResolver.resolve(context, packageName);
                sneakPeakDao.addSneakPeak(new CaptureRecord(appName, now, imageFile.getAbsolutePath()));

                /* 3. Attempt the send saved image file to EMAIL address. */
                // Mail is sent only when the intent asked for it and the preference is on. The
                // time is passed in seconds.
                if (sendMail && AppPreferences.getInstance(context).isSneakPeakSendEmail())
                    EmailSender.sendSneakPeakMail(context, imageFile.getAbsolutePath(), appName, now / 1000);
                // A non-empty list makes the 60-second timeout return without finishing.
                capturedPaths.add(imageFile.getAbsolutePath());

                Log.d("CaptureAction", imageFile.getAbsolutePath() + " !" + bitmap.getHeight() + "," + bitmap.getWidth());
                finishCapture();
            } catch (Exception e) {
                Log.e("CaptureAction", e.getMessage(), e);
                finishCapture();
            }
        }
    }


    /**
     * 카메라 실행
     */
    private synchronized void startCamera() {
        try {
            // Watchdog: if no picture has been saved after 60 s, the activity finishes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (capturedPaths.size() > 0) {
                        return;
                    }
                    finishCapture();
                }
            }, 60000);
            try {
                cameraManager = CameraManager.getInstance(screenResolution, pictureTarget);
                if (!cameraManager.isOpen()) {
                    cameraManager.attachDisplay(surfaceHolder);
                }
                pictureSize = cameraManager.getPictureSize();

                ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
                // The preview surface is shrunk to 1x1 pixel so it is hardly visible while the
                // camera runs.
                lp.width = 1;
                lp.height = 1;
                surfaceView.setLayoutParams(lp);

            } catch (Exception e) {
                Log.e("CaptureAction", e.getMessage(), e);
            }

            (new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        cameraManager.takePicture(pictureCallback);
                    } catch (Exception e) {
                        Log.d("CaptureAction", e.getMessage(), e);
                        finishCapture();
                    }
                }
            })).start();
        } catch (Exception e) {
            Log.e("CaptureAction", e.getMessage(), e);
            finishCapture();
        }
    }

    private void finishCapture() {
        releaseCamera();
        finish();
    }

    /**
     * 카메라 동작을 위한 초기화 수행
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.layout_capture);
        try {
            packageName = getIntent().getStringExtra("packageName");
            sendMail = getIntent().getBooleanExtra("mail_send", false);
        } catch (Exception e) {
            Log.e("CaptureAction", e.getMessage(), e);
        }
        // These sizes are handed to CameraManager as the screen and picture targets.
        screenResolution = new Point(80, 60);
        pictureTarget = new Point(640, 480);

        surfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        capturedPaths = new ArrayList<String>();
        (new Thread(new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startCamera();
                    }
                }, 2000);
            }
        })).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
    }

    @Override
    protected void onPause() {
        // Leaving this screen marks LockService as not unlocked.
        LockService.setUnlocked(false);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("CaptureAction", "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

}
