/*
 * Re-arms or cancels the repeating word alarm after the device finishes booting, based on the
 * stored AlarmEnabled flag. When the flag is on, the delay is window_frequency seconds, default
 * 30, turned into milliseconds for CommonOperation.SetAlarm.
 */
package com.sellato.krrecite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.sellato.krrecite.common.CommonOperation;

public class AlarmInitReceiver extends BroadcastReceiver

{
    int DEFAULT_FREQUENCY=30;
    int DEFAULT_DURATION=7;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())){

            SharedPreferences settings = context.getSharedPreferences("recite_Preference", Context.MODE_PRIVATE);
            boolean alarmEnabled = settings.getBoolean("AlarmEnabled",false);
            if (alarmEnabled ==false) {
                CommonOperation.CancelAlarm(context);
            } else {
                int window_frequency = settings.getInt("window_frequency",DEFAULT_FREQUENCY);
                // The stored value is in seconds, so 30 becomes 30000 ms.
                CommonOperation.SetAlarm(context,window_frequency*1000);
            }

            Log.d("ct", "com.sellato.krrecite rebooted");
        }
    }
}
