/*
 * Shows an in-house interstitial as a non-cancelable Dialog. The static showInterstitial builds
 * one for the record from the shared data source, and showCb reports the display to the shared
 * delegate before showing it. onCreate sizes four nested layout boxes from the screen width and
 * loads the image from assets or a file. Pressing the image reports a click, opens the store page
 * for the record's bundle id and hides the dialog. Pressing close reports the close and hides it.
 * hideCb reports the dismissal, reapplies immersive flags and dismisses the dialog.
 */
package com.jalriTia.android.common.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalriTia.android.common.cbR;

import java.io.InputStream;

public class CustomChartBoost extends Dialog {

		protected int layoutRes;
		/**
		 * This must be an Activity, because it is cast to Activity for the display size and for
		 * starting the store intent.
		 */
		protected Context context;
		private View.OnClickListener cancelListener;

		/**
		 * These are static and shared by every instance, so the most recent setDataSource or
		 * setDelegate call applies to all dialogs.
		 */
		public static CustomChartBoostDataSource sCbDataSource;
		public static CustomChartBoostDelegate sCbDelegate;

		private static View sMainView = null;
		public static void setMainView(View view) {
			sMainView = view;
		}

		private CustomChartBoostData mCBData;

		/**
		 * Assigned in onCreate and used by the touch listeners to reach hideCb; it is null until
		 * the dialog is created.
		 */
		CustomChartBoost self;


