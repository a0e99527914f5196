/*
 * An Android sync adapter that the sync framework calls through onPerformSync on its own worker
 * thread. The constructor keeps the context and an AccountManager for that context, and logs once
 * when it is created. Each sync request writes only the requested authority to the log and changes
 * no data.
 */
package com.belterix.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.belterix.util.LogManager;

public class AccountSyncAdapter extends AbstractThreadedSyncAdapter {
    private final AccountManager mAccountManager;

    /**
     * Set up the sync adapter.
     */
    public AccountSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContext = context;
        mAccountManager = AccountManager.get(context);
        LogManager.e("jihuiyi", "AccountSyncAdapter:init");
    }

    private final Context mContext;

    private static final String TAG = "SyncAdapter";
    private static final String SYNC_MARKER_KEY = "com.example.android.samplesync.marker";
    /**
     * Flag indicating whether or not to notify the authenticator of authentication failures.
     */
    private static final boolean NOTIFY_AUTH_FAILURE = true;


    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        // Only the authority is logged: the account, extras and provider are never read, and
        // nothing is recorded in syncResult.
        LogManager.e("jihuiyi", "sync:"+authority);
    }
}
