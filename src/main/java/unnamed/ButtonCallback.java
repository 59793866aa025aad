/*
 * Maps button-event notifications from the band to phone actions. The first byte selects ringing
 * control, call mute or end, a plain tap, or a silent-mode toggle, and band options are written
 * back on the controller's worker executor. Nothing beyond logging happens if the controller, its
 * util, the headset controller or its config is missing.
 */
package unnamed;

import evmero.mibandmaster.MainService;

public class ButtonCallback implements NotifyListener {
    final MiBand2Util api;

    public ButtonCallback(MiBand2Util api) {
        this.api = api;
    }

    @Override
    public void noOp() {

    }

    @Override
    public void onNotify(byte[] value) {
        AppUtils.log("MiBandApi.ButtonCallback.run value: " + AppUtils.bytesToHex(value));
        boolean buttonTap = false;
        buttonTap = (value[0] == 4);

        boolean muteCall = (value[0] == 9);
        boolean endPhoneCall = value[0] == 11;
        boolean cameraButton = value[0] == 7;

        boolean startRing = value[0] == 8;
        boolean stopRing = value[0] == 15;
        boolean silentPhone = value[0] == 16;


        // Events are logged before this guard, so they still appear in the log when they are
        // dropped here.
        if ((MainService.bandController == null)
                || (MainService.bandController.miBand2Util == null)
                || (MainService.headsetController == null)
                || (MainService.headsetController.config == null)
                ) {
            return;
        }

        // Ringing start (8) and stop (15) are checked before every other code. setOption20 is
        // written false when ringing starts and true when it stops.
        if (startRing) {
            AppUtils.log("MiBandApi.ButtonCallback.run StartRing");

            MainService.headsetController.startRing();

            // send autoConfirm false (off the notification thread, which must deliver the reply)
            MainService.bandController.workerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    MainService.bandController.miBand2Util.setOption20(false);
                }
            });
        } else if (stopRing) {
            AppUtils.log("MiBandApi.ButtonCallback.run StopRing");

            MainService.headsetController.stopRing();

            // send autoConfirm true
            MainService.bandController.workerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    MainService.bandController.miBand2Util.setOption20(true);
                }
            });
        } else if ((!cameraButton) && ((!endPhoneCall) || (MainService.headsetController.config.longTapEndCall != 1))) {
            if (muteCall) {
                AppUtils.log("MiBandApi.ButtonCallback.run MuteCall");
                MainService.headsetController.muteCall();
            } else if (buttonTap) {
                AppUtils.log("MiBandApi.ButtonCallback.run OnButtonTap");
                MainService.headsetController.onButtonTap();
            } else if (silentPhone) {
                AppUtils.log("MiBandApi.ButtonCallback.run SilentPhone");

                // value[1] carries the new state: 1 enables silent mode and any other value
                // disables it. The same state is mirrored to the band through setOption25.
                boolean newState = (value[1] == 1);

                if (newState) {
                    AppUtils.enableSilentMode(MainService.context);
                } else {
                    AppUtils.disableSilentMode(MainService.context);
                }

                MainService.bandController.workerExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        MainService.bandController.miBand2Util.setOption25(newState);
                    }
                });
            }
        } else {
            AppUtils.log("MiBandApi.ButtonCallback.run EndCall");
            MainService.headsetController.endCall();
        }
    }
}
