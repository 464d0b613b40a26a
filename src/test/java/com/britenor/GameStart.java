/*
 * Runs one start-up pass through both plug-ins and prints what each step produced instead of
 * asserting it. The game activity is built first, so its Unity player is current when the plug-ins
 * run, and the sign-in request is read from it.
 */
package com.britenor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.om.googlesigninunityplugin.GooglePlugIn;
import com.om.googlesigninunityplugin.MainActivity;
import com.om.googlesigninunityplugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the plug-ins as the game does: Android starts the activities, Unity's scripts call the plug-ins,
 * and each message to a Unity object is printed by the Unity stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() {
        CUnityPlayerActivity game = Robolectric.buildActivity(CUnityPlayerActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.fragment).getParent()).getChildAt(0).performClick();
        // Runs the work queued by the button click before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("MainActivity's button opened: " + shadowOf(main).getNextStartedActivity().getAction());

        CWebViewPlugin webView = new CWebViewPlugin();
        webView.Init("WebViewObject", "Shop");
        webView.LoadURL("https://example.com/shop");
        // One idle runs Init's runnable and then LoadURL's, in that order, so the URL has been
        // loaded by the time it is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("The web view loaded: " + shadowOf(webView.webView).getLastLoadedUrl());

        GooglePlugIn google = new GooglePlugIn();
        google.Login("GoogleObject");
        shadowOf(Looper.getMainLooper()).idle();
        Intent signIn = shadowOf(game).getNextStartedActivity();
        // The stand-in's sign-in screen answers with an account.
        shadowOf(game).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtras(signIn)
                .putExtra("id", "1001").putExtra("email", "ann@example.com").putExtra("displayName", "Ann Lee")
                .putExtra("givenName", "Ann").putExtra("familyName", "Lee"));
        // Logging out after the answer lets the stub print both the login callback and the logout
        // callback.
        google.Logout("GoogleObject");
        shadowOf(Looper.getMainLooper()).idle();
    }
}
