/*
 * Broadcast receiver that hands each received intent, unchanged, to JobService's work queue.
 */
package com.ixdavio.statussaver.notificationservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive( Context context, Intent intent )
    {
        JobService.enqueueWork(context, intent);
    }
}
