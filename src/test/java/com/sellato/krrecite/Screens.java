/*
 * Holds the helpers that the screen tests share: running posted main-thread work, building a list
 * row, reading a TextView by id and checking the next scheduled alarm.
 */
package com.sellato.krrecite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlarmManager;

/** Helpers that the screen tests share. */
final class Screens {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the view for the item at index from the list's adapter, so no layout is needed.
     */
    static View row(ListView list, int index) {
        return list.getAdapter().getView(index, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void assertAlarmIn(ShadowAlarmManager alarms, long millis) {
        // The alarm must fall within 50 ms of now plus millis, which allows for time passing
        // between scheduling and this check.
        assertEquals(System.currentTimeMillis() + millis, alarms.peekNextScheduledAlarm().triggerAtTime, 50);
    }
}
