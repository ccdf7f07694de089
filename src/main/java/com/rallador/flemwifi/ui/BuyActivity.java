/*
 * Opens a shop web page in an embedded WebView and shows the load progress in a progress bar,
 * which is hidden once loading reaches 100.
 */
package com.rallador.flemwifi.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.rallador.flemwifi.R;

public class BuyActivity extends BaseActivity {

    private WebView mWebView;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the help screen layout, which holds the WebView and the progress bar looked up
        // below.
        setMContentView(R.layout.layout_help);
        initView();
    }

    @Override
    public void initView() {
        setTitleText(R.string.label_buy);
        mWebView = (WebView) findViewById(R.id.mwebview);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mWebView.loadUrl("http://www.shop.example/m2/index.php");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient(){
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                mProgressBar.setProgress(newProgress);
                mProgressBar.postInvalidate();
                // At 100 the bar is hidden, and nothing shows it again for later page loads.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

}
