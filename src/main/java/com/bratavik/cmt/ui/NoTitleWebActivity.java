/*
 * Hosts a full-screen WebView that loads a server page named by the launching intent and lets that
 * page call back into the app through a JavaScript bridge registered as "native". onCreate sets up
 * the views, and initWebSetting configures the WebView. initWebSetting then calls handleIntent,
 * which copies the task extras into fields and starts the load; onNewIntent repeats that
 * read-and-load for each new intent. The bridge gives the page those task fields, user and
 * location JSON, and can set the activity result and finish. A page's file upload is answered with
 * a camera photo, whose Uri onActivityResult passes to whichever upload callback is pending.
 */
package com.bratavik.cmt.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bratavik.cmt.CmtApplication;
import com.bratavik.cmt.R;
import com.bratavik.cmt.data.Constants;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.entity.UserInfoEntity;
import com.bratavik.cmt.entity.WebLocEntity;
import com.bratavik.cmt.entity.WebPicEntity;
import com.bratavik.cmt.net.Urls;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.FileUtils;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.NetWorkDetectionUtils;
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.util.TimeUtils;
import com.bratavik.cmt.util.Utility;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;

/**
 * 无标题页面的webview
 */
public class NoTitleWebActivity extends Activity implements OnClickListener {

    public static final String EXTRA_BOOL_IS_FROM_PUSH = "isFromPush";

    public static final String EXTRA_STR_URL = "url";
    public static final String EXTRA_STR_TASK_ID = "task_id";
    public static final String EXTRA_STR_TASK_CODE = "task_code";
    public static final String EXTRA_STR_TASK_TYPE = "task_type";
    public static final String EXTRA_STR_TASK_OPTIME = "task_optime";
    public static final String EXTRA_INT_PAGE_STATUS = "page_status";
    public static final String EXTRA_INT_STATUS_CODE = "status_code";
    /**
     * Key under which onCargoStatusChanged stores the page's cargo list in the result intent
     * returned to the caller.
     */
    public static final String EXTRA_STR_CARGO_STATUS_CHANGE = "cargo_status_changed";
    /**
     * Obtained in onCreate from OpenHelperManager and released in onDestroy, so each getHelper
     * call is paired with one releaseHelper.
     */
    protected OrmDBHelper mOrmDBHelper;

    private static final String TAG = "CommonWebActivity";

    /**
     * Appended straight onto the default user agent with no separator, so pages can look for it at
     * the end of the user agent string.
     */
    private static final String WEBVIEW_USER_AGENT_SUFFIX = "com.bratavik.cmt";

    private static final int FILE_CHOOSER_RESULT_CODE = 1;

    /**
     * Request code for the camera intent started by takePhoto; onActivityResult uses it to take
     * the photo from mPictureUri instead of from the returned intent.
     */
    private static final int CAPTURE_REQUEST_CODE = 1;

    private ProgressBar mProgressBar;
    private WebView mWebView;
    private RelativeLayout mParent;

    private RelativeLayout mTitleBar;
    private ImageView mShowBigPic;

    /**
     * Pending upload callbacks: the single-Uri one comes from the openFileChooser variants, the
     * array one from onShowFileChooser; each is answered once and then set to null.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageArray;

    private String mCurrentFilePath;
    /**
     * Set by takePhoto before the camera starts, because the camera writes into this file and the
     * returned intent need not carry its Uri.
     */
    private Uri mPictureUri;
    private boolean mIsFromPush;

    private View mNoNet;

    /**
     * Filled by onCargoStatusChanged and handed back by onJSCallBack only when the page reports
     * status 0.
     */
    private Intent mResultIntent = new Intent();

    // 任务Id
    private String mTaskId;
    // 任务code
    private String mTaskCode;
    // 任务类型
    private String mTaskType;
    // 页面状态：1是完成页面，0是未完成页面
    private int mPageStatus;
    private String mTaskOptime;
    // 完成页面的类型
    private int mStatusCode;

    /**
     * Default page status when the intent has no EXTRA_INT_PAGE_STATUS.
     */
    public static final int PAGE_STATUS_NOT_FINISH = 0;
    public static final int PAGE_STATUS_FINISH = 1;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before the layout is inflated so that the inflated views pick up its
        // attributes.
        setTheme(ThemeManager.getInstance(this).getCurrentTheme());
        // requestWindowFeature has to run before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mParent = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_common_web, null);
        setContentView(mParent);

        if (mOrmDBHelper == null) {
            mOrmDBHelper = OpenHelperManager.getHelper(this, OrmDBHelper.class);
        }

        CmtApplication.sApplication.addActivity(this);
        mWebView = (WebView) findViewById(R.id.common_web_view);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mNoNet = findViewById(R.id.no_net_layout);

