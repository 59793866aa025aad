// Stand-in for Google Play Services' sign-in and consent screen
// (com.google.android.gms.auth.api.signin.internal.SignInHubActivity, not served here). A plain
// screen lists the requested scopes; "Allow" signs in the local account with them granted
// (RESULT_OK), "Deny" grants nothing (RESULT_CANCELED).
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Signs in one fixed local account and stores the grants in shared preferences, where Play
 * Services lets the user choose a Google account.
 */
public class SignInHubActivity extends Activity {
    public static final String EXTRA_SCOPES = "scopes";
    /** The one account this machine can sign in. */
    public static final String LOCAL_ACCOUNT = "local-user@localhost";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> scopes = getIntent().getStringArrayListExtra(EXTRA_SCOPES);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        StringBuilder message = new StringBuilder("Sign in as " + LOCAL_ACCOUNT + " and allow access to:");
        for (String scope : scopes) {
            message.append('\n').append(scope);
        }
        text.setText(message);
        layout.addView(text);

        Button allow = new Button(this);
        allow.setId(android.R.id.button1);
        allow.setText("Allow");
        allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences(GoogleSignIn.STORE, Context.MODE_PRIVATE);
                Set<String> granted = new HashSet<>(prefs.getStringSet("scopes", new HashSet<String>()));
                granted.addAll(scopes);
                prefs.edit().putString("account", LOCAL_ACCOUNT).putStringSet("scopes", granted).commit();
                // Only a result code is set here, while Play Services also returns the signed-in
                // account in the result intent.
                setResult(RESULT_OK);
                finish();
            }
        });
        layout.addView(allow);

        Button deny = new Button(this);
        deny.setId(android.R.id.button2);
        deny.setText("Deny");
        deny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        layout.addView(deny);
        setContentView(layout);
    }
}
