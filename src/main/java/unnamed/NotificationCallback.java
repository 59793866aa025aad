/*
 * Turns each status packet from the band into a stored status field on MiBand1Util and wakes the
 * threads waiting on the matching characteristic object. A command sender that waits on that
 * characteristic can then read the stored status.
 */
package unnamed;

/**
 * Mi Band 1 status notifications (FF03). Byte 0 is the status code: 5, 6, 9, 10 answer the
 * authentication, 2 and 12 the firmware and scan-parameter commands, 8 the LE parameters. The
 * status is stored and the thread waiting for it is woken.
 */
public class NotificationCallback implements NotifyListener
{
    final MiBand1Util api;

    public NotificationCallback(MiBand1Util api)
    {
        this.api = api;
    }

    @Override
    public void onNotify(byte[] value)
    {
        // Null or empty packets carry no status and are ignored.
        if (value == null || value.length == 0)
            return;

        // Masked so the byte reads unsigned, 0 to 255; codes not listed below are neither stored
        // nor wake anyone.
        int status = value[0] & 0xFF;
        if (status == 5 || status == 6 || status == 9 || status == 10)
        {
            api.authStatus = status;
            AppUtils.notifyWaiters(api.charUserInfo);
        }
        else if (status == 2 || status == 12)
        {
            api.controlStatus = status;
            // Both characteristics are woken, because a 2 or a 12 may answer a command waiting on
            // either of them.
            AppUtils.notifyWaiters(api.charFirmwareData);
            AppUtils.notifyWaiters(api.charControlPoint);
        }
        else if (status == 8)
        {
            api.leParamsStatus = status;
            AppUtils.notifyWaiters(api.charLeParams);
        }
    }
}
