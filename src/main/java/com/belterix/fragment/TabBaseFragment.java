/*
 * Base fragment for tab pages. On attach it stores the host activity, the activity's base context
 * and the host cast to TabFragmentCallBack. It throws IllegalStateException if the host does not
 * implement that interface.
 */
package com.belterix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.belterix.callback.TabFragmentCallBack;

public class TabBaseFragment extends Fragment {
	public Context context;
	public Activity activity;
	public TabFragmentCallBack tabFragmentCallBack;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity.getBaseContext();
		this.activity = activity;
		if (!(activity instanceof TabFragmentCallBack)){
			throw new IllegalStateException(
					"not Tabfragmentactivity!!");
		}
		tabFragmentCallBack = (TabFragmentCallBack)activity;
		
		
	}
	
	
	public void sendBroadcast(Intent intent) {
		context.sendBroadcast(intent);
	}
	
	/**
	 * Empties the view's whole parent, not just this view, so that a cached view can be added to a
	 * new container. removeAllViewsInLayout skips the layout request.
	 */
	public void removeViewSParent( View view ){
		ViewGroup vg = (ViewGroup)view.getParent();
		if( vg != null ){
			vg.removeAllViewsInLayout();
		}
	}
	
	
	
}
