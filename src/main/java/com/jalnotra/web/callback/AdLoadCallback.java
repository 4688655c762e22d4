package com.jalnotra.web.callback;

/** Implemented by the host: how loading a web ad's page ended. */
public interface AdLoadCallback {

	void onLoadFinished(String url);

	void onLoadFailed(String url, String reason);
}
