/*
 * Holds one shared Status constant, built from a fixed status code.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

public final class FitStatuses implements FitnessBleApi {
    public static final Status FAILURE_STATUS = new Status(5007);
}
