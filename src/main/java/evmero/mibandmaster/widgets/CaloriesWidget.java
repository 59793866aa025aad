/*
 * Shows the band's calorie count, read from MainService.bandController, on home-screen widgets.
 * sendUpdateBroadcast sends this provider an explicit update that lists its placed widget ids
 * under a private extra key. onReceive routes that key straight to onUpdate and hands any other
 * broadcast to the framework. onUpdate builds a new view for each id, hides the value behind an
 * overlay depending on two static flags, and makes a tap open MainActivity with
 * "open_steps_fragment".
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

public class CaloriesWidget extends AppWidgetProvider {

    public static void sendUpdateBroadcast(Context context) {
        // Asks for every id placed for this provider, so one call refreshes them all. If none are
        // placed the array is empty and onUpdate's loop runs zero times.
        int ids[] = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, CaloriesWidget.class));
        Intent intent = new Intent(context, CaloriesWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Under EXTRA_APPWIDGET_IDS the framework would deliver these ids itself. This private key
        // is handled only by the check in onReceive.
        intent.putExtra("mibandmaster.calories_widget_ids", ids);
        context.sendBroadcast(intent);
    }

    public void JloLLIaPa(){}

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("mibandmaster.calories_widget_ids")) {
            int[] ids = intent.getExtras().getIntArray("mibandmaster.calories_widget_ids");
            this.onUpdate(context, AppWidgetManager.getInstance(context), ids);
        } else super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context ctxt, AppWidgetManager mgr, int[] appWidgetIds) {
        RemoteViews views;
        for (int i = 0; i < appWidgetIds.length; i++) {
            int widgetId = appWidgetIds[i];
            views = new RemoteViews(ctxt.getPackageName(), R.layout.widget_calories);

            // The view is new on each pass, so if bandController is null the text stays at the
            // layout default.
            if (MainService.bandController != null)
                views.setTextViewText(R.id.text, String.valueOf(MainService.bandController.calories));

            // The overlay shows, and the value and percent views go, only when authenticate() is
            // false and restoreDone is true.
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
            clickIntent.setAction("open_steps_fragment");
            // Because the request code is 0 and FLAG_UPDATE_CURRENT is set, intents with the same
            // component and action reuse one PendingIntent.
            views.setOnClickPendingIntent(R.id.calories_layout_main, PendingIntent.getActivity(ctxt, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            Intent updateIntent = new Intent(ctxt, CaloriesWidget.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            mgr.updateAppWidget(widgetId, views);
        }
    }
}
