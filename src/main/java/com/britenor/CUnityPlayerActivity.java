/*
 * A Unity player activity that makes a CUnityPlayer its content and handles the results of the
 * file pickers and camera opened by the web view plugin. Its onActivityResult repeats
 * CUnityFragment's handling, answering the upload callbacks and using the photo path stored on the
 * CWebViewPlugin singleton.
 */
package com.britenor;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;

public class CUnityPlayerActivity extends UnityPlayerActivity {
    private static final String TAG = "CUnityPlayerActivity";

    @Override
    public void onCreate(Bundle bundle) {
        // Window features must be requested before any content is set, and super.onCreate may set
        // content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);

        // Selects an opaque 32-bit RGBX surface format for the window.
        getWindow().setFormat(PixelFormat.RGBX_8888);

        // Assigns a CUnityPlayer to the inherited mUnityPlayer and makes it the content view, so
        // this instance is the one that takes focus.
        mUnityPlayer = new CUnityPlayer(this);

        setContentView(mUnityPlayer);

        mUnityPlayer.requestFocus();
        Log.e(TAG, "onCreate: ");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.v(TAG, "CUnityPlayerActivity # onActivityResult # requestCode=" + requestCode + " # resultCode="
                + resultCode);
        Uri uri;
        CWebViewPlugin instance =  CWebViewPlugin.getInstance();
        if(requestCode == 1) {
            if(null == instance.mUploadMessage) {
                return;
            }

            uri = intent != null && resultCode == RESULT_OK ? intent.getData() : null;
            instance.mUploadMessage.onReceiveValue(uri);
            instance.mUploadMessage = null;
        } else if(requestCode == CWebViewPlugin.TAG_FILE_CHOOSER_ANDROID5) {
            if(null == instance.mUploadMessageForAndroid5) {
                return;
            }

            uri = intent != null && resultCode == RESULT_OK ? intent.getData() : null;
            if(uri != null) {
                Log.v(TAG, "CUnityPlayerActivity # result.getPath()=" + uri.getPath());
                instance.mUploadMessageForAndroid5.onReceiveValue(new Uri[]{uri});
            } else {
                instance.mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }

            instance.mUploadMessageForAndroid5 = null;
        } else if(requestCode == CWebViewPlugin.TAG_FILE_CHOOSER_CAMERA) {
            if(resultCode == RESULT_OK) {
                File file = new File(instance.mCurrentPhotoPath);
                uri = Uri.fromFile(file);
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                sendBroadcast(mediaScanIntent);

                instance.mUploadMessage.onReceiveValue(uri);
                instance.mUploadMessage = null;
            } else {
                File file = new File(instance.mCurrentPhotoPath);
                Log.v(TAG, "CUnityPlayerActivity # file=" + file.exists());

                if(file.exists()) {
                    file.delete();
                }
                instance.mUploadMessage.onReceiveValue(null);
                instance.mUploadMessage = null;
            }
        }
    }


}
