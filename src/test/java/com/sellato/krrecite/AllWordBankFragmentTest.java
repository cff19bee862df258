/*
 * Robolectric tests of the word browser opened from the settings dialog's "all words" button.
 * setUp clears the static bCreated flags of both fragments, because static fields keep their
 * values from one test to the next. It then finds the browser by its fragment tag. The tests read
 * the category tabs, the result summary and the list rows. They also use a row's heart, speak and
 * look-up buttons, and the look-up opens a WebViewDialogFragment.
 */
package com.sellato.krrecite;

import static com.sellato.krrecite.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AllWordBankFragmentTest {

    MainActivity activity;
    AllWordBankFragment browser;

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        // A true flag left by an earlier test would stop the screen from opening again.
        AllWordBankFragment.bCreated = false;
        WebViewDialogFragment.bCreated = false;
        activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.ll_setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_all).performClick();
        idle();
        browser = (AllWordBankFragment) activity.getSupportFragmentManager().findFragmentByTag("AllWordBankFragment");
    }

    Button tab(int index) {
        // The menubar's first child holds the tab buttons in order: all, then the four categories.
        return (Button) ((ViewGroup) browser.menubar.getChildAt(0)).getChildAt(index);
    }

    View row(int index) {
        return Screens.row((ListView) browser.m_view.findViewById(R.id.listview_result), index);
    }

    String summary() {
        return text(browser.m_view, R.id.tv_summary);
    }

    void search(String key) {
        ((TextView) browser.m_view.findViewById(R.id.et_search)).setText(key);
    }

    @Test
    public void listsEveryWordUnderCategoryTabs() {
        String[] labels = { "全部", "TOPIK 初級", "TOPIK 中級", "TOPIK 高級", "慣用語" };
        for (int i = 0; i < labels.length; i++)
            assertEquals(labels[i], tab(i).getText().toString());
        // The selected tab is orange and the other tabs are grey, with "all" selected at the
        // start.
        assertEquals(0xFFFF9800, ((ColorDrawable) tab(0).getBackground()).getColor());
        assertEquals(0xFFDDDDDD, ((ColorDrawable) tab(1).getBackground()).getColor());
        // The bundled database holds 14 words in all. Row 0 shows the word, its category label and
        // its meaning.
        assertEquals("共 14 筆搜尋結果.", summary());
        assertEquals("사랑", text(row(0), R.id.tv_word));
        assertEquals("TOPIK 初級", text(row(0), R.id.tv_type));
        assertEquals("愛", text(row(0), R.id.tv_desc));
        assertTrue(((ListView) browser.m_view.findViewById(R.id.listview_result)).getChildCount() > 0);

        browser.m_view.findViewById(R.id.btn_back).performClick();
        idle();
        // The back button removes the browser fragment.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("AllWordBankFragment"));
    }

    @Test
    public void searchIgnoresCaseAndTabsKeepTheSearchText() {
        // A lower-case key must find the word whose text has it in another case.
        search("tv");
        assertEquals("共 1 筆搜尋結果.", summary());
        assertEquals("텔레비전", text(row(0), R.id.tv_word));
        search("학");
        assertEquals("共 2 筆搜尋結果.", summary());

        // Tab 3 is the middle TOPIK level. The key "학" stays applied, so its 2 results narrow down
        // to the one in that category.
        tab(3).performClick();
        assertEquals(0xFFFF9800, ((ColorDrawable) tab(3).getBackground()).getColor());
        assertEquals(0xFFDDDDDD, ((ColorDrawable) tab(0).getBackground()).getColor());
        assertEquals("共 1 筆搜尋結果.", summary());
        assertEquals("철학", text(row(0), R.id.tv_word));

        search("xyz");
        assertEquals("共 0 筆搜尋結果.", summary());
    }

    @Test
    public void heartSpeakAndLookUp() {
        row(1).findViewById(R.id.btn_fav).performClick();
        // A heart adds the record as word●desc●type●extra●, with an empty extra here. A second tap
        // removes it and the bank is "" again.
        assertEquals("학교●學校●topik_1●●", MainActivity.settings.getString("MyWordBank", ""));
        assertEquals(R.drawable.ic_love, shadowOf(row(1).findViewById(R.id.btn_fav).getBackground()).getCreatedFromResId());
        row(1).findViewById(R.id.btn_fav).performClick();
        assertEquals("", MainActivity.settings.getString("MyWordBank", ""));
        assertEquals(R.drawable.ic_nolove, shadowOf(row(1).findViewById(R.id.btn_fav).getBackground()).getCreatedFromResId());

        ShadowTextToSpeech tts = shadowOf(browser.tts);
        ShadowTextToSpeech.addLanguageAvailability(Locale.KOREA);
        // Speech is only possible after the engine has started with Korean available, so onInit is
        // triggered first.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        row(1).findViewById(R.id.btn_speak).performClick();
        assertEquals("학교", tts.getLastSpokenText());

        MainActivity.settings.edit().putString("saved_webdict", "y").commit();
        row(1).findViewById(R.id.btn_translate).performClick();
        idle();
        WebViewDialogFragment web = (WebViewDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("WebViewDialogFragment");
        // With saved_webdict set to "y", the look-up uses the other dictionary and appends the
        // word. The dialog's title shows the word.
        assertEquals("https://tw.search.yahoo.com/search?fr=ush_dict&ei=utf-8&v=0&p=학교",
                shadowOf((WebView) web.getView().findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("학교", text(web.getView(), R.id.tv_word));
        web.getView().findViewById(R.id.btn_close).performClick();
        idle();
        // Closing the dialog destroys it, which clears the flag that allows a later one to open.
        assertFalse(WebViewDialogFragment.bCreated);
    }
}
