// Stand-in for Google Play Services' com.google.android.gms.fitness.HistoryClient (not served here).
// insertData checks a data set as the Fit service does (no empty set, an app package name, every
// field of every point set, and the account's write grant for the type) and keeps what it accepts:
// in memory (inserted()), so a run can read back what was sent.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class HistoryClient {
    private static final List<DataSet> INSERTED = new ArrayList<>();

    private final GoogleSignInAccount account;

    HistoryClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Void> insertData(DataSet dataSet) {
        if (dataSet == null) {
            throw new NullPointerException("Must set the data set");
        }
        if (dataSet.getDataPoints().isEmpty()) {
            throw new IllegalArgumentException("Cannot use an empty data set");
        }
        if (dataSet.getDataSource().getAppPackageName() == null) {
            throw new NullPointerException("Must set the app package name for the data source");
        }
        for (DataPoint point : dataSet.getDataPoints()) {
            for (Field field : point.getDataType().getFields()) {
                if (!point.getValue(field).isSet()) {
                    throw new IllegalArgumentException(field + " not set");
                }
            }
        }
        // A missing write grant fails the task with a plain SecurityException, while Play Services
        // fails it with an ApiException of status 4, so handlers that check for ApiException will
        // not match it here.
        if (account == null || !account.getGrantedScopes().contains(new Scope(dataSet.getDataType().getScopeUri(1)))) {
            return Tasks.forException(new SecurityException("4: SIGN_IN_REQUIRED"));
        }
        synchronized (INSERTED) {
            INSERTED.add(dataSet);
        }
        return Tasks.forResult(null);
    }

    /** Stand-in only: the data sets accepted so far in this process, oldest first. */
    public static List<DataSet> inserted() {
        synchronized (INSERTED) {
            return new ArrayList<>(INSERTED);
        }
    }
}
