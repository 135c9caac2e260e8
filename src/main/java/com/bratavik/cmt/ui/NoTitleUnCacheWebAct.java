/*
 * Hosts a full-screen WebView that loads a server page named by the launching intent and gives
 * that page task data, user info, location and theme through a JavaScript bridge registered as
 * "native". onCreate inflates the layout and sets up the title bar and WebView settings;
 * initWebSetting ends by calling handleIntent, which copies the extras into fields and calls
 * loadUrl, and onNewIntent repeats that path for a new intent. The page reports back through the
 * bridge: onCargoStatusChanged fills mResultIntent, and onJSCallBack sets the activity result from
 * it and finishes. File uploads go through MyWebChromeClient, which stores the WebView's callback
 * and opens an image picker, and onActivityResult delivers the chosen URI once. onDestroy releases
 * the database helper and tears down the WebView.
 */
package com.bratavik.cmt.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.entity.UserInfoEntity;
import com.bratavik.cmt.entity.WebLocEntity;
import com.bratavik.cmt.entity.WebPicEntity;
import com.bratavik.cmt.net.Urls;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.NetWorkDetectionUtils;
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.util.TimeUtils;
import com.bratavik.cmt.util.Utility;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

/**
 * Implements OnClickListener only for the title bar's back button.
 */
public class NoTitleUnCacheWebAct extends Activity implements View.OnClickListener {

    private static final String TAG = "CommonWebActivity";

    /** 于webview页面结束交互时表示 任务处于未操作未完成的状态。 **/
    public static final int PAGE_STATUS_NOT_FINISH = 0;

    /** 于webview页面结束交互时表示 任务处于操作完成的状态。 **/
    public static final int PAGE_STATUS_FINISH = 1;

    /** 外部传入参数（必须）：跳转url **/
    public static final String EXTRA_STR_URL = "url";
    /** 外部传入参数（可选）：是否从消息推送中打开，如果从消息推送中打开，则在back时应该显示PersonalMainActivity **/
    public static final String EXTRA_BOOL_IS_FROM_PUSH = "isFromPush";
    /** 外部传入参数（可选）：任务id */
    public static final String EXTRA_STR_TASK_ID = "task_id";
    /** 外部传入参数（可选）：任务号 */
    public static final String EXTRA_STR_TASK_CODE = "task_code";
    /** 外部传入参数（可选）：任务类型 */
    public static final String EXTRA_STR_TASK_TYPE = "task_type";
    /** 外部传入参数（可选）：任务操作状态，取值 {@link #PAGE_STATUS_NOT_FINISH} / {@link #PAGE_STATUS_FINISH} */
    public static final String EXTRA_INT_PAGE_STATUS = "page_status";
    /** 外部传入参数（可选）：任务的 optime */
    public static final String EXTRA_STR_TASK_OPTIME = "task_optime";
    /** 外部传入参数（可选）：任务的状态code */
    public static final String EXTRA_INT_STATUS_CODE = "status_code";
    /** 返回结果：操作过的货源jsonArray */
    public static final String EXTRA_STR_CARGO_STATUS_CHANGE = "cargo_status_changed";

    /** webview User-Agent追加后缀 **/
    private static final String WEBVIEW_USER_AGENT_SUFFIX = "com.bratavik.cmt";

    /**
     * Request code for the image picker; onActivityResult does not compare against it and answers
     * whichever upload callback is pending.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 1;

    private RelativeLayout mTitleBar;
    /**
     * Overlay shown when the device is offline at creation or when a page load reports an error.
     */
    private View mNoNet;
    private RelativeLayout mParent;
    private WebView mWebView;
    private ImageView mShowBigPic;
    private ProgressBar mProgressBar;

    /**
     * 页面结束时 setResult 使用的 Intent</br>
     * <ul>
     * <li>{@link #EXTRA_STR_CARGO_STATUS_CHANGE} 操作过的货源jsonArray; 如果无货源操作则没有此字段</li>
     * </ul>
     */
    private Intent mResultIntent = new Intent();

    /** 从推送打开时，返回时打开PersonalMainActivity **/
    private boolean mIsFromPush;

