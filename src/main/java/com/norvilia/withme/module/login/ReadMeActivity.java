/*
 * Shows the user agreement in a WebView under a fixed title, with the close icon set visible in
 * the bar.
 */
package com.norvilia.withme.module.login;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;

public class ReadMeActivity extends BaseBarActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_readme_view);
        setImmersiveBar(true);
        setIconsVisible(new Integer[]{R.id.action_close});
        setTitle("用户协议");

        webView = (WebView) findViewTyped(R.id.webView);
        webView.loadUrl("http://agreement.example/android.html");
        // Loading each clicked link back into the same WebView and returning true keeps navigation
        // inside this screen instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
}
