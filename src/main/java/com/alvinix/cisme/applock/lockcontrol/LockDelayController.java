/*
 * Keeps a static map, keyed by package name, of when each locked app was last opened, and answers
 * whether the lock delay for it has run out. registerLock records a fresh entry and
 * refreshTimestamp moves an existing locked entry's time forward. Both first clear the map when
 * the delay preference is off, then drop expired entries. isDelayExpired decides expiry from the
 * preferences: after a number of seconds, or after a later screen-off when the setting is -1. Each
 * method catches and logs its own exceptions.
 */
package com.alvinix.cisme.applock.lockcontrol;

import android.content.Context;
import android.util.Log;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.application.ComodoApplication;
import com.alvinix.cisme.applock.model.LockDelayEntry;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class LockDelayController
{
  /**
   * Static, so entries last for the whole process and are shared by every caller.
   */
  static HashMap<String, LockDelayEntry> lockStates = new HashMap<>();
  
  /**
   * Removes through the iterator, which avoids ConcurrentModificationException while walking the
   * map.
   */
  private static void removeExpiredEntries()
  {
    try
    {
      Iterator<Map.Entry<String, LockDelayEntry>> iterator = lockStates.entrySet().iterator();
      while (iterator.hasNext())
      {
        String packageName = iterator.next().getKey();

        if (isDelayExpired(packageName))
          iterator.remove();
      }
    }
    catch (Exception exception)
    {
      Log.e("LockDelayController", exception.getMessage(), exception);
    }
  }

  public static void refreshTimestamp(String packageName)
  {
    try
    {
      Context context = ComodoApplication.getAppContext();
      AppPreferences preferences = AppPreferences.getInstance(context);

      if (preferences.isLockDelayEnabled())
      {
        LockDelayEntry lockState = lockStates.get(packageName);

        // Only an existing entry marked locked gets a new time; an unknown package is left out of
        // the map.
        if (lockState != null && lockState.isLocked)
        {
          Calendar calendar = Calendar.getInstance();
          lockState.lastOpenTime = calendar.getTimeInMillis();

          lockStates.remove(packageName);
          lockStates.put(packageName, lockState);
        }
      }
      else
      {
        lockStates.clear();
      }

      removeExpiredEntries();
    }
    catch (Exception exception)
    {
      Log.e("LockDelayController", exception.getMessage(), exception);
    }
  }

  public static void registerLock(String packageName, boolean isLocked)
  {
    try
    {
      Context context = ComodoApplication.getAppContext();
      AppPreferences preferences = AppPreferences.getInstance(context);

      if (preferences.isLockDelayEnabled())
      {
        Calendar calendar = Calendar.getInstance();

        LockDelayEntry lockState = new LockDelayEntry(
          isLocked,
          calendar.getTimeInMillis()
        );

        // Replaces any earlier entry for the package with the current time.
        lockStates.put(packageName, lockState);
      }
      else
      {
        lockStates.clear();
      }

      removeExpiredEntries();
    }
    catch (Exception exception)
    {
      Log.e("LockDelayController", exception.getMessage(), exception);
    }
  }

  /**
   * A package with no entry makes get return null; the dereference throws, the catch logs it, and
   * the method returns true.
   */
  public static boolean isDelayExpired(String packageName)
  {
    try
    {
      Context context = ComodoApplication.getAppContext();
      AppPreferences preferences = AppPreferences.getInstance(context);

      if (!preferences.isLockDelayEnabled())
        return true;

      if (!lockStates.get(packageName).isLocked)
        return true;

      // A setting of "30" gives 30000 ms, so an entry opened at 1,000,000 expires after 1,030,000.
      long delayTimes = Integer.valueOf(preferences.getLockDelayTimes()) * 1000L;
      long expirationPoint = lockStates.get(packageName).lastOpenTime + delayTimes;

      // A delay of -1 keeps the app unlocked until the screen is turned off
      if (Integer.valueOf(preferences.getLockDelayTimes()) == -1)
      {
        // Defaults to -1, so with no recorded screen-off the delay never expires in this mode.
        long lastScreenOff = preferences.preferences.getLong(
          "screen_off_time", -1);

        if (lastScreenOff > lockStates.get(packageName).lastOpenTime)
          return true;
      }
      else
      {
        Calendar calendar = Calendar.getInstance();
        if (calendar.getTimeInMillis() > expirationPoint)
          return true;
      }

      return false;
    }
    catch (Exception exception)
    {
      Log.e("LockDelayController", exception.getMessage(), exception);
    }

    // Any failure, such as a non-numeric delay setting, counts as expired.
    return true;
  }
}
