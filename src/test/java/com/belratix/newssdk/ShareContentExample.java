/*
 * Opens the share screen under Robolectric against a local FeedServer, the way a host app would.
 * NewsAgent must be set up first: init, then the server address, then the login class. After that
 * the test plays the page's onLoaded call by hand, waits for the comment count to arrive and
 * prints the title and the count. It asserts nothing, so an empty count shows up only in its
 * output.
 */
package com.belratix.newssdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belratix.newssdk.activity.ContentViewActivity;
import com.belratix.newssdk.activity.ShareContentViewActivity;
import com.belratix.newssdk.stubs.FeedServer;
import com.belratix.newssdk.stubs.LoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Opens a shared article as a host app would; run by `mvn -B test -Dtest=ShareContentExample`. */
@RunWith(RobolectricTestRunner.class)
public class ShareContentExample {

	@Test
	public void openSharedArticle() throws Exception {
		FeedServer server = new FeedServer();
		NewsAgent.init(RuntimeEnvironment.getApplication(), "example-key");
		NewsAgent.setFeedServer(server.getAddress());
		NewsAgent.setLoginClass(LoginActivity.class);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareContentViewActivity.class)
				.putExtra("url", server.getAddress() + "/article/42");
		// setup runs the activity through create, start and resume, so showView has already loaded
		// the url.
		ShareContentViewActivity screen = Robolectric.buildActivity(ShareContentViewActivity.class, intent).setup().get();
		// What the article page does once it has loaded.
		((ContentViewActivity.Bridge) shadowOf(screen.getWebView()).getJavascriptInterface("NewsSDK"))
				.onLoaded("{\"fmedia\":\"Morning Post\",\"title\":\"Rain today\",\"item_id\":\"42\"}");
		TextView count = screen.findViewById(R.id.action_comment_count);
		// The main looper is paused under Robolectric. idleFor advances its clock by one second
		// and runs every message due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The count arrives from a network thread. The loop waits up to 100 × 50 ms, about five
		// seconds, and idles the looper on each pass so a posted result can reach the view.
		for (int i = 0; i < 100 && count.getText().length() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("title: " + ((TextView) screen.findViewById(R.id.tv_content_title)).getText());
		System.out.println("comments: " + count.getText());
		// Not in a finally block, so it is skipped if anything above throws.
		server.stop();
	}
}