        mShowBigPic = (ImageView) findViewById(R.id.show_pic);
        // Any touch on the enlarged picture hides it; returning true consumes the event so it does
        // not reach the WebView below.
        mShowBigPic.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mShowBigPic.setVisibility(View.GONE);
                return true;
            }
        });
        mProgressBar = (ProgressBar) findViewById(R.id.load_progress);
        // initActionbar must run before the network check, which uses mTitleBar; initWebSetting
        // ends by loading the intent's URL.
        initActionbar();
        initWebSetting();
        // With no connection the no-network layout and the title bar are both shown, so the user
        // still has the back button above the empty page.
        if (!NetWorkDetectionUtils.isNetworkConnected(this)) {
            mNoNet.setVisibility(View.VISIBLE);
            mTitleBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化actionbar
     */
    private void initActionbar() {
        mTitleBar = (RelativeLayout) findViewById(R.id.title_bar);
        findViewById(R.id.title_left_btn).setOnClickListener(this);
        findViewById(R.id.title_right_btn).setVisibility(View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Every extra is read again on each call, so a new intent replaces all task fields; missing
     * strings become null, the page status defaults to PAGE_STATUS_NOT_FINISH and the status code
     * to -1.
     */
    private void handleIntent(Intent intent) {
        String url = intent.getStringExtra(EXTRA_STR_URL);
        mIsFromPush = intent.getBooleanExtra(EXTRA_BOOL_IS_FROM_PUSH, false);
        mTaskId = intent.getStringExtra(EXTRA_STR_TASK_ID);
        mTaskCode = intent.getStringExtra(EXTRA_STR_TASK_CODE);
        mTaskType = intent.getStringExtra(EXTRA_STR_TASK_TYPE);
        mPageStatus = intent.getIntExtra(EXTRA_INT_PAGE_STATUS, PAGE_STATUS_NOT_FINISH);
        mTaskOptime = intent.getStringExtra(EXTRA_STR_TASK_OPTIME);
        mStatusCode = intent.getIntExtra(EXTRA_INT_STATUS_CODE, -1);
        loadUrl(url);
    }

    private void loadUrl(String url) {
        // 白天和黑夜主题的背景色
        int theme = ThemeManager.getInstance(this).getCurrentThemeType();
        String backGroundColor;
        // Theme type 0 gets the light colour and any other type the dark one; the value carries
        // quotes because it is spliced into a JavaScript assignment.
        if (theme == 0) {
            backGroundColor = "\"#ffffff\"";
        } else {
            backGroundColor = "\"#1c262f\"";
        }
        // Runs against whatever document is currently loaded, before the new URL below starts; it
        // sets the body background and passes the assigned colour string to
        // window.rethandler.parserWebViewRetJSON.
        mWebView.loadUrl("javascript:window.rethandler.parserWebViewRetJSON(document.body.style.backgroundColor = "
                + backGroundColor + ");");

        // Urls.onServer turns the given url into the server URL; its host is kept so that link
        // clicks can be sorted into internal and external.
        String serverUrl = Urls.onServer(url);
        mWebView.loadUrl(serverUrl);
        final String pageHost = serverUrl == null ? null : Uri.parse(serverUrl).getHost();
        // A new client is installed on every load, so the host check always uses the host of the
        // latest page.
        mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link on the page's own host, e.g. page and link both on host A, loads in this
                // WebView; a link to host B becomes an ACTION_VIEW intent, started only if some
                // app can handle it and otherwise dropped. Returning true means the WebView never
                // loads a URL by itself. When pageHost is null, links without a host also count as
                // internal, since TextUtils.equals treats two nulls as equal.
                if (TextUtils.equals(pageHost, Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (Utility.isAppSupport(NoTitleWebActivity.this, intent)) {
                        startActivity(intent);
                    }
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any load error reveals the no-network layout over the page, and nothing here
                // hides it again.
                mNoNet.setVisibility(View.VISIBLE);
            }
        });
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void initWebSetting() {
        // 恢复所有WebView实例的定时器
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
        webSettings.setUserAgentString(webSettings.getUserAgentString()
                + WEBVIEW_USER_AGENT_SUFFIX);
        webSettings.setAppCachePath(Constants.DEFAULT_OFFLINE_CACHE_DIR);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Universal access from file URLs is switched off where that setting exists (API 16 and
        // up), while plain file access stays on.
        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        // Below API 19 the WebView database path is pointed at the app's own databases folder.
        if (Build.VERSION.SDK_INT < 19) {
            String dbPath = "/data/data/" + mWebView.getContext().getPackageName() + "/databases/";
            webSettings.setDatabasePath(dbPath);
        }

        // 客户端和页面交互接口
        mWebView.addJavascriptInterface(new JavaScriptInterface(this), "native");
        // 客户端扩展webView功能
        MyWebChromeClient webChromeClient = new MyWebChromeClient();
        mWebView.setWebChromeClient(webChromeClient);

        // The first load starts only after the settings, both clients and the bridge are in place,
        // so the first page already sees all of them.
        handleIntent(this.getIntent());
    }

    /**
     * Covers both upload APIs: the openFileChooser overloads are not overrides and serve older
     * WebViews, while onShowFileChooser serves newer ones. All three ignore the accept type and
     * always go to the camera.
     */
    protected class MyWebChromeClient extends WebChromeClient {
        // 扩展浏览器上传文件
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            takePhoto();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            takePhoto();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            mUploadMessageArray = filePathCallback;
            takePhoto();
            // Returning true tells the WebView that the request is handled here; it then needs
            // exactly one onReceiveValue call, which onActivityResult or cancelUpload provides.
            return true;
        }

        // 显示进度条
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            mProgressBar.setProgress(newProgress);
            // At 100 the bar hides and the WebView is shown; any lower value shows the bar again,
            // e.g. when a link starts a new load.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * JavaScript调用Android方法的接口
     */
    public class JavaScriptInterface {

        private Context mContext;

        public JavaScriptInterface(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public String getUserInfo() {
            String userStr = null;
            UserInfoEntity user = EntityManager.getUser(mContext);
            if (user != null) {
                // 添加主题信息
                user.setTheme(ThemeManager.getInstance(NoTitleWebActivity.this).getCurrentThemeType());
                try {
                    userStr = JsonUtils.toString(user);
                } catch (IOException e) {
                    LogUtils.e(TAG, "got IOException when parse userInfo", e);
                }
            }
            return userStr;
        }

        @JavascriptInterface
        public void showBigImg(String json) {
            try {
                final WebPicEntity entity = JsonUtils.parse(json, WebPicEntity.class);
                NoTitleWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the previous picture first so that it does not linger while a URL
                        // image is still loading.
                        mShowBigPic.setImageBitmap(null);
                        // A null type becomes "" because switching on a null String throws; an
                        // unknown type still shows the overlay, but with no image.
                        switch (entity.getType() == null ? "" : entity.getType()) {
                            case "base64":
                                Bitmap bitmap = Utility.base64ToBitmap(entity.getContent());
                                mShowBigPic.setImageBitmap(bitmap);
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
        public void onJSCallBack(int status) {
            // Status 0 finishes with RESULT_OK and mResultIntent, including any cargo list stored
            // earlier; any other status finishes with RESULT_CANCELED and no data. The page must
            // therefore call onCargoStatusChanged before this for its list to be returned.
            if (status == 0) {
                setResult(RESULT_OK, mResultIntent);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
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
        public String getTaskType() {
            return mTaskType;
        }

        @JavascriptInterface
        public int getPageStatus() {
            return mPageStatus;
        }

        @JavascriptInterface
        public String getTaskOptime() {
            return mTaskOptime;
        }

        @JavascriptInterface
        public int getStatusCode() {
            return mStatusCode;
        }

        /**
         * 开放版本展示我的事件
         */
        @JavascriptInterface
        public boolean isShowEventBtn() {
            return Utility.isOpenVersion(NoTitleWebActivity.this);
        }

        /**
         * 开放版本点击我的事件
         */
        @JavascriptInterface
        public void showMyEvent() {
            startActivity(new Intent(NoTitleWebActivity.this, PersonalDelayReportActivity.class));
        }

        /**
         * 返回改变后的货品列表
         */
        @JavascriptInterface
        public void onCargoStatusChanged(String cargoList) {
            // Each call replaces the previous list, which reaches the caller only if onJSCallBack
            // later gets status 0.
            mResultIntent.putExtra(EXTRA_STR_CARGO_STATUS_CHANGE, cargoList);
        }

        /**
         * 获取经纬度
         */
        @JavascriptInterface
        public String getLatLng() {
            // Hands the page the JSON built by getLocation, or null when no valid position is
            // stored.
            return getLocation();
        }

        /**
         * 显示事件上报页面
         */
        @JavascriptInterface
        public void showEventReport() {
            // Opens the report screen with fixed values: empty task fields, the trunk task type,
            // the default event, the current time from TimeUtils and the organisation root of the
            // stored user.
            Intent intent = new Intent(NoTitleWebActivity.this, DelayReportActivity.class);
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
            intent.putExtra("org_root", EntityManager.getOrgRoot(NoTitleWebActivity.this));
            startActivity(intent);
        }

        /**
         * 获取secret
         */
        @JavascriptInterface
        public String getSecret() {
            // Gives the page the secret field of the stored user.
            return EntityManager.getUser(NoTitleWebActivity.this).getSecret();
        }

        /**
         * 清除用户数据并关闭页面
         */
        @JavascriptInterface
        public void logout() {
            // Clears the stored user data before finishing.
            Utility.clearUserData();
            finish();
        }
    }

    /**
     * 获取当前坐标
     *
     * @return json字符串
     */
    public String getLocation() {
        // Uses the application-wide sTempLocation only when it is non-null and
        // Utility.isValidLocation accepts its coordinates; both are written as strings, e.g. a
        // latitude of 31.2 becomes "31.2".
        if (CmtApplication.sTempLocation != null
                && Utility.isValidLocation(CmtApplication.sTempLocation.getLatitude(),
                CmtApplication.sTempLocation.getLongitude())) {
            WebLocEntity entity = new WebLocEntity();
            entity.setLatitude(String.valueOf(CmtApplication.sTempLocation.getLatitude()));
            entity.setLongitude(String.valueOf(CmtApplication.sTempLocation.getLongitude()));
            try {
                return JsonUtils.toString(entity);
            } catch (IOException e) {
                LogUtils.e(TAG, "got IOException when gen location json", e);
            }
        }
        // Reached both when there is no valid position and when serialization fails.
        return null;
    }

    /**
     * Opens a system chooser for any openable image; its result returns with
     * FILE_CHOOSER_RESULT_CODE.
     */
    private void showFileShooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history, then closes an open picture, and only after both
        // leaves the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            if (mShowBigPic.getVisibility() == View.VISIBLE) {
                mShowBigPic.setVisibility(View.GONE);
            } else {
                // This pauses every WebView in the process; initWebSetting resumes them the next
                // time the activity is created.
                mWebView.pauseTimers();
                // 如果是推送则到首页
                if (mIsFromPush) {
                    // When launched from a push, the main screen is started with
                    // FLAG_ACTIVITY_CLEAR_TOP, which reuses an existing instance in the task and
                    // clears the activities above it, before this one finishes.
                    Intent intent = new Intent(this, PersonalMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Uri result = null;
        // Choosing the result: a cancelled or failed request gives null, the camera request gives
        // the Uri of the file takePhoto prepared, and any other request gives the data Uri of the
        // returned intent.
        if (resultCode != Activity.RESULT_OK) {
            result = null;
        } else if (requestCode == CAPTURE_REQUEST_CODE) {
            result = mPictureUri;
        } else {
            result = intent == null ? null : intent.getData();
        }

        // Only one pending callback is answered, the single-Uri one first; a null result reaches
        // the array callback as null rather than an empty array, and each callback is cleared so
        // it is never answered twice.
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (mUploadMessageArray != null) {
            mUploadMessageArray.onReceiveValue(result == null ? null : new Uri[] {
                result
            });
            mUploadMessageArray = null;
        }
    }

    /**
     * Answers every pending callback with null, which releases the page's chooser so a later
     * upload can start.
     */
    private void cancelUpload() {
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
        if (mUploadMessageArray != null) {
            mUploadMessageArray.onReceiveValue(null);
            mUploadMessageArray = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CmtApplication.sApplication.setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the helper taken in onCreate.
        if (mOrmDBHelper != null) {
            OpenHelperManager.releaseHelper();
            mOrmDBHelper = null;
        }

        // The WebView is detached from its parent, its history cleared and its in-memory cache
        // emptied before destroy; clearCache(false) leaves the disk files in place.
        mParent.removeView(mWebView);
        mWebView.setFocusable(true);
        mWebView.removeAllViews();
        mWebView.clearHistory();
        mWebView.clearCache(false);
        mWebView.destroy();
    }

    /**
     * 打开相机拍照
     */
    public void takePhoto() {
        // Without a usable camera the user gets a toast and the pending upload is cancelled at
        // once.
        if (!Utility.isCameraAble()) {
            Utility.showToast(this, getString(R.string.cannot_open_camera));
            cancelUpload();
            return;
        }
        // 创建存储图片的文件
        final File dir = FileUtils.getPhotoDir();
        if (dir != null) {
            // The file is named after the current time in milliseconds, so successive photos get
            // different names; the camera writes into it through EXTRA_OUTPUT.
            File file = new File(dir, System.currentTimeMillis() + ".jpg");
            mPictureUri = Uri.fromFile(file);
            mCurrentFilePath = file.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mPictureUri);
            // If no camera app answers the intent, or no photo folder exists, control falls
            // through to cancelUpload so that the page is never left waiting.
            if (Utility.isAppSupport(this, intent)) {
                startActivityForResult(intent, CAPTURE_REQUEST_CODE);
                return;
            }
        }
        cancelUpload();
    }
}
