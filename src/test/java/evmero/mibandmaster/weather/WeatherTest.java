/*
 * Runs the weather feature against a local weather server and a simulated Mi Band 3. Setup builds
 * an in-memory database with the settings, steps and heart-rate tables, points weather_base_url at
 * the server, installs and pairs the band, and sets up weather for a fixed city. Connecting then
 * sends that city's weather to the band, and setup waits for it. The tests change the city, force
 * a server error, fire the interval receiver or choose a provider. Each outcome is judged by the
 * frames written to the band's piece characteristic, WeatherUtil.weatherText, the stored update
 * time, the log or the next started activity.
 */
package evmero.mibandmaster.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.preference.ListPreference;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import evmero.mibandmaster.BuyProPopup;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;
import fakeband.FakeGattPeer;
import fakeband.FakeMiBand2;
import fakeband.WeatherServer;
import unnamed.AlarmUtil;
import unnamed.AppUtils;
import unnamed.City;
import unnamed.HeartrateDatabase;
import unnamed.MiBandApi;
import unnamed.SettingsDb;
import unnamed.StepsDB;
import unnamed.WeatherUtil;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    private WeatherServer server;
    private FakeMiBand2 band;

    @Before
    public void setUp() throws Exception {
        // Reset first, so static state left by an earlier test class cannot leak in.
        unnamed.HealthTestHost.reset();
        MainService.context = RuntimeEnvironment.getApplication();
        // create(null) gives an in-memory database, and the same handle serves settings, steps and
        // heart rate.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        SettingsDb.createTable(db);
        SettingsDb.insertDefaultRow();
        StepsDB.initialize(db);
        HeartrateDatabase.setDatabase(db);
        MainService.settings = SettingsDb.getSettings();
        MainService.sessionState = new AlarmUtil();
        server = new WeatherServer();
        // commit writes the URL synchronously, so it is stored before the connection below
        // triggers the first fetch.
        MainService.context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putString("weather_base_url", server.url()).commit();
        // A Mi Band 3 on the simulated band, paired with the app and authenticated.
        BluetoothAdapter adapter = MainService.context.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        band = new FakeMiBand2("C8:0F:10:00:00:03", FakeMiBand2.MI_BAND_3);
        band.install(adapter, "Mi Band 3");
        // These settings are in place before connect, so the first weather sent after
        // authentication is already for city 524901.
        MainService.settings.macAddress = band.mac;
        MainService.settings.authMethod = 2;
        MainService.settings.weatherEnabled = 1;
        MainService.settings.weatherProvider = WeatherUtil.providerIdFirst;
        MainService.settings.weatherUseLocation = 0;
        MainService.settings.weatherCityId = 524901;
        MainService.settings.weatherCity = "Moscow";
        // In minutes; the interval test expects its alarm 30 minutes ahead.
        MainService.settings.weatherInterval = 30;
        MainService.bandController = new MiBandApi(MainService.context);
        MainService.bandController.pairing = true;
        MainService.bandController.connect(true);
        // Once authenticated, the app sends the weather of the set city to the band.
        waitFor(() -> MainService.settings.isPaired == 1 && bandShows("Moscow") && MainService.settings.weatherLastTime != 0);
        assertTrue(bandShows("Moscow"));
    }

    @After
    public void tearDown() {
        server.close();
        unnamed.HealthTestHost.reset();
    }

    /** Idles the main looper until the condition holds (20 s at most), then a little longer. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 2000 rounds of a 10 ms sleep plus idling, about 20 s. Once the condition is
        // true, after counts down, so the loop stops on the tenth round that finds it true,
        // roughly 100 ms later, which lets trailing writes land. A condition that never holds ends
        // the loop silently and leaves the failure to the caller's assertion.
        for (int i = 0, after = 10; i < 2000 && after > 0; i++) {
            if (done.getAsBoolean()) after--;
            // Sleeping lets work on other threads progress between idles of the main looper.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** True once the band received weather frames naming this place. */
    private boolean bandShows(String place) {
        if (band == null) return false;
        // Place names appear in frames as the hex of their UTF-8 bytes, so the name is encoded the
        // same way before the substring search.
        String hex = FakeGattPeer.hex(place.getBytes(StandardCharsets.UTF_8));
        for (String frame : band.writesTo(band.piece.getUuid())) if (frame.contains(hex)) return true;
        return false;
    }

    @Test
    public void searchCityThenPickItSendsItsWeatherToTheBand() throws Exception {
        FindWeatherCitySettingsActivity activity = Robolectric.buildActivity(FindWeatherCitySettingsActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.city)).setText("Lond");
        activity.findViewById(R.id.find_city).performClick();
        ListView list = activity.findViewById(R.id.result);
        waitFor(() -> list.getAdapter() != null);
        // The local server answers "Lond" with two cities, in this order.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("London", ((City) list.getAdapter().getItem(0)).name);
        assertEquals("Londrina", ((City) list.getAdapter().getItem(1)).name);

        // Picking the first row stores London's id and closes the screen; London's weather then
        // reaches the band.
        list.performItemClick(null, 0, 0);
        assertEquals(2643743, MainService.settings.weatherCityId);
        assertTrue(activity.isFinishing());
        waitFor(() -> bandShows("London") && WeatherUtil.weatherText.contains("London"));
        assertTrue(bandShows("London"));
        // Without PRO every forecast day after today says so.
        assertTrue(bandShows("Only in PRO"));
        assertTrue(WeatherUtil.weatherText.contains("London"));
        // The last-update popup shows that weather.
        WeatherInfoPopup popup = Robolectric.buildActivity(WeatherInfoPopup.class).setup().get();
        // The popup shows weatherText unchanged.
        assertEquals(WeatherUtil.weatherText, ((TextView) popup.findViewById(R.id.weather_info_text)).getText().toString());
    }

    @Test
    public void serverErrorLeavesTheLastWeather() throws Exception {
        // Snapshots the text, time and frame count from setup's successful update; all three must
        // be unchanged after the failure.
        String lastText = WeatherUtil.weatherText;
        int lastTime = MainService.settings.weatherLastTime;
        int frames = band.writesTo(band.piece.getUuid()).size();
        server.failWith = 500;
        ShadowLog.clear();
        WeatherUtil.updateWeather();
        // The wait matches only the bare word and the assertion then checks the full message. A
        // different error therefore shows as a failed assertion rather than a timeout.
        waitFor(() -> ShadowLog.getLogsForTag("MBM").stream().anyMatch(l -> l.msg.contains("onConnectionError")));
        assertTrue(ShadowLog.getLogsForTag("MBM").stream().anyMatch(l -> l.msg.contains("onConnectionError HTTP 500")));
        assertEquals(lastText, WeatherUtil.weatherText);
        assertEquals(lastTime, MainService.settings.weatherLastTime);
        assertEquals(frames, band.writesTo(band.piece.getUuid()).size());
    }

    @Test
    public void intervalReceiverReArmsItselfAndUpdates() throws Exception {
        // Cancelling first ensures that any alarm found for the receiver was scheduled by the
        // onReceive call below.
        AppUtils.cancelAlarm(MainService.context, WeatherIntervalReceiver.class);
        int frames = band.writesTo(band.piece.getUuid()).size();
        // Emptied so the wait below can tell when a new update has set it.
        WeatherUtil.weatherText = "";
        long now = System.currentTimeMillis();
        new WeatherIntervalReceiver().onReceive(MainService.context, new Intent());
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) MainService.context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Keeps the last scheduled alarm whose saved intent targets the receiver.
            if (WeatherIntervalReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) alarm = a;
        }
        assertNotNull(alarm);
        // 30 minutes comes from weatherInterval, with 5 s of slack for the time onReceive takes.
        assertEquals(now + 30 * 60 * 1000, alarm.getTriggerAtMs(), 5000);
        waitFor(() -> !WeatherUtil.weatherText.isEmpty());
        assertTrue(band.writesTo(band.piece.getUuid()).size() > frames);
    }

    @Test
    public void yandexStaysProOnly() {
        WeatherSettingsActivity screen = Robolectric.buildActivity(WeatherSettingsActivity.class).setup().get();
        ((ListPreference) screen.getContentFragment().findPreference("weather_provider")).setValue("2");
        shadowOf(Looper.getMainLooper()).idle();
        // For a free user the choice of provider 2 is not kept: the provider stays providerIdFirst
        // and BuyProPopup opens.
        assertEquals(WeatherUtil.providerIdFirst, MainService.settings.weatherProvider);
        assertEquals(BuyProPopup.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
