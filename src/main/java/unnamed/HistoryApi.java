/*
 * Binder interface for the history service, with one call that sends an InsertDataRequest.
 */
package unnamed;

import android.os.IInterface;

public interface HistoryApi extends IInterface {

    void insertData(InsertDataRequest insertDataRequest);

    default void noOp() {

    }
}
