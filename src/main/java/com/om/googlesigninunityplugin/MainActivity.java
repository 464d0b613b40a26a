/*
 * Test activity that signs in from a button. onCreate prepares a login fragment, and sign adds it
 * to the layout's fragment container, where creating its view launches the Google sign-in flow.
 */
package com.om.googlesigninunityplugin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.om.googlesigninunityplugin.fragment.GoogleSignInFragment;

public class MainActivity extends Activity {
     GoogleSignInFragment f;
     private FrameLayout fragLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        fragLayout = findViewById(R.id.fragment);
         f = GoogleSignInFragment.getFragment(new GooglePlugIn(),true);
    }

    public void sign(View view) {
        // A fragment signs in once: a later tap signs in with a new one.
        if (f.isAdded()) {
            f = GoogleSignInFragment.getFragment(new GooglePlugIn(), true);
        }
        // The sign-in starts from the fragment's onCreateView once this transaction runs.
        getFragmentManager().beginTransaction().add(fragLayout.getId(), f).commit();
        f.signIn();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
