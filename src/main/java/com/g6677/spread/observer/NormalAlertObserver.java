/*
 * Shows a promoted app from SpreadApi's current normal alert as a SpreadBanner and, unless
 * banner-only mode is set, also as a modal dialog. Taps either launch the installed app or report
 * the click and open a store link. show() records the display, fills the banner through
 * initSpreadBanner, then opens a SpreadDialog or a plain AlertDialog depending on isNewAlert.
 * While auto-refresh is on, a Handler re-posts internalLoadAd so the banner is refilled from the
 * latest alert. A layout listener pauses that refresh while the banner is not visible and restarts
 * it when the banner reappears. The refresh and network callbacks work on currentAlertDO and
 * currentContext, which show() sets.
 */
package com.g6677.spread.observer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;

import com.g6677.game.spread.SpreadBanner;
import com.g6677.game.spread.SpreadDialog;
import com.g6677.spread.SpreadApi;
import com.g6677.spread.data.NormalAlertDO;
import com.g6677.spread.service.NetService;
import com.g6677.spread.service.NetServiceDelegate;
import com.g6677.spread.util.LanguageUtil;
import com.g6677.spread.util.SpreadUtil;
import com.tinypiece.android.common.support.UISupport;

import java.util.Timer;
import java.util.TimerTask;

public class NormalAlertObserver extends MyAlertObserver implements NetServiceDelegate {

    /**
     * Starting value of mRefreshTimeMillis below, in milliseconds.
     */
    static final int DEFAULT_REFRESH_TIME_MILLISECONDS = 30000;

    /**
     * Set to false when show() opens a dialog and back to true by either dialog button, so show()
     * does nothing while a dialog from an earlier call is still open.
     */
    protected boolean isCLoseDialog = true; // 防止多次突出广告框

    /**
     * Latest alert shown or loaded; it stays null until show() or a refresh finds one, and
     * setAutorefreshEnabled schedules nothing while it is null.
     */
    protected NormalAlertDO currentAlertDO;
    /**
     * Context from the last successful show(); internalLoadAd does nothing while it is null.
     */
    protected Context currentContext;
    /**
     * Set by openUrl so a second open for the same dialog is skipped; cleared when a dialog is
     * built and before each banner tap.
     */
    protected boolean startedUrlActivity;

    // 广告点击上报时使用的计时器
    protected Timer timer;

    /**
     * When true, show() fills the banner but opens no dialog.
     */
    protected boolean mIsBannerOnly = false;

    /**
     * Whether the banner reloads itself every mRefreshTimeMillis while it is visible.
     */
    protected boolean mAutoRefreshEnabled = false;

    /**
     * Remembers that auto-refresh was on when the banner was hidden, so onVisibilityChanged can
     * restart it once the banner is visible again.
     */
    protected boolean mPreRefreshEnabled = false;

    /**
     * Default refresh time = 30 seconds
     */
    @Nullable
    private Integer mRefreshTimeMillis = DEFAULT_REFRESH_TIME_MILLISECONDS;

