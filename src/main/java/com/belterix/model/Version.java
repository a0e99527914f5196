/*
 * Latest-version reply with getters only. Values can arrive only through reflective parsing;
 * otherwise the strings stay null and upgrade and force stay false.
 */
package com.belterix.model;

/**
 * version.do 返回的最新版本信息
 */
public class Version {

	private String version;
	private String url;
	private String info;
	private String time;
	private boolean upgrade;
	private boolean force;

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getInfo() {
		return info;
	}

	public String getTime() {
		return time;
	}

	public boolean isUpgrade() {
		return upgrade;
	}

	public boolean isForce() {
		return force;
	}
}
