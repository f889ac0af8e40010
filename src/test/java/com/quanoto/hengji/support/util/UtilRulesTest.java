/*
 * Robolectric checks of small utility rules. They cover the live timer's hh:mm:ss format and the
 * elapsed seconds since a start date, the visibility heuristic of SoftKeyboardStateHelper, and
 * SPUtil's value for a key that was never stored.
 */
package com.quanoto.hengji.support.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import com.quanoto.hengji.support.helper.SoftKeyboardStateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void liveTimerFormatsAndResumesFromTheStartDate() {
        assertEquals("00:00:00", CommonUtil.formatSecond(0));
        assertEquals("00:01:05", CommonUtil.formatSecond(65));
        // Hours do not wrap at 24: 90001 s = 25 h + 1 s.
        assertEquals("25:00:01", CommonUtil.formatSecond(90001));

        String started = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - 3725_000L));
        long elapsed = CommonUtil.formatDate(started);
        assertTrue(String.valueOf(elapsed), elapsed >= 3725 && elapsed <= 3727);
        // Unparseable input yields 0 rather than an exception.
        assertEquals(0, CommonUtil.formatDate("not a date"));
    }

    @Test
    public void aSmallHeightChangeWhileTheKeyboardShowsKeepsItShown() {
        int[] height = {0};
        View root = new View(RuntimeEnvironment.getApplication()) {
            @Override
            public void getWindowVisibleDisplayFrame(Rect r) {
                // The visible frame height comes from the array, so the test can act as the
                // keyboard shrinking or restoring the window.
                r.set(0, 0, 1000, height[0]);
            }
        };
        List<Boolean> states = new ArrayList<>();
        SoftKeyboardStateHelper helper = new SoftKeyboardStateHelper(root);
        helper.addSoftKeyboardStateListener(states::add);
        // Four layouts give three reports. The small drop from 1100 to 1080 must not flip the
        // state to hidden; only the return to 1800 does.
        for (int h : new int[]{1800, 1100, 1080, 1800}) {
            height[0] = h;
            helper.onGlobalLayout();
        }
        assertEquals(Arrays.asList(true, true, false), states);
    }

    @Test
    public void absentPreferenceReadsAsEmpty() {
        // The key was never written, so the read gives an empty string rather than null.
        assertEquals("", SPUtil.getString("gender"));
    }
}
