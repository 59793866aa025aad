/*
 * Shows the band's sleep time as separate hour and minute values on home-screen widgets, reading
 * them from MainService.bandController. sendUpdateBroadcast sends this provider an explicit update
 * that carries its widget ids under a private extra key. onReceive sends that key to onUpdate and
 * lets the framework handle other broadcasts. onUpdate builds a new view for each id, hides all
 * four value and unit views behind an overlay depending on two static flags, and makes a tap open
 * MainActivity with "open_sleep_fragment".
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

public class SleepWidget extends AppWidgetProvider {

    public static void sendUpdateBroadcast(Context context) {
        int ids[] = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, SleepWidget.class));
        Intent intent = new Intent(context, SleepWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // This private key, rather than EXTRA_APPWIDGET_IDS, means the framework's handler would
        // find no ids. Only the check in onReceive turns this broadcast into an onUpdate call.
        intent.putExtra("mibandmaster.sleep_widget_ids", ids);
        context.sendBroadcast(intent);
    }

    public void JloLLIaPa(){}

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("mibandmaster.sleep_widget_ids")) {
            int[] ids = intent.getExtras().getIntArray("mibandmaster.sleep_widget_ids");
            this.onUpdate(context, AppWidgetManager.getInstance(context), ids);
        } else super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context ctxt, AppWidgetManager mgr, int[] appWidgetIds) {
        RemoteViews views;
        for (int i = 0; i < appWidgetIds.length; i++) {
            int widgetId = appWidgetIds[i];
            views = new RemoteViews(ctxt.getPackageName(), R.layout.widget_sleep);

            // Hours and minutes are written as they are, with no padding, so 7 hours 5 minutes
            // shows as "7" and "5". When bandController is null, both keep the layout's default
            // text.
            if (MainService.bandController != null) {
                views.setTextViewText(R.id.hour, String.valueOf(MainService.bandController.sleepHours));
                views.setTextViewText(R.id.minute, String.valueOf(MainService.bandController.sleepMinutes));
            }

            // The overlay replaces all four views at once, so the numbers and their labels always
            // appear or vanish together. That happens only when authenticate() is false and
            // restoreDone is true.
            if (!BandController.authenticate() && ProBilling.restoreDone) {
                views.setViewVisibility(R.id.overlay, View.VISIBLE);
                views.setViewVisibility(R.id.hour, View.GONE);
                views.setViewVisibility(R.id.minute, View.GONE);
                views.setViewVisibility(R.id.hour_unit, View.GONE);
                views.setViewVisibility(R.id.minute_unit, View.GONE);
            } else {
                views.setViewVisibility(R.id.overlay, View.GONE);
                views.setViewVisibility(R.id.hour, View.VISIBLE);
                views.setViewVisibility(R.id.minute, View.VISIBLE);
                views.setViewVisibility(R.id.hour_unit, View.VISIBLE);
                views.setViewVisibility(R.id.minute_unit, View.VISIBLE);
            }

            Intent clickIntent = new Intent(ctxt, MainActivity.class);
            clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            clickIntent.setAction("open_sleep_fragment");
            // With request code 0 and FLAG_UPDATE_CURRENT, intents with this component and action
            // share one PendingIntent.
            views.setOnClickPendingIntent(R.id.sleep_layout_main, PendingIntent.getActivity(ctxt, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            Intent updateIntent = new Intent(ctxt, SleepWidget.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            mgr.updateAppWidget(widgetId, views);
        }
    }
}
