/*
 * Shows the comments of one post in a web view and lets the user send a new one. onCreate loads
 * the post from the local database by the intent's "post" id and enables sending only when the
 * post exists. It then calls loadComments, which fetches the comment HTML on a background thread
 * and hands it to UIRunnable on the main thread through uiHandler. Sending opens a dialog asking
 * for name and email, prefilled from preferences; on OK the comment is sent, the details are
 * stored and the comments are reloaded. While resumed, the activity listens to
 * PostNetworkStatusCommunicator, and postUpdated swaps in the new post or, for null, shows an
 * unavailable dialog.
 */
package com.zalverel.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.zalverel.android.amn.R;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.object.Comment;
import com.zalverel.object.Post;
import com.zalverel.object.User;
import com.zalverel.tasks.LoadPostAsyncTask;
import com.zalverel.tasks.LoadPostTaskResultCallback;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.ZalverelWebViewClient;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.PostNetworkStatusCommunicator;
import com.zalverel.tools.PostUpdateListener;
import com.zalverel.utils.ToolbarUtils;
import com.zalverel.utils.Utils;
import com.zalverel.views.MLWebViewWithLoading;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class CommentActivity extends DrawerFragmentActivity implements LoadPostTaskResultCallback, PostUpdateListener {
	/**
	 * Runs on the main thread after each comment fetch. The HTML is shown only when the response
	 * contains "ml_comment"; otherwise the empty-state text is shown.
	 */
	protected final class UIRunnable implements Runnable {
		@Override
		protected void finalize() throws Throwable {
			System.out.println(post.comments_count);
			super.finalize();
		}

		@Override
		public void run() {
			if (comments != null && comments.contains("ml_comment")) {
				try {
					// URLEncoder writes spaces as '+', which loadData would show literally, so '+'
					// is turned into %20 before loading.
					String data = URLEncoder.encode(comments, "utf-8").replaceAll("\\+", "%20");
					webview_comments.loadData(data, "text/html; charset=UTF-8", "utf-8");
					txt_nothing.setVisibility(View.GONE);
					webview_comments.setVisibility(View.VISIBLE);
				} catch (UnsupportedEncodingException e) {
					Log.e("webview", "", e);
				}
			} else {
				txt_nothing.setVisibility(View.VISIBLE);
				webview_comments.setVisibility(View.GONE);
			}
			// A fresh Comment bound to the current post is made after every load. This is what
			// lets the send button proceed, and it keeps a sent comment's text and author from
			// being reused.
			comment = new Comment();
			comment.setPost(post);
		}
	}

	private MLWebViewWithLoading webview_comments;
	private TextView txt_nothing;
	private ScrollView mScrollView;
	private Button btn_send;

	private EditText txt_comment;
	private InputMethodManager inputManager;
	private Comment comment;
	private ZalverelAPI api;
	private Post post;
	private User user;
	private MySharedPreferences preferences;
	private String comments;
	/**
	 * Created with the activity on the main thread, so runnables posted from the loader thread run
	 * on the UI thread.
	 */
	private final Handler uiHandler = new Handler();
	private Toolbar toolbar;

	public CommentActivity() {
		user = new User();
		api = new ZalverelAPI();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments);

		navigationView = findViewById(R.id.navigationView);
		Menu menu = navigationView.getMenu();
		if (Utils.menu != null) {
			menu.clear();
			for (int i = 0; i < Utils.menu.size(); i++) {
				MenuItem item = Utils.menu.getItem(i);
				menu.add(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle()).setIntent(item.getIntent());
			}
		}

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}

		ToolbarUtils.setBackgroundColor(this, toolbar);

		mScrollView = findViewById(R.id.scroll);
		txt_nothing = (TextView) findViewById(R.id.txt_nothing);
		txt_comment = (EditText) findViewById(R.id.txt_comment);
		// Right-to-left text is applied only when the stored flag is on and the platform has
		// setTextDirection, added in JELLY_BEAN_MR1.
		boolean isRtlFromConfig = CommonFunctions.getBooleanPreference(getApplicationContext().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE), "rtl_text_enable", false);
		if (isRtlFromConfig && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			findViewById(android.R.id.content).setTextDirection(View.TEXT_DIRECTION_RTL);
			txt_comment.setTextDirection(View.TEXT_DIRECTION_RTL);
		}

		webview_comments = findViewById(R.id.webview_comments);

		ZalverelWebViewClient zalverelWebViewClient = new ZalverelWebViewClient(this, webview_comments.getWebView()) {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// After each page load, waits 500 ms and then scrolls the container to its bottom.
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mScrollView.smoothScrollTo(0, mScrollView.getBottom());
					}
				}, 500);
			}
		};

		webview_comments.setup(this, zalverelWebViewClient);

		webview_comments.enableProgress(true);
		webview_comments.setAllowOpenBrowserActivity(true);
		webview_comments.getSettings().setDefaultTextEncodingName("utf-8");


		// A missing extra gives id 0.
		int post_id = getIntent().getIntExtra("post", 0);
		btn_send = (Button) findViewById(R.id.btn_send);

		post = CommonFunctions.getPostFromDB(this, post_id);

		// The send button stays disabled until a post has been found.
		updateSendBtn();

		preferences = new MySharedPreferences(getApplicationContext());
		if (post != null) {
			// Title example: a post with 3 comments gets "3 " followed by the comments title
			// string.
			updateUIAfterPostLoaded(toolbar, post.comments_count + " " + getString(R.string.title_comments));
		}
		inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Needs both typed text and a Comment from a finished load. Otherwise it only
				// focuses the input.
				if (txt_comment.getText().length() > 0 && comment != null) {
					// display user details dialog
					comment.setContent(txt_comment.getText().toString());

					AlertDialog.Builder builder = new AlertDialog.Builder(
							CommentActivity.this);
					LayoutInflater inflater = LayoutInflater
							.from(CommentActivity.this);
					View view = inflater.inflate(R.layout.dialog_comment, null);
					final EditText txt_name = (EditText) view.findViewById(R.id.txt_name);
					final EditText txt_email = (EditText) view.findViewById(R.id.txt_email);
					// fill up user details from preferences
					user = preferences.getUserPreferences();
					txt_name.setText(user.getName());
					txt_email.setText(user.getEmail());
					builder.setView(view)
							.setTitle(getResources().getString(R.string.msg_comment))
							.setPositiveButton(
									getResources().getString(R.string.btn_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
											comment.setAuthor(new User(txt_name
													.getText().toString(), txt_email
													.getText().toString()));
											comment.setDate_time(new Date());
											try {
												// The request runs on the main thread. On
												// IOException a toast is shown and the method
												// returns, leaving the typed text and the stored
												// profile unchanged.
												api.addComment(comment);
											} catch (IOException e) {
												Toast.makeText(getApplicationContext(), R.string.error_internet, Toast.LENGTH_LONG).show();
												return;
											}
											txt_comment.setText("");
											if (inputManager.isAcceptingText()) {
												inputManager
														.hideSoftInputFromWindow(
																getWindow()
																		.getCurrentFocus()
																		.getWindowToken(), 0);
											}
											// Stores the author so the next dialog is prefilled
											// with the same name and email.
											preferences.setPreferencesProfile(comment
													.getAuthor());
											Toast.makeText(
													getApplicationContext(),
													getResources()
															.getString(
																	R.string.msg_comment_sent),
													Toast.LENGTH_LONG).show();
											// Reloads right away, with no delay, so the new
											// comment can appear.
											loadComments(0);
										}
									}).setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});

					final AlertDialog dialog = builder.create();
					if (isRtlFromConfig && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						txt_name.setTextDirection(View.TEXT_DIRECTION_RTL);
						txt_email.setTextDirection(View.TEXT_DIRECTION_RTL);
					}

					// Keeps OK enabled only while both name and email are non-empty.
					TextWatcher textWatcher = new TextWatcher() {
						@Override
						public void afterTextChanged(Editable s) {
							handleText();
						}

						@Override
						public void beforeTextChanged(CharSequence s,
													  int start, int count, int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start,
												  int before, int count) {
						}

						private void handleText() {
							Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
							if (txt_name.getText().length() > 0
									&& txt_email.getText().length() > 0) {
								btn.setEnabled(true);
							} else {
								btn.setEnabled(false);
							}
						}
					};
					txt_name.addTextChangedListener(textWatcher);
					txt_email.addTextChangedListener(textWatcher);
					// The dialog is shown before getButton is called, because AlertDialog creates
					// its buttons only when shown. The initial state then follows the prefilled
					// values.
					dialog.show();
					if (txt_name.getText().length() > 0
							&& txt_email.getText().length() > 0) {
						dialog.getButton(AlertDialog.BUTTON_POSITIVE)
								.setEnabled(true);
					} else {
						dialog.getButton(AlertDialog.BUTTON_POSITIVE)
								.setEnabled(false);
					}
				} else {
					txt_comment.requestFocus();
				}
			}
		});

	}

	/**
	 * Does nothing without a post. Otherwise it starts a comment load and sets the toolbar title.
	 */
	private void updateUIAfterPostLoaded(Toolbar toolbar, String title) {
		if (post != null) {
			loadComments(0);
			ToolbarUtils.setTitle(this, toolbar, title);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while resumed. onPause removes it, so updates arriving while paused are
		// not delivered here.
		PostNetworkStatusCommunicator.addListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PostNetworkStatusCommunicator.removeListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == android.R.id.home){
			finish();
		}
		return true;
	}

	@Override
	public void onPostReceived(Post result, int postId) {
		// Passes the loaded post on to the communicator rather than handling it directly.
		PostNetworkStatusCommunicator.updatePost(result, postId);
	}

	@Override
	public void postUpdated(final Post result, int postId) {
		// The send button is refreshed first, so a null result disables it before the
		// non-cancelable dialog, whose OK goes back, appears.
		this.post = result;
		updateSendBtn();
		if (result == null) {
			new AlertDialog.Builder(this).setTitle("Article not available").setMessage("This article is no longer available.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onBackPressed();
				}
			}).setCancelable(false).show();
		} else {
			updateUIAfterPostLoaded(toolbar, result.comments_count + " " + getString(R.string.title_comments));
		}
	}


	@Override
	public void onPostFailed(int statusMsg, LoadPostAsyncTask.Type type) { }

	/**
	 * Sleeps for millis, then fetches on a new thread. The shown callers all pass 0. An
	 * interruption is logged and the fetch still runs. The post must be non-null because its id is
	 * read.
	 */
	public void loadComments(final long millis) {

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(millis, 0);
				} catch (InterruptedException e) {
					Crashlytics.logException(e);
					e.printStackTrace();
				}
				// Written on the background thread, then read by UIRunnable once the handler runs
				// it.
				comments = api.getCommentsByPost(post.getId());
				uiHandler.post(new UIRunnable());
			}
		};
		thread.start();
	}

	/**
	 * Sending is possible exactly when a post is present.
	 */
	private void updateSendBtn() {
		if (post != null) {
			btn_send.setEnabled(true);
		} else {
			btn_send.setEnabled(false);
		}
	}
}
