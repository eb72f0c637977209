/*
 * Shows a shared news item's detail page on top of the web view and loading inherited from
 * ContentViewActivity, and wires its comment, share, repost and favorite controls. onCreate picks
 * the layout, looks up the views, hides the tool bar and starts a one-second polling loop on
 * pollHandler. When the base class delivers the item JSON through onLoaded, the item id is stored
 * and only then are click listeners attached, so the controls do nothing until that point. The
 * shared itemId gates the polling fetches and the comment and favorite requests. Polling stops
 * once fetchCommentCount parses a count or the activity is destroyed.
 */
package com.belratix.newssdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belratix.newssdk.NewsAgent;
import com.belratix.newssdk.R;
import com.belratix.newssdk.adapter.ContentListAdapter;
import com.belratix.newssdk.bean.UserInfo;
import com.belratix.newssdk.custom.CommentDialog;
import com.belratix.newssdk.custom.DetailListviews;
import com.belratix.newssdk.sharesdk.NewsSDKShare;
import com.belratix.newssdk.tools.FavoriteUtils;
import com.belratix.newssdk.tools.ResourceUtils;
import com.belratix.newssdk.tools.TLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comment and favorite actions key on itemId and share actions send detailJson; both are filled in
 * onLoaded.
 */
public class ShareContentViewActivity extends ContentViewActivity
		{



	private LinearLayout webContentLayout/*打开webview正文界面布局*/,contentLayout ;
	private TextView titleView;
	private TextView afterTitleView;

	public CommentDialog commentDialog;

	private String url = null;

    private String 	itemId;
	private long topicId;
	private UserInfo userInfo;
	private Context appContext;
	private TextView commentInput;//写评论
	private ImageView repostButton;//转发按钮
	private ImageView viewCommentButton;//查看评论按钮
	private DetailListviews listView;
	
	private LinearLayout shareLayout;/*分享布局*/
	private JSONObject detailJson;
	private ImageView backButton;/*返回按钮*/
	private TextView commentCountView;//评论数量
	private LinearLayout toolBar;//toolBar布局
	private ImageView favorButton;//收藏按钮
	/**
	 * Cached favorite state; the favorite click reads FavoriteUtils again instead of trusting this
	 * value, so here it only decides the icon shown at load time.
	 */
	boolean isFavored;//标识收藏状态


	/**
	 * The no-argument form hands an empty url to the base class; onCreate later copies whatever
	 * getUrl returns into url.
	 */
	public  ShareContentViewActivity(){
		super("");
	}


	public  ShareContentViewActivity(String url){
		super(url);
	}

	/**
	 * Order matters here: initViews must look up the views before toolBar is hidden and before
	 * initAdapter uses listView, otherwise those fields are still null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		TLog.log("ttt APP onCreate=");
		TLog.log("ttt APP url="+super.getUrl());
		url=super.getUrl();
		// setWebContentsDebuggingEnabled exists only from KitKat on; only debuggable builds turn it on.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
	       	 WebView.setWebContentsDebuggingEnabled(true);//启动webview调试模式
	        }
		// When the SDK runs as its own package the generated R constants are used; otherwise the
		// same layout and ids are resolved by name through ResourceUtils, so renaming a resource
		// means changing both paths.
		if(NewsAgent.sdkPackage.equals(NewsAgent.appPackage)){
			setContentView(R.layout.belratix_share_content);
		}else{
			setContentView(ResourceUtils.getResourceId(this, "layout", "belratix_share_content"));
		}
		initViews();

		//隐藏工具栏
		toolBar.setVisibility(View.GONE);

		super.showView();

		initAdapter();
		// Starts polling the comment count every second; polls before onLoaded has set itemId send
		// nothing.
		pollHandler.sendEmptyMessageDelayed(0, 1000);
	}



	/*初始化类表*/
	private void initAdapter() {
		ContentListAdapter adapter = new ContentListAdapter(this);
		listView.setAdapter(adapter);
	}

	/*初始化界面*/
	private void initViews() {
		if(NewsAgent.sdkPackage.equals(NewsAgent.appPackage)){
		toolBar = (LinearLayout)findViewById(R.id.tool_bar);//工具栏
		favorButton = (ImageView)findViewById(R.id.action_favor);//收藏	
		shareLayout = (LinearLayout)findViewById(R.id.linear_share);/*分享布局*/
		backButton = (ImageView)findViewById(R.id.iv_searchcontent_back);
		titleView = (TextView) findViewById(R.id.tv_content_title);
		afterTitleView = (TextView)findViewById(R.id.tv_content_after);
		webContentLayout = (LinearLayout)findViewById(R.id.ll_webview_content);
		contentLayout = (LinearLayout)findViewById(R.id.ll_webview_content);
		commentInput = (TextView)findViewById(R.id.write_comment_layout);//写评论
		commentCountView = (TextView)findViewById(R.id.action_comment_count);//查看评论数量	
		repostButton = (ImageView)findViewById(R.id.action_repost); //转发	
		listView = (DetailListviews) findViewById(R.id.lv_listview);//列表布局
		viewCommentButton = (ImageView)findViewById(R.id.action_view_comment);//查看评论按钮
		}else{
			toolBar = (LinearLayout)findViewById(ResourceUtils.getResourceId(this, "id", "tool_bar"));//工具栏
			favorButton = (ImageView)findViewById(ResourceUtils.getResourceId(this, "id", "action_favor"));//收藏
			shareLayout = (LinearLayout)findViewById(ResourceUtils.getResourceId(this, "id", "linear_share"));/*分享布局*/
			backButton = (ImageView)findViewById(ResourceUtils.getResourceId(this, "id", "iv_searchcontent_back"));
			titleView = (TextView) findViewById(ResourceUtils.getResourceId(this, "id", "tv_content_title"));
			afterTitleView = (TextView)findViewById(ResourceUtils.getResourceId(this, "id", "tv_content_after"));
			webContentLayout = (LinearLayout)findViewById(ResourceUtils.getResourceId(this, "id", "ll_webview_content"));
			contentLayout = (LinearLayout)findViewById(ResourceUtils.getResourceId(this, "id", "ll_webview_content"));
			commentInput = (TextView)findViewById(ResourceUtils.getResourceId(this, "id", "write_comment_layout"));//写评论
			commentCountView = (TextView)findViewById(ResourceUtils.getResourceId(this, "id", "action_comment_count"));//查看评论数量
			repostButton = (ImageView)findViewById(ResourceUtils.getResourceId(this, "id", "action_repost")); //转发	
			listView = (DetailListviews) findViewById(ResourceUtils.getResourceId(this, "id", "lv_listview"));//列表布局
			viewCommentButton = (ImageView)findViewById(ResourceUtils.getResourceId(this, "id", "action_view_comment"));//查看评论按钮
		}
	}

	/**
	 * Called from onLoaded once item_id has been parsed, so itemId and detailJson are set before
	 * any handler below can fire; calling it again just replaces each listener.
	 */
	private void initListeners(){
		/*根据条目的itemId查询是否已收藏,从而改变它的图标*/
		TLog.log("itemId========"+itemId);
		// Only the favored icon is set here; when the item is not favored the icon stays whatever
		// the layout defines.
		if (itemId != null) {
			isFavored = FavoriteUtils.isFavorite(ShareContentViewActivity.this, itemId); //已收藏返回true,否则返回false
			if (isFavored == true) {
				favorButton.setImageResource(R.drawable.belratix_shoucang_true);
			}
		}
		// Tapping the content area closes the page.
		webContentLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();

			}
		});
		
		/*查看评论按钮点击事件*/
		viewCommentButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Runs the page's doAnchor script inside the base class web view, so it relies on
				// that function existing in the loaded page.
				getWebView().loadUrl("javascript:doAnchor()");//定位到评论区
				
			}
		});
		
		commentInput.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				commentDialog = new CommentDialog("我来说两句：", new CommentDialog.CommentListener() {
					
					@Override
					public void onSubmit(final String comments) { /*comments为评论内容*/
							// The submit work is deferred by one second and login is checked only
							// then; a user who is not logged in is sent to the login screen and
							// the typed comment is not sent.
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									commentDialog.afterSubmit();
									userInfo = NewsAgent.getUserInfo();
									TLog.log("登录对象是否为空userInfo======="+userInfo);
									
									if(!userInfo.isLogin()){
										TLog.log("没有登录");
										/*获取登录类*/
										Class loginClass = NewsAgent.getLoginClass();
										TLog.log("Class======================="+loginClass);
										/*跳转到已经设置的登录页面*/
										Intent intent = new Intent(ShareContentViewActivity.this, loginClass);
										startActivity(intent);
									
									}else{
										commentDialog.dismiss();
										TLog.log("已经登录  提交评论");
										
										/*评论内容作为查询参数需要编码*/
										String encodedComments = comments;
										// URLEncoder turns spaces into "+" and reserved characters
										// into percent escapes, so "a b&c" becomes "a+b%26c" and a
										// comment containing & or = cannot split the query; if
										// encoding throws, the raw text is sent.
										if (comments != null) {
											try {
												encodedComments = URLEncoder.encode(comments, "UTF-8");
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}
										}
										
										/*评论请求*/
										String commentUrl = NewsAgent.getFeedServer() + "/api/item/comment?appkey=" + NewsAgent.getAppKey()
												+ "&uid=" + NewsAgent.getUserInfo().getUid()+ "&content=" + encodedComments + "&itemid=" + itemId
												+"&url=" + Uri.encode(url);
										TLog.log("提交评论CommentUrl======="+commentUrl);
										OkHttpClient okhttp = new OkHttpClient();
										Request request = new Request.Builder()
											.url(commentUrl)
											.build();										
										okhttp.newCall(request).enqueue(new Callback() {
											
											@Override
											public void onResponse(Call call, Response response) {
												TLog.log("评论提交Comment onResponse .........");
												// An error status means the comment was rejected.
												final boolean success = response.isSuccessful();
												// The status is read before the response is closed,
												// and the toast and script call move to the UI
												// thread because OkHttp callbacks run on a
												// background thread.
												response.close();
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(ShareContentViewActivity.this, success ? "评论成功" : "评论失败", Toast.LENGTH_SHORT).show();
														getWebView().loadUrl("javascript:loadComments('init')");//加载评论
													}
												});
											}
											
											@Override
											public void onFailure(Call call, IOException exception) {
												TLog.log("评论提交Comment onFailure .........");
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(ShareContentViewActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
													}
												});
											}
										});

									}
									// Runs on both branches and right away; a sent comment
									// reloads them again once the server has answered.
									getWebView().loadUrl("javascript:loadComments('init')");//加载评论			
								}
							}, 1000);									
					}
				});
				// commentDialog is recreated on every tap; the delayed submit code reads this
				// field, so it always acts on the most recently created dialog.
				commentDialog.show(getSupportFragmentManager(), "dialog");//加载评论框
			}
		});
