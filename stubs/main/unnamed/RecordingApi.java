// Stand-in (plain, no behaviour of its own beyond what is written) for a Play Services internal type that the
// first-commit Play Services fragments of package unnamed name: the binder interface IGoogleFitRecordingApi.
package unnamed;

import android.os.IInterface;

public interface RecordingApi extends IInterface {
}
