/*
 * Shows an online help page in a WebView, with a progress bar that follows the page load. Links
 * open inside the same WebView, and the bar is hidden once loading reaches 100.
 */
package com.rallador.flemwifi.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.rallador.flemwifi.R;

public class HelpActivity extends BaseActivity{
	private ProgressBar mProgressBar;
	
	private WebView mWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMContentView(R.layout.layout_help);
		initView();
	}
	
	@Override
	public void initView() {
		setTitleText(R.string.label_help);
		

		mWebView=(WebView) findViewById(R.id.mwebview);
		mProgressBar=(ProgressBar) findViewById(R.id.progress_bar);
		
		mWebView.loadUrl("http://www.help.example/FLEM/FWS700/FWS700_faq_android.html");
		mWebView.setWebViewClient(new WebViewClient());//在当前WebView中打开链接
		
		mWebView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				super.onProgressChanged(view, newProgress);
				mProgressBar.setProgress(newProgress);
				mProgressBar.postInvalidate();
				// Progress below 100 keeps the bar visible. Once hidden it stays GONE, because
				// nothing here makes it visible again, so later page loads show no bar.
				if (newProgress == 100)
				{			
					mProgressBar.setVisibility(View.GONE);
				} 
			}

		});
		
	}
}
