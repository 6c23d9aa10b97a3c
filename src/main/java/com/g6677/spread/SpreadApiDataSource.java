/*
 * Optional override for alert readiness and content; defaults report ready and supply no alert.
 */
package com.g6677.spread;

import com.g6677.spread.data.NormalAlertDO;

public abstract class SpreadApiDataSource {
	/**
	 * 是否准备好现实广告了
	 * 
	 * @return
	 */
	public boolean isReadyToShowAlert() {
		return true;
	}

	/**
	 * 返回在线通栏弹窗内容
	 * 
	 * @return
	 */
	public NormalAlertDO getNormalAlertDO() {
		return null;
	}
}
