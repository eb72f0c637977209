/*
 * Drives ShareContentViewActivity under Robolectric against a new FeedServer for each test. setUp
 * resets NewsAgent's static state: init, a logged-out user, the stub login class and the server
 * address. Without this, one test's login or package change would carry into the next. open builds
 * a screen from an article url extra. details plays the page's bridge call. waitFor and
 * countAfterPoll wait for network answers that come back off the main thread. The tests read the
 * activity's package-visible pollHandler and commentDialog, which is why this class is in the same
 * package.
 */
package com.belratix.newssdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.newssdk.NewsAgent;
import com.belratix.newssdk.R;
import com.belratix.newssdk.bean.UserInfo;
import com.belratix.newssdk.stubs.FeedServer;
import com.belratix.newssdk.stubs.LoginActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareContentViewActivityTest {

	private FeedServer server;

	@Before
	public void setUp() throws Exception {
		NewsAgent.init(RuntimeEnvironment.getApplication(), "test-key");
		// LoginActivity replaces the static user with a logged-in one, so this reset keeps later
		// tests logged out.
		NewsAgent.setUserInfo(new UserInfo());
		NewsAgent.setLoginClass(LoginActivity.class);
		// The server binds to port 0, so each test gets a free port and starts with no stored
		// comments.
		server = new FeedServer();
		NewsAgent.setFeedServer(server.getAddress());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String articleUrl() {
		// Robolectric's WebView only records the urls it is given and never fetches them, so this
		// path needs no handler.
		return server.getAddress() + "/article/1";
	}

	private ShareContentViewActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareContentViewActivity.class)
				.putExtra("url", articleUrl());
		return Robolectric.buildActivity(ShareContentViewActivity.class, intent).setup().get();
	}

	private static ShareContentViewActivity details(ShareContentViewActivity activity, String itemId) {
		// For itemId "d1" this gives {"fmedia":"Daily","title":"Rain today","item_id":"d1"}. A
		// null itemId leaves out item_id entirely.
		String json = "{\"fmedia\":\"Daily\",\"title\":\"Rain today\"" + (itemId == null ? "" : ",\"item_id\":\"" + itemId + "\"") + "}";
		((ContentViewActivity.Bridge) shadowOf(activity.getWebView()).getJavascriptInterface("NewsSDK")).onLoaded(json);
		// The bridge is called here on the test thread, so idling runs whatever that call posted
		// to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Checks up to 100 times, 50 ms apart, about five seconds in all, before the assert fails.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static String lastUrl(ShareContentViewActivity activity) {
		// Includes javascript: urls, which is how the tests see calls into the page.
		return shadowOf(activity.getWebView()).getLastLoadedUrl();
	}

	private static String countAfterPoll(ShareContentViewActivity activity) throws InterruptedException {
		final TextView count = activity.findViewById(R.id.action_comment_count);
		// The count must stay hidden until a poll answer has arrived.
		assertEquals(View.GONE, count.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> count.getVisibility() == View.VISIBLE);
		return count.getText().toString();
	}

	@Test
	public void opensArticleWithToolbarHidden() {
		ShareContentViewActivity activity = open();
		assertEquals(View.GONE, activity.findViewById(R.id.tool_bar).getVisibility());
		assertEquals(articleUrl(), lastUrl(activity));
	}

	@Test
	public void opensWithIdsLookedUpByNameInAnotherApp() {
		// A package that differs from sdkPackage forces by-name lookups. They still succeed
		// because getIdentifier searches the test app's own package. setUp's init restores
		// appPackage for the next test.
		NewsAgent.appPackage = "com.host.app";
		ShareContentViewActivity activity = details(open(), "n1");
		assertEquals(View.GONE, activity.findViewById(R.id.tool_bar).getVisibility());
		assertEquals(articleUrl(), lastUrl(activity));
		assertEquals("Daily", ((TextView) activity.findViewById(R.id.tv_content_title)).getText().toString());
	}

	/**
	 * The title view shows fmedia ("Daily") whether or not item_id is present. The favourite and
	 * share handlers are attached only when the detail has an item_id.
	 */
	@Test
	public void detailsShowTitleAndOnlyWithItemIdAttachHandlers() {
		ShareContentViewActivity complete = details(open(), "d1");
		assertEquals("Daily", ((TextView) complete.findViewById(R.id.tv_content_title)).getText().toString());
		assertTrue(complete.findViewById(R.id.action_favor).hasOnClickListeners());

		ShareContentViewActivity noItem = details(open(), null);
		assertEquals("Daily", ((TextView) noItem.findViewById(R.id.tv_content_title)).getText().toString());
		assertFalse(noItem.findViewById(R.id.action_favor).hasOnClickListeners());
		assertFalse(noItem.findViewById(R.id.linear_share).hasOnClickListeners());
	}

	@Test
	public void viewCommentsAnchorsThePage() {
		ShareContentViewActivity activity = details(open(), "v1");
		activity.findViewById(R.id.action_view_comment).performClick();
		// Viewing comments loads javascript:doAnchor() into the page instead of opening a new
		// screen.
		assertEquals("javascript:doAnchor()", lastUrl(activity));
	}

	@Test
	public void tapOnArticleCloses() {
		ShareContentViewActivity activity = details(open(), "x1");
		activity.findViewById(R.id.ll_webview_content).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void countReplyWithoutCmtSumShowsZeroAndStopsPolling() throws Exception {
		// This server answers every path with the two bytes "{}", so the count reply has no
		// cmtSum.
		HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bare.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("{}".getBytes());
			exchange.close();
		});
		bare.start();
		try {
			NewsAgent.setFeedServer("http://127.0.0.1:" + bare.getAddress().getPort());
			ShareContentViewActivity activity = details(open(), "z1");
			// A missing cmtSum must display as "0".
			assertEquals("0", countAfterPoll(activity));
			// Without a cmtSum, no further poll (message what 0) may be left queued.
			assertFalse(activity.pollHandler.hasMessages(0));
		} finally {
			bare.stop(0);
		}
	}

	@Test
	public void commentNeedsLoginThenReachesServerAndIsCounted() throws Exception {
		ShareContentViewActivity activity = details(open(), "c1");
		// Opens the comment dialog. The idle below commits the fragment so its view exists.
		activity.findViewById(R.id.write_comment_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup form = (ViewGroup) activity.commentDialog.getView();
		((EditText) form.getChildAt(1)).setText("好文章 & more");
		form.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The user is still logged out, so the submit must start the login class from NewsAgent
		// while the dialog stays open.
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(activity.commentDialog.isAdded());

		// Running the stub login marks the static user logged in as "stub-user" before the second
		// submit.
		Robolectric.buildActivity(LoginActivity.class, login).setup();
		form.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The success toast appears only after the server has answered, so the test waits for it.
		waitFor(() -> ShadowToast.showedToast("评论成功"));
		assertEquals(Arrays.asList("stub-user: 好文章 & more"), server.comments("c1"));
		// After a successful comment, the page is told to reload its comments.
		assertEquals("javascript:loadComments('init')", lastUrl(activity));

		// The second screen opens with no item id yet.
		ShareContentViewActivity late = open();
		// The first poll comes before the page has handed over its item id.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Gives the first poll's request time to finish before details supplies the id.
		Thread.sleep(500);
		// The later poll, now with item "c1", must count the one comment stored above.
		assertEquals("1", countAfterPoll(details(late, "c1")));
	}

	@Test
	public void shareAndRepostOfferTheTitle() {
		ShareContentViewActivity activity = details(open(), "s1");
		// The share and repost buttons must both open a chooser around a plain-text intent whose
		// text is the title, not fmedia.
		for (int id : new int[] { R.id.linear_share, R.id.action_repost }) {
			activity.findViewById(id).performClick();
			Intent chooser = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			// createChooser carries the wrapped send intent in EXTRA_INTENT.
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("Rain today", send.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	@Test
	public void favouriteTogglesAndLastsAcrossScreens() {
		ShareContentViewActivity activity = details(open(), "f1");
		ImageView favor = activity.findViewById(R.id.action_favor);
		// The first click adds the favourite, the second removes it, and each click changes both
		// the toast and the icon.
		favor.performClick();
		assertEquals("收藏成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.belratix_shoucang_true, shadowOf(favor.getDrawable()).getCreatedFromResId());
		favor.performClick();
		assertEquals("取消收藏!", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.belratix_shoucang_false, shadowOf(favor.getDrawable()).getCreatedFromResId());

		// The third click leaves "f1" marked, so a new screen for the same item must start with
		// the filled icon, read from the stored preferences.
		favor.performClick();
		ImageView later = details(open(), "f1").findViewById(R.id.action_favor);
		assertEquals(R.drawable.belratix_shoucang_true, shadowOf(later.getDrawable()).getCreatedFromResId());
	}
}
