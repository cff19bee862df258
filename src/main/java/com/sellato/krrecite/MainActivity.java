package com.sellato.krrecite;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's start. It holds the settings and the database location that the screens read, copies
 * the word database out of the assets on first start, then shows MainSettingFragment.
 */
public class MainActivity extends FragmentActivity {

    /** The same file that AlarmReceiver and AlarmInitReceiver open. */
    public static SharedPreferences settings;
    /** The folder of the word database, ending in "/". */
    public static String DB_PATH;
    /** The word database's file name, in the assets and in DB_PATH alike. */
    public static final String DB_NAME_DST = "krrecite.db";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = getSharedPreferences("recite_Preference", MODE_PRIVATE);
        File db = getDatabasePath(DB_NAME_DST);
        DB_PATH = db.getParent() + "/";
        if (!db.exists()) {
            try {
                db.getParentFile().mkdirs();
                InputStream in = getAssets().open(DB_NAME_DST);
                OutputStream out = new FileOutputStream(db);
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
                out.close();
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new MainSettingFragment()).commit();
        }
    }
}
