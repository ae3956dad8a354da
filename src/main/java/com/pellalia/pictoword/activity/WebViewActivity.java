/*
 * Opens a URL from the intent_url extra in a WebView with JavaScript, zoom, DOM storage and no
 * cache, and lets the page call back into the app through a JavaScript object named TDYYWebView.
 * The user agent carries the user id and a signed token. setUserAgentFor swaps in the plain agent
 * whenever a page's host differs from the starting host; it runs when a page starts, when a link
 * is followed, and before going back. JavaScript alert, confirm and prompt are shown as native
 * dialogs, downloads are passed to other apps, and the back action walks WebView history before
 * closing the screen.
 */
package com.pellalia.pictoword.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellalia.pictoword.R;
import com.pellalia.pictoword.util.AndroidUtils;
import com.pellalia.pictoword.util.SignUtils;

/**
 * Silences the lint warning for toLowerCase called without a Locale, which is used below to check
 * URL schemes.
 */
@SuppressLint("DefaultLocale")
public class WebViewActivity extends BaseActivity {

	/**
	 * Normalized start URL; shouldOverrideUrlLoading overwrites it with each followed web link.
	 */
	private String mUrl;
	/** Host the screen was opened for; only its pages get the user id and token. */
	private String mHost;
	/**
	 * mUserAgent is the WebView default plus the id and token; mPlainUserAgent is the unmodified
	 * default, used for other hosts.
	 */
	private String mUserAgent, mPlainUserAgent;

	/**
	 * Prefix that getWebToken signs together with its arguments.
	 */
	private static String WEB_KEY = "YOUR_WEB_KEY";

