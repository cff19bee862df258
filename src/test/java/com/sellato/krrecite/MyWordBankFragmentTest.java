/*
 * Drives the word bank screen through MainActivity under Robolectric, checking what the list
 * shows, what the toasts say and what is saved. Each test calls open first, which seeds the saved
 * bank, starts the activity and opens the fragment. The helpers then click views and dialog
 * buttons and idle the main looper after each step, so the list and dialogs are current before any
 * assertion. The saved value is read back through stored(), and its entries take the form
 * name●desc●type●●.
 */
package com.sellato.krrecite;

import static com.sellato.krrecite.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;

import ua.com.vassiliev.androidfilebrowser.FileBrowserActivity;

@RunWith(RobolectricTestRunner.class)
public class MyWordBankFragmentTest {

    MainActivity activity;
    MyWordBankFragment bank;

    @Before
    public void setUp() {
        // Reports the overlay permission as granted in the shadowed system settings before the
        // activity starts.
        ShadowSettings.setCanDrawOverlays(true);
        // These static flags keep their values from one test to the next, so each test clears them
        // first and one test's fragments cannot carry over into another.
        MyWordBankFragment.bCreated = false;
        WebViewDialogFragment.bCreated = false;
    }

    /**
     * The bank is written with commit before the activity is built, so it is already in
     * preferences when the fragment loads. Idling runs the fragment transaction so that the lookup
     * by tag finds the fragment.
     */
    void open(String storedBank) {
        RuntimeEnvironment.getApplication().getSharedPreferences("recite_Preference", Context.MODE_PRIVATE).edit()
                .putString("MyWordBank", storedBank).commit();
        activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.ll_mywordbank).performClick();
        idle();
        bank = (MyWordBankFragment) activity.getSupportFragmentManager().findFragmentByTag("MyWordBankFragment");
    }

    /**
     * Idling after the click lets posted work run, such as a dialog closing or the next dialog
     * opening, before the caller asserts.
     */
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Returns whichever dialog opened last, so the tapped view is expected to open one.
     */
    AlertDialog tap(int id) {
        bank.mview.findViewById(id).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void addWord(String name, String desc) {
        AlertDialog dialog = tap(R.id.btn_add);
        ((TextView) dialog.findViewById(R.id.et_name)).setText(name);
        ((TextView) dialog.findViewById(R.id.et_desc)).setText(desc);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Builds a new row view from the adapter instead of reading the list's children, so it works
     * even before the list is laid out.
     */
    View row(int index) {
        return Screens.row((ListView) bank.mview.findViewById(R.id.listview), index);
    }

    /**
     * Reads the same key that open seeds, through the activity's static preferences.
     */
    String stored() {
        return MainActivity.settings.getString("MyWordBank", "");
    }

    @Test
    public void addsCustomWordsNewestFirst() {
        open("");
        assertEquals(0, bank.adapter.getCount());
        assertEquals("我的單字庫目前沒有單字", ShadowToast.getTextOfLatestToast());

        // Each new word goes to the top: after adding 가다 and then 오다, 오다 is row 0 and also comes
        // first in the saved value.
        addWord("가다", "去");
        addWord("오다", "來");
        assertEquals(2, bank.adapter.getCount());
        assertEquals("오다", text(row(0), R.id.tv_word));
        assertEquals("來", text(row(0), R.id.tv_desc));
        assertEquals("自訂單字", text(row(0), R.id.tv_type));
        assertEquals("가다", text(row(1), R.id.tv_word));
        idle();
        // The list only has child views once the looper has idled and layout has run.
        assertTrue(((ListView) bank.mview.findViewById(R.id.listview)).getChildCount() > 0);

        // Neither the empty name nor the repeated 가다 is saved, so the value checked at the end
        // holds only the two words added earlier.
        addWord("", "去");
        assertEquals("請輸入單字名稱與單字說明", ShadowToast.getTextOfLatestToast());
        addWord("가다", "去");
        assertEquals("單字가다已存在我的單字庫", ShadowToast.getTextOfLatestToast());
        assertEquals("오다●來●自訂單字●●가다●去●自訂單字●●", stored());
    }

    @Test
    public void customWordsAreModifiedOrDeletedOthersOnlyDeleted() {
        // The second entry has type topik_1, which the row shows with its own label instead of the
        // raw type.
        open("가다●去●自訂單字●●사랑●愛●topik_1●●");
        assertEquals("TOPIK 初級", text(row(1), R.id.tv_type));

        row(1).performClick();
        AlertDialog other = ShadowAlertDialog.getLatestAlertDialog();
        // A word that is not custom offers no neutral (modify) button, and its positive button
        // deletes it.
        assertEquals(View.GONE, other.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        click(other, AlertDialog.BUTTON_POSITIVE);
        assertEquals("가다●去●自訂單字●●", stored());

        row(0).performClick();
        AlertDialog custom = ShadowAlertDialog.getLatestAlertDialog();
        // For a custom word the neutral button opens an edit dialog filled with the current
        // meaning, and saving it rewrites the entry where it stands.
        click(custom, AlertDialog.BUTTON_NEUTRAL);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("去", ((TextView) edit.findViewById(R.id.et_desc)).getText().toString());
        ((TextView) edit.findViewById(R.id.et_desc)).setText("走");
        click(edit, AlertDialog.BUTTON_POSITIVE);
        assertEquals("가다●走●自訂單字●●", stored());
        assertEquals("走", text(row(0), R.id.tv_desc));

        row(0).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // Once the last word is deleted the saved value is empty.
        assertEquals("", stored());
        assertEquals(0, bank.adapter.getCount());
    }

    @Test
    public void hidesMeaningsSpeaksAndLooksUp() {
        open("가다●去●自訂單字●●");
        // The paint button dims only the meanings, to alpha 0.1, and a second press restores them.
        bank.mview.findViewById(R.id.btn_paint).performClick();
        assertEquals(0.1f, row(0).findViewById(R.id.tv_desc).getAlpha(), 0.001);
        assertEquals(1.0f, row(0).findViewById(R.id.tv_word).getAlpha(), 0.001);
        bank.mview.findViewById(R.id.btn_paint).performClick();
        assertEquals(1.0f, row(0).findViewById(R.id.tv_desc).getAlpha(), 0.001);

        ShadowTextToSpeech tts = shadowOf(bank.tts);
        row(0).findViewById(R.id.btn_speak).performClick();
        // Speaking does nothing until the engine has reported success and Korean is available.
        // After that the word is spoken with the Korean locale.
        assertNull(tts.getLastSpokenText());
        ShadowTextToSpeech.addLanguageAvailability(Locale.KOREA);
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        row(0).findViewById(R.id.btn_speak).performClick();
        assertEquals("가다", tts.getLastSpokenText());
        assertEquals(Locale.KOREA, tts.getCurrentLanguage());

        row(0).findViewById(R.id.btn_translate).performClick();
        idle();
        assertEquals("https://zh.dict.naver.com/#/search?range=all&q=가다", lookedUp());

        // Setting saved_webdict to y switches lookups to the second dictionary URL. The word is
        // appended as the query in both URLs.
        MainActivity.settings.edit().putString("saved_webdict", "y").commit();
        row(0).findViewById(R.id.btn_translate).performClick();
        idle();
        assertEquals("https://tw.search.yahoo.com/search?fr=ush_dict&ei=utf-8&v=0&p=가다", lookedUp());
    }

    String lookedUp() {
        WebViewDialogFragment web = (WebViewDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("WebViewDialogFragment");
        String url = shadowOf((WebView) web.getView().findViewById(R.id.webview)).getLastLoadedUrl();
        // Dismissing the dialog and idling removes it, so the next lookup's dialog is the one
        // found by tag.
        web.dismiss();
        idle();
        return url;
    }

    @Test
    public void emailsBackupAndImportsItAgain() throws Exception {
        open("");
        bank.mview.findViewById(R.id.btn_email).performClick();
        assertEquals("目前沒有單字收藏", ShadowToast.getTextOfLatestToast());

        addWord("가다", "去");
        addWord("오다", "來");
        File folder = Environment.getExternalStorageDirectory();
        // A directory with the HTML backup's name makes writing the backup fail. The failure shows
        // a toast and no share chooser is started.
        File blocked = new File(folder, "WordList.html");
        blocked.mkdirs();
        click(tap(R.id.btn_email), AlertDialog.BUTTON_POSITIVE);
        assertEquals("單字庫備份檔案寫入失敗", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        blocked.delete();
        click(tap(R.id.btn_email), AlertDialog.BUTTON_POSITIVE);
        File list = new File(folder, "FormattedList.txt");
        // The formatted list holds one entry per line, ended by CRLF, in the same order as the
        // list.
        assertEquals("오다●來●自訂單字●●\r\n가다●去●自訂單字●●\r\n", new String(Files.readAllBytes(list.toPath()), "UTF-8"));
        assertTrue(new String(Files.readAllBytes(new File(folder, "WordList.html").toPath()), "UTF-8")
                .contains("單字： <b>가다</b>"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        ArrayList<Uri> files = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The send intent wrapped by the chooser carries both files, and the formatted list is the
        // second stream.
        assertEquals(Uri.fromFile(list), files.get(1));

        row(0).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("가다●去●自訂單字●●", stored());
        // Importing brings back the deleted 오다 ahead of the 가다 that was kept, and 가다 is not
        // duplicated.
        importFile("FormattedList.txt");
        assertEquals("匯入作業完成", ShadowToast.getTextOfLatestToast());
        assertEquals("오다●來●自訂單字●●가다●去●自訂單字●●", stored());

        FileWriter writer = new FileWriter(new File(folder, "broken.txt"));
        // This entry has only one trailing separator instead of two, so the import is rejected and
        // the saved value stays as it was.
        writer.write("사과●蘋果●自訂單字●\r\n");
        writer.close();
        importFile("broken.txt");
        assertEquals("匯入格式錯誤", ShadowToast.getTextOfLatestToast());
        assertEquals("오다●來●自訂單字●●가다●去●自訂單字●●", stored());
    }

    /** From the add dialog through both confirmations into the file browser, picking the file there. */
    void importFile(String name) {
        // peekNextStartedActivityForResult leaves the pick intent in the queue, and the same
        // intent is passed back with the result.
        click(tap(R.id.btn_add), AlertDialog.BUTTON_NEUTRAL);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent pick = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(FileBrowserActivity.class.getName(), pick.getComponent().getClassName());

        // A separate browser activity is built from the pick intent. Tapping the item with the
        // given name makes it finish with RESULT_OK.
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, pick).setup().get();
        ListView files = browser.getListView();
        for (int i = 0; i < files.getCount(); i++)
            if (files.getItemAtPosition(i).equals(name))
                shadowOf(files).performItemClick(i);
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
        // The bank must not be empty once the result has been delivered.
        assertFalse(bank.adapter.getCount() == 0);
    }
}
