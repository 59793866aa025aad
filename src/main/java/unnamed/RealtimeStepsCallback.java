/*
 * Turns a realtime steps value into UI and event updates. It parses the value with
 * parseRealtimeSteps, shows the count on the home view, refreshes the status notification when
 * notificationDataType is 2 or more, and feeds the count to EventProcessor.checkSensorEvents.
 * SyncActivityDataRunnable also calls onNotify directly with a value it reads synchronously.
 */
package unnamed;

import evmero.mibandmaster.MainService;

public class RealtimeStepsCallback implements NotifyListener {
    final MiBand2Util api;

    public RealtimeStepsCallback(MiBand2Util api) {
        this.api = api;
    }

    @Override
    public void noOp() {

    }

    @Override
    public void onNotify(byte[] value) {
        if (value == null) {
            return;
        }

        StepData stepData = this.api.parseRealtimeSteps(value);
        if (stepData == null) {
            AppUtils.logError("MiBandApi.RealtimeStepsCallback.run value: null");
            return;
        }

        int stepsCount = stepData.getSteps();

        HomeFragment.updateSteps(stepsCount);

        if (MainService.settings.notificationDataType >= 2) {
            MainService.bandController.UpdateStatusNotification();
        }

        EventProcessor.checkSensorEvents(stepsCount);
    }
}
