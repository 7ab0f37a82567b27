package com.ly.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ly.sdk.utils.DimensionUtil;

public class WebPayActivity extends Activity {

	/**
	 * Hidden until a page finishes loading; it shares the screen with layouthint, and only one of
	 * the two is visible at a time.
	 */
	private WebView webView;
	/**
	 * Holds the spinner, which is shown in place of webView while a page loads.
	 */
	private LinearLayout layouthint;
	private ProgressBar progressBar;
	/**
	 * Intent extra key under which the launcher must put the page address; it is read once in
	 * onCreate.
	 */
	private static String URL = "url";

	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		
		LinearLayout layout = new LinearLayout(WebPayActivity.this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		GradientDrawable kbg = new GradientDrawable();
		int bordercolor = Color.parseColor("#ffffff");
		kbg.setColor(Color.WHITE);
		kbg.setStroke(0, bordercolor);
		layout.setBackground(kbg);

		LinearLayout linetop = new LinearLayout(WebPayActivity.this);
		linetop.setOrientation(LinearLayout.HORIZONTAL);
		linetop.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		linetop.setPadding(10, 0, 10, 0);
		DrawErrView backImage = new DrawErrView(this);
		// This padding is converted from dp, while linetop's own padding above is in raw pixels.
		backImage.setPadding(DimensionUtil.dip2px(this, 10),
				DimensionUtil.dip2px(this, 0), DimensionUtil.dip2px(this, 10),
				DimensionUtil.dip2px(this, 0));
		linetop.addView(backImage, new LinearLayout.LayoutParams(
				DimensionUtil.dip2px(this, 20),
				DimensionUtil.dip2px(this, 20)));
		
    	backImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				LYSDK.getInstance().onResult(LYSDK.CODE_PAY_CANCEL, "sdk pay cancel");
				finish();
			}
		});

		TextView titleView = new TextView(WebPayActivity.this);
		titleView.setText("充值中心");
		titleView.setTextSize(20);
		titleView.setTextColor(Color.BLACK);
		titleView.setGravity(Gravity.CENTER);
		linetop.addView(titleView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The header is fixed at 40dp, and a 1dp grey rule follows it.
		layout.addView(linetop, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DimensionUtil.dip2px(this, 40)));
		LinearLayout linline = new LinearLayout(WebPayActivity.this);
		linline.setBackgroundColor(0xffb0b0b0);
		layout.addView(linline, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DimensionUtil.dip2px(this, 1)));

		layouthint = new LinearLayout(WebPayActivity.this);
		layouthint.setBackgroundColor(Color.WHITE);
		progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyle);
		progressBar.setIndeterminate(true);
		progressBar.setBackgroundColor(Color.TRANSPARENT);

		LinearLayout.LayoutParams layoutParamsWW = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DimensionUtil.dip2px(this, 50));
		layouthint.addView(progressBar, layoutParamsWW);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// layouthint and webView both ask for MATCH_PARENT height in the vertical layout, which
		// works because the client keeps one of them GONE.
		layout.addView(layouthint, layoutParams);

		webView = new WebView(this);
		webView.setPadding(0, 0, 0, 10);
		// Starts hidden so the spinner fills the area until onPageFinished.
		webView.setVisibility(View.GONE);
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout.addView(webView, layoutParams1);
		setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// The address comes only from the URL extra, and initView loads whatever it holds.
		url = getIntent().getStringExtra(URL);
		initView();

	}

	private void initView() {
		WebSettings settings = webView.getSettings();
		// Caching, app cache, database and DOM storage are all turned off, so each load is fetched
		// again.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 关闭webview中缓存
		webView.getSettings().setAppCacheEnabled(false);
		settings.setDatabaseEnabled(false);
		// 关闭DOMStorage
		settings.setDomStorageEnabled(false);
		// 支持Js功能
		settings.setJavaScriptEnabled(true);
		// 自动开窗口
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		// 设置字符编码
		settings.setDefaultTextEncodingName("UTF-8");
		// 设置滚动条样式
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		webView.loadUrl(url);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Every navigation, including redirects inside the page, hides the content and
				// shows the spinner again.
				layouthint.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				layouthint.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Matches whole strings exactly, so the success address with "?x=1" appended fails
				// both checks and falls through to the generic branches.
				if (url.equals("https://pay.example/wap/success")) {
					LYSDK.getInstance().onResult(LYSDK.CODE_PAY_SUCCESS,"sdk pay success");
					finish();
					return false;
				} else if (url.equals("https://pay.example/wap/failed")) {
					LYSDK.getInstance().onResult(LYSDK.CODE_PAY_FAIL,"sdk pay failed.");
					finish();
					return false;
				} else {
					// The WebView cannot load wallet scheme links, so they go out as an
					// ACTION_VIEW intent. If no app handles the intent, startActivity throws and a
					// toast is shown. Returning true below keeps the WebView on its current page.
					if (url.startsWith("weixin://")
							|| url.startsWith("alipays://")) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							startActivity(intent);
						} catch (Exception e) {
							showMessage("手机没有安装");
						}
					} else {
						// Any other address loads inside this same WebView rather than an outside
						// browser.
						view.loadUrl(url);
						return true;
					}
				}

				return true;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only reports the cancel result; the default handling that follows leads to
		// onBackPressed, which closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LYSDK.getInstance().onResult(LYSDK.CODE_PAY_CANCEL, "sdk pay cancel");
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Short toast, used when no app can open a wallet link.
	 */
	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
