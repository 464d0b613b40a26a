/*
 * Robolectric tests run GooglePlugIn and MainActivity against the sign-in stubs and check the JSON
 * messages sent to Unity. Each test clears the static overlay and message list, then builds a
 * fresh game activity. A sign-in is answered by feeding the intent the fragment started back as
 * its result, either with a fixed account or as a cancel.
 */
package com.om.googlesigninunityplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.britenor.CUnityPlayerActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.om.googlesigninunityplugin.fragment.GoogleSignInFragment;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GooglePlugInTest {
    /**
     * The expected start of a successful login message, in field order; the granted scopes are
     * checked separately at its end.
     */
    private static final String ACCOUNT = "\"id\":\"1001\",\"status\":true,\"event_name\":\"g_signup\","
            + "\"email\":\"ann@example.com\",\"displayName\":\"Ann Lee\",\"givenName\":\"Ann\",\"familyName\":\"Lee\","
            + "\"photoUrl\":\"https://example.com/ann.png\"";
    private CUnityPlayerActivity activity;
    private ViewGroup content;
    private GooglePlugIn plugin;

    @Before
    public void startGame() {
        GooglePlugIn.layout = null;
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(CUnityPlayerActivity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        plugin = new GooglePlugIn();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The sign-in screen started by the fragment answers: with Ann's account, or cancelled. */
    private static void answerSignIn(Activity activity, boolean withAccount) {
        answerSignIn(shadowOf(activity).getNextStartedActivityForResult(), activity, withAccount);
    }

    private static void answerSignIn(ShadowActivity.IntentForResult started, Activity activity, boolean withAccount) {
        // 100 is the request code the sign-in fragment starts with.
        assertEquals(100, started.requestCode);
        // Copying the request's extras keeps its scopes, which the stub account reports as
        // granted; a null answer is how the stub signals a cancel.
        Intent answer = !withAccount ? null : new Intent().putExtras(started.intent).putExtra("id", "1001")
                .putExtra("email", "ann@example.com").putExtra("displayName", "Ann Lee").putExtra("givenName", "Ann")
                .putExtra("familyName", "Lee").putExtra("photoUrl", "https://example.com/ann.png");
        shadowOf(activity).receiveResult(started.intent, withAccount ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
    }

    private static void assertSignedIn(String gameObject) {
        String message = UnityPlayer.messages.get(0);
        assertTrue(message, message.startsWith(gameObject + ".LoginCallback: {" + ACCOUNT));
        // The expected scopes match the stub's default options, openid and profile, followed by
        // email.
        assertTrue(message, message.endsWith(",\"grantedScopes\":[\"openid\",\"profile\",\"email\"]}"));
    }

    @Test
    public void loginSendsAccountOrCancelToUnity() {
        plugin.Login("GoogleObject");
        idle();
        // The overlay is added after the Unity player, at index 1.
        assertSame(GooglePlugIn.layout, content.getChildAt(1));
        answerSignIn(activity, true);
        assertSignedIn("GoogleObject");
        plugin.Login("GoogleObject");
        idle();
        answerSignIn(activity, false);
        // A cancel is reported with status false and code 12501, which is the stub's cancelled
        // status.
        assertEquals("GoogleObject.LoginCallback: {\"status\":false,\"error\":12501}", UnityPlayer.messages.get(1));
    }

    @Test
    public void logoutSignsOutAndTellsUnity() {
        plugin.Login("GoogleObject");
        idle();
        answerSignIn(activity, true);
        plugin.Logout("GoogleObject");
        idle();
        // Logout cleared the stub's signed-in account.
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertEquals("GoogleObject.LogoutCallback: {\"status\":true,\"error\":null}", UnityPlayer.messages.get(1));
    }

    @Test
    public void destroyRemovesOverlayAndLoginWorksAgain() {
        plugin.Login("GoogleObject");
        idle();
        plugin.Destroy();
        // This is checked without idling, so Destroy has removed the overlay by the time it
        // returns.
        assertEquals(1, content.getChildCount());
        // Discards the first Login's unanswered request, so answerSignIn reads the second one.
        shadowOf(activity).getNextStartedActivityForResult();
        plugin.Login("GoogleObject");
        idle();
        assertSame(GooglePlugIn.layout, content.getChildAt(1));
        answerSignIn(activity, true);
        assertSignedIn("GoogleObject");
    }

    @Test
    public void mainActivityButtonStartsSignIn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The button is the first child of the fragment container's parent.
        View button = ((ViewGroup) main.findViewById(R.id.fragment).getParent()).getChildAt(0);
        button.performClick();
        idle();
        answerSignIn(main, true);
        // The game object arrives as null, which the stub's string concatenation prints as null.
        assertSignedIn("null");
        button.performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        controller.recreate();
        idle();
        // The recreated activity has started nothing new for a result.
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
        // Answering the request taken before recreate still reaches Unity, as a cancel from the
        // new activity.
        answerSignIn(started, controller.get(), false);
        assertEquals(Arrays.asList(UnityPlayer.messages.get(0), "null.LoginCallback: {\"status\":false,\"error\":12501}"),
                UnityPlayer.messages);
    }

    @Test
    public void printMapLogsEntries() {
        GoogleSignInFragment.printMap(Collections.singletonMap("level", "3"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GoogleSignInFragment");
        // Each entry is logged under the GoogleSignInFragment tag as "key" = "value".
        assertEquals("\"level\" = \"3\"", logs.get(logs.size() - 1).msg);
    }
}