	protected WebView mWebView;
	private TextView top_tv_close;
	private ProgressBar progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		findById();
		onClickListener();
		setWebSetting();
		mWebView.setVisibility(View.VISIBLE);
		showWebView();
	}

	private void findById() {
		mUrl = getIntent().getStringExtra("intent_url");
		if (mUrl == null) {
			mUrl = "";
		}
		String lowerUrl = mUrl.toLowerCase();
		if (!lowerUrl.startsWith("http://") && !lowerUrl.startsWith("https://") && !lowerUrl.startsWith("ftp://")) {
			mUrl = "http://" + mUrl;
		}
		mHost = Uri.parse(mUrl).getHost();
		mWebView = (WebView) findViewById(R.id.webview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);

		toolbar_tv_left.setVisibility(View.VISIBLE);
		top_tv_close = (TextView) findViewById(R.id.tv_right_close);
	}

	/**
	 * Builds WEB_KEY followed by every argument in order and returns SignUtils.sign of that
	 * string; with the one argument "42" it signs WEB_KEY + "42".
	 */
	private String getWebToken(String... prms) {
		StringBuffer sb = new StringBuffer();
		sb.append(WEB_KEY);
		for (String prm : prms) {
			sb.append(prm);
		}
		return SignUtils.sign(sb.toString());
	}

	private void onClickListener() {
		top_tv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebSetting() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSaveFormData(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		String userAgentString = webSettings.getUserAgentString();
		mPlainUserAgent = userAgentString;
		String userTokenStr = "" + mUserId;
		// Appends "/ddtdyy/", the user id and the token signed from the id; e.g. user 42 gives the
		// default agent + "/ddtdyy/42/" + sign(WEB_KEY + "42"). This becomes the active agent, so
		// the first load of mUrl carries it.
		userAgentString += "/ddtdyy/" + mUserId + "/" + getWebToken(userTokenStr);
		mUserAgent = userAgentString;
		webSettings.setUserAgentString(userAgentString);

		mWebView.requestFocus();
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}

	private void setUserAgentFor(String url) {
		String host = Uri.parse(url).getHost();
		// The host comparison ignores case. A URL with no host, or with any other host, gets the
		// plain agent, so the id and token go only to pages on mHost.
		mWebView.getSettings().setUserAgentString(host != null && host.equalsIgnoreCase(mHost) ? mUserAgent : mPlainUserAgent);
	}

	private void showWebView() {
		mWebView.loadUrl(mUrl);
		mWebView.addJavascriptInterface(new JsInterface(this), "TDYYWebView");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				setUserAgentFor(url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String lowerUrl = url.toLowerCase();
				if (!lowerUrl.startsWith("http://") && !lowerUrl.startsWith("https://") && !lowerUrl.startsWith("ftp://")) {
					// Links without an http, https or ftp scheme are dropped: returning true stops
					// the WebView from loading them, and nothing else handles them.
					return true;
				}
				// For web links the URL is recorded and the agent is switched before returning
				// false, which lets the WebView load the link itself.
				mUrl = url;
				setUserAgentFor(url);

				return false;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				AlertDialog.Builder b = AndroidUtils.createAlertDialogBuilder(mContext);
				b.setMessage(message).setPositiveButton(R.string.text_ok, null);
				// Consuming every key, including Back, means the dialog closes only through its
				// button.
				b.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						return true;
					}
				});
				b.create().show();
				// The alert result is confirmed right away, so page script continues without
				// waiting for the OK tap.
				result.confirm();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				AlertDialog.Builder b = AndroidUtils.createAlertDialogBuilder(mContext);
				// OK confirms, while Cancel and any other dismissal cancel, so the page's
				// confirm() returns true only on OK.
				b.setMessage(message).setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).setNeutralButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});
				b.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				b.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						return true;
					}
				});
				b.create().show();

				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
					final JsPromptResult result) {
				final AlertDialog.Builder b = AndroidUtils.createAlertDialogBuilder(mContext);
				b.setMessage(message);
				final EditText et = new EditText(view.getContext());
				et.setSingleLine();
				et.setText(defaultValue);
				// Returns the edited text, prefilled with the page's default value; Cancel or
				// dismissal makes the page's prompt() return null.
				b.setView(et).setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm(et.getText().toString());
					}
				}).setNeutralButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});
				b.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				b.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						return true;
					}
				});
				b.create().show();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden; any lower value shows it again and sets its progress,
				// so each new load brings it back.
				if (newProgress == 100) {
				    progressbar.setVisibility(View.GONE);
				} else {
					if (progressbar.getVisibility() == View.GONE) {
						progressbar.setVisibility(View.VISIBLE);
					}
                    progressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The page title replaces the toolbar title.
				toolbar_title.setText(title);
			}
		});
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are handed to whatever app views the URL; if no app can, the exception
				// is only logged.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onBack() {
		if (mWebView.canGoBack()) {
			// The previous history entry is read before goBack so its agent is set before that
			// page starts loading; canGoBack ensures index current - 1 exists.
			WebBackForwardList history = mWebView.copyBackForwardList();
			setUserAgentFor(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
			mWebView.goBack();
		} else {
			finish();
		}
	}

	protected void pageFinished(WebView view, String url) {
		// The close button appears once there is history to go back through; nothing here hides it
		// again.
		if (mWebView.canGoBack()) {
			top_tv_close.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Exposed to page script as TDYYWebView; each method opens an app screen, e.g.
	 * TDYYWebView.MsVip() opens the VIP center.
	 */
	private class JsInterface {
		private Context mContext;

		public JsInterface(Context context) {
			this.mContext = context;
		}

		@JavascriptInterface
		public void MsBoard() {
			Intent intent = new Intent(this.mContext, MsgBoardActivity.class);
			startActivity(intent);
		}

		@JavascriptInterface
		public void MsSend() {
			Intent intent = new Intent(this.mContext, AdviceActivity.class);
			startActivity(intent);
		}

		@JavascriptInterface
		public void MsVip() {
			Intent intent = new Intent(this.mContext, VipCenterActivity.class);
			startActivity(intent);
		}
	}
}
