/*
 * Runs one Google sign-in or sign-out and reports the outcome to Unity as a JSON string. The
 * factory sets the plug-in and the mode. When its view is created, the fragment either starts the
 * Google sign-in activity or signs out through a client configured for email and basic profile.
 * Sign-in results come back through onActivityResult to handleSignInResult, which sends
 * LoginCallback; a finished sign-out sends LogoutCallback. Both go to the Unity object named by
 * the plug-in at the moment of sending. After recreation, the mode comes from the saved state and
 * the plug-in from the static instance.
 */
package com.om.googlesigninunityplugin.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.om.googlesigninunityplugin.GooglePlugIn;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public  class GoogleSignInFragment extends Fragment {
    private static final String TAG = "GoogleSignInFragment";
    /**
     * Request code of the Google sign-in activity.
     */
    private static final int RC_SIGN_IN = 100;
    /**
     * true starts a sign-in and false starts a sign-out. It is saved in onSaveInstanceState so a
     * recreated fragment keeps it.
     */
    private boolean isForLogin;
    /**
     * Supplies the Unity object name. It is set by getFragment or, after recreation, taken from
     * GooglePlugIn.getInstance.
     */
    private GooglePlugIn mGooglePlugIn;


    /**
     * Fields are set directly on the new fragment; onCreate restores them when the system
     * recreates it.
     */
    public static GoogleSignInFragment getFragment(GooglePlugIn googlePlugIn,boolean isForLogin) {
        GoogleSignInFragment fragment = new GoogleSignInFragment();
        fragment.mGooglePlugIn = googlePlugIn;
        fragment.isForLogin = isForLogin;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on first creation, when getFragment has already set both fields.
        if (savedInstanceState != null) {
            // Recreated by the system: report to the plug-in in use.
            isForLogin = savedInstanceState.getBoolean("isForLogin");
            mGooglePlugIn = GooglePlugIn.getInstance();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate.
        outState.putBoolean("isForLogin", isForLogin);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);

        // A fragment recreated by the system has started its sign-in or sign-out already.
        if (savedInstanceState == null) {
            // Only a fresh fragment starts a request. RC_SIGN_IN lets onActivityResult pick out
            // this sign-in result.
            if(isForLogin)
                startActivityForResult(mGoogleSignInClient.getSignInIntent(),RC_SIGN_IN);
            else
                signOut();
        }

        // An empty frame, needed only so the fragment has a view to host.
        return new FrameLayout(getActivity());
    }

   public void signIn(){}

    /**
     * Built in onCreateView; signOut depends on it, so signOut can run only after the view has
     * been created.
     */
    GoogleSignInClient mGoogleSignInClient;
    @Override
    public void onStart() {
        super.onStart();
        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignIn.getLastSignedInAccount(getActivity());
    }


   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code are ignored.
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // Throws ApiException when the sign-in did not succeed, which sends control to the
            // failure branch below.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            Log.e(TAG,"Name:"+account.getDisplayName());
            Log.e(TAG,"Email:"+account.getEmail());
            Log.e(TAG,"Id:"+account.getId());
            Log.e(TAG,"Photo Uri:"+account.getPhotoUrl());

            String obfuscatedIdentifier = "";
            // Values are inserted as they are, so a missing given name appears as the text null
            // inside quotes. The object is closed below, after grantedScopes is added.
            String jsonValue = "{" +
                    "\"id\":\"" + account.getId() + "\"," +
                    "\"status\":true," +
                    "\"event_name\":\"g_signup\"," +

                    "\"email\":\"" + account.getEmail() + "\"," +
                    "\"displayName\":\"" + account.getDisplayName() + "\"," +
                    "\"givenName\":\"" + account.getGivenName() + "\"," +
                    "\"familyName\":\"" + account.getFamilyName() + "\"," +
                    "\"photoUrl\":\"" + account.getPhotoUrl() + "\"," +
                    "\"error\":\"null\"," +
                    "\"obfuscatedIdentifier\":\"" + obfuscatedIdentifier + "\"," +
                    "\"expirationTime\":0";

            // Each scope URI is quoted and followed by a comma, and the last comma is cut off
            // below. For example, scopes a and b give "a","b", then ["a","b"].
            String scopes = "";
            for (Scope scope : account.getGrantedScopes())
                scopes += "\"" + scope.getScopeUri() + "\",";

            jsonValue += ",\"grantedScopes\":[" + scopes.substring(0, scopes.length() - 1) + "]}";

            Log.e(TAG, jsonValue);

            // The JSON with status true goes to LoginCallback on the plug-in's current Unity
            // object.
            UnityPlayer.UnitySendMessage(mGooglePlugIn.getUnityGameObject(), "LoginCallback", jsonValue);

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            Log.w(TAG, "signInResult:failed message=" + e.getLocalizedMessage());

            // The numeric status code goes in unquoted, so Unity sees status false together with
            // that number.
            String jsonString = "{" +
                    "\"status\":false," +
                    "\"error\":" + e.getStatusCode() +
                    "}";

            UnityPlayer.UnitySendMessage(mGooglePlugIn.getUnityGameObject(), "LoginCallback", jsonString);
        }
    }


    /**
     * Joins each entry as "key" = "value" with no separator and logs the result as one line; an
     * empty map logs an empty string.
     */
    public static void printMap(Map<String, String> map) {
        String output = "";
        for (String key : map.keySet()) {
            output += "\"" + key + "\" = \"" + map.get(key) + "\"";
        }
        Log.e(TAG, output);
    }

    /**
     * Needs mGoogleSignInClient from onCreateView. The listener is bound to the activity, so it is
     * removed if the activity stops before sign-out completes.
     */
    private void signOut() {
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        // error is the exception's toString, written unquoted, or null on success.
                        // A successful sign-out sends {"status":true,"error":null}.
                        String jsonString = "{" +
                                "\"status\":" + task.isSuccessful() + "," +
                                "\"error\":" + task.getException() +
                                "}";

                        UnityPlayer.UnitySendMessage(mGooglePlugIn.getUnityGameObject(), "LogoutCallback", jsonString);

                    }
                });
    }
}
