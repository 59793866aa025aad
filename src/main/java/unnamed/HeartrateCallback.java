/*
 * Handles each heart-rate notification from the band. It reads the pulse, ends a one-shot manual
 * measurement and refreshes the measure buttons. For plausible readings it then stores, broadcasts
 * and optionally speaks the value. HeartrateUtil registers a new instance each time it enables
 * notifications.
 */
package unnamed;

import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import evmero.mibandmaster.MainService;

import java.util.Calendar;
import java.util.HashMap;

public class HeartrateCallback implements NotifyListener {
    final HeartrateUtil heartrateUtil;

    HeartrateCallback(HeartrateUtil util) {
        heartrateUtil = util;
    }

    @Override
    public void onNotify(byte[] value) {
        // The second byte is read unsigned, as in the standard measurement format with an 8-bit
        // value, so 0xB4 gives 180 rather than -76.
        int result = value[1] & 0xff;
        Log.d("MBM", "MiBandApi.HeartrateCallback.run result=" + result);
        if (heartrateUtil.manualMeasuring) {
            heartrateUtil.manualMeasuring = false;
            heartrateUtil.disableHeartrateNotify();
        }
        HeartrateFragment.updateFabTitles();
        // Values under 20 are dropped only after the manual reset above, so a failed reading still
        // ends a manual measurement.
        if (result < 20) {
            return;
        }
        // Seconds since the epoch, truncated to int before storing.
        int timestamp = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        HeartrateDatabase.insertHeartrateRow(timestamp, result);
        HeartrateUtil.onPulseReceived(result);
        if (MainService.settings.notificationDataType == 1) {
            MainService.bandController.UpdateStatusNotification();
        }
        EventProcessor.checkTimeEvents(result);
        if (MainService.settings.ttsEnabled == 1) {
            HashMap<String, String> params = new HashMap<>();
            params.put("streamType", String.valueOf(AudioManager.STREAM_NOTIFICATION));
            if (MainService.bandController.heartrateUtil.tts != null) {
                MainService.bandController.heartrateUtil.tts.speak(String.valueOf(result), TextToSpeech.QUEUE_FLUSH, params);
            }
        }
    }
}
