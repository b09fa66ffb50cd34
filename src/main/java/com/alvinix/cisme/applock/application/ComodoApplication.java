/*
 * Application subclass that keeps the application context and the current activity in static
 * fields for other classes. At startup it hooks itself into the ComodoLib configuration and queues
 * a JSON request to the availability service about crash reporting. On Android O and later it also
 * registers a notification channel. Analytics trackers are made lazily per TrackerId and cached in
 * a map. enableCrashReporting implements the ComodoLibCallbacks hook; given true, it starts a Mint
 * session with the stored context, so onCreate must have set appContext before then.
 */
package com.alvinix.cisme.applock.application;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.net.json.RequestQueueHolder;
import com.alvinix.cisme.comodolib.config.ComodoLibConfig;
import com.alvinix.cisme.comodolib.request.JsonRequestHelper;
import com.alvinix.cisme.comodolib.request.AvailabilityErrorListener;
import com.alvinix.cisme.comodolib.request.AvailabilitySuccessListener;
import com.alvinix.cisme.comodolib.request.MintAvailabilityRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.splunk.mint.Mint;

import java.util.HashMap;

public class ComodoApplication extends Application implements ComodoLibConfig.ComodoLibCallbacks
{
  public static String TAG = "ComodoApplication";
  /**
   * Set in onCreate and null before that, so getAppContext, getTracker and enableCrashReporting
   * depend on onCreate having run.
   */
  private static Context appContext;

  /**
   * Only assigned through setCurrentActivity; nothing in this class clears it, so it keeps the
   * last activity passed in.
   */
  private static Activity currentActivity;

  /**
   * Filled only by getTracker, whose synchronized lock guards every read and write of this map.
   */
  private HashMap<TrackerId, Tracker> trackers = new HashMap<TrackerId, Tracker>();

  public static Context getAppContext()
  {
    return ComodoApplication.appContext;
  }

  public static void setCurrentActivity(Activity activity)
  {
    currentActivity = activity;
  }

  public static Activity getCurrentActivity()
  {
    return ComodoApplication.currentActivity;
  }

  /**
   * Builds a tracker the first time an id is requested and returns the cached entry on later
   * calls. Only APP_TRACKER gets a new tracker here; for the other ids the stored value stays
   * null.
   */
  public final synchronized Tracker getTracker(TrackerId trackerId)
  {
    if (!trackers.containsKey(trackerId))
    {
      GoogleAnalytics analytics = GoogleAnalytics.getInstance(appContext);
      Tracker t = null;

      if (trackerId == TrackerId.APP_TRACKER)
        t = analytics.newTracker("YOUR_GA_TRACKING_ID");

      trackers.put(trackerId, t);
    }

    return trackers.get(trackerId);
  }

  @Override
  public final void enableCrashReporting(boolean mintAvailable)
  {
    if (mintAvailable)
    {
      Mint.enableDebug();
      Mint.initAndStartSession(appContext, "YOUR_MINT_API_KEY");
    }
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Must come first, because the library config, the request helper, the trackers and
    // enableCrashReporting all read appContext.
    appContext = getApplicationContext();

    ComodoLibConfig libConfig = ComodoLibConfig.getInstance();
    // Registers this object, which implements ComodoLibCallbacks.enableCrashReporting, as the
    // library's callbacks.
    libConfig.callbacks = this;
    libConfig.context = ComodoApplication.appContext;

    // Asks the availability service whether crash reporting should be enabled
    JsonRequestHelper requestHelper = new JsonRequestHelper(libConfig.context, libConfig, libConfig);
    // The server's address is a setting (system property applock.availability.url); the product's own
    // server is the default.
    String url = new StringBuilder(System.getProperty("applock.availability.url",
      "http://203.0.113.57/mintAvailability.php?project_name="))
      .append("com.alvinix.cisme.applock").toString();
    MintAvailabilityRequest request = new MintAvailabilityRequest(
      requestHelper,
      url,
      new AvailabilitySuccessListener(requestHelper),
      new AvailabilityErrorListener(requestHelper)
    );
    RequestQueueHolder.getInstance(requestHelper.context).addToRequestQueue(request);

    GoogleAnalytics.getInstance(ComodoApplication.appContext)
      .newTracker("YOUR_GA_TRACKING_ID");

    // NotificationChannel and createNotificationChannel only exist from API 26, so older devices
    // skip this block; IMPORTANCE_MIN keeps the channel's notifications unobtrusive.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      // Registers the channel that LockingProfileService's foreground notification is posted on.
      ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
        new NotificationChannel("TrustedWiFi","Real Time Protection channel", NotificationManager.IMPORTANCE_MIN));
    }
  }

  /**
   * Keys for the tracker cache in getTracker.
   */
  public enum TrackerId
  {
    APP_TRACKER,
    GLOBAL_TRACKER,
    ECOMMERCE_TRACKER,
  }
}
