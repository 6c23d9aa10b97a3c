/*
 * A dialog shows the privacy policy page in a WebView, with the URL read from the app's manifest
 * meta-data under PrivacyPolicy_URL. showPrivacyPolicy builds a fresh dialog on each call, and
 * onCreate inflates the layout and loads the page when it is first shown. The close button, the
 * back key and dismiss each call hideSystemUI before the dialog closes.
 */
package com.g6677.game.spread;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.tinypiece.android.common.app.FAppUtil;
import com.tinypiece.android.common.support.UISupport;

/**
 * 隐私政策弹出
 */
public class SpreadPrivacyPolicy extends Dialog {
	protected static final String PrivacyPolicy_URL_META_DATA_KEY = "PrivacyPolicy_URL";
	protected Context context;
	protected WebView ppWebView;
	private Window window = null;

	public SpreadPrivacyPolicy(Context context) {
		super(context, R.style.spread_dialog);
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spread_privacy_policy);
		// Lets the back key close the dialog through onBackPressed.
		setCancelable(true);
		// 关闭按钮
		Button ppCloseBtn = (Button) findViewById(R.id.pp_close_button);
		ppCloseBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// hidePP hides the system UI and then dismisses, and dismiss hides it again.
				hidePP();
			}
		});
		TextView titleTextView = (TextView) findViewById(R.id.pp_title_textview);
		titleTextView.setText(R.string.privacy_policy);
		ppWebView = (WebView) findViewById(R.id.ppWebView);
		String ppUrl = FAppUtil.getMetaData(context, PrivacyPolicy_URL_META_DATA_KEY);
		ppWebView.loadUrl(ppUrl);
		ppWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });  
	}
	@Override
	public void onBackPressed() {
		// Runs before super so the system UI is hidden again as the dialog closes.
		UISupport.getInstance().hideSystemUI();
	    super.onBackPressed();
	}
	@Override
	public void dismiss() {
		UISupport.getInstance().hideSystemUI();
		super.dismiss();
	}
	public void showPP() {
		this.window = getWindow();
		show();
	}

	public void hidePP() {
		UISupport.getInstance().hideSystemUI();
		dismiss();
	}

	public static void showPrivacyPolicy(Context context) {
		// A new instance per call, so no page state carries over between openings.
		SpreadPrivacyPolicy ppDialog = new SpreadPrivacyPolicy(context);
		ppDialog.showPP();
	}
}
