/*
 * Passes alarm broadcasts on to DownloadService. An intent with action AppController.ALARAM_ACTION
 * and a true "start" or "stop" extra becomes a service start command with the same flag, which the
 * service's onStartCommand acts on.
 */
package com.garletor.android.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garletor.android.app.AppController;

public class AlarmReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null){

            if (AppController.ALARAM_ACTION.equals(intent.getAction())) {
               // start is checked first, so an intent with both flags true only starts, and one
               // with neither flag is ignored.
               if (intent.getBooleanExtra("start",false)) {
                   // From API 26 a background app must use startForegroundService, and the service
                   // then calls startForeground inside its initialize method.
                   if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                       context.startForegroundService(new Intent(context,DownloadService.class).putExtra("start",true));
                   }else {
                       context.startService(new Intent(context,DownloadService.class).putExtra("start",true));
                   }
               }else if (intent.getBooleanExtra("stop",false)){
                   if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                       context.startForegroundService(new Intent(context,DownloadService.class).putExtra("stop",true));
                   }else {
                       context.startService(new Intent(context,DownloadService.class).putExtra("stop",true));
                   }
               }
            }
        }
    }
}
