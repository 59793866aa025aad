/*
 * Turns each step-count notification into a screen update, then an optional status-notification
 * refresh, then an event check, in that order.
 */
package unnamed;

import evmero.mibandmaster.MainService;

/**
 * Mi Band 1 realtime steps (notifications and direct reads), like RealtimeStepsCallback for Mi
 * Band 2/3.
 */
public class DBandStepsSync implements NotifyListener
{
    final MiBand1Util api;

    public DBandStepsSync(MiBand1Util api)
    {
        this.api = api;
    }

    @Override
    public void onNotify(byte[] value)
    {
        int steps = api.parseLittleEndianInt(value);
        // A negative parse result is dropped, so none of the three updates runs.
        if (steps < 0)
            return;

        HomeFragment.updateSteps(steps);
        if (MainService.settings.notificationDataType >= 2)
            MainService.bandController.UpdateStatusNotification();
        EventProcessor.checkSensorEvents(steps);
    }
}
