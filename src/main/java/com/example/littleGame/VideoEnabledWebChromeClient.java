package com.example.littleGame;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * Chrome client that moves a page's full-screen video into activityVideoView and hides
 * activityNonVideoView while it plays. It also routes file chooser requests through the activity
 * given to setContext. Video handling needs a constructor that takes the activity views, since
 * onShowCustomView uses them directly.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
    public interface ToggledFullscreenCallback
    {
        void toggledFullscreen(boolean fullscreen);
    }

    private View activityNonVideoView;
    private ViewGroup activityVideoView;
    private View loadingView;
    private WebView webView;

    private boolean isVideoFullscreen;
    private FrameLayout videoViewContainer;
    private IX5WebChromeClient.CustomViewCallback videoViewCallback;

    private ToggledFullscreenCallback toggledFullscreenCallback;

    //文件选择
    public ValueCallback<Uri[]> uploadMessage;
    /**
     * Request codes that onResult uses to tell which callback to complete, so the activity must
     * pass its result back with the same code. REQUEST_SELECT_FILE is used on Lollipop and later,
     * FILECHOOSER_RESULTCODE below it.
     */
    public final static int REQUEST_SELECT_FILE = 100; //安卓5.0以上
    private ValueCallback<Uri> mUploadMessage;
    private final static int FILECHOOSER_RESULTCODE = 2; //5.0以下

    /**
     * Indicates if the video is being displayed using a custom view (typically full-screen)
     * @return true it the video is being displayed using a custom view (typically full-screen)
     */
    public boolean isVideoFullscreen()
    {
        return isVideoFullscreen;
    }

    /**
     * Set a callback that will be fired when the video starts or finishes displaying using a custom view (typically full-screen)
     * @param callback A VideoEnabledWebChromeClient.ToggledFullscreenCallback callback
     */
    public void setOnToggledFullscreen(ToggledFullscreenCallback callback)
    {
        this.toggledFullscreenCallback = callback;
    }

    public VideoEnabledWebChromeClient()
    {
    }

    /**
     * Builds a video enabled WebChromeClient.
     * @param activityNonVideoView A View in the activity's layout that contains every other view that should be hidden when the video goes full-screen.
     * @param activityVideoView A ViewGroup in the activity's layout that will display the video. Typically you would like this to fill the whole layout.
     */
    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView)
    {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = null;
        this.webView = null;
        this.isVideoFullscreen = false;
    }

    /**
     * Same as {@link VideoEnabledWebChromeClient(View, ViewGroup) VideoEnabledWebChromeClient(View, ViewGroup)} but also shows a loading view while the video loads.
     * @param activityNonVideoView A View in the activity's layout that contains every other view that should be hidden when the video goes full-screen.
     * @param activityVideoView A ViewGroup in the activity's layout that will display the video. Typically you would like this to fill the whole layout.
     * @param loadingView A View to be shown while the video loads (typically, another view containing an animation). Must be already inflated and not attached to a parent view.
     */
    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView)
    {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
        this.webView = null;
        this.isVideoFullscreen = false;
    }

    /**
     * Same as {@link VideoEnabledWebChromeClient(View, ViewGroup, View) VideoEnabledWebChromeClient(View, ViewGroup, View)} but also takes the owner WebView.
     * @param activityNonVideoView A View in the activity's layout that contains every other view that should be hidden when the video goes full-screen.
     * @param activityVideoView A ViewGroup in the activity's layout that will display the video. Typically you would like this to fill the whole layout.
     * @param loadingView A View to be shown while the video loads (typically, another view containing an animation). Must be already inflated and not attached to a parent view.
     * @param webView The owner WebView, used to inject the javascript that detects the end of an HTML5 video.
     */
    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView, WebView webView)
    {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
        this.webView = webView;
        this.isVideoFullscreen = false;
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback)
    {

        // Only FrameLayout custom views are handled. Any other view is ignored and the state stays
        // not-fullscreen, so a later onHideCustomView does nothing.
        if (view instanceof FrameLayout)
        {
            FrameLayout frameLayout = (FrameLayout) view;
            // Read before the container is re-parented. The focused child decides how the end of
            // the video is detected below.
            View focusedChild = frameLayout.getFocusedChild();

            // These three fields are what onHideCustomView undoes, and it clears them together.
            this.isVideoFullscreen = true;
            this.videoViewContainer = frameLayout;
            this.videoViewCallback = callback;

            activityNonVideoView.setVisibility(View.INVISIBLE);
            // The container fills activityVideoView. It must be removed again in onHideCustomView
            // before it can be added anywhere else, because a view can have only one parent.
            activityVideoView.addView(videoViewContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            activityVideoView.setVisibility(View.VISIBLE);

            // A native VideoView reports prepare, completion and errors to this class. That hides
            // the loading view when playback is ready and leaves full screen when it ends.
            if (focusedChild instanceof VideoView)
            {
                VideoView videoView = (VideoView) focusedChild;
                videoView.setOnPreparedListener(this);
                videoView.setOnCompletionListener(this);
                videoView.setOnErrorListener(this);
            }
            else
            {
                // Otherwise the video plays inside the page and its end is caught by injected
                // script. This needs JavaScript enabled and the owner WebView from the
                // four-argument constructor.
                if (webView != null && webView.getSettings().getJavaScriptEnabled() && focusedChild instanceof SurfaceView)
                {
                    // Run javascript code that detects the video end and notifies the WebView bridge
                    String js = "javascript:";
                    js += "var _ytrp_html5_video_last;";
                    js += "var _ytrp_html5_video = document.getElementsByTagName('video')[0];";
                    // The _last variable keeps the listener from being attached twice to the same
                    // element when full screen is entered again.
                    js += "if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last) {";
                    {
                        js += "_ytrp_html5_video_last = _ytrp_html5_video;";
                        js += "function _ytrp_html5_video_ended() {";
                        {
                            js += "_VideoEnabledWebView.notifyVideoEnd();"; // Must match Javascript bridge name in VideoEnabledWebView
                        }
                        js += "}";
                        js += "_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);";
                    }
                    js += "}";
                    // A javascript: URL runs the script in the current page without navigating
                    // away.
                    webView.loadUrl(js);
                }
            }

            if (toggledFullscreenCallback != null)
            {
                toggledFullscreenCallback.toggledFullscreen(true);
            }
        }
    }
    @Override
    public void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback)
    {
        // The requested orientation is ignored, and the view is handled the same as in the
        // two-argument form.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        // The guard makes repeated calls harmless, for example completion arriving after a back
        // press already closed the video.
        if (isVideoFullscreen)
        {
            activityVideoView.setVisibility(View.INVISIBLE);
            activityVideoView.removeView(videoViewContainer);
            activityNonVideoView.setVisibility(View.VISIBLE);

            // Callbacks whose class name contains ".chromium." are not called here. Others are
            // told the view is gone so the page leaves full screen too.
            if (videoViewCallback != null && !videoViewCallback.getClass().getName().contains(".chromium."))
            {
                videoViewCallback.onCustomViewHidden();
            }

            isVideoFullscreen = false;
            videoViewContainer = null;
            videoViewCallback = null;

            if (toggledFullscreenCallback != null) {
                toggledFullscreenCallback.toggledFullscreen(false);
            }
        }
    }

    @Override
    public View getVideoLoadingProgressView()
    {
        // The loading view is made visible on every request. onPrepared hides it again only for
        // VideoView playback.
        if (loadingView != null)
        {
            loadingView.setVisibility(View.VISIBLE);
            return loadingView;
        } else
            {
            return super.getVideoLoadingProgressView();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        if (loadingView != null)
        {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onHideCustomView();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        // An error therefore leaves full screen the same way the end of the video does.
        return false; // By returning false, onCompletion() will be called
    }

    /**
     * Call this from the activity's back handling. True means the press was used to leave full
     * screen and should go no further.
     */
    public boolean onBackPressed()
    {
        if (isVideoFullscreen)
        {
            onHideCustomView();
            return true;
        } else
            {
            return false;
        }
    }

    /**
     * Older chooser path. The callback is kept until onResult delivers the picked Uri. Only images
     * are offered, whatever acceptType asks for, and setContext must have been called first.
     */
    @Override
    public void openFileChooser(com.tencent.smtt.sdk.ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        Log.e("devTest", "openFileChooser: "+acceptType );
        this.mUploadMessage = valueCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        activity.startActivityForResult( Intent.createChooser( i, "File Browser" ), FILECHOOSER_RESULTCODE );

    }

    @Override
    public boolean onShowFileChooser(
            WebView webView, com.tencent.smtt.sdk.ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams)
    {
            Log.e("devTest", "onShowFileChooser: " );
            // Any pending callback is answered with null first, since the page waits on each
            // callback until it receives a value.
            if(uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }

            uploadMessage = filePathCallback;

            Intent intent = fileChooserParams.createIntent();
            try
            {
                activity.startActivityForResult(intent, REQUEST_SELECT_FILE);
            } catch (ActivityNotFoundException e)
            {
                // The callback is dropped without a value, and returning false tells the WebView
                // it will not be invoked.
                uploadMessage = null;
                Toast.makeText(activity.getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
    }
    private Activity activity ;
    public void setContext(Activity c)
    {
        activity = c;
    }
    /**
     * Forward the activity's onActivityResult here. On API 21 and later only REQUEST_SELECT_FILE
     * is handled, and parseResult yields null for a cancelled pick. Below 21, any other request
     * code shows an error toast.
     */
    public void onResult(int requestCode, int resultCode, Intent data)
    {
        Uri result = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if (requestCode == REQUEST_SELECT_FILE)
            {
                if (uploadMessage == null)
                    return;
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                uploadMessage = null;
            }
        }
        else
        {
            if (requestCode == FILECHOOSER_RESULTCODE)
            {
                if (null == mUploadMessage) return;

                // A cancelled pick returns no Intent, so null is passed on as "nothing chosen".
                result = data == null ? null : data.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;

            }
            else
            {
                Toast.makeText(activity.getBaseContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
            }
        }
    }
}
