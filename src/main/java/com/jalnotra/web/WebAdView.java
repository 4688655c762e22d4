/*
 * Wraps a WebView that fills a RelativeLayout and forwards its client events to two host
 * callbacks. Link taps go to the click listener, and finished loads and load errors go to the load
 * callback. Either callback may be null, and then that event is dropped.
 */
package com.jalnotra.web;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.jalnotra.web.callback.AdClickListener;
import com.jalnotra.web.callback.AdLoadCallback;

/** Holds the web ad's WebView and passes its page loads and link taps to the host's listeners. */
public class WebAdView extends RelativeLayout {

	private WebView webView = null;

	public WebAdView(Context context, final AdClickListener adClickListener,
			final AdLoadCallback adLoadCallback, boolean flag) {
		super(context);
		webView = new WebView(context);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (adClickListener != null)
					adClickListener.onAdClick(url);
				// Returning true stops the WebView from following the link itself, so the tap
				// reaches only the click listener.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (adLoadCallback != null)
					adLoadCallback.onLoadFinished(url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if (adLoadCallback != null)
					adLoadCallback.onLoadFailed(failingUrl, description);
			}
		});
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public WebView getWebView() {
		return webView;
	}
}
