/*
 * Shows the band's heart rate, read from MainService.bandController, on home-screen widgets.
 * sendUpdateBroadcast sends this provider an explicit update that carries its widget ids under a
 * private extra key. onReceive hands that key directly to onUpdate and passes other broadcasts to
 * the framework. onUpdate builds a new view for each id, covers the reading with an overlay
 * depending on two static flags, and makes a tap open MainActivity with "open_heartrate_fragment".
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

public class PulseWidget extends AppWidgetProvider {

    public static void sendUpdateBroadcast(Context context) {
        int ids[] = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, PulseWidget.class));
        Intent intent = new Intent(context, PulseWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The ids go under a private key, so the framework's handler, which looks for
        // EXTRA_APPWIDGET_IDS, would not call onUpdate. The check in onReceive does that.
        intent.putExtra("mibandmaster.pulse_widget_ids", ids);
        context.sendBroadcast(intent);
    }

    public void JloLLIaPa(){}

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("mibandmaster.pulse_widget_ids")) {
            int[] ids = intent.getExtras().getIntArray("mibandmaster.pulse_widget_ids");
            this.onUpdate(context, AppWidgetManager.getInstance(context), ids);
        } else super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context ctxt, AppWidgetManager mgr, int[] appWidgetIds) {
        RemoteViews views;
        for (int i = 0; i < appWidgetIds.length; i++) {
            int widgetId = appWidgetIds[i];
            views = new RemoteViews(ctxt.getPackageName(), R.layout.widget_pulse);

            // The view is rebuilt on each pass, so a null bandController leaves the layout's
            // default text instead of the last heart rate.
            if (MainService.bandController != null)
                views.setTextViewText(R.id.text, String.valueOf(MainService.bandController.heartRate));

            // Only the number is hidden behind the overlay, and only when authenticate() is false
            // and restoreDone is true.
            if (!BandController.authenticate() && ProBilling.restoreDone) {
                views.setViewVisibility(R.id.overlay, View.VISIBLE);
                views.setViewVisibility(R.id.text, View.GONE);
            } else {
                views.setViewVisibility(R.id.overlay, View.GONE);
                views.setViewVisibility(R.id.text, View.VISIBLE);
            }

            Intent clickIntent = new Intent(ctxt, MainActivity.class);
            clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            clickIntent.setAction("open_heartrate_fragment");
            // Request code 0 and FLAG_UPDATE_CURRENT mean intents with the same component and
            // action reuse one PendingIntent.
            views.setOnClickPendingIntent(R.id.pulse_layout_main, PendingIntent.getActivity(ctxt, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            Intent updateIntent = new Intent(ctxt, PulseWidget.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            mgr.updateAppWidget(widgetId, views);
        }
    }
}
