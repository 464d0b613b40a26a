/*
 * Connects Unity to Google sign-in on Android. Login and Logout store the calling Unity object's
 * name and the current Unity activity. On the UI thread they then put a full-screen overlay on the
 * activity's content view and add a GoogleSignInFragment in a new child frame. The fragment later
 * reads the object name back through getUnityGameObject to send its result. The static layout is
 * shared by every call and instance, is created on first use, and is removed by Destroy, which
 * uses the activity stored by an earlier Login or Logout. Each constructor call registers itself
 * as the instance that getInstance returns.
 */
package com.om.googlesigninunityplugin;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.om.googlesigninunityplugin.fragment.GoogleSignInFragment;
import com.unity3d.player.UnityPlayer;

public class GooglePlugIn {
    private static final String TAG = "GooglePlugIn";

    /**
     * Overlay container on the activity's content view. It is null until the first Login or Logout
     * runs on the UI thread, and null again after Destroy.
     */
    public static FrameLayout layout = null;
    /**
     * The most recently constructed plug-in; each constructor call replaces it.
     */
    private static GooglePlugIn instance;
    /**
     * Name of the Unity object that receives LoginCallback and LogoutCallback. Each Login or
     * Logout overwrites it, so a fragment still in progress reports to the latest name.
     */
    private String gameObject;
    private Activity mActivity;

    public GooglePlugIn() {
        instance = this;
    }

    public static GooglePlugIn getInstance() {
        return instance;
    }

    public String getUnityGameObject() {
        return gameObject;
    }

    /**
     * Adds a sign-in fragment that signs the user out and reports to the given Unity object.
     */
    public void Logout(final String gameObject) {
        this.mActivity = UnityPlayer.currentActivity;
        this.gameObject = gameObject;
        Log.e(TAG, "Init: mActivity=" + this.mActivity.getClass().getName());
        // View and fragment changes are posted to the UI thread because this method may be called
        // from another thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created only once and then reused, so repeated calls stack their child frames
                // inside the same overlay.
                if (layout == null) {
                    layout = new FrameLayout(mActivity);
                    ViewGroup contentParent = mActivity.findViewById(android.R.id.content);
                    contentParent.addView(layout);
                }

                FrameLayout fragLayout = new FrameLayout(mActivity);
                // generateViewId is used only above JELLY_BEAN, that is API 17 and later. The
                // fragment transaction below finds its container by this id.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    fragLayout.setId(View.generateViewId());
                } else {
                    fragLayout.setId(0);
                }
                fragLayout.setFocusable(true);
                fragLayout.setFocusableInTouchMode(true);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
                layout.addView(fragLayout, lp);
                // false makes the fragment sign out, not sign in, once its view is created.
                GoogleSignInFragment f = GoogleSignInFragment.getFragment(GooglePlugIn.this, false);

                // Committing the fragment leads to onCreateView, which starts the sign-out; the
                // outcome arrives later through LogoutCallback.
                mActivity.getFragmentManager().beginTransaction().add(fragLayout.getId(), f).commit();
                Log.e(TAG, "New INit*********************");
                layout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Adds a sign-in fragment that starts the Google sign-in flow and reports to the given Unity object.
     */
    public void Login(final String gameObject) {
        this.mActivity = UnityPlayer.currentActivity;
        this.gameObject = gameObject;
        Log.e(TAG, "Init: mActivity=" + this.mActivity.getClass().getName());
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (layout == null) {
                    layout = new FrameLayout(mActivity);
                    ViewGroup contentParent = mActivity.findViewById(android.R.id.content);
                    contentParent.addView(layout);
                }

                FrameLayout fragLayout = new FrameLayout(mActivity);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    fragLayout.setId(View.generateViewId());
                } else {
                    fragLayout.setId(0);
                }
                fragLayout.setFocusable(true);
                fragLayout.setFocusableInTouchMode(true);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
                layout.addView(fragLayout, lp);
                // true makes the fragment launch the Google sign-in activity once its view is
                // created. The result returns through onActivityResult as LoginCallback.
                GoogleSignInFragment f = GoogleSignInFragment.getFragment(GooglePlugIn.this, true);

                mActivity.getFragmentManager().beginTransaction().add(fragLayout.getId(), f).commit();
                Log.e(TAG, "New INit*********************");
                layout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Removes the overlay together with every fragment frame inside it, and clears layout so the
     * next Login or Logout builds a new one. Nothing happens if no overlay exists.
     */
    public void Destroy() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (layout != null) {
                    ViewGroup contentParent = mActivity.findViewById(android.R.id.content);
                    contentParent.removeView(layout);
                    layout = null;
                }
            }
        });
    }


}