/*分享按钮点击事件*/
		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Share and repost do the same thing: they fetch the NewsSDKShare registered under
				// NewsAgent.contentName and pass the whole item JSON as a string; detailJson is
				// non-null here because listeners are attached only after onLoaded stored it.
				NewsSDKShare shareInstance = (NewsSDKShare) NewsAgent.getShareMap().get(NewsAgent.contentName);
				shareInstance.showShare(detailJson.toString(), ShareContentViewActivity.this);
			}
		});
/*转发点击事件*/
		repostButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick( View v) {
			
				NewsSDKShare shareInstance = (NewsSDKShare) NewsAgent.getShareMap().get(NewsAgent.contentName);
				shareInstance.showShare(detailJson.toString(), ShareContentViewActivity.this);
			}
		});
	
		/*收藏按钮点击事件*/
		favorButton.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				// The stored state is read on every click, so the toggle follows FavoriteUtils
				// even if the item was added or removed elsewhere since the page loaded.
				isFavored = FavoriteUtils.isFavorite(ShareContentViewActivity.this, itemId);
				TLog.log("action_favor==========="+isFavored);
				/*如果此条目已收藏*/
				if(isFavored == true){			
					
					FavoriteUtils.updateFavorite(ShareContentViewActivity.this, itemId, "delete");
					Toast.makeText(getApplication(), "取消收藏!", Toast.LENGTH_SHORT).show();					
					favorButton.setImageResource(R.drawable.belratix_shoucang_false);
				}else{
					FavoriteUtils.updateFavorite(ShareContentViewActivity.this, itemId, "add");
					Toast.makeText(getApplication(), "收藏成功!", Toast.LENGTH_SHORT).show();
					favorButton.setImageResource(R.drawable.belratix_shoucang_true);
				}
			}
		});
		
}
	
