/*
 * Starts SensorService on every intent it receives, without looking at the action or extras;
 * startService on a running service only delivers another start command.
 */
package com.example.elite.portal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts SensorService again when it broadcasts "ac.in.ActivityRecognition.RestartSensor" from its
 * onDestroy. Registered for that action in the manifest.
 */
public class SensorRestarterBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, SensorService.class));
    }
}
