/*
 * Holds one login reply as plain strings. A parser fills it through the setters, and callers read
 * it back through the getters. roleId can be set, but this class offers no getter for it, and
 * login is returned as the raw string without any conversion.
 */
package com.belterix.model;

/**
 * 登录接口 security.do 的结果，由 XmlParser 解析
 */
public class Result {

	/**
	 * Raw login value as received; the class itself gives it no meaning or check.
	 */
	private String login;
	private String roleId;
	private String userId;
	private String name;
	private String accountId;
	private String userSign;
	private String ownId;
	private String schoolLexueUrl;

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getUserSign() {
		return userSign;
	}

	public void setUserSign(String userSign) {
		this.userSign = userSign;
	}

	public String getOwnId() {
		return ownId;
	}

	public void setOwnId(String ownId) {
		this.ownId = ownId;
	}

	public String getSchoolLexueUrl() {
		return schoolLexueUrl;
	}

	public void setSchoolLexueUrl(String schoolLexueUrl) {
		this.schoolLexueUrl = schoolLexueUrl;
	}
}