String images = "";
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		TLog.log("ShareContentViewActivity     onDestroy");
		// Clears pending poll messages; without this the handler would keep rescheduling itself
		// after the activity is gone.
		pollHandler.removeCallbacksAndMessages(null);

	}
	@Override
	public void onLoaded(JSONObject json) {
		this.detailJson=json;
		TLog.log("json==========="+json.toString());
		if (json != null) {
			String title = null;
			try {
					// Fields are read in order: _IMAGES (optional), then fmedia, title and
					// item_id; getString throws on a missing key, so if any of those three is
					// absent the later reads and initListeners are skipped and no button responds.
					if (json.has("_IMAGES")) {
						images = json.getString("_IMAGES");
					}
					title = json.getString("fmedia");

					// The value is discarded; the call only requires the title key to be present
					// before item_id is read.
					json.getString("title");

					itemId = json.getString("item_id");
					TLog.log("url================="+url);
					initListeners();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
			// The finally block always posts a title update to the UI thread; if fmedia was
			// missing, actuallyTitle is null and the view is emptied.
			final String actuallyTitle = title;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					titleView.setText(actuallyTitle);
				}
			});
			}
		}
	}

	/**
	 * Stores topic_id when present; if the key is missing the exception is logged and topicId
	 * keeps its previous value, 0 until first set.
	 */
	@Override
	public void loadTopicID(JSONObject json) {
		TLog.log("loadTopicID==========="+json.toString());
		if (json != null) {
							try {
								topicId = json.getLong("topic_id");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
		 	 		
	}


	// 获取评论数量
			private void fetchCommentCount() {
				
				
				// Asks the feed server for the comment count of the current itemId; the poll
				// handler calls this only after itemId is set.
				String commentsNumUrl = NewsAgent.getFeedServer() + "/api/item/commentCount?appkey=" + NewsAgent.getAppKey()
						+ "&itemId=" + itemId;
				TLog.log("分享页面CommentsNumUrl===="+commentsNumUrl);
				OkHttpClient okhttp = new OkHttpClient();
				final Request request = new Request.Builder()
					.url(commentsNumUrl)
					.build();

				okhttp.newCall(request).enqueue(new Callback() {
					
					@Override
					public void onResponse(Call call, Response httpResponse) throws IOException {
						
						TLog.log("评论数量Comment onResponse .........");
						// An error status is routed into the same onFailure path, which shows the
						// failure toast and leaves polling running.
						if (!httpResponse.isSuccessful()) {
							httpResponse.close();
							onFailure(call, new IOException("HTTP " + httpResponse.code()));
							return;
						}
						// The body is read here on the callback thread, since reading it pulls
						// from the network stream, and only the resulting string is handed to the
						// UI thread.
						final String body = httpResponse.body().string();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
						Toast.makeText(ShareContentViewActivity.this, "获取成功", Toast.LENGTH_SHORT).show();
						
						JSONObject response;
						try {
							
							   response = new JSONObject(body);
							
							// A missing cmtSum counts as 0, and any value of 0 or less is shown as
							// "0"; for {"cmtSum":3} the view shows "3". Both branches make the
							// count visible.
							long commentCount = response.has("cmtSum")?response.getLong("cmtSum"):0;
								if (commentCount > 0) {
									commentCountView.setVisibility(View.VISIBLE);
									TLog.log("commentCount==================="+commentCount);
									commentCountView.setText(String.valueOf(commentCount));
								} else {
									commentCountView.setVisibility(View.VISIBLE); 
									TLog.log("commentCount==================="+0);
									commentCountView.setText(String.valueOf(0));
								}
								// Stopping here is what ends the one-second polling: it runs only
								// after a successful response body parses as JSON, so a network
								// failure, error status or unparsable body keeps polling.
								pollHandler.removeCallbacksAndMessages(null);
							
						} catch (JSONException e) {
							
							e.printStackTrace();
						} 
							}
						});
						
					}
					
					@Override
					public void onFailure(Call call, IOException exception) {
						TLog.log("评论数量Comment onFailure .........");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ShareContentViewActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
				
			}
			

			/**
			 * Polling loop started in onCreate: each message with what 0 fires a count request
			 * when itemId is known, then schedules the next message a second later whether or not
			 * a request was made.
			 */
			Handler pollHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						if (itemId != null) {
							fetchCommentCount();
						}
						// The next tick is scheduled before the previous request has answered, so
						// a slow server can have several count requests in flight; each one that
						// succeeds updates the same view, and the first to parse clears the
						// pending tick.
						sendEmptyMessageDelayed(0, 1000);
					}
				}
				
			};
		}
