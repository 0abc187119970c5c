/*
 * Shows a web page in a WebView, using the URL, cookies, title and flags passed as intent extras.
 * onCreate configures the WebView, seeds cookies for the "cookie_domain" host when a cookie string
 * is given, and then loads "url". Navigation is routed by PageViewClient: http and https links
 * load in this WebView, a video prefix opens the player, and any other scheme goes out as a
 * browsable VIEW intent. Downloads also leave as VIEW intents. The back key walks the WebView
 * history before closing. Share and feedback buttons appear only when their boolean extras are
 * set.
 */
package com.norvilia.withme.module.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dalriria.uikit.log.Logger;
import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.module.common.kit.ShareDialog;
import com.norvilia.withme.module.common.kit.ShareHelper;
import com.norvilia.withme.module.common.kit.WMWebChromeClient;
import com.norvilia.withme.module.setting.FeedbackActivity;
import com.norvilia.withme.module.video.VideoPlayerActivity;
import com.norvilia.social.ShareHelper.ShareParams;
import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.utils.AppUtils;
import com.norvilia.withme.utils.StringUtil;

import java.lang.reflect.InvocationTargetException;

public class WebViewActivity extends BaseBarActivity {
    private static final String TAG = WebViewActivity.class.getSimpleName();
    /**
     * Assigned in onCreate and read by back handling, cookie sync and the share callback, so those
     * paths rely on onCreate having run first.
     */
    private WebView webView;
    private ShareHelper shareHelper;
    private ShareDialog shareDialog;


    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 同步Cookies
     *
     * @param host
     * @param cookies
     */
    private void syncCookies(String host, String cookies) {
        // All existing session and persistent cookies are removed first, so afterwards the store
        // holds only the pieces of the given string. Each nonblank piece from a ";" split is set
        // against host without trimming, so "a=1; b=2" sets "a=1" and " b=2". Any exception is
        // printed and swallowed, leaving whatever state was reached.
        try {
            // getInstance on the sync manager at the end fails unless createInstance has been
            // called, so this must stay first.
            CookieSyncManager.createInstance(getApplicationContext());
            CookieManager cm = CookieManager.getInstance();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cm.setAcceptThirdPartyCookies(webView, true);
            }
            cm.setAcceptCookie(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cm.setAcceptThirdPartyCookies(webView, true);
            }

            cm.removeSessionCookie();
            cm.removeAllCookie();
            for (String cookie : cookies.split(";")) {
                if (!StringUtil.isBlank(cookie)) {
                    cm.setCookie(host, cookie);
                }
            }
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initFeedbackButton() {
        // Defaults to false, so the feedback bar stays hidden unless the caller opts in.
        boolean feed_back = this.getIntent().getBooleanExtra("show_feedback", false);
        if (feed_back) {
            setViewVisible(R.id.bottom_feedback, true);

            bindClick(R.id.bottom_feedback, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getBaseActivity(), FeedbackActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            setViewVisible(R.id.bottom_feedback, false);
        }
    }

    private void initShareButton() {
        // Without this extra, no share icon is shown and shareHelper stays null.
        boolean detail = this.getIntent().getBooleanExtra("campaign_video", false);
        if (detail) {
            setIconsVisible(new Integer[]{R.id.action_share});
            shareHelper = new ShareHelper(this);
            bindClick(R.id.action_share, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap builds a new dialog, and the field keeps the latest one so onShare
                    // can dismiss it. The shared URL is read when the user picks a target, so it
                    // is the page showing at that moment.
                    shareDialog = new ShareDialog(getBaseActivity());
                    shareDialog.setOnShareListener(new ShareDialog.ShareDialogListener() {
                        @Override
                        public void onShare(int shareId) {
                            Logger.log(TAG, "ActiveShareDialog:" + shareId);
                            shareHelper.share(shareId, webView.getUrl(), new ShareParams());
                            shareDialog.dismiss();
                        }
                    });
                    shareDialog.showDialog();
                }
            });

        }


    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_common_webview_view);
        setBarEnabled(true);
        setIconsVisible(new Integer[]{R.id.action_back});

        String url = getIntent().getStringExtra("url");
        String cookie = getIntent().getStringExtra("cookie");

        webView = (WebView) findViewTyped(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // Plain file access is allowed, but scripts on file URLs may not read other files or other
        // origins.
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setUseWideViewPort(true);
        webView.setVisibility(View.VISIBLE);
        // Every load goes to the network and skips the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new PageViewClient());
        webView.setWebChromeClient(new WMWebChromeClient(webView, (ProgressBar) findViewById(R.id.webview_progress)));
        webView.setDownloadListener(new ViewIntentDownloadListener());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        String userAgent = webView.getSettings().getUserAgentString();
        userAgent = userAgent + "";

        // The marker is added only if it is absent, so a user agent that already carries it is not
        // extended again; a versionCode of 57 gives " [android:withme;version_code=57]".
        String extra = " [android:withme;version_code=" + AppInitializer.versionCode + "]";
        if (!userAgent.contains(extra)) {
            userAgent = userAgent + extra;
        }

        webView.getSettings().setUserAgentString(userAgent);

        //同步信息
        if (!StringUtil.isBlank(cookie)) {
            String cookiehost = getIntent().getStringExtra("cookie_domain");
            syncCookies(cookiehost, cookie);
        }

        webView.loadUrl(url);
        initShareButton();
        initFeedbackButton();
    }


    @Override
    public void onDestroy() {
        // Detaches the chrome client, which was given this WebView and the progress bar, before
        // the activity is torn down.
        webView.setWebChromeClient(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // A back key press that can go back in history is consumed here by returning true. Any
        // other key, and back with no history, falls through to super, where back reaches
        // onBackPressed.
        if (i == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            try {
                // The method is looked up on the runtime class by reflection; any lookup or
                // invocation failure is printed and the pause is skipped.
                webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            try {
                webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    private class PageViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // Skips the title update once the activity is finishing or destroyed, since the
            // callback can arrive late.
            if (!isDestroyedOrFinishing()) {
                if (!StringUtil.isBlank(webView.getTitle())) {
                    setTitle("");
                    setTitle(webView.getTitle());
                } else {
                    // Fallback order: the page title, then the "title" extra, then the literal
                    // "WithMe".
                    setTitle("");
                    String title = getIntent().getStringExtra("title");
                    setTitle(StringUtil.isBlank(title) ? "WithMe" : title);
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Log.i("WebViewActivity", "shouldOverrideUrlLoading:" + url);
            // Every branch returns true, so the WebView never navigates on its own; http and https
            // URLs are loaded again explicitly in this same view.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                webView.loadUrl(url);
            } else if (url.startsWith("conglaivideo")) {
                VideoPlayerActivity.start(WebViewActivity.this, url.replace("conglaivideo", ""));
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector leaves the intent to resolve by action,
                // category and data alone. It is started only if some activity can handle it;
                // otherwise the tap does nothing.
                intent.setComponent(null);
                intent.setSelector(null);
                if (AppUtils.canResolveIntent(intent, getPackageManager())) {
                    startActivity(intent);
                }
            }
            return true;
        }
    }

    private class ViewIntentDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Hands the download URL to whatever browsable app handles VIEW for it, instead of
            // downloading inside the app.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(intent);
        }
    }
}
