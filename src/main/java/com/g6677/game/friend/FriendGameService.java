/*
 * Finds the first listed friend game whose package is not installed, and opens its store page when
 * its type is clicked. The single instance is built lazily from the game handler of
 * PubShareService, cast to an Activity. That handler is read only on the first getInstance call
 * and kept for the life of the process. isGamesHasAd and getGamesType each rescan the enum, so
 * installing a game between calls can change the answer.
 */
package com.g6677.game.friend;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dralerix.melteno.template.PubShareService;
import com.tinypiece.android.common.app.FAppUtil;

/**
 * 联盟游戏
 */
public class FriendGameService{
	private Activity activity;
	
	private FriendGameService(Activity ga) {
		this.activity=ga;
	}
	private static FriendGameService friend = null;
	/**
	 * The first call captures the handler present at that moment, and it is never replaced;
	 * synchronized keeps two threads from building two instances.
	 */
	public synchronized static FriendGameService getInstance() {
		if (friend == null) {
			friend = new FriendGameService((Activity ) PubShareService.getInstance().getGameHandler());
		}
		return friend;
	}
	
	/**
	 * 获取一个没有安装的应用
	 * @return
	 */
	public FriendGameEnum getNoInstalled() {
		// Scans in declaration order and stops at the first missing package. For example, if the
		// first game is installed and the second is not, the second is returned.
		for (FriendGameEnum fge : FriendGameEnum.values()) {
			if (!fge.equals(FriendGameEnum.NULL_APP)) {
				if(!FAppUtil.isPackageInstalled(activity, fge.getPackageName())){
					return fge;
				}
			}
		}
		// Reached only when every entry other than NULL_APP is installed.
		return FriendGameEnum.NULL_APP;
	}
	
	/**
	 * 判断是否包含有效游戏广告
	 */
	public boolean isGamesHasAd() {
		if (getNoInstalled().equals(FriendGameEnum.NULL_APP))
			return false;
		else
			return true;

	}
	
	/**
	 * 获取有效游戏广告的type
	 * @return type
	 */
	public int getGamesType() {
		// When nothing is missing, this yields NULL_APP's type, so callers check isGamesHasAd
		// first.
		return getNoInstalled().getType();
	}
	
	/**
	 * 点击中间广告
	 * @param gamesType
	 */
	public void openGamesAdType(int gamesType) {
		FriendGameEnum friendEnum = FriendGameEnum.getEnumByType(gamesType);
		if (!friendEnum.equals(FriendGameEnum.NULL_APP)) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// The market scheme asks a store app to open the details page for that package.
			Uri uri = Uri.parse("market://details?id="
					+ friendEnum.getPackageName());
			intent.setData(uri);
		    try {
				// This throws when no installed app handles the market URI, and the failure is
				// only logged.
				activity.startActivity(intent);
			} catch (Exception e) {
		          Log.d("AD",e.getMessage());
			}
		}
	}
}
