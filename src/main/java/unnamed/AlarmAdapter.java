/*
 * Builds one list row per stored alarm for the alarm list. Each row turns the alarm's repeat mode
 * into a label, a time line and a day line, and wires up its switch, tap and long press. Rows read
 * from the list handed to the constructor, which TimerManager.updateListView loads fresh from
 * AlarmDatabase on each refresh. A tap either opens the editor for the alarm id or, for mode 10,
 * deletes the row, recomputes the next alarm and reloads the list; a long press asks
 * TimerManager.listView to start a drag. A highlighted background marks a failed write in mode 4
 * and alarms whose band version differs from the current setting.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.alarm.AlarmEditActivity;
import evmero.mibandmaster2.R;

import java.util.ArrayList;

public class AlarmAdapter extends BaseAdapter {

    Context context;
    ArrayList<Alarm> alarms;
    LayoutInflater inflater;

    /**
     * The inflater comes from the action bar's themed context after that context is switched to
     * the light or dark transparent theme chosen by MainActivity.lightTheme, so rows inflate with
     * that theme rather than the plain context's.
     */
    public AlarmAdapter(Context context, ArrayList<Alarm> alarms) {
        this.context = context;
        this.alarms = alarms;

        if (MainActivity.actionBar != null) {
            Context ab = MainActivity.actionBar.getThemedContext();
            if (ab != null) {
                ab.setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
                inflater = (LayoutInflater) ab.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }
    }

    public void doNothing() {}

    @Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public Object getItem(int position) {
        return alarms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the alarm object's hashCode, or -1 for a position outside the list; the
        // long-press handler passes this id to startDrag.
        try {
            return alarms.get(position).hashCode();
        } catch (IndexOutOfBoundsException e) {
            return -1;
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Alarm alarm = (Alarm) getItem(position);

        // A fresh row is inflated on every call and convertView is not used, so every visibility
        // and listener set below starts from the layout's defaults.
        View rootView = inflater.inflate(R.layout.alarm_item, parent, false);

        TextView label = (TextView) rootView.findViewById(R.id.label);
        if (alarm.label.isEmpty()) label.setText(R.string.alarm_no_label); else label.setText(alarm.label);
        // Mode 10 rows hide the label; the same rows also hide the switch further down and are
        // deleted when tapped.
        if (alarm.repeatMode == 10) label.setVisibility(View.GONE);

        TextView repeatMode = (TextView) rootView.findViewById(R.id.repeat_mode);
        switch (alarm.repeatMode) {
            case 0:
                repeatMode.setText(R.string.alarm_repeat_mode0);
                break;
            case 1:
                repeatMode.setText(R.string.alarm_repeat_mode1);
                break;
            case 2:
                repeatMode.setText(R.string.alarm_repeat_mode2);
                break;
            case 3:
                repeatMode.setText(R.string.alarm_repeat_mode3);
                break;
            case 4:
                repeatMode.setText(R.string.alarm_repeat_mode4);
                break;
            case 5:
                repeatMode.setText(R.string.alarm_repeat_mode5);
                break;
            case 10:
                repeatMode.setText(R.string.alarm_repeat_mode10);
                break;
        }

        TextView repeatTime = (TextView) rootView.findViewById(R.id.repeat_time);
        TextView repeatDays = (TextView) rootView.findViewById(R.id.repeat_days);

        String weekly = AppUtils.formatDaysOfWeek(context, (byte) alarm.repeatDays);

        // This switch fills the two text lines per mode: modes 2 and 4 show the time above the
        // weekdays, 0 and 10 show only the time, 3 shows the smart-window start and the alarm
        // time, 5 shows the timer duration, and 1 shows the interval above the weekdays plus the
        // active time range. Any other mode leaves both lines as the layout sets them.
        switch (alarm.repeatMode) {
            case 2:
            case 4:
                repeatTime.setText(AppUtils.formatTime(alarm.hour, alarm.minute));
                repeatDays.setText(weekly);
                break;
            case 0:
            case 10:
                repeatDays.setText(AppUtils.formatTime(alarm.hour, alarm.minute));
                repeatTime.setVisibility(View.GONE);
                break;
            case 3:
                String in = AppUtils.formatTimeWithSmart(alarm.hour, alarm.minute, alarm.smartTime);
                String out = AppUtils.formatTime(alarm.hour, alarm.minute);
                repeatTime.setText(in + " -> " + out);
                repeatDays.setText(weekly);
                break;
            case 5:
                repeatDays.setText(DurationFormatter.format(alarm.timerDuration));
                repeatTime.setVisibility(View.GONE);
                break;
            case 1:

                // Zero hours means the interval is in minutes only, so it prints that minute
                // count; zero minutes prints the whole hours.
                if (alarm.repeatIntervalHour == 0)
                    repeatTime.setText(String.format(context.getString(R.string.every_minutes), String.valueOf(alarm.repeatIntervalMinute)));
                else {
                    if (alarm.repeatIntervalMinute == 0)
                        repeatTime.setText(String.format(context.getString(R.string.every_hours), String.valueOf(alarm.repeatIntervalHour)));
                    else {
                        // Interval in hours, rounded to two decimals
                        float v = (float) alarm.repeatIntervalHour + (float) alarm.repeatIntervalMinute / 60f;
                        // Example: 1 h 20 min gives 1.3333, times 100 rounds to 133, so 1.33 is
                        // shown; 2 h 45 min gives exactly 2.75.
                        v = ((float) Math.round(v * 100f)) / 100f;
                        repeatTime.setText(String.format(context.getString(R.string.every_hours), String.valueOf(v)));
                    }
                }

                String at = AppUtils.formatTime(alarm.repeatStartTimeHour, alarm.repeatStartTimeMinute) +
                        " -> " + AppUtils.formatTime(alarm.repeatEndTimeHour, alarm.repeatEndTimeMinute);
                repeatDays.setText(weekly + " (" + at + ")");

                break;
        }

        SwitchCompat sw = (SwitchCompat) rootView.findViewById(R.id.enabled_switch);

        // A mode 4 alarm whose last write failed gets a highlighted background and a retry icon in
        // place of the switch; the retry writes the same alarm again only while the band
        // controller reports a connection, and otherwise does nothing.
        if (alarm.repeatMode == 4 && alarm.errorOfWrite == 1) {
            RelativeLayout back = (RelativeLayout) rootView.findViewById(R.id.back);
            back.setBackgroundColor(MainActivity.moduleHeartrate);
            sw.setVisibility(View.GONE);
            ImageView retry = (ImageView) rootView.findViewById(R.id.retry_write);
            retry.setVisibility(View.VISIBLE);
            retry.setOnClickListener(new View.OnClickListener() {
                public void doNothing() {}

                @Override
                public void onClick(View v) {
                    if (MainService.bandController.isConnected())
                        AlarmUtil.writeAlarmAsync(alarm, false, null);
                }
            });
        }

        // The listener is attached only after setChecked, so restoring the stored state does not
        // call AlarmUtil.setAlarmEnabled.
        sw.setOnCheckedChangeListener(null);
        sw.setChecked(alarm.enabled == 1);
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void doNothing() {}

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AlarmUtil.setAlarmEnabled(alarm, isChecked);
            }
        });

        if (alarm.repeatMode == 10) sw.setVisibility(View.GONE);

        rootView.setOnClickListener(new View.OnClickListener() {
            public void doNothing() {}

            @Override
            public void onClick(View v) {
                // Mode 10 rows are not edited: a tap deletes the row, then the next alarm is
                // recomputed and the list reloaded, in that order so both read the table after the
                // delete.
                if (alarm.repeatMode != 10) {
                    // The editor is started from TimerManager's application context, which is why
                    // FLAG_ACTIVITY_NEW_TASK is added; it receives only the alarm's database id.
                    Intent intent = new Intent(TimerManager.context, AlarmEditActivity.class);
                    intent.putExtra("id", alarm.id);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    TimerManager.context.startActivity(intent);
                } else {
                    AlarmDatabase.removeAlarm(alarm.id);
                    MainService.sessionState.updateNextAlarm();
                    TimerManager.updateListView();
                }
            }
        });

        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            public void doNothing() {}

            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unconsumed after the drag has been
                // requested.
                TimerManager.listView.startDrag(getItemId(position));
                return false;
            }
        });

        // Alarms stored for a band version other than the current setting get the same highlight
        // colour as a failed write.
        if (MainService.settings.mibandVersion != alarm.mibandVersion) {
            RelativeLayout back = (RelativeLayout) rootView.findViewById(R.id.back);
            back.setBackgroundColor(MainActivity.moduleHeartrate);
        }

        return rootView;
    }

}
