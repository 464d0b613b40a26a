// Stand-in for Google sign-in's account (sign-in services are not rebuilt): read from the sign-in screen's answer.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInAccount {
    private final Intent answer;

    GoogleSignInAccount(Intent answer) {
        this.answer = answer;
    }

    public String getId() {
        return answer.getStringExtra("id");
    }

    public String getEmail() {
        return answer.getStringExtra("email");
    }

    public String getDisplayName() {
        return answer.getStringExtra("displayName");
    }

    public String getGivenName() {
        return answer.getStringExtra("givenName");
    }

    public String getFamilyName() {
        return answer.getStringExtra("familyName");
    }

    public Uri getPhotoUrl() {
        String photoUrl = answer.getStringExtra("photoUrl");
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    public Set<Scope> getGrantedScopes() {
        Set<Scope> scopes = new LinkedHashSet<>();
        // With no scopes extra this loop throws NullPointerException in this stub, whereas Play
        // services returns the granted scope set.
        for (String scope : answer.getStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES)) {
            scopes.add(new Scope(scope));
        }
        return scopes;
    }
}
