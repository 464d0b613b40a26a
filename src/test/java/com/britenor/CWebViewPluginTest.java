/*
 * Robolectric tests run CWebViewPlugin inside the game activity as Unity's scripts would, and
 * check the views, activity results and Unity messages it produces. Each test resets the static
 * overlay and the Unity message list before building a fresh activity, because both are static and
 * would otherwise carry over between tests. The helpers run queued main-looper work, find header
 * parts by fixed ids, answer the next activity started for a result, and open the older file
 * chooser dialog. Both page callbacks append to one list, so each test checks the whole order of
 * answers the page got.
 */
package com.britenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CWebViewPluginTest {
    private ActivityController<CUnityPlayerActivity> controller;
    private CUnityPlayerActivity activity;
    private ViewGroup content;
    private CWebViewPlugin plugin;
    /**
     * Arrays from the Android 5 callback are stored as lists, because assertEquals compares lists
     * by content but arrays by identity.
     */
    private final List<Object> received = new ArrayList<>();
    private final ValueCallback<Uri> pageCallback = received::add;
    private final ValueCallback<Uri[]> pageCallbackForAndroid5 = uris -> received.add(Arrays.asList(uris));

    @Before
    public void startGame() {
        // Without this reset, Init would reuse an overlay still attached to the previous test's
        // activity.
        CWebViewPlugin.layout = null;
        UnityPlayer.messages.clear();
        controller = Robolectric.buildActivity(CUnityPlayerActivity.class).setup();
        activity = controller.get();
        content = activity.findViewById(android.R.id.content);
        plugin = new CWebViewPlugin();
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as the fragment transaction that Init
        // commits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebChromeClient open() {
        plugin.Init("WebViewObject", "Shop");
        idle();
        // Init sets only a WebViewClient, so this chrome client is installed elsewhere, once
        // idle() has let the fragment start.
        return shadowOf(plugin.webView).getWebChromeClient();
    }

    /** The fragment's view with the given id (11 header, 12 title, 13 back button). */
    private static <T extends View> T part(int id) {
        // Reads child 0 of the overlay, which is the first fragment container, so after several
        // Inits with no Destroy it still finds the first fragment's views.
        return ((ViewGroup) CWebViewPlugin.layout.getChildAt(0)).getChildAt(0).findViewById(id);
    }

    private ShadowActivity.IntentForResult answer(int requestCode, int resultCode, Intent data) {
        // Takes the next request started for a result and delivers the result to the activity,
        // whose onActivityResult routes it to the waiting page callback.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        return started;
    }

    private AlertDialog legacyChooser(WebChromeClient chrome) throws Exception {
        // The SDK's WebChromeClient exposes no public openFileChooser, so the one-argument version
        // is found and called by reflection.
        chrome.getClass().getMethod("openFileChooser", ValueCallback.class).invoke(chrome, pageCallback);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item order matters: the tests click index 0 for the gallery and index 1 for the camera.
        assertArrayEquals(new CharSequence[]{"Pick Image", "Open Camera"}, shadowOf(dialog).getItems());
        return dialog;
    }

    @Test
    public void gameActivityStartsWithFocusedUnityPlayer() {
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        View player = content.getChildAt(0);
        assertTrue(player instanceof CUnityPlayer);
        assertTrue(player.isFocused());
        assertSame(activity, UnityPlayer.currentActivity);
    }

    @Test
    public void initShowsHeaderAboveWebViewThatLoadsUrl() {
        open();
        plugin.LoadURL("https://example.com/shop");
        // Index 1 means the overlay comes after the Unity player, so it is drawn on top of it.
        assertSame(CWebViewPlugin.layout, content.getChildAt(1));
        ViewGroup header = part(11);
        assertSame(part(13), header.getChildAt(0));
        assertEquals("Shop", ((TextView) header.getChildAt(1)).getText().toString());
        ViewGroup main = (ViewGroup) header.getParent();
        assertSame(plugin.webView, ((ViewGroup) main.getChildAt(1)).getChildAt(0));
        assertEquals("https://example.com/shop", shadowOf(plugin.webView).getLastLoadedUrl());
        controller.recreate();
        idle();
        // The recreated activity holds no fragments, so the plugin's fragment does not come back
        // after a configuration change.
        assertTrue(controller.get().getFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void headerStylingRightAfterInitWaitsForTheView() {
        plugin.Init("WebViewObject", "Shop");
        plugin.titleSetup("#ff0000", 30);
        plugin.headerSetup("#00ff00", 200);
        plugin.backButtonSetup("#0000ff");
        // The setup calls were posted before the fragment's view existed; idling for 500 ms lets
        // the transaction and any delayed work run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TextView title = part(12);
        View header = part(11);
        ImageView back = part(13);
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertEquals(30f, title.getTextSize(), 0.01f);
        assertEquals(Color.GREEN, ((ColorDrawable) header.getBackground()).getColor());
        assertEquals(200, header.getLayoutParams().height);
        // The back icon is tinted with SRC_ATOP, which keeps its shape but replaces its colour.
        assertEquals(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP), back.getColorFilter());
    }

    @Test
    public void headerStylingLaterLeavesNullColourAndZeroSizeAlone() {
        open();
        TextView title = part(12);
        View header = part(11);
        int titleColour = title.getCurrentTextColor();
        // A null colour leaves the title colour as it was, while the size of 25 still applies.
        plugin.titleSetup(null, 25);
        assertEquals(titleColour, title.getCurrentTextColor());
        // A size of 0 keeps the 25 set just before, while white is applied.
        plugin.titleSetup("#ffffff", 0);
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        assertEquals(25f, title.getTextSize(), 0.01f);
        plugin.headerSetup("#0000ff", 0);
        assertEquals(Color.BLUE, ((ColorDrawable) header.getBackground()).getColor());
        // 150 is the header height before any setup; a height of 0 leaves it unchanged.
        assertEquals(150, header.getLayoutParams().height);
        plugin.backButtonSetup(null);
        assertNull(((ImageView) part(13)).getColorFilter());
    }

    @Test
    public void backButtonSendsBackToUnity() {
        open();
        part(13).performClick();
        // The stub prints gameObject.method: message, so this is method back on WebViewObject with
        // an empty message.
        assertEquals(Arrays.asList("WebViewObject.back: "), UnityPlayer.messages);
    }

    @Test
    public void progressLandsInPlugin() {
        open().onProgressChanged(plugin.webView, 40);
        assertEquals(40, CWebViewPlugin.getInstance().progress);
    }

    @Test
    public void fullScreenVideoGoesIntoOverlayOnBlack() {
        WebChromeClient chrome = open();
        View video = new View(activity);
        chrome.onShowCustomView(video, null);
        // Full-screen content goes into the shared overlay, whose background turns black behind it
        // and back to transparent when it is hidden.
        assertSame(CWebViewPlugin.layout, video.getParent());
        assertEquals(Color.BLACK, ((ColorDrawable) CWebViewPlugin.layout.getBackground()).getColor());
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) CWebViewPlugin.layout.getBackground()).getColor());
    }

    @Test
    public void fileChooserHandsPickedImageOrEmptyAnswerToPage() {
        WebChromeClient chrome = open();
        Uri image = Uri.parse("content://media/images/7");
        assertTrue(chrome.onShowFileChooser(plugin.webView, pageCallbackForAndroid5, null));
        Intent chooser = answer(2, Activity.RESULT_OK, new Intent().setData(image)).intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        chrome.onShowFileChooser(plugin.webView, pageCallbackForAndroid5, null);
        answer(2, Activity.RESULT_CANCELED, null);
        // The cancelled second pick answers with an empty array, stored here as an empty list
        // after the picked image.
        assertEquals(Arrays.asList(Arrays.asList(image), Arrays.asList()), received);
        assertNull(plugin.mUploadMessageForAndroid5);
    }

    @Test
    public void legacyChooserPicksImageAndCancelClearsCallback() throws Exception {
        WebChromeClient chrome = open();
        Uri image = Uri.parse("content://media/images/8");
        // Item 0 starts the gallery with request code 1, and the picked data goes to the page
        // unchanged.
        shadowOf(legacyChooser(chrome)).clickOnItem(0);
        answer(1, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(Arrays.asList(image), received);
        legacyChooser(chrome).cancel();
        // A dialog cancel is delivered through a posted message, so the looper must run before the
        // null answer arrives.
        idle();
        assertEquals(Arrays.asList(image, null), received);
        assertNull(plugin.mUploadMessage);
    }

    @Test
    public void cameraPhotoReachesPageAndCancelledPhotoIsDeleted() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registering a camera app lets ACTION_IMAGE_CAPTURE resolve for the camera item.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        WebChromeClient chrome = open();

        shadowOf(legacyChooser(chrome)).clickOnItem(1);
        File photo = new File(plugin.mCurrentPhotoPath);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "don_test"), photo.getParentFile());
        // The name is JPEG_, eight digits, an underscore, six digits, an underscore, any further
        // text and then .jpg.
        assertTrue(photo.getName().matches("JPEG_\\d{8}_\\d{6}_.*\\.jpg"));
        // Request code 4000 is TAG_FILE_CHOOSER_CAMERA; the result carries no data, so the page
        // gets the file URI that was passed as EXTRA_OUTPUT.
        Intent capture = answer(4000, Activity.RESULT_OK, null).intent;
        assertEquals(Uri.fromFile(photo), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertEquals(Arrays.asList(Uri.fromFile(photo)), received);
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
        assertEquals(Uri.fromFile(photo), scan.getData());

        shadowOf(legacyChooser(chrome)).clickOnItem(1);
        File cancelled = new File(plugin.mCurrentPhotoPath);
        // The photo file exists before the camera answers, and a cancelled capture deletes it and
        // answers null.
        assertTrue(cancelled.exists());
        answer(4000, Activity.RESULT_CANCELED, null);
        assertFalse(cancelled.exists());
        assertEquals(Arrays.asList(Uri.fromFile(photo), null), received);
        assertNull(plugin.mUploadMessage);
    }

    @Test
    public void activityHandsResultsToWaitingCallbacks() throws Exception {
        Uri image = Uri.parse("content://media/images/9");
        File photo = File.createTempFile("JPEG_", ".jpg");
        plugin.mUploadMessage = pageCallback;
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(image));
        plugin.mUploadMessageForAndroid5 = pageCallbackForAndroid5;
        activity.onActivityResult(2, Activity.RESULT_CANCELED, null);
        plugin.mUploadMessage = pageCallback;
        plugin.mCurrentPhotoPath = photo.getPath();
        activity.onActivityResult(4000, Activity.RESULT_OK, null);
        plugin.mUploadMessage = pageCallback;
        activity.onActivityResult(4000, Activity.RESULT_CANCELED, null);
        // Trace: code 1 gives the image, code 2 cancelled gives an empty list, code 4000 OK gives
        // the photo's file URI, and code 4000 cancelled gives null.
        assertEquals(Arrays.asList(image, Arrays.asList(), Uri.fromFile(photo), null), received);
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(image));
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(image));
        // Each callback was cleared after its answer, so these two results reach no callback and
        // the count stays at 4.
        assertEquals(4, received.size());
    }

    @Test
    public void destroyRemovesOverlayAndInitWorksAgain() {
        open();
        View first = CWebViewPlugin.layout;
        WebView firstWebView = plugin.webView;
        plugin.Destroy();
        idle();
        assertEquals(1, content.getChildCount());
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
        assertTrue(shadowOf(firstWebView).wasDestroyCalled());
        open();
        assertSame(CWebViewPlugin.layout, content.getChildAt(1));
        // A second Init after Destroy builds a new overlay instead of reusing the old one.
        assertFalse(first == CWebViewPlugin.layout);
        assertEquals("Shop", ((TextView) part(12)).getText().toString());
    }
}
