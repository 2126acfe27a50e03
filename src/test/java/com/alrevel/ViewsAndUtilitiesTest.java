/*
 * Robolectric tests for three small classes: the touch handling of CustomLinearLayout, the default
 * currency of PreferenceUtils and the check in ContactInfo.Verify. The layout test lays out one
 * child and sends two full taps through tap(), counting what reaches the child. The preference
 * test clears stored values before reading.
 */
package com.alrevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import com.alrevel.customview.CustomLinearLayout;
import com.alrevel.utilites.PreferenceUtils;
import com.dalrotia.object.ContactInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Small classes whose faults no screen of the app reaches today. */
@RunWith(RobolectricTestRunner.class)
public class ViewsAndUtilitiesTest {

    @Test
    public void theFirstTapMarksTheLayoutTouchedAndTheNextGoesToItsChild() {
        CustomLinearLayout layout = new CustomLinearLayout(RuntimeEnvironment.getApplication(), 2);
        Button child = new Button(RuntimeEnvironment.getApplication());
        int[] touches = new int[1];
        child.setOnTouchListener((v, event) -> {
            touches[0]++;
            return true;
        });
        layout.addView(child);
        // 400 and 200 carry no mode bits, so both are UNSPECIFIED measure specs; layout() then
        // fixes the layout's bounds at 0,0 to 400,200, so the tap point 10,10 lies inside it.
        layout.measure(400, 200);
        layout.layout(0, 0, 400, 200);

        // The first tap is expected to be kept by the layout: it becomes touched and the child's
        // listener has counted nothing.
        tap(layout);
        assertTrue(layout.isTouched());
        assertEquals(0, touches[0]);
        // The second tap's down and up both reach the child, giving a count of 2.
        tap(layout);
        assertEquals(2, touches[0]);
    }

    @Test
    public void noSavedCurrencyIsNotCanadian() {
        PreferenceUtils prefs = PreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
        // Clearing first keeps values saved by earlier tests from deciding the result.
        prefs.clearPreferences();
        assertFalse(prefs.isCanadian());
    }

    @Test
    public void contactInfoWithoutAPhoneDoesNotVerify() {
        // Only the email is set; the phone and every other field keep their defaults.
        ContactInfo info = new ContactInfo();
        info.EmailAddress = "ann@example.com";
        assertFalse(info.Verify());
    }

    private static void tap(CustomLinearLayout layout) {
        // Down and up share one down time, the up's event time is 50 ms later, and both hit 10,10
        // with no meta state.
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
