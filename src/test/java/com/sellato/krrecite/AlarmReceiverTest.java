/*
 * Robolectric tests of the floating word card that the alarm shows. setUp turns the service on
 * through MainActivity's switch. It then clears MainActivity's static fields, so every card below
 * is built without them. fire() delivers the next scheduled alarm and runs the main looper.
 * cards() finds card views by the root_layout id among the windows the shadow window manager
 * holds. Each test then checks the card's text, its buttons, touch handling and the next alarm
 * that gets armed.
 */
package com.sellato.krrecite;

import static com.sellato.krrecite.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.sellato.krrecite.common.CommonOperation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    Context app = RuntimeEnvironment.getApplication();
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    SharedPreferences settings = app.getSharedPreferences("recite_Preference", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        // Without overlay permission MainActivity would ask for it in a dialog, and the card could
        // not be drawn.
        ShadowSettings.setCanDrawOverlays(true);
        // The user switches the cards on in MainActivity, which also prepares the word database.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.tbtn_alarm).performClick();
        activity.finish();
        // The alarm may come in a process where MainActivity never ran.
        MainActivity.settings = null;
        MainActivity.DB_PATH = null;
    }

    void fire() {
        // Delivers the pending alarm directly instead of waiting for its time, then lets the
        // queued work on the main thread run.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
    }

    List<View> cards() {
        // Every window added through the WindowManager is listed here, so a card that has been
        // removed no longer shows up.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> cards = new ArrayList<View>();
        for (View view : windows.getViews())
            if (view.getId() == R.id.root_layout)
                cards.add(view);
        return cards;
    }

    View card() {
        List<View> cards = cards();
        // Exactly one card is expected, so a second card left open by an earlier step fails here.
        assertEquals(1, cards.size());
        return cards.get(0);
    }

    /** The bold part of the card's text. */
    static String word(View card) {
        Spanned text = (Spanned) ((TextView) card.findViewById(R.id.message_textview)).getText();
        // The text's first StyleSpan covers the word, so the text up to that span's end is the
        // word without the description.
        return text.subSequence(0, text.getSpanEnd(text.getSpans(0, text.length(), StyleSpan.class)[0])).toString();
    }

    static int background(View view) {
        // Compares drawables by the resource they were inflated from, because drawable objects
        // themselves can't be compared.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    void tap(View card, int id) {
        card.findViewById(id).performClick();
        idle();
    }

    @Test
    public void alarmShowsCardThatClosesItselfAndArmsTheNext() {
        fire();
        View card = card();
        TextView message = card.findViewById(R.id.message_textview);
        Spanned text = (Spanned) message.getText();
        assertEquals(Typeface.BOLD, text.getSpans(0, text.length(), StyleSpan.class)[0].getStyle());
        assertTrue(text.toString().startsWith(word(card) + " "));
        assertTrue(text.length() > word(card).length() + 1);
        assertEquals(19f, message.getTextSize() / app.getResources().getDisplayMetrics().scaledDensity, 0.01);
        assertEquals(R.drawable.background_kitkat_blue, background(card));
        // With the default 7-second display and 30-second interval, the next alarm is due 7000 +
        // 30000 = 37000 ms after the card appears.
        assertAlarmIn(alarms, 37000);
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        // After the 7 seconds of display time, the card removes itself, and the next alarm is now
        // a plain 30000 ms away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(0, cards().size());
        assertAlarmIn(alarms, 30000);
    }

    @Test
    public void nothingShowsWhileDisabledOrWithTheScreenOff() {
        // With the service switched off, the alarm that fires shows nothing and arms no next
        // alarm.
        settings.edit().putBoolean("AlarmEnabled", false).commit();
        fire();
        assertEquals(0, cards().size());
        assertNull(alarms.peekNextScheduledAlarm());

        settings.edit().putBoolean("AlarmEnabled", true).commit();
        // With the display off, even an enabled alarm neither shows a card nor re-arms. Re-arming
        // is left to the screen-on receiver.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_OFF);
        CommonOperation.SetAlarm(app, 1000);
        fire();
        assertEquals(0, cards().size());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void saveTogglesTheWordNextReadsTheSourcesAndEmptyIsRefused() {
        fire();
        View card = card();
        String word = word(card);
        // The first tap stores the shown word as a bank record starting with "word●". The second
        // tap removes it again, leaving the bank empty.
        tap(card, R.id.btn_save);
        assertTrue(settings.getString("MyWordBank", "").startsWith(word + "●"));
        assertEquals(R.drawable.ic_love, background(card.findViewById(R.id.btn_save)));
        tap(card, R.id.btn_save);
        assertEquals("", settings.getString("MyWordBank", ""));
        assertEquals(R.drawable.ic_nolove, background(card.findViewById(R.id.btn_save)));

        for (String source : new String[] { "topik_1", "topik_2", "topik_3", "phrasal" })
            settings.edit().putBoolean(source, false).commit();
        // With every category switched off, the bank's single record is the only word left. So
        // "next" must show 오다 and its meaning, and the heart shows as filled because the word is
        // in the bank.
        settings.edit().putString("MyWordBank", "오다●來●自訂單字●●").commit();
        tap(card, R.id.btn_next);
        assertEquals("오다 來", ((TextView) card.findViewById(R.id.message_textview)).getText().toString());
        assertEquals(R.drawable.ic_love, background(card.findViewById(R.id.btn_save)));
        tap(card, R.id.btn_save);

        // With no source left, an empty WordInfo comes back. The card shows "" + " " + "", and
        // saving it is refused with a toast.
        settings.edit().putBoolean("mywordbank", false).commit();
        tap(card, R.id.btn_next);
        assertEquals(" ", ((TextView) card.findViewById(R.id.message_textview)).getText().toString());
        tap(card, R.id.btn_save);
        assertEquals("無法將該單字加入我的單字庫", ShadowToast.getTextOfLatestToast());
        assertEquals("", settings.getString("MyWordBank", ""));
    }

    @Test
    public void restPausesAtLeastAMinute() {
        // The interval is set to only 10 seconds, yet resting still waits 60000 ms.
        settings.edit().putInt("window_frequency", 10).commit();
        fire();
        tap(card(), R.id.btn_rest);
        assertEquals(0, cards().size());
        assertEquals("Take a break. (約60秒)", ShadowToast.getTextOfLatestToast());
        assertAlarmIn(alarms, 60000);
    }

    @Test
    public void cardButtonsActOnTheShownWord() {
        // Only the phrasal category stays on, so the detail toast must show that category's label.
        for (String source : new String[] { "mywordbank", "topik_1", "topik_2", "topik_3" })
            settings.edit().putBoolean(source, false).commit();
        fire();
        View card = card();
        String word = word(card);
        tap(card, R.id.btn_detail);
        assertEquals("慣用語", ShadowToast.getTextOfLatestToast());

        tap(card, R.id.btn_translate);
        assertEquals(View.VISIBLE, card.findViewById(R.id.rl_webpanel).getVisibility());
        // The web panel loads the default dictionary page with the shown word appended.
        assertEquals("https://zh.dict.naver.com/#/search?range=all&q=" + word,
                shadowOf((WebView) card.findViewById(R.id.webview)).getLastLoadedUrl());
        tap(card, R.id.btn_goweb);
        assertEquals(View.GONE, card.findViewById(R.id.rl_webpanel).getVisibility());
        // "Go web" closes the panel and opens the same address in another activity. A stored "y"
        // in saved_webdict switches the address to the other dictionary.
        assertEquals("https://zh.dict.naver.com/#/search?range=all&q=" + word,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        settings.edit().putString("saved_webdict", "y").commit();
        tap(card, R.id.btn_goweb);
        assertEquals("https://tw.search.yahoo.com/search?fr=ush_dict&ei=utf-8&v=0&p=" + word,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        tap(card, R.id.btn_setting);
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        tap(card, R.id.btn_speak);
        assertEquals(word, speakWhenReady());

        tap(card, R.id.btn_cancel);
        assertEquals(0, cards().size());
        // Closing the card by hand arms the next alarm one interval (30000 ms) ahead.
        assertAlarmIn(alarms, 30000);
    }

    static String speakWhenReady() {
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Nothing may be spoken before the engine reports it is ready. The speech request has to
        // wait until onInit, and this helper then triggers onInit with Korean available.
        assertNull(tts.getLastSpokenText());
        ShadowTextToSpeech.addLanguageAvailability(Locale.KOREA);
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts.getLastSpokenText();
    }

    @Test
    public void storedSizeColourVoiceAndHiddenNotification() {
        // Stored choices: small text, automatic colour, automatic voice and a hidden notification.
        settings.edit().putString("saved_windowtxtsize", "小").putString("saved_windowcolor", "自動")
                .putString("saved_autovoice", "開啟").putString("saved_shownotification", "hide").commit();
        fire();
        View card = card();
        TextView message = card.findViewById(R.id.message_textview);
        // Small text measures 15sp, while the default is 19sp.
        assertEquals(15f, message.getTextSize() / app.getResources().getDisplayMetrics().scaledDensity, 0.01);
        // Automatic colour may pick any of these seven backgrounds.
        assertTrue(Arrays.asList(R.drawable.background_kitkat_blue, R.drawable.background_kitkat_red,
                R.drawable.background_kitkat_green, R.drawable.background_kitkat_orange, R.drawable.background_kitkat_black,
                R.drawable.background_kitkat_purple, R.drawable.background_kitkat_gray).contains(background(card)));
        assertEquals(word(card), speakWhenReady());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    static void touch(View card, int action, float x, float y) {
        // Calls the card's touch listener directly with an event at (x, y), so no real touch
        // dispatch is involved.
        shadowOf(card).getOnTouchListener().onTouch(card, MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void tapShowsExtrasAndDragMovesTheNextCard() {
        fire();
        View card = card();
        // A press and release at the same point counts as a tap. Each tap toggles the extra panel,
        // and the rest button is shown along with it.
        touch(card, MotionEvent.ACTION_DOWN, 100, 100);
        touch(card, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_extrapannel).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.btn_rest).getVisibility());
        touch(card, MotionEvent.ACTION_DOWN, 100, 100);
        touch(card, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(View.GONE, card.findViewById(R.id.ll_extrapannel).getVisibility());

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) card.getLayoutParams();
        int bottom = params.y;
        touch(card, MotionEvent.ACTION_DOWN, 100, 100);
        // Dragging from (100,100) to (130,80) adds 30 to x. Moving the finger 20 up adds 20 to y,
        // and a drag does not toggle the panel.
        touch(card, MotionEvent.ACTION_MOVE, 130, 80);
        touch(card, MotionEvent.ACTION_UP, 130, 80);
        assertEquals(30, params.x);
        assertEquals(bottom + 20, params.y);
        assertEquals(View.GONE, card.findViewById(R.id.ll_extrapannel).getVisibility());
        touch(card, MotionEvent.ACTION_DOWN, 100, 100);
        touch(card, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_extrapannel).getVisibility());
        touch(card, MotionEvent.ACTION_DOWN, 300, 300);
        // A second drag of +10, −10 starts from the position the first drag left. It moves x from
        // 30 to 40 and y from bottom + 20 to bottom + 30.
        touch(card, MotionEvent.ACTION_MOVE, 310, 290);
        touch(card, MotionEvent.ACTION_UP, 310, 290);
        assertEquals(40, params.x);

        tap(card, R.id.btn_cancel);
        fire();
        // The next card opens where the previous one was dragged to, so the position outlives the
        // card.
        params = (WindowManager.LayoutParams) card().getLayoutParams();
        assertEquals(40, params.x);
        assertEquals(bottom + 30, params.y);
    }

    @Test
    public void bootArmsTheAlarmOnlyWhenEnabled() {
        settings.edit().putInt("window_frequency", 20).commit();
        // setUp left the service on, so booting arms the alarm one stored interval (20000 ms)
        // ahead. After the service is switched off, booting arms nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertAlarmIn(alarms, 20000);

        settings.edit().putBoolean("AlarmEnabled", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
