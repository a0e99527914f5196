/*
 * Describes one app entry with a string id, four int attributes and a mutable number. Identity
 * comes from appId alone, so two instances with equal appId are equal and hash alike whatever
 * their other fields hold.
 */
package com.belterix.model;

public class AppDTO {
	private String appId;
	private int appIcon;
	private int appName;
	private int appInfo;
	private int appNum;
	
	public int getAppNum() {
		return appNum;
	}
	public void setAppNum(int appNum) {
		this.appNum = appNum;
	}
	public AppDTO(String appId, int appIcon, int appName, int appInfo,int appNum) {
		super();
		this.appId = appId;
		this.appIcon = appIcon;
		this.appName = appName;
		this.appInfo = appInfo;
		this.appNum = appNum;
	}
	
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public int getAppIcon() {
		return appIcon;
	}
	public void setAppIcon(int appIcon) {
		this.appIcon = appIcon;
	}
	public int getAppName() {
		return appName;
	}
	public void setAppName(int appName) {
		this.appName = appName;
	}
	public int getAppInfo() {
		return appInfo;
	}
	public void setAppInfo(int appInfo) {
		this.appInfo = appInfo;
	}
	@Override
	public int hashCode() {
		// Hashes only appId, to match equals, so a null appId hashes to 31 (result starts at 1 and
		// adds 0). Changing appId while the object is in a hash set, or is a map key, leaves it
		// filed under its old hash.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((appId == null) ? 0 : appId.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AppDTO other = (AppDTO) obj;
		if (appId == null) {
			if (other.appId != null)
				return false;
		} else if (!appId.equals(other.appId))
			return false;
		return true;
	}
	
}
