/*
 * A single FrameLayout banner shows a promoted app's name, icon and submit button. The name and
 * icon setters switch a "no content" state: empty input hides the icon, name and button, and turns
 * off the banner's clickability. The background stays visible unless showBackground is turned off,
 * and then it follows that state. The icon is fetched on a worker thread and posted back through a
 * Handler. checkBannerShow tells SpreadApi the banner was presented, at most once for each
 * non-empty name set.
 */
package com.g6677.game.spread;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralerix.melteno.template.StringUtils;
import com.g6677.spread.SpreadApi;
import com.g6677.spread.util.SpreadUtil;

/**
 * 自定义Banner
 */
public class SpreadBanner extends FrameLayout {
	private static SpreadBanner mInstance=null;
	private ImageButton submitBtn;
	protected Context context;
	private TextView nameTextView;
	private ImageView iconView;
	private LinearLayout background;
	/**
	 * Created with the instance, so it posts to the looper of the thread that built the banner;
	 * that is expected to be the UI thread.
	 */
	private final Handler mHandler = new Handler();
	 /**
	  * True after the last name or icon setter received non-empty input.
	  */
	 protected boolean hasData = false;
	 /**
	  * Guards the presentation report so SpreadApi hears of each name only once.
	  */
	 protected boolean present = false;
	 protected boolean showBackground = true;
	private SpreadBanner(Context context) {
		super(context);
		this.context = context;
	    View view =LayoutInflater.from(context).inflate(R.layout.spread_banner, null);
	    this.addView(view);
		submitBtn = (ImageButton) view.findViewById(R.id.submitBtn);
		  nameTextView = (TextView)view.findViewById(R.id.nameText);
	        iconView = (ImageView)view.findViewById(R.id.iconTitle);
	        background = (LinearLayout)view.findViewById(R.id.bar);
	}
	/**
	 * Only the first context is used; contexts passed on later calls are ignored.
	 */
	public synchronized static SpreadBanner getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SpreadBanner(context);
		}
		return mInstance;
	}
    public void  setAppName(String text)
    {
    	if(text!=null&&StringUtils.isNotEmpty(text))
    	{
    		// A new non-empty name clears present, so the next visible checkBannerShow reports
    		// again for this app.
    		this.setNoContent(false);
    		 present=false;
    	}else
    	{
    		this.setNoContent(true);
    	}
        if (nameTextView != null)
        {
        	// The text is set even when empty, which clears the previous name.
        	nameTextView.setText(text);
        }
    }
    public void setAppIconBitmap(Bitmap bmp)
    {
    	iconView.setImageBitmap(bmp);
    	
    }
    public void setShowBackground(boolean show) {
		showBackground = show;
		if (showBackground)
			background.setVisibility(View.VISIBLE);
		else
			background.setVisibility(hasData ? View.VISIBLE : View.INVISIBLE);
	}
    public void setAppIcon(final String iconUrl)
    {
    	if (iconUrl != null&&StringUtils.isNotEmpty(iconUrl))
    	{
    		this.setNoContent(false);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                	// The network fetch runs off the UI thread; a null bitmap leaves the previous
                	// icon in place.
                	Bitmap bitmap = SpreadUtil.getHttpBitmap(iconUrl);
                    if (bitmap != null) {
				    // 向handler发送一个更新UI的指令,在主线程中执行
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 对UI进行更新
                                iconView.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            });
            thread.start();
    	}else
    	{
    		this.setNoContent(true);
    	}
    }
		public void setOnSubmitClickListener(View.OnClickListener onClick)
		{
			submitBtn.setOnClickListener(onClick);	
			this.setOnClickListener(onClick);
			// The banner body's clickability reflects content at registration time, and later
			// setters update it; the icon and name are always clickable.
			this.setClickable(hasData);
			iconView.setClickable(true);
			nameTextView.setClickable(true);
			iconView.setOnClickListener(onClick);
			nameTextView.setOnClickListener(onClick);
		}
		public void checkBannerShow()
		{
        	// Example: after setAppName("X") with the banner visible, the first call reports and
        	// sets present, and later calls do nothing until a new name arrives.
        	if (!present&&hasData&&getVisibility() == View.VISIBLE) {
        		present=true;
        		SpreadApi.getInstance().normalBannerIsPresented();
        	}
		}
	    private void setNoContent(boolean status) {
	    	// status true means empty, so hasData is its inverse.
	    	hasData = !status;
	        this.setClickable(hasData);
	        iconView.setVisibility(hasData ? View.VISIBLE : View.INVISIBLE);
	        nameTextView.setVisibility(hasData ? View.VISIBLE : View.INVISIBLE);
	        submitBtn.setVisibility(hasData ? View.VISIBLE : View.INVISIBLE);
	        // This applies the same background rule as setShowBackground, so both paths agree.
	        if (showBackground) {
				background.setVisibility(View.VISIBLE);
			}else {
				background.setVisibility(hasData ? View.VISIBLE : View.INVISIBLE);
			}
	    }
}
