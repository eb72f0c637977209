/*
 * Shares plain text through the system chooser, with no chooser title. The text is the "title"
 * field of the article's detail JSON.
 */
package com.belratix.newssdk.sharesdk;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/** Shares an article through Android's own share sheet. */
public class NewsSDKShare {

	/** detailJson is the article's detail; its title is what is shared. */
	public void showShare(String detailJson, Activity activity) {
		try {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			// getString throws when the text is not JSON or has no "title". The trace is then
			// printed and nothing is started.
			send.putExtra(Intent.EXTRA_TEXT, new JSONObject(detailJson).getString("title"));
			activity.startActivity(Intent.createChooser(send, null));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
