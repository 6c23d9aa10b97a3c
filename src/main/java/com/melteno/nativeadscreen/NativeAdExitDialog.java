/*
 * Non-cancelable, dimmed exit dialog built from nativead_exit_layout. Its OK and cancel actions
 * come from the caller, and a native ad is loaded into d_mopub_layer. Listeners must be set before
 * the first show, because onCreate copies them onto the buttons once. The ad is loaded and themed
 * through the NativeAdApi singleton, so NativeAdApi.init must have run first.
 */
package com.melteno.nativeadscreen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.tinypiece.android.common.support.ADSupport;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdExitDialog extends Dialog {
	
	protected Button cancelBtn;
	protected Button submitBtn;

	private View.OnClickListener submitListener;
	private View.OnClickListener cancelListener;
	
	private Context mContext;

	public NativeAdExitDialog(Context context) {
		super(context, R.style.custom_dialog);
		mContext = context;
		// Back presses and touches outside do not dismiss it, leaving the two buttons as the only
		// way out.
		setCancelable(false); 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.nativead_exit_layout);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.9F;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		cancelBtn = (Button) findViewById(R.id.cancel);
		// Returning false lets touches go on to the click listener set below.
		cancelBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		submitBtn = (Button) findViewById(R.id.ok2);
		submitBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		submitBtn.setOnClickListener(submitListener);
		cancelBtn.setOnClickListener(cancelListener);
	}

	public void setOkOnClickListener(android.view.View.OnClickListener l) {
		submitListener = l;
	}
	
	public void setCancelOnClickListener(android.view.View.OnClickListener l) {
		cancelListener = l;
	}
	
	/**
	 * Uses the singleton's mContext, not the dialog's context, and styles the layer with a fixed
	 * theme string through setNativeTheme. color_button_pos 1 makes the button fill the width.
	 */
	private void showNativeAd() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.d_mopub_layer);
		
		ADSupport.getInstance(NativeAdApi.getInstance().mContext).loadMopubNativeAd(layout);
		
		String theme = "{\"color_bg\":16777215,\"color_title\":0,\"color_content\":0,\"color_button_bg\":10870860,\"color_button_title\":0,\"color_button_pos\":1}";
		if (theme != null && theme.length() > 2) {
			try {
				JSONObject json = new JSONObject(theme);
				NativeAdApi.getInstance().setNativeTheme(layout, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void show() {
		if (isShowing()) {
			super.show();
		} else {
			super.show();
			showNativeAd();
		}
	}
}
