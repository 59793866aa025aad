/*
 * Builds a FitnessClientImpl from the same arguments as FitnessClientFactory, producing an
 * identical client. The extras argument goes unused.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

final class SecondaryFitnessClientFactory extends ApiDescriptor.ClientBuilder {

    @Override
    public void noOp() {

    }

    @Override
    public final ApiDescriptor.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object extras, ApiClient.ConnectionCallbacks connectionCallbacks, ApiClient.ConnectionFailedListener connectionFailedListener) {
        return new FitnessClientImpl(context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
    }
}
