/*
 * Shows the band's battery level, read from MainService.bandController, on home-screen widgets.
 * sendUpdateBroadcast sends this provider an explicit update that carries its widget ids under a
 * private extra key. onReceive catches that key and calls onUpdate itself, and passes every other
 * broadcast to the framework. onUpdate rebuilds each widget's view, swaps the reading for an
 * overlay depending on two static flags, and makes a tap open MainActivity with the
 * "open_battery_popup" action.
 */
package evmero.mibandmaster.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

import unnamed.BandController;
import unnamed.ProBilling;

public class BatteryWidget extends AppWidgetProvider {

    public static void sendUpdateBroadcast(Context context) {
        int ids[] = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, BatteryWidget.class));
        Intent intent = new Intent(context, BatteryWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The ids go under a private key, not EXTRA_APPWIDGET_IDS, so the framework's handler
        // would find no ids and skip onUpdate. The check in onReceive is what makes this refresh
        // happen.
        intent.putExtra("mibandmaster.battery_widget_ids", ids);
        context.sendBroadcast(intent);
    }

    public void JloLLIaPa(){}

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("mibandmaster.battery_widget_ids")) {
            int[] ids = intent.getExtras().getIntArray("mibandmaster.battery_widget_ids");
            this.onUpdate(context, AppWidgetManager.getInstance(context), ids);
        } else super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context ctxt, AppWidgetManager mgr, int[] appWidgetIds) {
        RemoteViews views;
        for (int i = 0; i < appWidgetIds.length; i++) {
            int widgetId = appWidgetIds[i];
            views = new RemoteViews(ctxt.getPackageName(), R.layout.widget_battery);

            // Each pass starts from a fresh RemoteViews, so while bandController is null the text
            // keeps the layout's default rather than an older reading.
            if (MainService.bandController != null)
                views.setTextViewText(R.id.text, String.valueOf(MainService.bandController.batteryLevel));

            // The overlay replaces the number and the percent sign only when authenticate()
            // returns false and restoreDone is true.
            if (!BandController.authenticate() && ProBilling.restoreDone) {
                views.setViewVisibility(R.id.overlay, View.VISIBLE);
                views.setViewVisibility(R.id.text, View.GONE);
                views.setViewVisibility(R.id.percent, View.GONE);
            } else {
                views.setViewVisibility(R.id.overlay, View.GONE);
                views.setViewVisibility(R.id.text, View.VISIBLE);
                views.setViewVisibility(R.id.percent, View.VISIBLE);
            }

            Intent clickIntent = new Intent(ctxt, MainActivity.class);
            clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            clickIntent.setAction("open_battery_popup");
            // Request code 0 with FLAG_UPDATE_CURRENT makes every intent with this component and
            // action share one PendingIntent.
            views.setOnClickPendingIntent(R.id.battery_layout_main, PendingIntent.getActivity(ctxt, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            Intent updateIntent = new Intent(ctxt, BatteryWidget.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            mgr.updateAppWidget(widgetId, views);
        }
    }
}
