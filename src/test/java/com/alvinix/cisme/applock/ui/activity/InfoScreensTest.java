/*
 * Robolectric tests for two information screens. The device-admin info screen must finish when OK
 * is pressed. The locking-profile service's foreground notification must sit on a registered
 * "TrustedWiFi" channel and open the notification area screen when tapped. That screen must show
 * the locking-profile notification text.
 */
package com.alvinix.cisme.applock.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.TestSupport;
import com.alvinix.cisme.applock.service.LockingProfileService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /**
     * The Robolectric application, fetched after the reset so that system services and the
     * started-activity queue are read from it.
     */
    private Application app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void deviceAdminInfoClosesOnOk() {
        DeviceAdminInfoActivity activity = Robolectric.buildActivity(DeviceAdminInfoActivity.class).setup().get();
        activity.findViewById(R.id.okButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serviceNotificationOpensNotificationArea() throws Exception {
        // Starting the service with flags 0 and start id 1 runs its start path, which must post
        // the foreground notification read on the next line.
        LockingProfileService service = Robolectric.buildService(LockingProfileService.class).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("TrustedWiFi", notification.getChannelId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("TrustedWiFi"));
        // Sending the content intent records the launch on the application's shadow, so the next
        // started activity is the screen that the tap opens.
        notification.contentIntent.send();
        assertEquals(NotificationAreaActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        NotificationAreaActivity area = Robolectric.buildActivity(NotificationAreaActivity.class).setup().get();
        // The content frame's first child is the inflated layout root, and that root's first child
        // is the TextView holding the message.
        ViewGroup layout = (ViewGroup) ((ViewGroup) area.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.locking_profile_notification), ((TextView) layout.getChildAt(0)).getText().toString());
    }
}
