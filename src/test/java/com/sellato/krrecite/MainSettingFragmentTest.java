/*
 * Robolectric tests of the main settings screen. setUp grants overlay permission and clears the
 * static toast queue before starting MainActivity. The tests switch the service on and off through
 * both controls and fill in the settings dialog. They also check which word sources may be chosen,
 * the overlay permission prompt, and BackgroundService re-arming the alarm when the screen comes
 * on. Results are read from the shared preferences, the scheduled alarms, the started services and
 * the posted notifications.
 */
package com.sellato.krrecite;

import static com.sellato.krrecite.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;


import com.github.johnpersano.supertoasts.SuperActivityToast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainSettingFragmentTest {

    Context app = RuntimeEnvironment.getApplication();
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    MainActivity activity;

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        // The toast manager is a static singleton: a toast left by an earlier test holds the queue.
        SuperActivityToast.cancelAllSuperActivityToasts();
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Walks the view tree depth first and returns on the first TextView whose text matches
     * exactly, which finds the on-screen toast text.
     */
    static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (showsText(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void serviceSwitchStartsAndStopsTheCards() {
        // Switching on stores AlarmEnabled, arms the first card 5000 ms ahead and starts
        // BackgroundService. It also shows "服務啟動", and at this point no notification is posted.
        activity.findViewById(R.id.tbtn_alarm).performClick();
        idle();
        assertTrue(MainActivity.settings.getBoolean("AlarmEnabled", false));
        assertAlarmIn(alarms, 5000);
        assertEquals(BackgroundService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(showsText(activity.getWindow().getDecorView(), "服務啟動"));
        assertEquals(0, notifications.size());

        // The ll_service row toggles the same state. Off stops the service and clears the alarm,
        // and on again posts one notification.
        activity.findViewById(R.id.ll_service).performClick();
        assertFalse(MainActivity.settings.getBoolean("AlarmEnabled", true));
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(BackgroundService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());

        activity.findViewById(R.id.ll_service).performClick();
        assertTrue(MainActivity.settings.getBoolean("AlarmEnabled", false));
        assertAlarmIn(alarms, 5000);
        assertEquals(1, notifications.size());

        // Switching off through the switch also removes the notification.
        activity.findViewById(R.id.tbtn_alarm).performClick();
        assertFalse(MainActivity.settings.getBoolean("AlarmEnabled", true));
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(0, notifications.size());
    }

    Dialog openSettings() {
        activity.findViewById(R.id.ll_setting).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static String selected(Dialog dialog, int spinner) {
        return ((Spinner) dialog.findViewById(spinner)).getSelectedItem().toString();
    }

    @Test
    public void settingsDialogShowsDefaultsAndStoresChoices() {
        // The service is switched on first, so the notification exists before the dialog hides it.
        activity.findViewById(R.id.ll_service).performClick();
        Dialog dialog = openSettings();
        EditText duration = dialog.findViewById(R.id.edit_duration);
        EditText frequency = dialog.findViewById(R.id.edit_frequency);
        // The defaults are 7 seconds of display, a 30-second interval, medium text, Google, shown
        // notification, blue, and voice off.
        assertEquals("7", duration.getText().toString());
        assertEquals("30", frequency.getText().toString());
        assertEquals("中", selected(dialog, R.id.sp_txtsize));
        assertEquals("Google", selected(dialog, R.id.sp_webdict));
        assertEquals("show", selected(dialog, R.id.sp_shownotification));
        assertEquals("藍", selected(dialog, R.id.sp_windowcolor));
        assertEquals("關閉", selected(dialog, R.id.sp_autovoice));

        duration.setText("12");
        frequency.setText("90");
        ((Spinner) dialog.findViewById(R.id.sp_txtsize)).setSelection(2);
        ((Spinner) dialog.findViewById(R.id.sp_webdict)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.sp_shownotification)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.sp_windowcolor)).setSelection(7);
        ((Spinner) dialog.findViewById(R.id.sp_autovoice)).setSelection(1);
        assertEquals(1, notifications.size());
        dialog.findViewById(R.id.btn_setup).performClick();

        SharedPreferences saved = app.getSharedPreferences("recite_Preference", Context.MODE_PRIVATE);
        assertEquals(12, saved.getInt("window_duration", 0));
        assertEquals(90, saved.getInt("window_frequency", 0));
        assertEquals("大", saved.getString("saved_windowtxtsize", ""));
        assertEquals("y", saved.getString("saved_webdict", ""));
        assertEquals("hide", saved.getString("saved_shownotification", ""));
        assertEquals("自動", saved.getString("saved_windowcolor", ""));
        assertEquals("開啟", saved.getString("saved_autovoice", ""));
        // Saving re-arms the alarm at the new 90-second interval and, with "hide", removes the
        // notification.
        assertAlarmIn(alarms, 90000);
        assertEquals(0, notifications.size());
        // An empty interval is refused with a toast, and the stored 90 stays.
        frequency.setText("");
        dialog.findViewById(R.id.btn_setup).performClick();
        assertEquals("請輸入單字卡顯示與間隔秒數", ShadowToast.getTextOfLatestToast());
        assertEquals(90, saved.getInt("window_frequency", 0));

        dialog.dismiss();
        // A reopened dialog is filled from what was stored.
        assertEquals("12", ((EditText) openSettings().findViewById(R.id.edit_duration)).getText().toString());
        assertEquals("大", selected(ShadowDialog.getLatestDialog(), R.id.sp_txtsize));
    }

    @Test
    public void wordSourcesNeedAtLeastOneChecked() {
        Dialog dialog = openSettings();
        // All five sources start checked.
        int[] boxes = { R.id.cb_mywordbank, R.id.cb_TOPIK_1, R.id.cb_TOPIK_2, R.id.cb_TOPIK_3, R.id.cb_phrasal };
        for (int box : boxes) {
            assertTrue(((CheckBox) dialog.findViewById(box)).isChecked());
            ((CheckBox) dialog.findViewById(box)).setChecked(false);
        }
        dialog.findViewById(R.id.setup_wordlevel).performClick();
        assertEquals("請至少選擇一項", ShadowToast.getTextOfLatestToast());
        // With none checked, saving is refused and no source key is written.
        assertFalse(MainActivity.settings.contains("topik_2"));

        ((CheckBox) dialog.findViewById(R.id.cb_TOPIK_2)).setChecked(true);
        dialog.findViewById(R.id.setup_wordlevel).performClick();
        // Once one box is checked, saving writes all five keys, including false for the four
        // unchecked ones.
        assertEquals("設定完成", ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.settings.getBoolean("topik_2", false));
        for (String key : new String[] { "mywordbank", "topik_1", "topik_3", "phrasal" })
            assertFalse(MainActivity.settings.getBoolean(key, true));
    }

    @Test
    public void missingOverlayPermissionIsAskedFor() {
        // Without overlay permission, starting the activity shows a dialog asking for it.
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("單字卡視窗所需權限未開啟，單字卡視窗將無法顯示", ShadowToast.getTextOfLatestToast());

        // After a refusal, the activity asks again each time it resumes.
        controller.pause().resume();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity shadow = shadowOf(controller.get());
        Intent asked = shadow.peekNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        // The positive button opens the system overlay setting for this package and waits for a
        // result. The result is checked against the permission state again, which is granted by
        // then.
        assertEquals("package:com.sellato.krrecite", asked.getDataString());
        ShadowSettings.setCanDrawOverlays(true);
        shadow.receiveResult(asked, Activity.RESULT_OK, null);
        assertEquals("單字卡視窗所需權限已開啟", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenOnRearmsTheAlarmOnlyWhileEnabled() {
        // create() registers the screen-on receiver, and destroy() later unregisters it.
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class).create();
        SharedPreferences settings = app.getSharedPreferences("recite_Preference", Context.MODE_PRIVATE);
        settings.edit().putInt("window_frequency", 45).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        // The service is still off here, so turning the screen on arms nothing.
        assertNull(alarms.peekNextScheduledAlarm());

        settings.edit().putBoolean("AlarmEnabled", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        // Once enabled, the screen coming on arms the alarm one stored interval (45 s) ahead.
        assertAlarmIn(alarms, 45000);

        service.destroy();
        // Takes the pending alarm off the shadow's list, so the final peek sees only alarms set
        // after the service is gone.
        alarms.getNextScheduledAlarm();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
