// Stand-in for Unity's game activity (the engine is not rebuilt): a plain activity holding its player view.
package com.unity3d.player;

import android.app.Activity;

/**
 * Creates no player; Unity's activity builds one in onCreate.
 */
public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;
}
