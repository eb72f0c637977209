/*
 * Base for article screens. The url passed to the constructor is replaced in onCreate by an "url"
 * intent extra when there is one. A subclass calls showView once its layout is set: this finds the
 * WebView, turns on JavaScript, adds the bridge and loads the url. The page then calls Bridge,
 * which parses each text into a JSONObject and passes it to the abstract onLoaded or loadTopicID.
 * Text that does not parse is only printed and is dropped. WebView calls JavascriptInterface
 * methods off the UI thread, so subclass code that changes views has to post to the main thread.
 */
package com.belratix.newssdk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.belratix.newssdk.NewsAgent;
import com.belratix.newssdk.R;
import com.belratix.newssdk.tools.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen that shows an article page in a WebView; the page hands its detail and topic JSON
 * through the bridge registered as "NewsSDK".
 */
public abstract class ContentViewActivity extends FragmentActivity {

	private String url;
	private WebView webView;

	/**
	 * Android creates activities through a no-argument constructor, so a subclass needs one that
	 * calls this constructor with a default url.
	 */
	public ContentViewActivity(String url) {
		this.url = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().hasExtra("url")) {
			url = getIntent().getStringExtra("url");
		}
	}

	public String getUrl() {
		return url;
	}

	public WebView getWebView() {
		return webView;
	}

	/** Finds the WebView inside ll_webview_content, opens the bridge and loads the url. */
	protected void showView() {
		// If init was never called, appPackage is null, equals fails, and the id is looked up by
		// name.
		int layoutId = NewsAgent.sdkPackage.equals(NewsAgent.appPackage) ? R.id.ll_webview_content
				: ResourceUtils.getResourceId(this, "id", "ll_webview_content");
		// Expects the WebView to be the first child of that LinearLayout; any other child fails
		// the cast. getWebView stays null until this runs.
		webView = (WebView) ((LinearLayout) findViewById(layoutId)).getChildAt(0);
		webView.getSettings().setJavaScriptEnabled(true);
		// "NewsSDK" is the name the page's script and the tests use to reach the bridge.
		webView.addJavascriptInterface(new Bridge(), "NewsSDK");
		webView.loadUrl(url);
	}

	public abstract void onLoaded(JSONObject json);

	public abstract void loadTopicID(JSONObject json);

	/** What the article page calls, each time with a JSON text. */
	public class Bridge {

		@JavascriptInterface
		public void onLoaded(String json) {
			try {
				ContentViewActivity.this.onLoaded(new JSONObject(json));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void loadTopicID(String json) {
			try {
				ContentViewActivity.this.loadTopicID(new JSONObject(json));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
