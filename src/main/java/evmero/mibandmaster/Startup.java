/*
 * Starts MainService through startForegroundService for any broadcast it receives, without
 * checking the action. On API 26 and later this requires the service to call startForeground soon
 * after it starts.
 */
package evmero.mibandmaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppUtils;
import android.support.v4.content.ContextCompat;

/**
 * Приемник широковещательных сообщений для запуска {@link MainService}
 */

public class Startup extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        AppUtils.log("Startup.onReceive");
        Intent main = new Intent(context, MainService.class);
        ContextCompat.startForegroundService(context, main);
    }
}
