/*
 * Shows the band's step count, read from MainService.bandController, on home-screen widgets.
 * sendUpdateBroadcast sends this provider an explicit update that carries its widget ids under a
 * private extra key. onReceive routes that key straight to onUpdate and leaves other broadcasts to
 * the framework. onUpdate makes a new view for each id, hides the count behind an overlay
 * depending on two static flags, and makes a tap open MainActivity with "open_steps_fragment".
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

public class StepsWidget extends AppWidgetProvider {

    public static void sendUpdateBroadcast(Context context) {
        int ids[] = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, StepsWidget.class));
        Intent intent = new Intent(context, StepsWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Because the key is private, the framework's handler, which reads EXTRA_APPWIDGET_IDS,
        // would skip onUpdate. The check in onReceive performs the refresh.
        intent.putExtra("mibandmaster.steps_widget_ids", ids);
        context.sendBroadcast(intent);
    }

    public void JloLLIaPa(){}

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("mibandmaster.steps_widget_ids")) {
            int[] ids = intent.getExtras().getIntArray("mibandmaster.steps_widget_ids");
            this.onUpdate(context, AppWidgetManager.getInstance(context), ids);
        } else super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context ctxt, AppWidgetManager mgr, int[] appWidgetIds) {
        RemoteViews views;
        for (int i = 0; i < appWidgetIds.length; i++) {
            int widgetId = appWidgetIds[i];
            views = new RemoteViews(ctxt.getPackageName(), R.layout.widget_steps);

            // The count is written without digit grouping, so 8432 shows as "8432". A null
            // bandController leaves the fresh view's default text.
            if (MainService.bandController != null)
                    views.setTextViewText(R.id.text, String.valueOf(MainService.bandController.steps));

            // Only the count is swapped for the overlay, and only when authenticate() returns
            // false and restoreDone is true.
            if (!BandController.authenticate() && ProBilling.restoreDone) {
                views.setViewVisibility(R.id.overlay, View.VISIBLE);
                views.setViewVisibility(R.id.text, View.GONE);
            } else {
                views.setViewVisibility(R.id.overlay, View.GONE);
                views.setViewVisibility(R.id.text, View.VISIBLE);
            }

            Intent clickIntent = new Intent(ctxt, MainActivity.class);
            clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            clickIntent.setAction("open_steps_fragment");
            // Request code 0 with FLAG_UPDATE_CURRENT makes intents with the same component and
            // action reuse one PendingIntent.
            views.setOnClickPendingIntent(R.id.steps_layout_main, PendingIntent.getActivity(ctxt, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            Intent updateIntent = new Intent(ctxt, StepsWidget.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            mgr.updateAppWidget(widgetId, views);
        }
    }
}
