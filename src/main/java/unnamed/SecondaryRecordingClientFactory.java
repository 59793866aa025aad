/*
 * Builds a RecordingClientImpl from the same arguments as RecordingClientFactory, producing an
 * identical client. The extras argument is likewise not passed on.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

final class SecondaryRecordingClientFactory extends ApiDescriptor.ClientBuilder {

    @Override
    public void noOp() {

    }

    @Override
    public final ApiDescriptor.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object extras, ApiClient.ConnectionCallbacks connectionCallbacks, ApiClient.ConnectionFailedListener connectionFailedListener) {
        return new RecordingClientImpl(context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
    }
}
