/*
 * Shows a server page in a WebView and lets page scripts call back into the app through an object
 * named "native". onCreate finds the views and calls initWebSetting, which configures the WebView
 * and loads the first page through handleIntent and loadUrl; onNewIntent repeats that last step
 * for a reused activity. When a page asks for a file, MyWebChromeClient stores the WebView's
 * callback in mUploadMessage or mUploadMessageArray and calls takePhoto. Either onActivityResult
 * or cancelPendingUpload then answers that callback and clears it. Back presses walk the WebView
 * history first, then close the full-size image overlay, then leave the screen.
 */
package com.bratavik.cmt.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bratavik.cmt.CmtApplication;
import com.bratavik.cmt.R;
import com.bratavik.cmt.data.Constants;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.entity.JSTitleEntity;
import com.bratavik.cmt.entity.UserInfoEntity;
import com.bratavik.cmt.entity.WebLocEntity;
import com.bratavik.cmt.entity.WebPicEntity;
import com.bratavik.cmt.net.Urls;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.FileUtils;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.util.TimeUtils;
import com.bratavik.cmt.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

@SuppressLint("JavascriptInterface")
public class CommonWebActivity extends BaseActivity {
    /**
     * Appended straight onto the WebView's default user agent in initWebSetting, with no separator
     * in between.
     */
    private static final String WEBVIEW_USER_AGENT_SUFFIX = "com.bratavik.cmt";


    /**
     * Intent extra keys read by handleIntent each time the activity gets an intent.
     */
    public final static String  EXTRA_STR_URL         = "url";
    public final static String  EXTRA_STR_TITLE       = "title";
    public final static String  EXTRA_STR_TASK_ID     = "task_id";
    public final static String  EXTRA_STR_TASK_CODE   = "task_code";
    public final static String  EXTRA_BOOL_IS_FROM_PUSH   = "isFromPush";
    public final static String  EXTRA_PUSH_TITLE     = "pushTitle";
    private final static String TAG                   = "CommonWebActivity";
    private static final int    FILE_CHOOSER_RESULT_CODE = 1;
    /**
     * onActivityResult treats any request code equal to this value as a camera result and answers
     * with mPictureUri instead of the returned intent's data.
     */
    private static final int    CAPTURE_REQUEST_CODE = 1;

    private WebView             mWebView;
    private View mNoNet;
    private ImageView mShowBigPic;
    private ProgressBar      mProgressBar;
    /**
     * Single-Uri upload callback stored by the openFileChooser overloads; it must be answered
     * exactly once, then set back to null.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Array upload callback stored by onShowFileChooser; it is answered and cleared the same way
     * as mUploadMessage.
     */
    private ValueCallback<Uri[]> mUploadMessageArray;

    private String              mTitle, mTaskId, mTaskCode, mPushTitle;

    private boolean             mIsFromPush;

