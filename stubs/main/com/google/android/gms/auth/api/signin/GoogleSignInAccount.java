// Stand-in for Google Play Services' com.google.android.gms.auth.api.signin.GoogleSignInAccount
// (not served here): the signed-in account and the scopes the user granted to the app.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.Set;

public final class GoogleSignInAccount {
    private final String email;
    private final Set<Scope> grantedScopes;

    GoogleSignInAccount(String email, Set<Scope> grantedScopes) {
        this.email = email;
        this.grantedScopes = Collections.unmodifiableSet(grantedScopes);
    }

    public String getEmail() {
        return email;
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }
}
