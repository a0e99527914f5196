/*
 * Loads the recent-chat user list from DataBaseManager.selectfriends on a background thread and
 * hands it to a RecentArrayCallback on the UI thread.
 */
package com.belterix.callback;

import android.content.Context;
import android.os.AsyncTask;

import com.belterix.model.User;
import com.belterix.util.DataBaseManager;

import java.util.List;

public class RecentArrayTaskCallBack extends AsyncTask<String, Void, List<User>> {

	private DataBaseManager databaseManager;
	private RecentArrayCallback recentArrayCallback;

	public RecentArrayTaskCallBack(RecentArrayCallback recentArrayCallback, Context context) {
		this.recentArrayCallback = recentArrayCallback;
		databaseManager = DataBaseManager.getInstance(context);
	}

	public interface RecentArrayCallback {
		/**
		 * 历史消息列表回调
		 * 
		 */
		public void onRecentArrayLoaded(List<User> recentFriendlist);
	}

	@Override
	protected List<User> doInBackground(String... params) {
		// Returns null if cancelled before the query; AsyncTask then calls onCancelled, not
		// onPostExecute, so the callback is not invoked.
		if (isCancelled()) {
			return null;
		}
		return databaseManager.selectfriends();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(List<User> result) {
		super.onPostExecute(result);
		recentArrayCallback.onRecentArrayLoaded(result);
	}

}
