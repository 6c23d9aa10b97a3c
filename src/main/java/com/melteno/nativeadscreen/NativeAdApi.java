/*
 * Singleton that launches a full-screen NativeAdActivity after idle time or after the user comes
 * back, and places and styles native ad views inside a RelativeLayout. init stores the activity
 * context and host layout, starts a one-second Timer and registers a screen-off receiver. On each
 * tick, on the UI thread, the timer starts the ad activity once the time since touchTime reaches
 * interval seconds. The lifecycle hooks share isActive, isSCREENOFF, isNativeAdShow, touchTime and
 * prevTime: onPause stops the timer, onStop marks a trip to the background, onResume may show an
 * ad and restarts the timer, and onActivityResult lets the next ad through. Separately,
 * showNativeAd(token, theme) loads an ad into a lazily made overlay, applies a JSON colour theme
 * and chains extra click listeners onto the ad's views.
 */
package com.melteno.nativeadscreen;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.tinypiece.android.common.support.ADSupport;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdApi {
	
	/**
	 * Created by getInstance on first use. synchronized covers only that creation, not the other
	 * methods.
	 */
	private static NativeAdApi INSTANCE = null;
	
	/**
	 * Must be an Activity, because the timer, showNativeAd and the exit dialog cast it. It stays
	 * null until init runs.
	 */
	public Context mContext = null;
	
	/**
	 * Made from mContext's main looper on the first showExitDialog, so the dialog is always built
	 * and shown on the UI thread.
	 */
	public Handler mHandler = null;
	
	public static synchronized NativeAdApi getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new NativeAdApi();
		}
		
		return INSTANCE;
	}
	
	RelativeLayout mNativeContentlayout = null;
	
	RelativeLayout mNativeAdView = null;
	
	/**
	 * Rectangle from the last setNativeAdRect call, passed to loadMopubNativeAd. All four stay 0
	 * until that call.
	 */
	float mNativeAdPositionX = 0;
	float mNativeAdPositionY = 0;
	float mNativeAdSizeWidth = 0;
	float mNativeAdSizeHeight = 0;
	
	/**
	 * fInterval is the number of idle seconds before an ad; 0 turns off the timer entirely,
	 * because checkShowNativeAd and cancleNativeAdTask return at once. Each call registers
	 * mReceiver on the given context, and destroy unregisters it from mContext.
	 */
	public void init(Context context, float fInterval, RelativeLayout layout) {
		mContext = context;
		mNativeContentlayout = layout;
		interval = fInterval;
		// The exit dialog and the ad layer belong to the screen before; this one makes its own.
		dialog = null;
		mNativeAdView = null;
		
		checkShowNativeAd();
		
		IntentFilter mFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(mReceiver, mFilter);
	}

	public void destroy() {
		if (mContext != null && mReceiver != null)
			mContext.unregisterReceiver(mReceiver);
	}
	
	/**
	 * The host calls this on user input. The timer measures idle time from this stamp, so each
	 * call pushes the next ad back by a full interval.
	 */
	public void resetTouchTime() {
		touchTime = System.currentTimeMillis();
	}

	/**
	 * In seconds and compared as interval * 1000 ms, so 1.5 means 1500 ms.
	 */
	private float interval = 0;
	/**
	 * Goes false on screen-off or when onStop finds the app in the background. onResume reads it
	 * to decide whether the return gets an ad, and onActivityResult sets it back to true.
	 */
	private Boolean isActive = true;
	private Boolean isSCREENOFF = false;
	private Boolean isNativeAdShow = false;
	private long touchTime = System.currentTimeMillis();
	/**
	 * Time of the last move to the background, set by onStop and compared by onResume against 60
	 * seconds.
	 */
	private long prevTime = System.currentTimeMillis();

	Timer mNativeAdTimer = null;
	TimerTask mNativeAdTask = null;

	/**
	 * Each call schedules a new task on the timer, so onPause is expected to cancel before
	 * onResume calls this again. Example: interval 30, last touch at t=0; at the tick near t=30 s,
	 * 30000 >= 30000 and no ad is up, so touchTime becomes 30 s and the ad starts. isNativeAdShow
	 * then blocks further ads until onActivityResult clears it.
	 */
	protected void checkShowNativeAd() {
		if (interval == 0)
			return;

		if (mNativeAdTimer == null) {
			// Made on first use, and afresh after cancleNativeAdTask nulled it, since a
			// cancelled Timer cannot schedule again.
			mNativeAdTimer = new Timer();
		}

		mNativeAdTask = new TimerTask() {
			@Override
			public void run() {
				((Activity) mContext).runOnUiThread(new Runnable() {
					public void run() {
						long currentTime = System.currentTimeMillis();
						if (currentTime - touchTime >= interval * 1000 && !isNativeAdShow) {
							touchTime = currentTime;
							isNativeAdShow = true;
							showNativeAd();
						}
					}
				});
			}
		};

		// First tick after 1 s and then every second, so an ad starts up to about a second after
		// the idle threshold is passed.
		mNativeAdTimer.schedule(mNativeAdTask, 1000, 1000);
	}

	/**
	 * Cancelling a Timer drops all of its tasks. Nulling both references lets the next
	 * checkShowNativeAd build them afresh.
	 */
	protected void cancleNativeAdTask() {
		if (interval == 0)
			return;

		if (mNativeAdTimer != null) {
			mNativeAdTimer.cancel();
			mNativeAdTimer = null;
		}

		if (mNativeAdTask != null) {
			mNativeAdTask.cancel();
			mNativeAdTask = null;
		}
	}

	/**
	 * The result comes back only if the host forwards onActivityResult with NativeAd_Result; until
	 * then isNativeAdShow stays true and no further ad is launched.
	 */
	public void showNativeAd() {
		Intent i = new Intent(mContext, NativeAdActivity.class);
		((Activity) mContext).startActivityForResult(i, NativeAd_Result);
	}

	public void onPause() {
		cancleNativeAdTask();
	}

	/**
	 * Only a return from an inactive state is checked. After a screen-off, an ad shows at once.
	 * After at least 60 s since onStop, an ad also shows. Otherwise the app is simply marked
	 * active again. Example: onStop at t=0 and resume at 45 s gives 45000 < 60000, so there is no
	 * ad. In the two ad cases isActive stays false until onActivityResult. touchTime is reset
	 * first so the restarted timer waits a full interval.
	 */
	public void onResume() {
		if (!isActive) {
			long currentTime = System.currentTimeMillis();
			touchTime = currentTime;
			if (isSCREENOFF) {
				isSCREENOFF = false;
				if (!isNativeAdShow) {
					isNativeAdShow = true;
					showNativeAd();
				}
			}else if (currentTime - prevTime >= 60 * 1000) {
				if (!isNativeAdShow) {
					isNativeAdShow = true;
					showNativeAd();
				}
			}else {
				isActive = true;
			}
		}
		
		checkShowNativeAd();
	}

	/**
	 * Records a leave only when the process is no longer in the foreground, so moving between
	 * activities of the same app keeps isActive true.
	 */
	public void onStop() {
		if (isActive) {
			if (!isAppOnForeground()) {
				isActive = false;
				prevTime = System.currentTimeMillis();
			}
		}
	}
	
	public static final int NativeAd_Result = 1234;
	
	/**
	 * Any result code counts; resultCode and data are not read.
	 */
	public void onActivityResult(final int requestCode,final int resultCode,final Intent data) {
		if (requestCode == NativeAd_Result) {
			isActive = true;
			isNativeAdShow = false;
		}
	}

	/**
	 * Marks only screen-off. The next onResume then shows an ad however short the absence was.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				isActive = false;
				isSCREENOFF = true;
			}
		}
	};

	/**
	 * Looks for a running process named after the package with IMPORTANCE_FOREGROUND. A null list
	 * gives false, so onStop then treats the app as gone to the background.
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) mContext
				.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);
		String packageName = mContext.getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * init resets this to null so that a new activity gets a dialog built on its own context.
	 */
	private NativeAdExitDialog dialog = null;

	/**
	 * Posting through the main-looper handler lets callers on any thread ask for the dialog. OK
	 * finishes the activity and cancel only dismisses.
	 */
	public void showExitDialog() {
		if (mHandler == null)
			mHandler = new Handler(mContext.getMainLooper());

		Runnable showDialogTask = new Runnable() {
			@Override
			public void run() {
				// The dialog is created once per init and reused; its listeners are fixed on
				// first creation.
				if (dialog == null) {
					dialog = new NativeAdExitDialog(mContext);
					
					dialog.setOkOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							((Activity) mContext).finish();
						}
					});

					dialog.setCancelOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}

				dialog.show();
			}
		};

		mHandler.post(showDialogTask);
	}
	
	/**
	 * Reads a view's current click listener through reflection on private View fields. It reads
	 * the field inside mListenerInfo from API 14 on, and mOnClickListener directly below that. It
	 * returns null if there is no listener or a lookup fails; the failure is logged.
	 */
	public View.OnClickListener getOnClickListener(View view) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	    	return getOnClickListenerV14(view);
	    } else {
	    	return getOnClickListenerV(view);
	    }
	}
	
	private View.OnClickListener getOnClickListenerV(View view) {
        View.OnClickListener retrievedListener = null;
        String viewStr = "android.view.View";
        Field field;

        try {
            field = Class.forName(viewStr).getDeclaredField("mOnClickListener");
            field.setAccessible(true);
            retrievedListener = (View.OnClickListener) field.get(view);
        } catch (NoSuchFieldException ex) {
            Log.e("Reflection", "No Such Field.");
        } catch (IllegalAccessException ex) {
            Log.e("Reflection", "Illegal Access.");
        } catch (ClassNotFoundException e) {
        	Log.e("Reflection", "Class Not Found.");
		} 

        return retrievedListener;
	}

	private View.OnClickListener getOnClickListenerV14(View view) {
        View.OnClickListener retrievedListener = null;
        String viewStr = "android.view.View";
        String lInfoStr = "android.view.View$ListenerInfo";

        try {
            Field listenerField = Class.forName(viewStr).getDeclaredField("mListenerInfo");
            Object listenerInfo = null;

            if (listenerField != null) {
                listenerField.setAccessible(true);
                // listenerInfo stays null for a view that has never had a listener set, and the
                // method then returns null.
                listenerInfo = listenerField.get(view);
            }

            Field clickListenerField = Class.forName(lInfoStr).getDeclaredField("mOnClickListener");

            if (clickListenerField != null && listenerInfo != null) {
                retrievedListener = (View.OnClickListener) clickListenerField.get(listenerInfo);
            }
        } catch (NoSuchFieldException ex) {
            Log.e("Reflection", "No Such Field.");
        } catch (IllegalAccessException ex) {
            Log.e("Reflection", "Illegal Access.");
        } catch (ClassNotFoundException ex) {
            Log.e("Reflection", "Class Not Found.");
        }

        return retrievedListener;
    }
	
	// Wraps the view's existing click listener so that both listeners run
	private void addOnClickListener(View view, final View.OnClickListener listener) {
		// Stops early if either listener is null, so a view with no listener is left as it was.
		// Otherwise the new listener runs before the original one on each click.
		if (listener == null)
			return ;
		
		final View.OnClickListener clickListener = getOnClickListener(view);
		if (clickListener == null)
			return ;
		
		view.setClickable(true);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onClick(v);
				clickListener.onClick(v);
			}
		});
	}
	
	/**
	 * Only the first child of the layout is treated as the ad view. It and each subview found by
	 * id are wrapped; ids that are missing or views without a listener are skipped.
	 */
	private void addOnClickListeners(RelativeLayout layout, String token) {
		if (layout.getChildCount() > 0) {
			View mopubNativeAdview = layout.getChildAt(0);
			
			View.OnClickListener clickListener = new View.OnClickListener() {
				public void onClick(View v) {
				}
			};
			
			addOnClickListener(mopubNativeAdview, clickListener);
			
			ImageView icon = (ImageView) mopubNativeAdview.findViewById(com.tinypiece.android.common.R.id.native_icon_image);
			if (icon != null)
				addOnClickListener(icon, clickListener);
			
			TextView title = (TextView) mopubNativeAdview.findViewById(com.tinypiece.android.common.R.id.native_title);
			if (title != null)
				addOnClickListener(title, clickListener);
			
			TextView content = (TextView) mopubNativeAdview.findViewById(com.tinypiece.android.common.R.id.native_text);
			if (content != null)
				addOnClickListener(content, clickListener);
			
			TextView button = (TextView) mopubNativeAdview.findViewById(com.tinypiece.android.common.R.id.native_cta);
			if (button != null)
				addOnClickListener(button, clickListener);
			
			ImageView image = (ImageView) mopubNativeAdview.findViewById(com.tinypiece.android.common.R.id.native_main_image);
			if (image != null)
				addOnClickListener(image, clickListener);
		}
	}
	
	/**
	 * Keeps bits 16-23, 8-15 and 0-7 as red, green and blue, and ignores the top byte. Example:
	 * 0x336699 gives rgb(51, 102, 153), fully opaque.
	 */
	public int colorFromHexRGB(int rgbHex) {
		return Color.rgb((rgbHex & 0xFF0000)>>16, (rgbHex & 0xFF00)>>8, rgbHex & 0x0000FF);
	}
	
	/**
	 * Styles the first child unless it is a NativeExpressAdView. Each key is optional and applied
	 * on its own; a bad value is logged and the remaining keys still apply. color_button_pos sets
	 * layout, not colour: 0 wraps and aligns left, 1 fills the width, and any other value wraps
	 * and aligns right.
	 */
	public void setNativeTheme(RelativeLayout layout, JSONObject theme) {
		if (layout.getChildCount() > 0) {
			View mopubNativeAdview = layout.getChildAt(0);
			if (mopubNativeAdview == null)
				return ;
			if (mopubNativeAdview instanceof NativeExpressAdView)
				return ;
			
			if (theme.has("color_bg"))
				try {
					int rgb = theme.getInt("color_bg");
					mopubNativeAdview.setBackgroundColor(colorFromHexRGB(rgb));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			if (theme.has("color_title"))
				try {
					TextView title = (TextView) mopubNativeAdview.findViewById(com.tinypiece.android.common.R.id.native_title);
					if (title != null) {
						int rgb = theme.getInt("color_title");
						title.setTextColor(colorFromHexRGB(rgb));
					}
					else
						Log.e("MoPubNative", "native_title not found!");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			if (theme.has("color_content"))
				try {
					TextView content = (TextView) mopubNativeAdview.findViewById(com.tinypiece.android.common.R.id.native_text);
					if (content != null) {
						int rgb = theme.getInt("color_content");
						content.setTextColor(colorFromHexRGB(rgb));
					}
					else
						Log.e("MoPubNative", "native_text not found!");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			if (theme.has("color_button_bg"))
				try {
					Button button = (Button) mopubNativeAdview.findViewById(com.tinypiece.android.common.R.id.native_cta);
					if (button != null) {
						int rgb = theme.getInt("color_button_bg");
						button.setBackgroundColor(colorFromHexRGB(rgb));
					}
					else
						Log.e("MoPubNative", "native_cta not found!");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			if (theme.has("color_button_title"))
				try {
					Button button = (Button) mopubNativeAdview.findViewById(com.tinypiece.android.common.R.id.native_cta);
					if (button != null) {
						int rgb = theme.getInt("color_button_title");
						button.setTextColor(colorFromHexRGB(rgb));
					}
					else
						Log.e("MoPubNative", "native_cta not found!");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			if (theme.has("color_button_pos"))
				try {
					Button cta = (Button) mopubNativeAdview.findViewById(com.tinypiece.android.common.R.id.native_cta);
					if (cta != null) {
						cta.setGravity(Gravity.CENTER);
						int pos = theme.getInt("color_button_pos");
						// Assumes the button's parent is a RelativeLayout. Other params types
						// would throw ClassCastException, which the JSONException handler does not
						// catch.
						RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) cta.getLayoutParams();
						if (pos == 0) {
							rlp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
							rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
						}
						else if (pos == 1) {
							rlp.width = RelativeLayout.LayoutParams.FILL_PARENT;
						}
						else {
							rlp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
							rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
						}
					}
					else
						Log.e("MoPubNative", "native_cta not found!");
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Creates the overlay if needed. Floats are cast to int and so truncated (10.7 becomes 10).
	 * The stored rectangle is what the next showNativeAd load uses.
	 */
	public void setNativeAdRect(float x, float y, float width, float height) {
		RelativeLayout layout = getNativeAd();
		RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams((int)width, (int)height);
		adLayoutParams.leftMargin = (int)x;
		adLayoutParams.topMargin = (int)y;
		layout.setLayoutParams(adLayoutParams);
		
		mNativeAdPositionX = x;
		mNativeAdPositionY = y;
		mNativeAdSizeWidth = width;
		mNativeAdSizeHeight = height;
	}

	
	public RelativeLayout getNativeAd() {
		// Created lazily and added to the content layout once per init; init must have set that
		// layout first.
		if (mNativeAdView == null) {
			mNativeAdView = new RelativeLayout(mContext);
			mNativeAdView.setBackgroundColor(Color.TRANSPARENT);
			mNativeContentlayout.addView(mNativeAdView);
		}
		
		return mNativeAdView;
	}
	
	/**
	 * Order: load into the overlay at the stored rectangle, theme it only when the string is
	 * longer than 2 characters (so "" and "{}" are skipped), make it visible, then wrap its click
	 * listeners. Invalid JSON is logged and the ad is still shown.
	 */
	public void showNativeAd(String token, String theme) {
		ADSupport.getInstance(mContext).loadMopubNativeAd(getNativeAd(), mNativeAdPositionX, mNativeAdPositionY, mNativeAdSizeWidth, mNativeAdSizeHeight);
		
		if (theme != null && theme.length() > 2) {
			try {
				JSONObject json = new JSONObject(theme);
				setNativeTheme(getNativeAd(), json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		getNativeAd().setVisibility(View.VISIBLE);

		addOnClickListeners(getNativeAd(), token);
	}
	
	/**
	 * GONE removes the overlay from layout space, but the view stays in the content layout for the
	 * next showNativeAd.
	 */
	public void hideNativeAd(boolean bForce) {
		getNativeAd().setVisibility(View.GONE);
	}
}