    private String  mCurrentFilePath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the layout is inflated with the current
        // theme.
        setTheme(ThemeManager.getInstance(this).getCurrentTheme());
        setContentView(R.layout.activity_common_web);
        mWebView = (WebView) findViewById(R.id.common_web_view);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mNoNet = findViewById(R.id.no_net_layout);
        mShowBigPic = (ImageView) findViewById(R.id.show_pic);
        findViewById(R.id.title_right_btn).setVisibility(View.INVISIBLE);
        // Tapping the full-size image overlay hides it, and returning true consumes the touch.
        mShowBigPic.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mShowBigPic.setVisibility(View.GONE);
                return true;
            }
        });
        mProgressBar = (ProgressBar) findViewById(R.id.load_progress);
        // Must run after the views above are found, because it ends by loading the first page
        // through handleIntent.
        initWebSetting();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Extras are read again and the page reloaded, so a reused activity shows the new intent's
        // URL and title.
        handleIntent(intent);
    }

    /**
     * Reads every extra into fields that the JavaScript bridge getters return later, sets the
     * title bar, then loads the page.
     */
    private void handleIntent(Intent intent) {
        String url = intent.getStringExtra(EXTRA_STR_URL);
        mIsFromPush = intent.getBooleanExtra(EXTRA_BOOL_IS_FROM_PUSH, false);
        mPushTitle = intent.getStringExtra(EXTRA_PUSH_TITLE);
        mTitle = intent.getStringExtra(EXTRA_STR_TITLE);
        mTaskId = intent.getStringExtra(EXTRA_STR_TASK_ID);
        mTaskCode = intent.getStringExtra(EXTRA_STR_TASK_CODE);
        setTitleName(mTitle);
        try {
            // Only a launch that carries a push title updates the local database. A SQLException
            // is logged, and the page still loads.
            if (mPushTitle != null) {
                OrmDBUtil.updateMoreServiceNewStateBy(mOrmDBHelper, mPushTitle, false);
            }
        } catch (SQLException e) {
            LogUtils.e(TAG, "got SQLException when handleIntent", e);
        }

        loadUrl(url);
    }

    /**
     * Applies a theme background to the current document, loads the server page, and installs a
     * WebViewClient bound to that page's host.
     */
    private void loadUrl(String url) {
        int themeType = ThemeManager.getInstance(this).getCurrentThemeType();
        String bgColor ;
        // Theme type 0 uses the white background; every other type uses the dark one.
        if (themeType == 0) {
            bgColor = (char) 34 + "#ffffff" + (char) 34;
        }else {
            bgColor = (char) 34 + "#1c262f" + (char) 34;
        }
        // Runs as a javascript: URL on whatever document is loaded now. It sets the body
        // background color and passes the result to window.rethandler.parserWebViewRetJSON.
        mWebView.loadUrl("javascript:window.rethandler.parserWebViewRetJSON(document.body.style.backgroundColor = " + bgColor + ");");
        mWebView.loadUrl(Urls.onServer(url));
        // The host is captured once per load. A null url gives a null serverHost, so every link
        // then goes to the external handler.
        final String serverHost = url == null ? null : Uri.parse(Urls.onServer(url)).getHost();
        // The client is replaced on each call, so link handling always compares against the most
        // recently loaded server host.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = Uri.parse(url).getHost();
                // Links on the same host stay in this WebView, with case ignored. Other links open
                // in an external app only if one can handle them. Returning true means the WebView
                // never navigates on its own.
                if (host != null && host.equalsIgnoreCase(serverHost)) {
                    view.loadUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (Utility.isAppSupport(CommonWebActivity.this, intent)) {
                        startActivity(intent);
                    }
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Shows the no-network layout on any load error; nothing in this class hides it
                // again.
                mNoNet.setVisibility(View.VISIBLE);
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSetting() {
        // Undoes the pauseTimers call made in onBackPressed. WebView timers are paused and resumed
        // process-wide, not per view.
        mWebView.resumeTimers();
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setUserAgentString(webSettings.getUserAgentString() + WEBVIEW_USER_AGENT_SUFFIX);
        webSettings.setAppCachePath(Constants.DEFAULT_OFFLINE_CACHE_DIR);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Before KitKat the database path has to be given explicitly for setDatabaseEnabled to
            // take effect.
            webSettings.setDatabasePath("/data/data/" + mWebView.getContext().getPackageName() + "/databases/");
        }

        // Page scripts reach the inner class below as window.native. From API 17 on, only its
        // @JavascriptInterface methods can be called.
        mWebView.addJavascriptInterface(new JavaScriptInterface(this), "native");


        MyWebChromeClient myWebChromeClient = new MyWebChromeClient();
        mWebView.setWebChromeClient(myWebChromeClient);
        // Downloads are not handled in the WebView; each one becomes an ACTION_VIEW intent for an
        // external app.
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

        });
        // The first page load happens here, after every setting and client is in place.
        handleIntent(getIntent());
    }

    /**
     * These methods are called from a WebView background thread, so anything that touches views
     * goes through runOnUiThread.
     */
    public class JavaScriptInterface {
        private Context mContext;

        public JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public String getUserInfo() {
            // Returns the user serialized as JSON, with the current theme type set on it first. It
            // returns null when no user is stored or serialization fails.
            String result = null;
            UserInfoEntity user = EntityManager.getUser(mContext);
            if (user != null) {
                user.setTheme(ThemeManager.getInstance(CommonWebActivity.this).getCurrentThemeType());
                try {
                    result = JsonUtils.toString(user);
                } catch (IOException e) {
                    LogUtils.e(TAG, "got IOException when parse userInfo", e);
                }
            }
            return result;
        }

        @JavascriptInterface
        public void setTopbar(String titleStr) {
            try {
                // Expects JSON holding a title. A parse IOException is logged and the title is
                // left unchanged.
                JSTitleEntity entity = JsonUtils.parse(titleStr, JSTitleEntity.class);
                final String title = entity.getTitle();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        setTitleName(title);
                    }
                });
            } catch (IOException e) {
                LogUtils.e(TAG, "got IOException when parse title", e);
            }

        }

        @JavascriptInterface
        public void openBrowser(String url) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            startActivity(intent);
        }

        @JavascriptInterface
        public String getTitle() {
            return mTitle;
        }

        @JavascriptInterface
        public void showBigImg(String str) {
            try {
                // Expects JSON with a type and a content. "base64" content is decoded to a bitmap,
                // and "url" content is loaded asynchronously by ImageLoader.
                final WebPicEntity entity = JsonUtils.parse(str, WebPicEntity.class);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The old image is cleared first, so an unknown or missing type shows an
                        // empty overlay rather than the previous picture.
                        mShowBigPic.setImageBitmap(null);
                        switch (entity.getType() == null ? "" : entity.getType()) {
                        case "base64":
                            Bitmap b = Utility.base64ToBitmap(entity.getContent());
                            mShowBigPic.setImageBitmap(b);
                            break;
                        case "url":
                            ImageLoader.getInstance().displayImage(entity.getContent(), mShowBigPic);
                            break;
                        }
                        mShowBigPic.setVisibility(View.VISIBLE);
                    }
                });

            } catch (IOException e) {
                LogUtils.e(TAG, "got IOException when parse WebPicEntity", e);
            }
        }

        @JavascriptInterface
        public void onJSCallBack(int code) {
            // Only code 0 acts: it reports RESULT_OK to the caller and closes the screen. Any
            // other code is ignored.
            switch (code) {
            case 0:
                setResult(RESULT_OK);
                finish();
                break;
            }

        }

        @JavascriptInterface
        public String getTaskId() {
            return mTaskId;
        }

        @JavascriptInterface
        public String getTaskCode() {
            return mTaskCode;
        }

        @JavascriptInterface
        public String getLatLng() {
            return getLocation();
        }

        @JavascriptInterface
        public void showEventReport() {
            // Opens DelayReportActivity with blank task fields, fixed task and event type values,
            // the current time and the stored org root.
            Intent intent = new Intent(CommonWebActivity.this, DelayReportActivity.class);
            intent.putExtra("taskid", "");
            intent.putExtra("tasktype", "trunktask");
            intent.putExtra("event_type", "event_default");
            intent.putExtra("is_open", false);
            intent.putExtra("start_point", "");
            intent.putExtra("end_point", "");
            intent.putExtra("start_time", "");
            intent.putExtra("task_code", "");
            intent.putExtra("end_time", "");
            intent.putExtra("task_time", TimeUtils.getTime());
            intent.putExtra("project_code", "0");
            intent.putExtra("org_root", EntityManager.getOrgRoot(CommonWebActivity.this));
            startActivity(intent);
        }

        @JavascriptInterface
        public String getSecret() {
            return EntityManager.getUser(CommonWebActivity.this).getSecret();
        }

        @JavascriptInterface
        public void logout() {
            // Clears the stored user data, then closes only this screen.
            Utility.clearUserData();
            finish();
        }
    }

    /**
     * Returns the shared CmtApplication.sTempLocation as JSON, with latitude and longitude as
     * strings. It returns null when there is no location, it fails Utility.isValidLocation, or
     * serialization fails.
     */
    public String getLocation() {
        if (CmtApplication.sTempLocation != null && Utility.isValidLocation(CmtApplication.sTempLocation.getLatitude(), CmtApplication.sTempLocation.getLongitude())) {
            WebLocEntity entity = new WebLocEntity();
            entity.setLatitude(String.valueOf(CmtApplication.sTempLocation.getLatitude()));
            entity.setLongitude(String.valueOf(CmtApplication.sTempLocation.getLongitude()));
            String result;
            try {
                result = JsonUtils.toString(entity);
                return result;
            } catch (IOException e) {
                LogUtils.e(TAG, "got IOException when gen location json", e);
            }
        }
        return null;
    }
    /**
     * File URI the camera is told to write to; onActivityResult hands it to the page.
     */
    private Uri mPictureUri;
    /**
     * Targets a new file named by the millisecond timestamp in the photo directory. The method
     * returns early only when the camera app starts. A missing camera, missing directory or
     * missing camera app all fall through to cancelPendingUpload, so the page's callback gets null
     * instead of waiting forever.
     */
    public void takePhoto() {
        if (!Utility.isCameraAble()) {
            Utility.showToast(CommonWebActivity.this, getString(R.string.cannot_open_camera));
        } else {
            File photoDir = FileUtils.getPhotoDir();
            if (photoDir != null) {
                File file = new File(photoDir, System.currentTimeMillis() + ".jpg");
                mPictureUri = Uri.fromFile(file);
                mCurrentFilePath = file.getAbsolutePath();
                Intent takePic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePic.putExtra(MediaStore.EXTRA_OUTPUT, mPictureUri);
                if (Utility.isAppSupport(this, takePic)) {
                    startActivityForResult(takePic, CAPTURE_REQUEST_CODE);
                    return;
                }
            }

        }
        cancelPendingUpload();
    }

    /**
     * Answers each pending callback with null and clears it, so that neither one is answered
     * twice.
     */
    private void cancelPendingUpload() {
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
        if (mUploadMessageArray != null) {
            mUploadMessageArray.onReceiveValue(null);
            mUploadMessageArray = null;
        }
    }

    protected class MyWebChromeClient extends WebChromeClient {
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            takePhoto();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            takePhoto();

        }

        @TargetApi(21)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true tells the WebView that this callback will be answered later.
            mUploadMessageArray = filePathCallback;
            takePhoto();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            mProgressBar.setProgress(newProgress);
            // The WebView is made visible only when progress reaches 100, and the bar shows for
            // every lower value.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Reads as many bytes as available() reports in a single read and Base64-encodes the count
     * actually read. It returns null if the file cannot be opened or read.
     */
    public static String fileToBase64(File file) {
        String base64 = null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] bytes = new byte[in.available()];
            int length = in.read(bytes);
            base64 = Base64.encodeToString(bytes, 0, length, Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }

    /**
     * Opens a system chooser for openable images, with the result coming back through
     * onActivityResult.
     */
    private void showFileShooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    protected String getCurrentTitleName() {
        return mTitle;
    }

    @Override
    protected void titleLeftBtnOnClick() {
        onBackPressed();
    }

    @Override
    protected void titleRightBtnOnClick() {

    }

    @Override
    protected ActionBarActivity getContext() {
        return this;
    }

    @Override
    public void onBackPressed() {
        // WebView history comes first. Only when it is empty does back close the image overlay,
        // and only after that does it leave the screen.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else if (mShowBigPic.getVisibility() == View.VISIBLE) {
            mShowBigPic.setVisibility(View.GONE);
        } else {
            // Pausing timers here is undone by the resumeTimers call in initWebSetting.
            mWebView.pauseTimers();
            // A screen opened from a push starts PersonalMainActivity with CLEAR_TOP before
            // finishing, so back leads to the main screen.
            if (mIsFromPush) {
                Intent intent = new Intent(this, PersonalMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            // The camera writes to EXTRA_OUTPUT, so its result is mPictureUri. Other results use
            // the returned intent's data, or null when there is no intent.
            Uri result = requestCode == CAPTURE_REQUEST_CODE ? mPictureUri : (intent == null ? null : intent.getData());
            // The single-Uri callback is checked first. The array callback gets a one-element
            // array holding the same result.
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            } else if (mUploadMessageArray != null) {
                mUploadMessageArray.onReceiveValue(new Uri[] { result });
                mUploadMessageArray = null;
            }
        } else {
            // A canceled or failed result still answers the page, with null.
            cancelPendingUpload();
        }
    }
}
