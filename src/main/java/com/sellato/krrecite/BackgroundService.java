package com.sellato.krrecite;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.sellato.krrecite.common.CommonOperation;

/**
 * Runs while the word-card service is on. AlarmReceiver arms no next alarm while the screen is
 * off, so this service re-arms it when the screen comes on again. ACTION_SCREEN_ON reaches only a
 * receiver registered at run time.
 */
public class BackgroundService extends Service {

    int DEFAULT_FREQUENCY=30;

    BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences settings = context.getSharedPreferences("recite_Preference", Context.MODE_PRIVATE);
            if (settings.getBoolean("AlarmEnabled", false)) {
                int window_frequency = settings.getInt("window_frequency", DEFAULT_FREQUENCY);
                CommonOperation.SetAlarm(context, window_frequency * 1000);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOnReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
