/*
 * Shows the band's goal progress, read from MainService.bandController, on home-screen widgets.
 * sendUpdateBroadcast sends this provider an explicit update that carries its widget ids under a
 * private extra key. onReceive passes that key straight to onUpdate and leaves other broadcasts to
 * the framework. onUpdate creates a new view for each id, hides the value behind an overlay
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

public class GoalWidget extends AppWidgetProvider {

    public static void sendUpdateBroadcast(Context context) {
        int ids[] = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, GoalWidget.class));
        Intent intent = new Intent(context, GoalWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The framework's handler reads ids only from EXTRA_APPWIDGET_IDS, so under this private
        // key the refresh depends on the check in onReceive.
        intent.putExtra("mibandmaster.goal_widget_ids", ids);
        context.sendBroadcast(intent);
    }

    public void JloLLIaPa(){}

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("mibandmaster.goal_widget_ids")) {
            int[] ids = intent.getExtras().getIntArray("mibandmaster.goal_widget_ids");
            this.onUpdate(context, AppWidgetManager.getInstance(context), ids);
        } else super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context ctxt, AppWidgetManager mgr, int[] appWidgetIds) {
        RemoteViews views;
        for (int i = 0; i < appWidgetIds.length; i++) {
            int widgetId = appWidgetIds[i];
            views = new RemoteViews(ctxt.getPackageName(), R.layout.widget_goal);

            // goalProgress is written as a plain decimal string. If bandController is null, the
            // fresh view keeps the layout's default text.
            if (MainService.bandController != null)
                views.setTextViewText(R.id.text, String.valueOf(MainService.bandController.goalProgress));

            // The overlay hides the value and its unit only when authenticate() returns false and
            // restoreDone is true. Every other combination shows them.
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
            // Request code 0 with FLAG_UPDATE_CURRENT makes intents with this component and action
            // share one PendingIntent.
            views.setOnClickPendingIntent(R.id.goal_layout_main, PendingIntent.getActivity(ctxt, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            Intent updateIntent = new Intent(ctxt, GoalWidget.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            mgr.updateAppWidget(widgetId, views);
        }
    }
}
