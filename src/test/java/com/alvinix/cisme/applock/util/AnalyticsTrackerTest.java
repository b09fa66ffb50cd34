package com.alvinix.cisme.applock.util;

import static org.junit.Assert.assertEquals;

import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.TestSupport;
import com.alvinix.cisme.applock.application.ComodoApplication;
import com.alvinix.cisme.applock.ui.activity.ConfirmPatternActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** A screen's view and its button's event reach the app's tracker. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void screenViewAndButtonEventReachTheTracker() {
        ConfirmPatternActivity activity = Robolectric.buildActivity(ConfirmPatternActivity.class).setup().get();
        activity.findViewById(R.id.forgetPassword).performClick();

        List<Map<String, String>> hits = ((ComodoApplication) activity.getApplication())
                .getTracker(ComodoApplication.TrackerId.APP_TRACKER).getHits();
        assertEquals(2, hits.size());
        assertEquals("screenview", hits.get(0).get("type"));
        assertEquals("ConfirmPatternPage", hits.get(0).get("screenName"));
        Map<String, String> event = hits.get(1);
        assertEquals("event", event.get("type"));
        assertEquals("BUTTON_CLICK", event.get("category"));
        assertEquals("FORGET_PATTERN", event.get("action"));
        assertEquals("ConfirmPatternPage", event.get("label"));
        assertEquals("0", event.get("value"));
    }
}
