/*
 * Unity player view whose constructor just hands its context to UnityPlayer.
 */
package com.britenor;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class CUnityPlayer extends UnityPlayer {

    public CUnityPlayer(Context context) {
        super(context);
    }
}
