/*
 * Shows a dialog-themed screen with the band's battery state. On creation it starts a worker
 * thread that, if a band controller exists and is connected, reads battery info with the reader
 * that matches the band model. The result is copied into the controller's batteryLevel and
 * batteryCharging fields and broadcast to the battery widget. A runnable posted to the main looper
 * then fills in the level, last-charge time, days since last charge, charging status and a level
 * icon. If there is no connected band or no info is read, the views keep their layout contents.
 */
package evmero.mibandmaster.home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.widgets.BatteryWidget;
import evmero.mibandmaster2.R;

import java.util.Calendar;

import unnamed.AppUtils;
import unnamed.BatteryInfo;
import unnamed.HomeFragment;

public class BatteryPopup extends AppCompatActivity {
    static Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the dialog style applies to the window;
        // the same light flag later picks the icon set.
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Dialog : R.style.AppThemeDark_Dialog);
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.battery_info));
        setContentView(R.layout.battery_popup);
        appContext = getApplicationContext();

        // The battery state is read from the band off the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BatteryInfo batteryInfo;

                // Either check failing ends the thread silently, so the popup shows only its
                // layout's default text.
                if (MainService.bandController == null) return;
                if (!MainService.bandController.isConnected()) return;

                {
                    // Mi Band 2 and 3 expose battery data as a characteristic that is read
                    // synchronously and then parsed; other bands go through the Mi Band 1 helper,
                    // which reads and parses in one call.
                    if (MainService.bandController.isMiBand2Or3())
                        batteryInfo = MainService.bandController.miBand2Util.parseBatteryInfo(
                                MainService.bandController.readCharacteristicSync(
                                        MainService.bandController.miBand2Util.charBattery));
                    else
                        batteryInfo = MainService.bandController.miBand1Util.readBatteryInfo();
                }


                if (batteryInfo != null) {
                    // The cached values are updated before the UI work, so the widget broadcast
                    // and HomeFragment.updateViews see the new level.
                    MainService.bandController.batteryLevel = batteryInfo.getLevel();
                    MainService.bandController.batteryCharging = batteryInfo.isCharging();
                    BatteryWidget.sendUpdateBroadcast(MainService.context);

                    // Views may only be touched on the main thread, hence the post to a handler on
                    // the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            final int level = batteryInfo.getLevel();
                            Calendar lastChargeCal = batteryInfo.getLastCharge();
                            // Whole days since the last charge, truncated by integer division: a
                            // charge 36 hours ago gives 129,600,000 ms and so 1 day.
                            int days = (int) ((Calendar.getInstance().getTimeInMillis() - lastChargeCal.getTimeInMillis()) / 1000 / 60 / 60 / 24);

                            HomeFragment.updateViews();

                            TextView taChargeLevel = (TextView) findViewById(R.id.charge_level);
                            if (taChargeLevel != null)
                                taChargeLevel.setText(String.valueOf(level));

                            TextView taLastCharge = (TextView) findViewById(R.id.last_charge);
                            // A last-charge date in 1970, the Unix epoch year, is treated as
                            // unknown, so neither the date nor the day count is filled in.
                            if (taLastCharge != null && lastChargeCal.get(Calendar.YEAR) != 1970)
                                taLastCharge.setText(AppUtils.formatDateTime((int) (lastChargeCal.getTimeInMillis() / 1000)));

                            TextView taDaysFromLastCharge = (TextView) findViewById(R.id.days_from_last_charge);
                            if (taDaysFromLastCharge != null && lastChargeCal.get(Calendar.YEAR) != 1970)
                                taDaysFromLastCharge.setText(String.valueOf(days));

                            ImageView ivBatteryIndicator = (ImageView) findViewById(R.id.battery_indicator);
                            TextView taStatus = (TextView) findViewById(R.id.status);

                            // Status is hidden by default and shown only while charging or full;
                            // when both hold, the full-charged text wins.
                            taStatus.setVisibility(View.GONE);

                            if (batteryInfo.isCharging() || batteryInfo.isFull()) {
                                taStatus.setVisibility(View.VISIBLE);
                                taStatus.setText(batteryInfo.isFull() ? R.string.status_full_charged : R.string.status_charging);
                            }

                            if (ivBatteryIndicator != null) {
                                int resId;
                                // Levels map to five icons in bands of twenty (0–20, 21–40, 41–60,
                                // 61–80, 81 and up), so a level of 55 gives icon 3; charging and
                                // the light theme each pick a variant of that icon.
                                if (batteryInfo.isCharging()) {
                                    if (level < 21)
                                        resId = MainActivity.lightTheme ? R.drawable.battery_1_charging_light : R.drawable.battery_1_charging;
                                    else if (level < 41)
                                        resId = MainActivity.lightTheme ? R.drawable.battery_2_charging_light : R.drawable.battery_2_charging;
                                    else if (level < 61)
                                        resId = MainActivity.lightTheme ? R.drawable.battery_3_charging_light : R.drawable.battery_3_charging;
                                    else if (level < 81)
                                        resId = MainActivity.lightTheme ? R.drawable.battery_4_charging_light : R.drawable.battery_4_charging;
                                    else
                                        resId = MainActivity.lightTheme ? R.drawable.battery_5_charging_light : R.drawable.battery_5_charging;
                                } else {
                                    if (level < 21)
                                        resId = MainActivity.lightTheme ? R.drawable.battery_1_light : R.drawable.battery_1;
                                    else if (level < 41)
                                        resId = MainActivity.lightTheme ? R.drawable.battery_2_light : R.drawable.battery_2;
                                    else if (level < 61)
                                        resId = MainActivity.lightTheme ? R.drawable.battery_3_light : R.drawable.battery_3;
                                    else if (level < 81)
                                        resId = MainActivity.lightTheme ? R.drawable.battery_4_light : R.drawable.battery_4;
                                    else
                                        resId = MainActivity.lightTheme ? R.drawable.battery_5_light : R.drawable.battery_5;
                                }
                                ivBatteryIndicator.setImageResource(resId);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
