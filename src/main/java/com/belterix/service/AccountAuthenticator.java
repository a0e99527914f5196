/*
 * Authenticator for this app's account type. Adding an account returns an Intent to MainLogin that
 * carries the AccountAuthenticatorResponse, so the system shows the login screen instead of
 * creating the account here. editProperties and getAuthToken throw UnsupportedOperationException,
 * confirmCredentials, getAuthTokenLabel and updateCredentials return null, and hasFeatures reports
 * false.
 */
package com.belterix.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belterix.MainLogin;

/**
 * 系统添加本应用账号时打开登录界面；账号由登录界面自己添加
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

	private Context context;

	public AccountAuthenticator(Context context) {
		super(context);
		// Kept to build the login Intent in addAccount.
		this.context = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) throws NetworkErrorException {
		Intent intent = new Intent(context, MainLogin.class);
		// The response lets the login screen report the outcome back to the AccountManager caller.
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		Bundle bundle = new Bundle();
		// A KEY_INTENT result makes AccountManager launch that screen rather than treat the
		// account as added.
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		// Any attempt to edit account properties fails with an exception.
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
			throws NetworkErrorException {
		// Under the authenticator contract, null means any result comes later through response.
		return null;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) throws NetworkErrorException {
		// Token requests are not served and throw instead.
		throw new UnsupportedOperationException();
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) throws NetworkErrorException {
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
			throws NetworkErrorException {
		Bundle result = new Bundle();
		// Reports no feature support for any requested list, including an empty one.
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}
}