		public CustomChartBoost(Context ctx, CustomChartBoostData theData) {

			super(ctx, cbR.style.cb_Dialog);
			context = ctx;

			layoutRes = cbR.layout.customChartBoost;

			mCBData = theData;

		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			self = this;

			setContentView(layoutRes);
			// The back key cannot close the dialog, so only the close or image presses end it.
			setCancelable(false);

			Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
			int width	= display.getWidth();

			// Only the width is used, so the box keeps a fixed aspect ratio. For width 1080, wd is
			// 810 and hg is 1255. The boxes then become 845×1300, 830×1275, 820×1265 and 810×1255.
			int wd = (int) (width * 0.75);
			int hg = (int) (width * 0.75 * 1.55);

			///////////////////////////////////////////////////////////////////////////////////////////////////
			//圖層第一層,為陰影 +35
			LinearLayout Box1 = (LinearLayout)findViewById(cbR.id.id_cbbox1);
		    ViewGroup.LayoutParams box1New= Box1.getLayoutParams();
		    box1New.width = wd+35;
		    box1New.height = hg+45;
		    Box1.setLayoutParams(box1New);

		    ///////////////////////////////////////////////////////////////////////////////////////////////////
		    //圖層第二層,為灰色背景
			LinearLayout Box2 = (LinearLayout)findViewById(cbR.id.id_cbbox2);
		    ViewGroup.LayoutParams box2New= Box2.getLayoutParams();
		    box2New.width = wd+20;
		    box2New.height = hg+20;
		    Box2.setLayoutParams(box2New);

		    ///////////////////////////////////////////////////////////////////////////////////////////////////
		    //圖層第三層,為白色背景
		    LinearLayout Box3 = (LinearLayout)findViewById(cbR.id.id_cbbox3);
		    ViewGroup.LayoutParams box3New= Box3.getLayoutParams();
		    box3New.width = wd+10;
		    box3New.height = hg+10;
		    Box3.setLayoutParams(box3New);

		    ///////////////////////////////////////////////////////////////////////////////////////////////////
		    //圖層第四層,為廣告圖
		    LinearLayout Box4 = (LinearLayout)findViewById(cbR.id.id_cbbox4);
		    ViewGroup.LayoutParams box4New= Box4.getLayoutParams();
		    box4New.width = wd;
		    box4New.height = hg;
		    Box4.setLayoutParams(box4New);



			///////////////////////////////////////////////////////////////////////////////////////////////////
			//自訂義廣告圖
			Log.d("CustomChartBoost",mCBData.localImagePath);

		    ImageView imageBtn = (ImageView)findViewById(cbR.id.id_washPet);
			String imagePath = mCBData.localImagePath;
		    // A path that starts with "assets/" is read from the APK assets after dropping those 7
		    // characters, so "assets/ads/a.png" opens "ads/a.png". Any failure is swallowed and
		    // leaves the layout's own image.
		    if(imagePath.indexOf("assets/")==0) {
		    	AssetManager amgr = context.getAssets();

		    	imagePath = imagePath.substring(7);
		    	Log.d("CustomChartBoost",imagePath);
		    	try (InputStream in = amgr.open(imagePath)) {
		    		Bitmap bmp = BitmapFactory.decodeStream(in);
		    		imageBtn.setImageBitmap(bmp);
		    	} catch (Exception ex) {
		    	}
		    } else {
		    	 // Any other path is decoded as a file. decodeFile returns null on failure, which
		    	 // clears the image view. Only running out of memory is caught.
		    	 try {
		    		 //圖層第四層
		    		 Bitmap bm = BitmapFactory.decodeFile(mCBData.localImagePath);
		    		 imageBtn.setImageBitmap(bm);

		          } catch (java.lang.OutOfMemoryError e) {
		              e.printStackTrace();
		              System.gc();
		          }
		    }

		    ///////////////////////////////////////////////////////////////////////////////////////////////////
		    //關閉
		    ImageView closeBtn = (ImageView) findViewById(cbR.id.id_close);
		    closeBtn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {

					// The action happens on ACTION_DOWN, not on release. Returning false lets the
					// view's own touch handling, and so the click listener set below, still run.
					if(event.getAction() == MotionEvent.ACTION_DOWN ) {
						if (sCbDelegate != null) {
							sCbDelegate.didCloseInterstitial();
						}
						self.hideCb();
					}
					return false;
				}
			});

			///////////////////////////////////////////////////////////////////////////////////////////////////
			//查看
			imageBtn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {

					if(event.getAction() == MotionEvent.ACTION_DOWN ) {
						if (sCbDelegate != null) {
							sCbDelegate.didClickInterstitial(mCBData.name);
						}

				        Intent intent = new Intent();
				        intent.setAction(Intent.ACTION_VIEW);
				        intent.setData(Uri.parse( "market://details?id=" + mCBData.bundleId));

				        // If no app handles the market URI, the error is only logged, and the
				        // dialog still hides below.
				        try {
				        	((Activity)context).startActivity(intent);
				        }catch (Exception e) {
				        	Log.d("CustomChartBoost", e.getMessage());
				        }
						self.hideCb();
					}
					return false;
				}
			});

			closeBtn.setOnClickListener(cancelListener);

		}

		///////////////////////////////////////////////////////////////////////////////////////////////////
		//全屏的處理
		public void hideSystemUI() {

			// Immersive sticky flags exist only from KitKat onward, so older devices keep their
			// system bars.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE

						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION	// hide nav bar
						| View.SYSTEM_UI_FLAG_FULLSCREEN		// hide status bar
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		}

		public void showCb() {

			// With no data record, nothing is reported and nothing is shown.
			if(mCBData != null) {

				if (sCbDelegate != null) {
					sCbDelegate.didDisplayInterstitial(mCBData.name);
				}

				window = getWindow();
				// The animation is set before show(), so it also applies to the entrance.
				window.setWindowAnimations(cbR.style.cb_ani);

				show();
			}
		}

	    private Window window =null;


		public void hideCb() {

			// The delegate hears about the dismissal before the dialog actually closes.
			if(sCbDelegate != null) {
				sCbDelegate.didDismissInterstitial();
			}

			hideSystemUI();

			dismiss();

		}


		///////////////////////////////////////////////////////////////////////////////////////////////////
		//對外接口	: 判斷是否有廣告資訊當前
		public static boolean hasInterstitial() {
			// theId -1 marks "no interstitial". The data source is expected to return a non-null
			// record.
			return sCbDataSource != null
					&& sCbDataSource.getUsingChartBoostData().theId != -1;
		}

		//對外接口	: 觸發廣告板子
		public static void showInterstitial(Context mContext) {
			// Each call creates a new dialog, even if one is already showing. mContext must be an
			// Activity for onCreate to work.
			if(sCbDataSource != null) {
				CustomChartBoost cb = new CustomChartBoost(mContext, sCbDataSource.getUsingChartBoostData());
				cb.showCb();
			}
		}

		//對外接口	: 設定代理與資料的接受轉接口
		public static void setDelegate(CustomChartBoostDelegate aDelegate) {
			sCbDelegate = aDelegate;
		}
		public static void setDataSource(CustomChartBoostDataSource aDataSource) {
			sCbDataSource = aDataSource;
		}

}
