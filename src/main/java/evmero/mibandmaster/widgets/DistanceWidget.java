/*
 * Turns the band's step count and the user's height into a distance and shows it on home-screen
 * widgets. sendUpdateBroadcast sends this provider an explicit update that carries its widget ids
 * under a private extra key. onReceive sends that key to onUpdate and gives other broadcasts to
 * the framework. For each widget, onUpdate formats the distance in metres, kilometres or miles
 * depending on MainService.settings, hides it behind an overlay depending on two static flags, and
 * makes a tap open MainActivity with "open_steps_fragment".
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

import unnamed.AppUtils;
import unnamed.BandController;
import unnamed.ProBilling;

public class DistanceWidget extends AppWidgetProvider {

    public static void sendUpdateBroadcast(Context context) {
        int ids[] = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, DistanceWidget.class));
        Intent intent = new Intent(context, DistanceWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // A private key rather than EXTRA_APPWIDGET_IDS, so the framework's handler would see no
        // ids and skip onUpdate. Only the check in onReceive turns this broadcast into a refresh.
        intent.putExtra("mibandmaster.distance_widget_ids", ids);
        context.sendBroadcast(intent);
    }

    public void JloLLIaPa(){}

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("mibandmaster.distance_widget_ids")) {
            int[] ids = intent.getExtras().getIntArray("mibandmaster.distance_widget_ids");
            this.onUpdate(context, AppWidgetManager.getInstance(context), ids);
        } else super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context ctxt, AppWidgetManager mgr, int[] appWidgetIds) {
        RemoteViews views;
        for (int i = 0; i < appWidgetIds.length; i++) {
            int widgetId = appWidgetIds[i];
            views = new RemoteViews(ctxt.getPackageName(), R.layout.widget_distance);

            if (MainService.bandController != null) {

                // The branches below treat this int as metres: they label it in metres, divide it
                // by 1000 for kilometres, and pass it to metersToMiles.
                int distance = AppUtils.stepsToDistance(MainService.bandController.steps, (float) MainService.settings.userInfoHeight);
                String dis = "";
                String unit = "";
                // 0 selects metric units, anything else imperial
                if (MainService.settings.distanceUnit == 0) {
                    // From 1000 up the distance is shown in kilometres with one decimal, so 1234
                    // becomes 1.234 and is formatted as "1.2". Below 1000 it is shown in whole
                    // metres, so 850 stays "850".
                    if (distance >= 1000) {
                        // String.format uses the default locale, which may print a decimal comma.
                        // Replacing it keeps the text "1.2" rather than "1,2".
                        dis = String.format("%.1f", distance / 1000f).replace(",", ".");
                        unit = ctxt.getString(R.string.unit_km);
                    } else {
                        dis = String.valueOf(distance);
                        unit = ctxt.getString(R.string.unit_m);
                    }
                } else {
                    // Miles are shown with two decimals, with the same comma-to-dot swap.
                    dis = String.format("%.2f", AppUtils.metersToMiles((float) distance)).replace(",", ".");
                    unit = ctxt.getString(R.string.unit_mi);
                }

                views.setTextViewText(R.id.text, dis);
                views.setTextViewText(R.id.unit, unit);
            }

            // When the overlay is up, both the number and the unit are gone. Otherwise both show,
            // even when bandController was null and no text was set.
            if (!BandController.authenticate() && ProBilling.restoreDone) {
                views.setViewVisibility(R.id.overlay, View.VISIBLE);
                views.setViewVisibility(R.id.text, View.GONE);
                views.setViewVisibility(R.id.unit, View.GONE);
            } else {
                views.setViewVisibility(R.id.overlay, View.GONE);
                views.setViewVisibility(R.id.text, View.VISIBLE);
                views.setViewVisibility(R.id.unit, View.VISIBLE);
            }

            Intent clickIntent = new Intent(ctxt, MainActivity.class);
            clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            clickIntent.setAction("open_steps_fragment");
            views.setOnClickPendingIntent(R.id.distance_layout_main, PendingIntent.getActivity(ctxt, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            Intent updateIntent = new Intent(ctxt, DistanceWidget.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            mgr.updateAppWidget(widgetId, views);
        }
    }
}
