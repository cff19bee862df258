/*
 * Starting MainActivity must show the settings screen and leave a copied word database in DB_PATH.
 * The test checks that database has four categories and at least one word in each.
 */
package com.sellato.krrecite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The start: MainActivity shows its main screen and prepares the word database. */
    @Test
    public void startsOnMainScreenWithWordDatabase() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The settings fragment is added only when there is no saved state, so a fresh start has
        // it in the content view.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content)
                instanceof MainSettingFragment);
        assertTrue(activity.findViewById(R.id.tbtn_alarm).isShown());

        SQLiteDatabase db = SQLiteDatabase.openDatabase(MainActivity.DB_PATH + MainActivity.DB_NAME_DST,
                null, SQLiteDatabase.OPEN_READONLY);
        // Each category row is paired with its number of words. The row's type is used as the
        // failure message, so a failing assertion names the empty category.
        Cursor categories = db.rawQuery(
                "select type, (select count(*) from word_kr where word_kr.type = word_category.type)"
                        + " from word_category", null);
        assertEquals(4, categories.getCount());
        while (categories.moveToNext())
            assertTrue(categories.getString(0), categories.getInt(1) > 0);
        categories.close();
        db.close();
    }
}
