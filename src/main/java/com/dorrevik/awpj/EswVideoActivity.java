/*
 * Fills the screen with a WebView that has JavaScript turned on and loads the URL passed in the
 * Key_Down_Url extra.
 */
package com.dorrevik.awpj;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class EswVideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getStringExtra("Key_Down_Url"));
	}
}
