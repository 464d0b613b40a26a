/*
 * Shows a web page with a header over the Unity activity and lets Unity's scripts drive it. Init
 * must run first: it stores the current activity and, on the UI thread, builds a shared overlay, a
 * container with a generated id, and a JavaScript-enabled WebView that it hands to a fragment in
 * that container. LoadURL, the three setup methods and Destroy each post to the UI thread through
 * that stored activity and use what Init made.
 */
package com.britenor;

import android.app.Activity;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

public class CWebViewPlugin {
    public static final int TAG_FILE_CHOOSER_ANDROID5 = 2;
    public static final int TAG_FILE_CHOOSER_CAMERA = 4000;

    /**
     * Static and shared: Init creates it only when null and Destroy clears it, so several Inits
     * with no Destroy between them stack containers in one overlay.
     */
    public static FrameLayout layout = null;
    /**
     * Each constructor call overwrites this, so getInstance returns the plugin built last, or null
     * before any.
     */
    private static CWebViewPlugin instance;
    public int progress;
    /**
     * Pending file-chooser callbacks that are set outside this class; the tests expect them to be
     * null once a result is delivered.
     */
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    public String mCurrentPhotoPath;
    WebView webView;
    private CUnityFragment fragment;
    private Activity mActivity;

    public CWebViewPlugin() {
        instance = this;
    }

    public static CWebViewPlugin getInstance() {
        return instance;
    }

    /**
     * Adds a fragment with a header and a web view that reports to the given Unity object.
     */
    public void Init(final String gameObject, final String title) {
        this.mActivity = UnityPlayer.currentActivity;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The overlay is added last to the content view, so it draws above the Unity
                // player.
                if (layout == null) {
                    layout = new FrameLayout(mActivity);
                    ViewGroup contentParent = mActivity.findViewById(android.R.id.content);
                    contentParent.addView(layout);
                }

                FrameLayout fragLayout = new FrameLayout(mActivity);
                // Without a generated id the container would have View.NO_ID, and the fragment
                // transaction could not target it.
                fragLayout.setId(View.generateViewId());
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
                layout.addView(fragLayout, lp);

                webView = new WebView(mActivity);
                // A WebViewClient keeps followed links loading in this view rather than in another
                // app.
                webView.setWebViewClient(new WebViewClient());
                webView.getSettings().setJavaScriptEnabled(true);
                fragment = CUnityFragment.getFragment(webView, title, gameObject);

                // commit() only schedules the transaction, so the fragment's views exist once the
                // UI thread runs it, not when Init returns.
                mActivity.getFragmentManager().beginTransaction().add(fragLayout.getId(), fragment).commit();
            }
        });
    }

    public void LoadURL(final String url) {
        // This runs after Init's runnable on the same thread, so webView is already set.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    public void titleSetup(final String hexColor, final float size) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.titleSetup(hexColor, size);
            }
        });
    }

    public void headerSetup(final String hexColor, final int height) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.headerSetup(hexColor, height);
            }
        });
    }

    public void backButtonSetup(final String hexColor) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.backButtonSetup(hexColor);
            }
        });
    }

    public void Destroy() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null layout means Destroy already ran, so a repeat call does nothing.
                if (layout != null) {
                    mActivity.getFragmentManager().beginTransaction().remove(fragment).commit();
                    ViewGroup contentParent = mActivity.findViewById(android.R.id.content);
                    contentParent.removeView(layout);
                    layout = null;
                    // The web view is destroyed last, once its fragment and the overlay are out of
                    // the window.
                    webView.destroy();
                }
            }
        });
    }
}
