package com.alvinix.cisme.applock.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.dao.AppLockDbHelper;
import com.alvinix.cisme.applock.dao.model.AppEntry;
import com.alvinix.cisme.applock.lockcontrol.LockDelayController;
import com.alvinix.cisme.applock.ui.activity.CaptureActivity;
import com.alvinix.cisme.applock.ui.activity.ForgetPatternActivity;
import com.alvinix.cisme.applock.uilib.view.LockPasswordView;
import com.alvinix.cisme.applock.uilib.view.LockPatternViewEx;
import com.alvinix.cisme.applock.uilib.view.LockViewListener;
import com.alvinix.cisme.comodolib.crypto.Encryptor;

import java.util.Calendar;
import java.util.List;

/**
 * The lock screen: a full-screen window over a locked app that asks for the pattern or the PIN.
 * WindowChangeDetectingService (and AppLockService below Lollipop) hand every app that comes to
 * the front to lockIfNeeded, which decides and starts this service with the app's package.
 */
public class LockService extends Service implements LockViewListener {

    /**
     * While true no app is locked. It is set when the lock screen opens one of this app's own
     * screens (capture, forgot pattern), whose onPause clears it again.
     */
    private static boolean unlocked;

    /** The app last seen in front; an app is asked for again only when it comes back to front. */
    private static String foregroundPackage;

    private AppPreferences settings;
    private WindowManager windowManager;
    private View lockView;

    /** The app whose lock screen is up, or null; the lock screen follows the app in front. */
    private static String lockedPackage;
    private LockPatternViewEx patternView;
    private LockPasswordView passwordView;

    /**
     * Keeps the time the screen went off (on LockDelayController's clock), which the "until screen
     * off" lock delay (-1) reads; the app in front then counts as left.
     */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppPreferences.getInstance(context).setScreenOffTime(Calendar.getInstance().getTimeInMillis());
            foregroundPackage = null;
        }
    };

    public static void setUnlocked(boolean isUnlocked) {
        unlocked = isUnlocked;
    }

    /**
     * The lock decision for an app that came to the front: it is locked when app lock is running,
     * the app is locked in the active mode, no trusted Wi-Fi or location is in effect and its lock
     * delay is over.
     */
    public static void lockIfNeeded(Context context, String packageName) {
        // This app's own windows (the lock screen itself and the screens it opens) do not count as
        // leaving the locked app.
        if (unlocked || (lockedPackage != null && packageName.equals(context.getPackageName()))) {
            return;
        }
        String previousPackage = foregroundPackage;
        foregroundPackage = packageName;
        if (packageName.equals(previousPackage)) {
            return;
        }
        // The app that was in front has just been left; its lock delay counts from now.
        if (previousPackage != null) {
            LockDelayController.refreshTimestamp(previousPackage);
        }

        // An intent without a package takes a lock screen that is up away.
        Intent intent = new Intent(context, LockService.class);
        AppPreferences settings = AppPreferences.getInstance(context);
        if (settings.isAppLockRunning() && !settings.isTrustedWifiChange() && !settings.isTrustedLocationChange()) {
            List<AppEntry> lockedApps = AppLockDbHelper.getInstance(context).getLockedAppsByMode(settings.getModeType());
            for (AppEntry app : lockedApps) {
                if (packageName.equals(app.packageName) && LockDelayController.isDelayExpired(packageName)) {
                    intent.putExtra("packageName", packageName);
                }
            }
        }
        if (intent.hasExtra("packageName") || lockedPackage != null) {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        settings = AppPreferences.getInstance(this);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A lock screen already up for the same app stays as it is; another locked app gets it for
        // itself, and an intent without a package takes it away.
        if (intent != null && !String.valueOf(intent.getStringExtra("packageName")).equals(lockedPackage)) {
            hideLockScreen();
            if (intent.getStringExtra("packageName") != null) {
                showLockScreen(intent.getStringExtra("packageName"));
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        hideLockScreen();
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showLockScreen(String packageName) {
        lockedPackage = packageName;
        lockView = LayoutInflater.from(this).inflate(R.layout.layout_lock_screen, null);

        TextView appName = (TextView) lockView.findViewById(R.id.lockAppName);
        PackageManager packageManager = getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
            ((ImageView) lockView.findViewById(R.id.lockAppIcon)).setImageDrawable(appInfo.loadIcon(packageManager));
            appName.setText(appInfo.loadLabel(packageManager));
        } catch (PackageManager.NameNotFoundException e) {
            appName.setText(packageName);
        }

        patternView = (LockPatternViewEx) lockView.findViewById(R.id.lockPatternView);
        passwordView = (LockPasswordView) lockView.findViewById(R.id.lockPasswordViewCore);
        // "2" is the PIN lock; any other value is the pattern lock, which draws its path unless the
        // invisible-pattern setting is on.
        if (settings.getLockType().equals("2")) {
            patternView.setVisibility(View.GONE);
            passwordView.setLockViewListener(this);
        } else {
            passwordView.setVisibility(View.GONE);
            patternView.setOnPatternListener(this);
        }

        lockView.findViewById(R.id.forgetPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUnlocked(true);
                hideLockScreen();
                Intent intent = new Intent(LockService.this, ForgetPatternActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("comingFrom", "LockService");
                startActivity(intent);
            }
        });

        // Back leaves the locked app for the home screen.
        lockView.setFocusableInTouchMode(true);
        lockView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    hideLockScreen();
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                return true;
            }
        });

        int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                windowType,
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        windowManager.addView(lockView, layoutParams);
        // Focus lets the Back key above reach the lock view in touch mode.
        lockView.requestFocus();
    }

    private void hideLockScreen() {
        if (lockView != null) {
            windowManager.removeView(lockView);
            lockView = null;
            lockedPackage = null;
        }
    }

    /**
     * Gets the drawn pattern, or the PIN from LockPasswordView; it is compared the way the setup
     * stores it.
     */
    @Override
    public void onPatternEntered(String pattern) {
        if (settings.getPassword().equals(Encryptor.encrypt(pattern, "AppLock"))) {
            LockDelayController.registerLock(lockedPackage, true);
            foregroundPackage = lockedPackage;
            hideLockScreen();
            return;
        }

        if (patternView.getVisibility() == View.VISIBLE) {
            patternView.clearPattern();
        } else {
            passwordView.clearPassword();
        }
        Toast.makeText(this, R.string.lock_screen_wrong_input, Toast.LENGTH_SHORT).show();

        if (settings.isSneakPeakEnabled()) {
            settings.setAttemptAvailable(true);
            setUnlocked(true);
            Intent intent = new Intent(this, CaptureActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", lockedPackage);
            intent.putExtra("mail_send", settings.isSneakPeakSendEmail());
            startActivity(intent);
        }
    }

    @Override
    public void onPatternStarted() {
    }

    @Override
    public void onPatternProgress(List<LockPatternViewEx.PatternCell> pattern) {
    }

    @Override
    public void onPatternCancelled() {
    }
}
