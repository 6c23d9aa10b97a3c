/*
 * Builds its whole screen in code: a full-width ad layer centred vertically and a close button
 * pinned to the top right. The native ad is loaded into that layer only after the layout is set as
 * content. Closing reports RESULT_OK and finishes, which is the only way this screen sets a
 * result.
 */
package com.melteno.nativeadscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.tinypiece.android.common.support.ADSupport;

/**
 * Full screen native ad that NativeAdApi opens after the player has been idle. Its close button
 * ends it, and NativeAdApi.onActivityResult re-arms the idle timer.
 */
public class NativeAdActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The outer layout holds the ad layer and the close button, so the button stays on top of
		// whatever the ad draws.
		RelativeLayout layout = new RelativeLayout(this);
		RelativeLayout adLayer = new RelativeLayout(this);
		// The ad gets full width but only the height it needs, and CENTER_IN_PARENT places it in
		// the middle of the screen.
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(adLayer, adParams);

		Button closeBtn = new Button(this);
		closeBtn.setText(R.string.close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The result has to be set before finish() for it to reach the calling activity's
				// onActivityResult.
				setResult(RESULT_OK);
				finish();
			}
		});
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addView(closeBtn, closeParams);

		setContentView(layout);
		// The ad is loaded into the inner layer, not the root, so it cannot cover the close
		// button.
		ADSupport.getInstance(this).loadMopubNativeAd(adLayer);
	}
}
