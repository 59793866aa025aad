// Stand-in for Google Play Services' com.google.android.gms.fitness.Fitness (not served here):
// the entry point to the Fit clients.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Fitness {
    private Fitness() {
    }

    /**
     * The context is ignored here, while Play Services binds the client to it.
     */
    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient(account);
    }
}
