/*
 * Edits the user's profile on a preference screen and sends body data and wear location to the
 * connected band. onPreferenceChanged checks the changed value, then writes to the band on a
 * worker thread. MainService.settings and SettingsDb are updated only when that band call
 * succeeds. After every attempt, onDialogResult reloads all fields from MainService.settings and
 * onDialogCancel rebuilds the height and weight summaries, so a rejected write puts the last
 * stored values back on screen. The writePending flag keeps a second write from starting while one
 * is running.
 */
package evmero.mibandmaster.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.view.material_preference.DatePreference;
import evmero.mibandmaster.view.material_preference.FloatEditTextPreference;
import evmero.mibandmaster.view.material_preference.IntEditTextPreference;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster2.R;

import unnamed.AppSettingsDefaults;
import unnamed.AppUtils;
import unnamed.CommandPacket;
import unnamed.MiBandApi;
import unnamed.PreferenceHolder;
import unnamed.SettingsDb;

/**
 * Preference screen for the user's name, body data, birthday and wear location. Band values are
 * written to the band first, and are copied into MainService.settings and SettingsDb only
 * after the band accepts them.
 */
public class UserInfoSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.Listener
{
    /**
     * Application context that the worker threads use to show write-error toasts.
     */
    Context appContext;
    /**
     * Set on the main thread before a band write starts, and cleared on the main thread only after
     * onDialogResult and onDialogCancel have rewritten the fields. While it is true,
     * onPreferenceChanged ignores every change.
     */
    boolean writePending;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void initPreferences(Bundle savedInstanceState)
    {
        // Registers this activity as the MaterialMainActivity.Listener whose callbacks are
        // implemented below.
        setListener(this);
        setTitle(getString(R.string.user_info));
        setPreferenceKey("user_info_settings_preferences");
        setPrimaryColor(MainActivity.toolbarColor);
    }

