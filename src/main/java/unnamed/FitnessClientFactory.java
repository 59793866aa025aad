/*
 * Builds a FitnessClientImpl from the context, looper, settings and both connection callbacks. The
 * extras argument is accepted but not passed to the client.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

public final class FitnessClientFactory extends ApiDescriptor.ClientBuilder {

    @Override
    public void noOp() {

    }

    @Override
    public final ApiDescriptor.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object extras, ApiClient.ConnectionCallbacks connectionCallbacks, ApiClient.ConnectionFailedListener connectionFailedListener) {
        return new FitnessClientImpl(context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
    }
}