    /** 通过JS接口提供给H5的 task_code **/
    private String mTaskCode;
    /** 通过JS接口提供给H5的 task_type **/
    private String mTaskType;
    /** 通过JS接口提供给H5的 task_id **/
    private String mTaskId;
    /** 通过JS接口提供给H5的 status_code **/
    private int mStatusCode;
    /** 通过JS接口提供给H5的 task_optime **/
    private String mTaskOptime;
    /** 通过JS接口提供给H5的 page_status，取值 {@link #PAGE_STATUS_FINISH} 或
     * {@link #PAGE_STATUS_NOT_FINISH} **/
    private int mPageStatus;

    /** openFileChooser 的上传文件回调 **/
    private ValueCallback<Uri> mUploadMessage;
    /** onShowFileChooser 的上传文件回调 **/
    private ValueCallback<Uri[]> mUploadMessageArray;

    /**
     * Obtained in onCreate and released in onDestroy; OpenHelperManager counts these get/release
     * pairs, so each get needs exactly one release.
     */
    protected OrmDBHelper mOrmDBHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme and the no-title feature are applied before setContentView;
        // requestWindowFeature throws if called after content has been set.
        setTheme(ThemeManager.getInstance(this).getCurrentTheme());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with a null parent and kept in a field so onDestroy can detach the WebView from
        // it.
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
        // Any touch on the full-size image hides it; returning true consumes the event so it does
        // not reach the WebView underneath.
        mShowBigPic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mShowBigPic.setVisibility(View.GONE);
                return true;
            }
        });
        mProgressBar = (ProgressBar) findViewById(R.id.load_progress);
        // The views used by the clients are assigned before initWebSetting, because initWebSetting
        // ends by loading the first page.
        initActionbar();
        initWebSetting();
        // Checked once at creation only; the title bar is shown too so the back button is
        // reachable over the offline overlay.
        if (!NetWorkDetectionUtils.isNetworkConnected(this)) {
            mNoNet.setVisibility(View.VISIBLE);
            mTitleBar.setVisibility(View.VISIBLE);
        }
    }

    private void initActionbar() {
        mTitleBar = (RelativeLayout) findViewById(R.id.title_bar);
        final View backView = findViewById(R.id.title_left_btn);
        backView.setOnClickListener(this);
        final View rightBtn = findViewById(R.id.title_right_btn);
        rightBtn.setVisibility(View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent still returns the first intent while the page
        // reloads with the new extras.
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String url = intent.getStringExtra(EXTRA_STR_URL);
        mIsFromPush = intent.getBooleanExtra(EXTRA_BOOL_IS_FROM_PUSH, false);
        mTaskId = intent.getStringExtra(EXTRA_STR_TASK_ID);
        mTaskCode = intent.getStringExtra(EXTRA_STR_TASK_CODE);
        mTaskType = intent.getStringExtra(EXTRA_STR_TASK_TYPE);
        // Defaults to 0, which is PAGE_STATUS_NOT_FINISH when the extra is absent.
        mPageStatus = intent.getIntExtra(EXTRA_INT_PAGE_STATUS, 0);
        mTaskOptime = intent.getStringExtra(EXTRA_STR_TASK_OPTIME);
        // Defaults to -1 when absent, so the page can tell a missing status code from a real one.
        mStatusCode = intent.getIntExtra(EXTRA_INT_STATUS_CODE, -1);
        loadUrl(url);
    }

    private void loadUrl(String url) {
        // Theme type 0 selects white; any other type selects the dark color. The quotes are part
        // of the string so it lands in the script as a JS string literal.
        int themeType = ThemeManager.getInstance(this).getCurrentThemeType();
        String backgroundColor = "";
        if (themeType == 0) {
            backgroundColor = "\"#ffffff\"";
        } else {
            backgroundColor = "\"#1c262f\"";
        }
        // This javascript: URL runs against whatever document the WebView currently holds; the
        // assignment is the call's argument, so the background is set before parserWebViewRetJSON
        // is invoked.
        mWebView.loadUrl("javascript:window.rethandler.parserWebViewRetJSON(document.body.style.backgroundColor = "
                + backgroundColor + ");");
        // The resolved serverUrl is captured by the client below and used as the reference host
        // for navigation.
        final String serverUrl = Urls.onServer(url);
        mWebView.loadUrl(serverUrl);
        // A new client is installed on every loadUrl call, replacing the previous one, so host
        // matching always uses the latest server URL.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String pageUrl) {
                // Links whose host equals the server's host, ignoring case (host "A" matches "a"),
                // stay in this WebView; any other link, including schemes with no host, goes to an
                // external ACTION_VIEW handler.
                String host = Uri.parse(pageUrl).getHost();
                if (host != null && host.equalsIgnoreCase(Uri.parse(serverUrl).getHost())) {
                    view.loadUrl(pageUrl);
                    return true;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl)));
                } catch (ActivityNotFoundException e) {
                    LogUtils.e(TAG, "no activity to open url", e);
                }
                // Always returns true, so the WebView never navigates by itself; every navigation
                // is either reloaded here or handed off.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A failed load shows the offline overlay over the page.
                mNoNet.setVisibility(View.VISIBLE);
            }
        });
    }

    /** 初始化WebSetting **/
    private void initWebSetting() {
        // Pairs with pauseTimers in onBackPressed; WebView timers are process-wide, so a pause
        // left by an earlier instance would stall this one's JavaScript.
        mWebView.resumeTimers();
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);// 设置图片资源
        webSettings.setBlockNetworkLoads(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // The suffix is appended with no separator, directly after the default User-Agent text.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + WEBVIEW_USER_AGENT_SUFFIX);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The setter exists from API 16, hence the version check; it keeps scripts in file
            // URLs from reading other origins.
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // The database path is set only below KitKat; from API 19 the WebView manages this
            // path itself.
            webSettings.setDatabasePath("/data/data/" + mWebView.getContext().getPackageName() + "/databases/");
        }
        // Exposed to the page as window.native; bridge methods run on a WebView background thread,
        // not the UI thread.
        mWebView.addJavascriptInterface(new JavaScriptInterface(this), "native");
        MyWebChromeClient webChromeClient = new MyWebChromeClient();
        mWebView.setWebChromeClient(webChromeClient);
        // Loading happens only here, after JavaScript, the bridge and the chrome client are all in
        // place.
        handleIntent(getIntent());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_btn:
            finish();
            break;
        }
    }

    /** 返回当前位置 **/
    public String getLocation() {
        // Returns a JSON object with latitude and longitude as strings, or null when there is no
        // cached location, it fails validation, or serialization throws.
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
        return null;
    }

    protected class MyWebChromeClient extends WebChromeClient {

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            showFileShooser();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            showFileShooser();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            mUploadMessageArray = filePathCallback;
            showFileShooser();
            // Returning true commits to answering filePathCallback exactly once; onActivityResult
            // does so, even with null on cancel.
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            mProgressBar.setProgress(newProgress);
            // At 100 the bar hides and the WebView is made visible; any lower value keeps the bar
            // showing.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Restricted to images; CATEGORY_OPENABLE limits results to URIs that can be opened as
     * streams.
     */
    private void showFileShooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    public void onBackPressed() {
        // Order: step back in WebView history first, then close the full-size image, and only then
        // leave the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else if (mShowBigPic.getVisibility() == View.VISIBLE) {
            mShowBigPic.setVisibility(View.GONE);
        } else {
            // Pauses the process-wide WebView timers before leaving; initWebSetting resumes them
            // in the next instance.
            mWebView.pauseTimers();
            if (mIsFromPush) {
                Intent intent = new Intent(this, PersonalMainActivity.class);
                // CLEAR_TOP brings an existing PersonalMainActivity forward and finishes the
                // activities above it instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancel or an empty reply yields null, which is still delivered so the WebView's pending
        // request is released; the single-URI callback takes precedence when both are set.
        Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (mUploadMessageArray != null) {
            // The array callback gets the single URI wrapped, or null when nothing was picked.
            Uri[] results = result == null ? null : new Uri[] { result };
            mUploadMessageArray.onReceiveValue(results);
            mUploadMessageArray = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this instance as the application's current activity each time it comes to the
        // foreground.
        CmtApplication.sApplication.setCurrentActivity(this);
    }

    public class JavaScriptInterface {

        /**
         * Holds the hosting activity, used to read the stored user.
         */
        private Context mContext;

        public JavaScriptInterface(Context context) {
            mContext = context;
        }

        /**
         * 获取用户信息
         */
        @JavascriptInterface
        public String getUserInfo() {
            String userToJson = null;
            UserInfoEntity user = EntityManager.getUser(mContext);
            if (user != null) {
                // Sets the current theme type on the user entity before serializing, so the page
                // receives it inside the user JSON; returns null when there is no user or
                // serialization fails.
                user.setTheme(ThemeManager.getInstance(NoTitleUnCacheWebAct.this).getCurrentThemeType());
                try {
                    userToJson = JsonUtils.toString(user);
                } catch (IOException e) {
                    LogUtils.e(TAG, "got IOException when parse userInfo", e);
                }
            }
            return userToJson;
        }

        /**
         * 显示大图
         */
        @JavascriptInterface
        public void showBigImg(String option) {
            try {
                // The JSON is parsed on the bridge thread; only the view changes are posted to the
                // UI thread.
                final WebPicEntity entity = JsonUtils.parse(option, WebPicEntity.class);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mShowBigPic.setImageBitmap(null);
                        // A null type is mapped to "" because switching on a null String throws;
                        // an unknown type leaves the image cleared but the overlay is still shown.
                        switch (entity.getType() == null ? "" : entity.getType()) {
                        case "base64":
                            Bitmap bitmap = Utility.base64ToBitmap(entity.getContent());
                            mShowBigPic.setImageBitmap(bitmap);
                            break;
                        case "url":
                            ImageLoader.getInstance().displayImage(entity.getContent(), mShowBigPic);
                            break;
                        default:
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
            // Status 0 returns RESULT_OK with mResultIntent, carrying cargo JSON only if
            // onCargoStatusChanged ran; any other status returns RESULT_CANCELED with no data.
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

        /** 由JS调用Java时回调 **/
        @JavascriptInterface
        public void onCargoStatusChanged(String cargoStatusArrayJson) {
            // Each call replaces the previous value, so only the last array sent by the page is
            // returned.
            mResultIntent.putExtra(EXTRA_STR_CARGO_STATUS_CHANGE, cargoStatusArrayJson);
        }

		@JavascriptInterface
		public String getLatLng() {
			// Delegates to getLocation, so the page receives the same JSON or null.
			return getLocation();
		}

		@JavascriptInterface
		public void showEventReport() {
			// Opens DelayReportActivity with fixed extras: empty task fields, type "trunktask",
			// event "event_default", project code "0", the current time and the organization root.
			final Intent intent = new Intent(NoTitleUnCacheWebAct.this, DelayReportActivity.class);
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
			intent.putExtra("org_root", EntityManager.getOrgRoot(NoTitleUnCacheWebAct.this));
				
			startActivity(intent);
		}

		@JavascriptInterface
		public String getSecret() {
			// Reads the stored user again on every call and returns its secret to the page.
			return EntityManager.getUser(NoTitleUnCacheWebAct.this).getSecret();
		}

		@JavascriptInterface
		public void logout() {
			// Clears the stored user data and then closes only this page.
			Utility.clearUserData();
			finish();
		}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the helper once to match the single get in onCreate, and nulls the field so the
        // release cannot repeat.
        if (mOrmDBHelper != null) {
            OpenHelperManager.releaseHelper();
            mOrmDBHelper = null;
        }
        // The WebView is detached from its parent and its child views, history and in-memory cache
        // are cleared before destroy; clearCache(false) leaves disk cache files in place.
        mParent.removeView(mWebView);
        mWebView.setFocusable(true);
        mWebView.removeAllViews();
        mWebView.clearHistory();
        mWebView.clearCache(false);
        mWebView.destroy();
    }
}
