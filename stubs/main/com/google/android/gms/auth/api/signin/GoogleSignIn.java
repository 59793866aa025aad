// Stand-in for Google Play Services' com.google.android.gms.auth.api.signin.GoogleSignIn (not served
// here). Sign-in answers as this machine can: one local account, whose granted scopes are kept in
// the app's SharedPreferences file "gms_standin" once the user confirms them in the stand-in
// SignInHubActivity. A device that never signed in has no account (null), as with Play Services.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class GoogleSignIn {
    /** Stand-in store: the account name and the granted scopes. */
    public static final String STORE = "gms_standin";

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        if (prefs.getString("account", null) == null) {
            return null;
        }
        Set<Scope> scopes = new HashSet<>();
        for (String uri : prefs.getStringSet("scopes", new HashSet<String>())) {
            scopes.add(new Scope(uri));
        }
        return new GoogleSignInAccount(scopes);
    }

    public static boolean hasPermissions(GoogleSignInAccount account, GoogleSignInOptionsExtension extension) {
        return account != null && account.getGrantedScopes().containsAll(extension.getImpliedScopes());
    }

    /**
     * The account argument is ignored and the consent screen always offers the one local account,
     * while Play Services asks for the given account.
     */
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account,
                                          GoogleSignInOptionsExtension... extensions) {
        if (activity == null) {
            throw new NullPointerException("Please provide a non-null Activity");
        }
        ArrayList<String> scopes = new ArrayList<>();
        for (GoogleSignInOptionsExtension extension : extensions) {
            List<Scope> implied = extension.getImpliedScopes();
            for (Scope scope : implied) {
                scopes.add(scope.getScopeUri());
            }
        }
        activity.startActivityForResult(new Intent(activity, SignInHubActivity.class)
                .putStringArrayListExtra(SignInHubActivity.EXTRA_SCOPES, scopes), requestCode);
    }
}
