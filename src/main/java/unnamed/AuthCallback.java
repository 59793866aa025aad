/*
 * Stores each authentication notification in api.authData and wakes threads waiting on
 * api.charAuth, so a blocked authentication step can read the reply.
 */
package unnamed;

import android.util.Log;

public class AuthCallback implements NotifyListener {
    MiBand2Util api;

    public AuthCallback(MiBand2Util api) {
        Log.d("MBM", "MiBandApi.AuthCallback");
        this.api = api;
    }

    @Override
    public void noOp() {

    }

    @Override
    public void onNotify(byte[] value) {
        api.authData = value;
        AppUtils.notifyWaiters(api.charAuth);
    }
}
