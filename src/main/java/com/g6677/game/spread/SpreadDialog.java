/*
 * Builds a non-cancelable promotion dialog from its layout and keeps its views, so the setters
 * only fill them in. Name and description are set straight away. The icon is fetched on a new
 * thread and handed back through the dialog's own Handler, because views may only be changed on
 * the thread that built them. The caller supplies the button listeners, which are what close the
 * dialog.
 */
package com.g6677.game.spread;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.g6677.spread.util.SpreadUtil;

/**
 * 推广弹窗: an app's icon, name and description with OK and cancel buttons.
 */
public class SpreadDialog extends Dialog {
	/**
	 * A Handler made with no Looper binds to the thread that builds the dialog, so the dialog must
	 * be built on the UI thread for the icon post to land there.
	 */
	private final Handler mHandler = new Handler();
	private ImageView iconView;
	private TextView nameTextView;
	private TextView descTextView;
	private Button okBtn;
	private Button cancelBtn;

	public SpreadDialog(Context context) {
		super(context, R.style.spread_dialog);
		setContentView(R.layout.spread_dialog_view);
		// The back key and outside touches do not dismiss it; only code run by the button
		// listeners can.
		setCancelable(false);
		iconView = (ImageView) findViewById(R.id.spread_dialog_icon);
		nameTextView = (TextView) findViewById(R.id.spread_dialog_name);
		descTextView = (TextView) findViewById(R.id.spread_dialog_desc);
		okBtn = (Button) findViewById(R.id.spread_dialog_ok);
		cancelBtn = (Button) findViewById(R.id.spread_dialog_cancel);
	}

	public void setAppName(String text) {
		nameTextView.setText(text);
	}

	public void setDescText(String text) {
		descTextView.setText(text);
	}

	/**
	 * Downloads the icon off the main thread; a failed download keeps the placeholder.
	 */
	public void setAppIcon(final String iconUrl) {
		// Each call starts its own thread, so calling it twice races two downloads and the last
		// one to succeed sets the icon.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = SpreadUtil.getHttpBitmap(iconUrl);
				if (bitmap != null) {
					// The bitmap is made on the worker thread, but setImageBitmap has to run on
					// the UI thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							iconView.setImageBitmap(bitmap);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Sets only the OK button's listener; the cancel button has its own setter below.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		okBtn.setOnClickListener(l);
	}

	public void setCancelOnClickListener(View.OnClickListener l) {
		cancelBtn.setOnClickListener(l);
	}
}
