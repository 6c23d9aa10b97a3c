/*
 * Plain holder for an available update: version, description and address, all as strings that
 * start null.
 */
package com.g6677.spread.data;

public class UpdateDO {

	/**
	 * Kept as text, so comparing it with the installed version is left to whoever reads it.
	 */
	private String updateVersion;

	private String updateDesc;

	private String updateAddress;

	public String getUpdateVersion() {
		return updateVersion;
	}

	public void setUpdateVersion(String updateVersion) {
		this.updateVersion = updateVersion;
	}

	public String getUpdateDesc() {
		return updateDesc;
	}

	public void setUpdateDesc(String updateDesc) {
		this.updateDesc = updateDesc;
	}

	public String getUpdateAddress() {
		return updateAddress;
	}

	public void setUpdateAddress(String updateAddress) {
		this.updateAddress = updateAddress;
	}
}