    @Override
    public void onPreferenceChanged(final SharedPreferences prefs, String key)
    {
        // A band write is still running, so this change is dropped; the screen is reloaded from
        // settings when that write finishes.
        if (writePending) {
            return;
        }

        // Without the service state nothing can be written. If settings exist, the fields are
        // reset to the stored values so the screen does not keep showing an unsaved edit.
        if (MainService.settings == null || MainService.bandController == null) {
            AppUtils.logError("UserInfoSettingsActivity.onPreferenceSettingsChanged MainService.settings == null || MainService.mMiBandApi == null");
            if (MainService.settings != null) {
                onDialogResult(false);
                onDialogCancel();
            }
            return;
        }

        // With no band connection the edit is discarded by reloading every field from settings,
        // and nothing is stored.
        if (!MainService.bandController.CheckConnection())
        {
            onDialogResult(false);
            onDialogCancel();
            return;
        }

        // The name stays local: it is stored at once, with no band call and no worker thread.
        if (key.equals("name"))
        {
            MainService.settings.name =
                    prefs.getString("name", AppSettingsDefaults.name);

            SettingsDb.updateSettings();

            onDialogResult(false);
            onDialogCancel();
        }
        else if (key.equals("user_info_height") || key.equals("user_info_weight") ||
                key.equals("user_info_gender") || key.equals("user_info_birthday"))
        {
            //Height
            int height = AppUtils.getIntPreference(prefs, "user_info_height",
                    AppSettingsDefaults.userInfoHeight);

            {
                // Height, weight, gender and birthday go to the band as one record, so a change to
                // any of these four keys re-reads and resends all of them. Height is clamped to
                // 50..300; for example, 320 is sent and stored as 300.
                if (height < 50)
                {
                    height = 50;
                }

                if (height > 300)
                {
                    height = 300;
                }
            }

            //Weight
            float weight = AppUtils.getFloatPref(prefs, "user_info_weight",
                    AppSettingsDefaults.userInfoWeight);

            {
                // With distanceUnit 0 the field holds kilograms, clamped to 20..450. Otherwise it
                // holds pounds, clamped to 45..1000 and then converted, so the weight sent and
                // stored is always in kilograms and onDialogResult converts it back for display.
                if (MainService.settings.distanceUnit == 0)
                {
                    if (weight < 20)
                    {
                        weight = 20;
                    }

                    if (weight > 450)
                    {
                        weight = 450;
                    }
                }
                else
                {
                    if (weight < 45)
                    {
                        weight = 45;
                    }

                    if (weight > 1000)
                    {
                        weight = 1000;
                    }

                    weight = AppUtils.lbsToKg(weight);
                }
            }

            //Gender
            int gender = AppUtils.getIntPreference(prefs, "user_info_gender", AppSettingsDefaults.userInfoGender);

            //Birthday
            String bDayStr = prefs.getString("user_info_birthday",
                    AppSettingsDefaults.userInfoDay + "." +
                            AppSettingsDefaults.userInfoMonth + "." + AppSettingsDefaults.userInfoYear);

            // The birthday string is split by DatePreference; the fallback string is built as
            // day.month.year from the settings defaults.
            final int year = DatePreference.parseYear(bDayStr);
            final int month = DatePreference.parseMonth(bDayStr);
            final int day = DatePreference.parseDay(bDayStr);

            writePending = true;

            final int f_height = height;
            final float f_weight = weight;
            // The band call runs off the main thread; the preference screen is touched only from
            // the runnable posted back to the main looper.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Band 2 and 3 models get the profile through miBand2Util, including year,
                    // month and day; other models get a CommandPacket through miBand1Util. In both
                    // branches the parsed values reach MainService.settings and SettingsDb only
                    // when the call returns true. On false, a write_error toast is shown and
                    // settings keep their old values.
                    if (MainService.bandController.isMiBand2Or3()) {
                        if (!MainService.bandController.miBand2Util.sendWeatherData((short) year, f_weight,
                                (byte) gender, (short) f_height, (byte) month, (byte) day,
                                MiBandApi.userProfileIndex)) {
                            AppUtils.showToast(appContext,
                                    appContext.getString(R.string.write_error), 0);
                        } else {
                            MainService.settings.userInfoHeight = f_height;
                            MainService.settings.userInfoWeight = f_weight;
                            MainService.settings.userInfoGender = gender;

                            MainService.settings.userInfoYear = year;
                            MainService.settings.userInfoMonth = month;
                            MainService.settings.userInfoDay = day;

                            SettingsDb.updateSettings();
                        }
                    } else {
                        if (!MainService.bandController.miBand1Util.setUserInfo(new CommandPacket(MiBandApi.userProfileIndex, (byte) gender,
                                (byte) 0, (byte) f_height, (byte) f_weight, "".getBytes()))) {
                            AppUtils.showToast(appContext,
                                    appContext.getString(R.string.write_error), 0);
                        } else {
                            MainService.settings.userInfoHeight = f_height;
                            MainService.settings.userInfoWeight = f_weight;
                            MainService.settings.userInfoGender = gender;

                            MainService.settings.userInfoYear = year;
                            MainService.settings.userInfoMonth = month;
                            MainService.settings.userInfoDay = day;

                            SettingsDb.updateSettings();
                        }
                    }

                    // Runs whether or not the write succeeded. Reloading the fields from settings
                    // shows the accepted values or reverts the rejected edit. Clearing
                    // writePending last lets the next change through.
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onDialogResult(false);
                            onDialogCancel();
                            writePending = false;
                        }
                    });
                }
            }).start();
        }
        else if (key.equals("way_location"))
        {
            // The wear location is sent as a single byte on a worker thread: band 2 and 3 models
            // take it through setLocation, others through setMode.
            final int location = AppUtils.getIntPreference(prefs, "way_location",
                    AppSettingsDefaults.wayLocation);

            writePending = true;

            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    boolean result;
                    if (MainService.bandController.isMiBand2Or3()) {
                        result = MainService.bandController.miBand2Util.setLocation((byte) location);
                    } else {
                        result = MainService.bandController.miBand1Util.setMode((byte) location);
                    }

                    // Settings change only on success. A failure leaves wayLocation as it was, and
                    // the refresh below puts the old choice back on screen.
                    if (!result) {
                        AppUtils.showToast(appContext,
                                appContext.getString(R.string.write_error), 0);
                    } else {
                        MainService.settings.wayLocation = location;
                        SettingsDb.updateSettings();
                    }

                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onDialogResult(false);
                            onDialogCancel();
                            writePending = false;
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void onDialogResult(boolean init)
    {
        // Without the preference fragment there are no fields to fill, so nothing happens.
        PreferenceHolder phd = getContentFragment();
        if (phd == null)
            return;

        EditTextPreference namePref =
                ((EditTextPreference)
                        phd.findPreference("name"));

        // A null name is replaced by an empty string in settings itself, so later reads get ""
        // rather than null.
        if (MainService.settings.name == null)
        {
            MainService.settings.name = "";
        }

        namePref.setText(MainService.settings.name);

        ((IntEditTextPreference)phd.findPreference("user_info_height")).setText(MainService.settings.userInfoHeight + "");

        // Stored weight is in kilograms; with distanceUnit 1 it is shown in pounds. The value is
        // cut down, not rounded, to one decimal: 72.46 gives floor(724.6) = 724, shown as 72.4.
        float weight = MainService.settings.distanceUnit == 1 ? AppUtils.kgToLbs(MainService.settings.userInfoWeight) :
                MainService.settings.userInfoWeight;

        ((FloatEditTextPreference)phd.findPreference("user_info_weight")).
                setText((Math.floor(weight * 10) / 10) + "");

        ((DatePreference)phd.findPreference("user_info_birthday")).
                setDate(MainService.settings.userInfoDay, MainService.settings.userInfoMonth, MainService.settings.userInfoYear);

        ((ListPreference)phd.findPreference("user_info_gender")).setValueIndex(MainService.settings.userInfoGender);
        ((ListPreference)phd.findPreference("way_location")).setValueIndex(MainService.settings.wayLocation);
    }

    /**
     * Puts the unit after the height and weight text in each summary. Callers run it after
     * onDialogResult, so the summaries match the values just reloaded from settings.
     */
    @Override
    public void onDialogCancel()
    {
        PreferenceHolder phd = getContentFragment();
        if (phd == null)
            return;

        IntEditTextPreference ietp = ((IntEditTextPreference)
                phd.findPreference("user_info_height"));

        ietp.setSummary(ietp.getText() + " " + getString(R.string.sm));

        FloatEditTextPreference fetp = ((FloatEditTextPreference)
                phd.findPreference("user_info_weight"));

        // The weight label follows distanceUnit: 0 shows kg and any other value shows lbs,
        // matching the conversion in onPreferenceChanged.
        if (MainService.settings.distanceUnit == 0)
            fetp.setSummary(fetp.getText() + " " + getString(R.string.kg));
        else
            fetp.setSummary(fetp.getText() + " " + getString(R.string.lbs));
    }
}
