/*
 * Hosts a WebView supplied by the web view plugin inside a fragment, below a header bar built in
 * code that holds a back button and a title. The WebChromeClient installed in onCreateView does
 * three things: it reports load progress and fullscreen video to CWebViewPlugin, and it routes the
 * page's file-upload requests to an image picker or the camera. The pending upload callbacks and
 * the camera file path live on the CWebViewPlugin singleton; onActivityResult reads them to answer
 * the page. The back button and callUnityMethod forward to a Unity game object through
 * UnitySendMessage. The setup methods restyle the header, retrying once after a delay if the views
 * are not built yet.
 */
package com.britenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CUnityFragment extends Fragment {

    private static final String TAG = "CUnityFragment";
    private TextView titleView;
    private RelativeLayout rvHeader;
    private ImageView backImage;
    private WebView webView;
    private String title;
    private String mGameObject;
    /**
     * Dialog labels for the older upload path; openFileChooserImpl maps the choice by position,
     * index 0 to the gallery picker and index 1 to the camera.
     */
    private String[] items = {"Pick Image", "Open Camera"};
    private String[] itemsForAndroid5 = {"Pick Image", "Open Camera"};

    /**
     * Sets the fields directly instead of passing them in a Bundle, so a fragment the system
     * recreates has a null webView; onCreateView checks for exactly that case.
     */
    public static CUnityFragment getFragment(WebView webView, String title, String mGameObject) {
        CUnityFragment fragment = new CUnityFragment();
        fragment.webView = webView;
        fragment.title = title;
        fragment.mGameObject = mGameObject;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (webView == null) {
            // Recreated by the system: the plug-in's web view went with the old activity.
            getFragmentManager().beginTransaction().remove(this).commit();
            // Returning null leaves the removed fragment without a view.
            return null;
        }
        webView.setWebChromeClient(new WebChromeClient() {
            // Keeps the fullscreen view from onShowCustomView so that onHideCustomView can remove
            // that same view from the plugin layout.
            View videoView;

            public void onProgressChanged(WebView view, int progress) {
                // Stores the page load progress, 0 to 100 as WebView reports it, on the plugin
                // singleton.
                CWebViewPlugin.getInstance().progress = progress;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                if (CWebViewPlugin.layout != null) {
                    videoView = view;
                    // The layout turns black behind fullscreen video; onHideCustomView sets it
                    // back to transparent.
                    CWebViewPlugin.layout.setBackgroundColor(Color.BLACK);
                    CWebViewPlugin.layout.addView(videoView);
                }
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                if (CWebViewPlugin.layout != null) {
                    CWebViewPlugin.layout.removeView(videoView);
                    CWebViewPlugin.layout.setBackgroundColor(Color.TRANSPARENT);
                    videoView = null;
                }
            }

            // The three openFileChooser overloads are not declared in the public WebChromeClient
            // API, so they carry no @Override; each forwards to openFileChooserImpl and ignores
            // acceptType and capture.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooserImpl(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooserImpl(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooserImpl(uploadMsg);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells WebView that this client now owns filePathCallback and will
                // invoke it, here from onActivityResult.
                openFileChooserImplForAndroid5(filePathCallback);
                return true;
            }
        });
        // The header is full width and 150 pixels tall. The fixed ids 11, 12 and 13 let the
        // RelativeLayout rules below refer to the header and the back button.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 150);
        rvHeader = new RelativeLayout(getActivity());
        rvHeader.setId(11);
        rvHeader.setLayoutParams(layoutParams);
        rvHeader.setBackgroundColor(Color.parseColor("#636161"));
        Log.e(TAG, "headerSetup main=" + rvHeader);
        RelativeLayout.LayoutParams imageViewParam = new RelativeLayout.LayoutParams(150, 150);
        backImage = new ImageView(getActivity());
        backImage.setId(13);
        backImage.setPadding(15, 15, 15, 15);
        backImage.setImageResource(android.R.drawable.presence_offline);
        rvHeader.addView(backImage, imageViewParam);

        // A tap sends "back" with empty parameters to the Unity game object named in mGameObject.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callUnityMethod("back", "");
            }
        });

        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 150);
        titleView = new TextView(getActivity());
        titleView.setText(title);
        titleView.setId(12);
        // setTextAlignment exists only from API 17, so older devices get vertical centering alone
        // and the title stays start-aligned.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            titleView.setGravity(Gravity.CENTER_VERTICAL);
        }

        // The title starts to the right of the 150-pixel back button, plus a 20-pixel margin.
        titleParam.addRule(RelativeLayout.RIGHT_OF, backImage.getId());
        titleParam.leftMargin = 20;

        rvHeader.addView(titleView, titleParam);


        // The WebView is wrapped in a FrameLayout, which the BELOW rule places to fill the space
        // under the header.
        FrameLayout mFrame = new FrameLayout(getActivity());
        mFrame.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, 0));

        RelativeLayout.LayoutParams mWebViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout mainLayout = new RelativeLayout(getActivity());
        mainLayout.setLayoutParams(mWebViewParam);
        mainLayout.addView(rvHeader);

        // Uses a fresh params object because mainLayout now holds the first one as its own layout
        // params.
        mWebViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mWebViewParam.addRule(RelativeLayout.BELOW, rvHeader.getId());
        mainLayout.addView(mFrame, mWebViewParam);


        return mainLayout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.v(TAG, "CUnityFragment # onActivityResult # requestCode=" + requestCode +
                " # resultCode=" + resultCode);
        CWebViewPlugin webViewPlugin = CWebViewPlugin.getInstance();
        Uri result;
        if (requestCode == 1) {
            if (null == webViewPlugin.mUploadMessage) {
                return;
            }
            // A cancelled pick or a missing intent yields null, which tells the page that no file
            // was chosen.
            result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            webViewPlugin.mUploadMessage.onReceiveValue(result);
            webViewPlugin.mUploadMessage = null;
        } else if (requestCode == CWebViewPlugin.TAG_FILE_CHOOSER_ANDROID5) {
            if (null == webViewPlugin.mUploadMessageForAndroid5) {
                return;
            }
            result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (result != null) {
                Log.v(TAG, "CUnityFragment # result.getPath()=" + result.getPath());
                webViewPlugin.mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                // Cancellation is signalled to the array callback with an empty array rather than
                // null.
                webViewPlugin.mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            webViewPlugin.mUploadMessageForAndroid5 = null;
        } else if (requestCode == CWebViewPlugin.TAG_FILE_CHOOSER_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                File file = new File(webViewPlugin.mCurrentPhotoPath);
                result = Uri.fromFile(file);
                // The media scan broadcast makes the new photo visible to gallery apps; the file
                // Uri then goes to the page.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                getActivity().sendBroadcast(mediaScanIntent);

                webViewPlugin.mUploadMessage.onReceiveValue(result);
                webViewPlugin.mUploadMessage = null;
            } else {
                File file = new File(webViewPlugin.mCurrentPhotoPath);
                Log.v(TAG, "CUnityFragment # file=" + file.exists());

                // After a cancelled capture the file made by createImageFile may still exist, so
                // it is deleted before null is delivered.
                if (file.exists()) {
                    file.delete();
                }
                webViewPlugin.mUploadMessage.onReceiveValue(null);
                webViewPlugin.mUploadMessage = null;
            }
        }
    }

    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        // Stored before the dialog opens, so that either onActivityResult or the cancel listener
        // can answer it.
        CWebViewPlugin.getInstance().mUploadMessage = uploadMsg;
        new AlertDialog.Builder(getActivity())
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (items[which].equals(items[0])) {
                            Intent chooser =
                                    new Intent(Intent.ACTION_GET_CONTENT);
                            chooser.addCategory(Intent.CATEGORY_OPENABLE);
                            chooser.setType("image/*");
                            // The pick returns to onActivityResult with request code 1.
                            startActivityForResult(
                                    Intent.createChooser(chooser, "File Chooser"), 1);
                        } else if (items[which].equals(items[1])) {
                            dispatchTakePictureIntent();
                        }

                        dialog.dismiss();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            // A back press or an outside tap answers the page with null, so its pending request is
            // not left open.
            public void onCancel(DialogInterface dialog) {
                Log.v(TAG, "CUnityFragment # onCancel");
                CWebViewPlugin.getInstance().mUploadMessage.onReceiveValue(null);
                CWebViewPlugin.getInstance().mUploadMessage = null;
                dialog.dismiss();
            }
        }).show();
    }

    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        CWebViewPlugin.getInstance().mUploadMessageForAndroid5 = uploadMsg;

        // This path skips the dialog and offers only the gallery picker; its result comes back
        // under TAG_FILE_CHOOSER_ANDROID5.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent,
                CWebViewPlugin.TAG_FILE_CHOOSER_ANDROID5);
    }

    private void dispatchTakePictureIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            Uri photoURI = null;
            try {
                photoURI = Uri.fromFile(createImageFile());
            } catch (IOException e) {
                // Error occurred while creating the File
                e.printStackTrace();
            }
            // EXTRA_OUTPUT makes the camera write the full image into the created file, rather
            // than returning a thumbnail in the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(intent, CWebViewPlugin.TAG_FILE_CHOOSER_CAMERA);
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile adds a random part and ".jpg" after the JPEG_<timestamp>_ prefix, so two
        // photos taken in the same second still get distinct names.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/don_test/");
        // The directory under the external storage root is created on first use.
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                mediaStorageDir      /* directory */
        );
        // Remember the path so the camera result can be delivered
        CWebViewPlugin.getInstance().mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }


    public void callUnityMethod(final String methodName, final String params) {

        // Runs on the Unity activity's UI thread; the message is dropped if webView is null.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (webView != null) {
                    UnityPlayer.UnitySendMessage(mGameObject, methodName, params);
                }


            }
        });
    }

    /**
     * Sets the title text color from a string Color.parseColor accepts, such as "#RRGGBB", and the
     * text size. A null color or a zero size leaves that property as it is. If the title is not
     * built yet, the change is retried once, 500 ms later, on a Handler bound to the calling
     * thread's looper.
     */
    public void titleSetup(final String hexColor, final float size) {
        if (titleView == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (hexColor != null) {
                        titleView.setTextColor(Color.parseColor(hexColor));
                    }
                    if (size != 0) {
                        titleView.setTextSize(size);
                    }
                }
            }, 500);

        } else {
            if (hexColor != null) {
                titleView.setTextColor(Color.parseColor(hexColor));
            }
            if (size != 0) {
                titleView.setTextSize(size);
            }
        }
    }

    /**
     * Sets the header color and its height in pixels, replacing the initial 150; a null color or
     * zero height is skipped. Like titleSetup, it retries once after 500 ms if the header does not
     * exist yet.
     */
    public void headerSetup(final String hexColor, final int height) {
        Log.e(TAG, "headerSetup header=" + rvHeader);
        if (rvHeader == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (hexColor != null) {
                        rvHeader.setBackgroundColor(Color.parseColor(hexColor));
                    }
                    if (height != 0) {
                        // Changes the existing params in place and sets them again, so the layout
                        // picks up the new height.
                        ViewGroup.LayoutParams params = rvHeader.getLayoutParams();
                        params.height = height;
                        rvHeader.setLayoutParams(params);
                    }
                }
            }, 500);

        } else {
            if (hexColor != null) {
                rvHeader.setBackgroundColor(Color.parseColor(hexColor));
            }
            if (height != 0) {
                ViewGroup.LayoutParams params = rvHeader.getLayoutParams();
                params.height = height;
                rvHeader.setLayoutParams(params);
            }
        }
    }

    /**
     * Tints the back icon with a color filter. A null color returns at once, and if the icon is
     * missing there is one delayed retry.
     */
    public void backButtonSetup(final String hexColor) {
        if (hexColor == null) {
            return;
        }


        if (backImage == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backImage.setColorFilter(Color.parseColor(hexColor));
                }
            }, 500);

        } else {
            backImage.setColorFilter(Color.parseColor(hexColor));
        }
    }

}
