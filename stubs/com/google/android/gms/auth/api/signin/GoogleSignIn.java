// Stand-in for Google sign-in (sign-in services are not rebuilt). The sign-in screen answers with the
// request's extras plus the account's ("id", "email", "displayName", "givenName", "familyName", "photoUrl");
// an answer with no account is a cancelled sign-in (status 12501, SIGN_IN_CANCELLED).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SCOPES = "scopes";
    static GoogleSignInAccount account;

    private GoogleSignIn() {}

    /**
     * Ignores the activity, unlike the Play services client, which is bound to it.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new Task<>(null, new ApiException(12501));
        }
        account = new GoogleSignInAccount(data);
        return new Task<>(account, null);
    }
}
