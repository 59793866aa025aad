/*
 * Reads the whole file into one array, then sends the image and the finish command only if the
 * read produced data. Every path ends with exactly one progress report and the busy flag being
 * cleared.
 */
package unnamed;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.settings.UpdateFwActivity;
import evmero.mibandmaster2.R;

import java.io.FileInputStream;

/**
 * Flashes a Mi Band 1 firmware file: the whole file goes through MiBand1Util.transferFirmware,
 * then the finish command restarts the band. Progress and the result go to UpdateFwActivity, and
 * the busy flag is cleared at the end, as UpgradeMiBand2FirmwareRunnable does for Mi Band 2/3.
 */
public class FirmwareUpdate1Runnable implements Runnable
{
    final MiBandApi device;
    final String path;

    public FirmwareUpdate1Runnable(MiBandApi device, String path)
    {
        this.device = device;
        this.path = path;
    }

    @Override
    public void run()
    {
        byte[] data = null;
        try
        {
            FileInputStream in = new FileInputStream(path);
            try
            {
                // The array is sized from the file length beforehand. The loop keeps reading
                // because one read may return fewer bytes than asked for, and it stops at the end
                // of the stream.
                data = new byte[(int) AppUtils.fileLength(path)];
                int off = 0, n;
                while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) off += n;
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception e)
        {
            AppUtils.logError("MiBandApi.FirmwareUpdate1Runnable " + e.getMessage());
            // Any failure, including a missing file, discards the partial data, so the file error
            // is reported instead of an attempt to flash.
            data = null;
        }

        // Because && short-circuits, sendFirmwareFinish runs only after transferFirmware has
        // succeeded.
        if (data == null || data.length == 0)
            UpdateFwActivity.showProgress(-1, MainService.context.getString(R.string.firmware_file_error));
        else if (device.miBand1Util.transferFirmware(data) && device.miBand1Util.sendFirmwareFinish())
            UpdateFwActivity.showProgress(-1, MainService.context.getString(R.string.firmware_update_ok));
        else
            UpdateFwActivity.showProgress(-1, MainService.context.getString(R.string.firmware_update_error));

        device.firmwareUpdateInProcess = false;
    }
}
