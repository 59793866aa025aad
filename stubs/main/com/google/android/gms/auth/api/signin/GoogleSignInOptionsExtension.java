// Stand-in for Google Play Services' com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension
// (not served here): the scopes an API (here Fitness) needs from the signed-in account.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.List;

public interface GoogleSignInOptionsExtension {
    List<Scope> getImpliedScopes();
}
