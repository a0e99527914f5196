/*
 * Finds the app's account authenticator service the way the system does, by its intent action,
 * then builds and binds it in Robolectric. It asks the authenticator to add an account of the
 * app's type. The Bundle passed to the response callback must carry an intent, and starting that
 * intent must leave the login screen on top.
 */
package com.belterix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.belterix.host.Host;

/** Adding an account of the app's type from the system opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticatorTest {

	@Test
	@SuppressWarnings("unchecked")
	public void addingAccountOpensLogin() throws Exception {
		Host host = new Host();
		Application app = (Application) host.context();
		// The system, which binds the authenticator the manifest declares, holds this permission.
		shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
		Intent bind = new Intent("android.accounts.AccountAuthenticator").setPackage(app.getPackageName());
		// Resolving through the package manager takes the service class from the manifest, so the
		// test follows whichever class is declared there.
		ResolveInfo info = app.getPackageManager().resolveService(bind, 0);
		Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
		IBinder binder = Robolectric.buildService(cls).create().get().onBind(bind);

		// A one-element array lets the anonymous callback store the bundle it receives.
		final Bundle[] result = new Bundle[1];
		// Calls the binder interface directly, as AccountManager would; the response stub records
		// only onResult.
		IAccountAuthenticator.Stub.asInterface(binder).addAccount(new IAccountAuthenticatorResponse.Stub() {
			public void onResult(Bundle bundle) {
				result[0] = bundle;
			}

			public void onRequestContinued() {
			}

			public void onError(int code, String message) {
			}
		}, Constant.ACCOUNT_TYPE, null, null, new Bundle());

		Intent login = result[0].getParcelable(AccountManager.KEY_INTENT);
		// NEW_TASK is needed because the intent is started from the application context, not from
		// an activity.
		app.startActivity(login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		host.idle();
		assertEquals(MainLogin.class, host.top().getClass());
	}
}
