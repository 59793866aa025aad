// Stand-in for Google Play Services' com.google.android.gms.auth.api.signin.GoogleSignInAccount
// (not served here): the signed-in account and the scopes the user granted to the app.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.Set;

/**
 * Only the granted scopes are held, with no email, id or token as in Play Services' account.
 */
public final class GoogleSignInAccount {
    private final Set<Scope> grantedScopes;

    GoogleSignInAccount(Set<Scope> grantedScopes) {
        this.grantedScopes = Collections.unmodifiableSet(grantedScopes);
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }
}
