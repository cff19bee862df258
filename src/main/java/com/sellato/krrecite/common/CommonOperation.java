package com.sellato.krrecite.common;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.sellato.krrecite.AlarmReceiver;
import com.sellato.krrecite.MainActivity;
import com.sellato.krrecite.R;
import com.sellato.krrecite.WordInfo;

import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Operations shared by the screens and the receivers: the word-card alarm, the notification, the
 * category labels and reading words from the database.
 */
public class CommonOperation {

    static final int NOTIFICATION_ID = 1;
    static final String CHANNEL_ID = "krrecite";

    /** Always the same PendingIntent, so a new alarm replaces the pending one. */
    static PendingIntent GetAlarmIntent(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("msg", "alarm_com.sellato.krrecite");
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Arms the one-shot word-card alarm millis from now. */
    public static void SetAlarm(Context context, int millis) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millis, GetAlarmIntent(context));
    }

    public static void CancelAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(GetAlarmIntent(context));
    }

    /** Posts the ongoing notification that opens MainActivity. */
    public static void SetupNotificationBar(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("瘋狂背韓語")
                .setContentText("單字卡服務執行中")
                .setOngoing(true)
                .setContentIntent(open);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "單字卡服務",
                    NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(CHANNEL_ID);
        }
        nm.notify(NOTIFICATION_ID, builder.build());
    }

    public static void cancelNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_ID);
    }

    /** The label of a category code, as on the settings dialog's checkboxes; other text as it is. */
    public static String getDisplayTypeString(String type) {
        if (type.equals("topik_1"))
            return "TOPIK 初級";
        else if (type.equals("topik_2"))
            return "TOPIK 中級";
        else if (type.equals("topik_3"))
            return "TOPIK 高級";
        else if (type.equals("phrasal"))
            return "慣用語";
        return type;
    }

    /** The word_kr row under the cursor. */
    public static WordInfo GetWordInfo(Cursor cursor) {
        WordInfo info = new WordInfo();
        info.word = cursor.getString(cursor.getColumnIndex("word"));
        info.desc = cursor.getString(cursor.getColumnIndex("desc"));
        info.type = cursor.getString(cursor.getColumnIndex("type"));
        info.extra = cursor.getString(cursor.getColumnIndex("extra"));
        return info;
    }

    /**
     * The records of a stored MyWordBank string, four "●"-separated fields each. The limit -1 keeps
     * the trailing empty piece left by the final "●", so "a●b●c●d●" splits into 5 pieces and gives
     * one word; an incomplete group is dropped, and an empty bank gives no records.
     */
    public static ArrayList<WordInfo> GetMyWordBank(String data) {
        String[] nodes = data.split("●", -1);
        ArrayList<WordInfo> words = new ArrayList<WordInfo>();
        for (int i = 0; i + 3 < nodes.length; i += 4) {
            WordInfo wi = new WordInfo();
            wi.word = nodes[i];
            wi.desc = nodes[i + 1];
            wi.type = nodes[i + 2];
            wi.extra = nodes[i + 3];
            words.add(wi);
        }
        return words;
    }

    /**
     * The stored MyWordBank string without every copy of record, a whole "word●desc●type●extra●"
     * text. A copy counts only where it starts the bank or follows a "●", so a longer word with
     * the same ending stays.
     */
    public static String RemoveFromMyWordBank(String bank, String record) {
        return bank.replaceAll("(?<![^●])" + Pattern.quote(record), "");
    }

    /**
     * A random word from the sources the settings dialog keeps on: the chosen word_kr categories
     * and, with mywordbank on, the MyWordBank records. An empty WordInfo when none has a word.
     * Needs no MainActivity: after a reboot the alarm can come first.
     */
    public static WordInfo GetRandomWordFromDB(Context context) {
        SharedPreferences settings = context.getSharedPreferences("recite_Preference", Context.MODE_PRIVATE);
        ArrayList<WordInfo> words = new ArrayList<WordInfo>();

        ArrayList<String> types = new ArrayList<String>();
        String marks = "";
        for (String type : new String[] { "topik_1", "topik_2", "topik_3", "phrasal" }) {
            if (settings.getBoolean(type, true)) {
                types.add(type);
                marks += types.size() == 1 ? "?" : ",?";
            }
        }
        if (types.size() > 0) {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(
                    context.getDatabasePath(MainActivity.DB_NAME_DST).getPath(), null,
                    SQLiteDatabase.OPEN_READONLY);
            Cursor cursor = db.rawQuery("select * from word_kr where type in (" + marks + ")",
                    types.toArray(new String[0]));
            while (cursor.moveToNext())
                words.add(GetWordInfo(cursor));
            cursor.close();
            db.close();
        }

        if (settings.getBoolean("mywordbank", true))
            words.addAll(GetMyWordBank(settings.getString("MyWordBank", "")));

        if (words.size() == 0)
            return new WordInfo();
        return words.get(new Random().nextInt(words.size()));
    }
}