    /**
     * Each run reloads the banner, and initSpreadBanner schedules the next run, so the refresh
     * repeats; if no alert is available the chain stops until something schedules it again.
     */
    private final Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            internalLoadAd();
        }
    };

    /**
     * One shared listener, so initSpreadBanner can take it off the banner before adding it again.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            onVisibilityChanged();
        }
    };

    /**
     * Created with no looper argument, so it is bound to the constructing thread's looper; the
     * refresh and openUrl's dismiss run there.
     */
    protected Handler mHandler = new Handler();

    public NormalAlertObserver(Context ctx) {
        super(ctx);
    }

    public boolean isBannerOnly() {
        return mIsBannerOnly;
    }

    public void setBannerOnly(boolean isBannerOnly) {
        this.mIsBannerOnly = isBannerOnly;
    }

    /**
     * Acts only on a change. Turning refresh on schedules a run only if an alert is already
     * loaded; turning it off, or turning it on before any alert, cancels any pending run.
     */
    public void setAutorefreshEnabled(boolean enabled) {
        if (mAutoRefreshEnabled != enabled) {
            mAutoRefreshEnabled = enabled;

            if (mAutoRefreshEnabled && currentAlertDO != null) {
                scheduleBannerRefreshIfEnabled();
            } else {
                cancelBannerRefresh();
            }
        }
    }

    /**
     * Refreshes the banner from the newest alert and, through initSpreadBanner, schedules the next
     * refresh; it is skipped before show() has set a context or when no alert is available.
     */
    private void internalLoadAd() {
        if (currentContext != null) {
            NormalAlertDO alertDO = getAlertDO();
            if (alertDO != null) {
                currentAlertDO = alertDO;
                initSpreadBanner(alertDO, currentContext);
            }
        }
    }

    /**
     * Runs on every global layout of the banner. On hide it saves whether refresh was on and
     * cancels it; on the next visible layout it schedules refresh once and clears the flag, so
     * later visible layouts don't restart the timer.
     */
    private void onVisibilityChanged() {
        SpreadBanner spreadBanner = SpreadBanner.getInstance(currentContext);
        spreadBanner.checkBannerShow();
        if (spreadBanner.getVisibility() == View.VISIBLE) {
            if (mPreRefreshEnabled) {
                mPreRefreshEnabled = false;
                scheduleBannerRefreshIfEnabled();
            }
        } else {
            mPreRefreshEnabled = mAutoRefreshEnabled;
            cancelBannerRefresh();
        }
    }

    protected void cancelBannerRefresh() {
        mHandler.removeCallbacks(mRefreshRunnable);
    }

    /**
     * Cancels before posting so at most one refresh is pending; nothing is posted if refresh is
     * off or the time is zero or negative. Example: with the default 30000, internalLoadAd runs 30
     * seconds later.
     */
    protected void scheduleBannerRefreshIfEnabled() {
        cancelBannerRefresh();

        if (mAutoRefreshEnabled && mRefreshTimeMillis > 0) {
            mHandler.postDelayed(mRefreshRunnable, mRefreshTimeMillis);
        }
    }

    /**
     * Builds the plain dialog. It can't be closed by back or an outside touch, so isCLoseDialog
     * goes back to true only through its buttons; startedUrlActivity is cleared so this dialog can
     * open a link once.
     */
    protected AlertDialog getAlert(final NormalAlertDO alertDO, final Context ctx) {
        startedUrlActivity = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(alertDO.getAppName())
                .setMessage(alertDO.getAppDesc())
                .setCancelable(false)
                .setNegativeButton(LanguageUtil.getStringByKey("ok"),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onClickOpenApp(alertDO, ctx);
                        isCLoseDialog = true;
                        UISupport.getInstance().hideSystemUI();
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(LanguageUtil.getStringByKey("cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        isCLoseDialog = true;
                        UISupport.getInstance().hideSystemUI();
                        dialog.cancel();
                    }
                });
        return builder.create();
    }

    /**
     * Runs at most once per dialog or banner tap, guarded by startedUrlActivity. On other channels
     * any non-market URL is replaced by a market link built from the app ID, and errors from
     * starting the activity are ignored.
     */
    public void openUrl(final NormalAlertDO alertDO, final Context ctx) {
        if (!startedUrlActivity) {
            // 取消外广告延迟上报时的加载框
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    SpreadUtil.dismissLoadingIndicatorFromView(currentContext);
                }
            };
            // Posted rather than called directly, so the dismiss runs on mHandler's thread
            // whatever thread calls openUrl.
            mHandler.post(runnable);

            // Set before starting the activity, so even a failed start blocks another try until
            // the flag is cleared again.
            startedUrlActivity = true;
            // 无URL则跳转market中的该应用
            String url = alertDO.getAppAddress();
            if (url == null) {
                url = "market://details?id=" + alertDO.getAppID();
            } else {
                if (!isAmazon() && !url.startsWith("market://details?id=")) // 非Amazon渠道且url不是market链接，则改用market链接
                    url = "market://details?id=" + alertDO.getAppID();
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Any failure to start the activity, such as no app handling the link, is swallowed
            // and the flag stays set.
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Each successful call also (re)attaches the banner's global layout listener through
     * initSpreadBanner.
     */
    @Override
    public void show(Context ctx) {
        // Skipped while a dialog from an earlier call is open, and when SpreadApi has no alert.
        if (isCLoseDialog) {
            NormalAlertDO alertDO = getAlertDO();
            if (alertDO != null) {
                currentAlertDO = alertDO;
                currentContext = ctx;
                // Counts this display in the stored display list, keyed by app ID, this observer's
                // alert type and the current start count.
                SpreadUtil.saveDisplayInfoWithAppIDAndAlertType(alertDO.getAppID(), getAlertType(), ctx);

                if (mIsBannerOnly) {
                    initSpreadBanner(alertDO, ctx);
                } else {
                    initSpreadBanner(alertDO, ctx);
                    SpreadApi.getInstance().normalBannerIsPresented();

                    Dialog dialog = (isNewAlert ? getNewAlert(alertDO,ctx) : getAlert(alertDO, ctx));
                    // Set before showing; only the dialog's buttons set it back.
                    isCLoseDialog = false;
                    dialog.show();
                    SpreadApi.getInstance().normalAlertIsPresented();
                }
            }
        }
    }

    /**
     * Fills the shared banner and binds its button to this alert and context, then schedules
     * refresh. Because the listener is removed before it is added, each refresh leaves exactly one
     * registration.
     */
    protected void initSpreadBanner(final NormalAlertDO alertDO, final Context ctx) {
        SpreadBanner spreadBanner = SpreadBanner.getInstance(ctx);
        spreadBanner.setAppName(alertDO.getAppName());
        spreadBanner.setAppIcon(alertDO.getIconUrl());

        spreadBanner.setOnSubmitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBannerClickOpenApp(alertDO,ctx);
            }
        });
        spreadBanner.checkBannerShow();
        scheduleBannerRefreshIfEnabled();

        spreadBanner.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        spreadBanner.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    /**
     * Builds the SpreadDialog variant; as in getAlert, only its two click listeners set
     * isCLoseDialog back, and startedUrlActivity is cleared for this dialog.
     */
    protected Dialog getNewAlert(final NormalAlertDO alertDO, final Context ctx ){
        startedUrlActivity = false;

        final SpreadDialog dialog = new SpreadDialog(ctx);
        dialog.setAppName(alertDO.getAppName());
        dialog.setDescText(alertDO.getAppDesc());
        dialog.setAppIcon(alertDO.getIconUrl());
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickOpenApp(alertDO, ctx);
                isCLoseDialog = true;
                UISupport.getInstance().hideSystemUI();
                dialog.dismiss();
            }
        });
        dialog.setCancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCLoseDialog = true;
                UISupport.getInstance().hideSystemUI();
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Maps 0, 1 and 2 to the show, confirm and cancel category names; any other type gives null.
     */
    protected String getGACategoryName(int type) {
        String value = null;
        switch (type) {
            case 0: {
                value = "alert-pr-show";
                break;
            }
            case 1: {
                value = "alert-pr-confirm";
                break;
            }
            case 2: {
                value = "alert-pr-cancel";
                break;
            }
            default:
                break;
        }
        return value;
    }

    /** The alert type that the view report gives this observer's alerts. */
    protected String getAlertType() {
        return "1";
    }

    /**
     * Protected, so a subclass can override this and getAlertType to show another alert through
     * the same flow.
     */
    protected NormalAlertDO getAlertDO() {
        return SpreadApi.getInstance().getNormalAlertDO();
    }

    /**
     * Opens the app when it is installed; otherwise the click is reported on a Timer thread so the
     * network call stays off the caller's thread, and the store page opens.
     */
    public void onClickOpenApp(NormalAlertDO alertDO, Context ctx) {
        if (SpreadUtil.checkApkExist(ctx, alertDO.getAppID())) {
            SpreadUtil.openApp(alertDO.getAppLocalUrl(), ctx);
        } else {
            // 在计时器线程中上报点击
            if (timer != null)
                timer.cancel();
            timer = new Timer();
            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    SpreadApi.getInstance().normalAlertIsClicked();
                }
            };
            timer.schedule(tt, 0);
            openUrl(alertDO, ctx);
        }
    }

    /**
     * Banner counterpart of onClickOpenApp: it reports a banner click instead of an alert click
     * and clears startedUrlActivity first, so every banner tap can open the store link.
     */
    public void onBannerClickOpenApp(NormalAlertDO alertDO, Context ctx) {
        if (SpreadUtil.checkApkExist(ctx, alertDO.getAppID())) {
            SpreadUtil.openApp(alertDO.getAppLocalUrl(), ctx);
        } else {
            // 在计时器线程中上报点击
            if (timer != null)
                timer.cancel();
            timer = new Timer();
            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    SpreadApi.getInstance().normalBannerIsClicked();
                }
            };
            timer.schedule(tt, 0);
            startedUrlActivity = false;
            openUrl(alertDO, ctx);
        }
    }

    /**
     * No-op: a cancelled request opens nothing.
     */
    @Override
    public void didCancelUrlConnectiong(NetService netService) {
    }

    /**
     * No-op: a failed request opens nothing.
     */
    @Override
    public void didFailToReceiveResponse(String errorMessage, NetService netService) {
    }

    /**
     * Opens the link for the alert last shown, in its context; openUrl still does nothing if a
     * link was already opened for it.
     */
    @Override
    public void didReceiveResponse(String responseContent, NetService netService) {
        // 打开URL时取消尚未执行的点击上报
        if (timer != null)
            timer.cancel();

        openUrl(currentAlertDO, currentContext);
    }
}
