package com.jalnotra.web.callback;

/** Implemented by the host: a link tapped in a web ad. */
public interface AdClickListener {

	void onAdClick(String url);
}
