/*
 * Binds a list of AppDTO entries to rows that show an icon, a name and a count badge. getView
 * inflates app_activity_item on first use, caches its views in a ViewHolder, and on each bind sets
 * the icon and name and shows or hides the badge according to the entry's count. The list is kept
 * by reference, so the caller's changes appear on the next rebind.
 */
package com.belterix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.model.AppDTO;

import java.util.List;

public class AppAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<AppDTO> appList;
	private int max_h;
	private int min_h;
	private int w;

	public AppAdapter(Context context, List<AppDTO> appList) {
		this.context = context;
		this.appList = appList;
		// The inflater is fetched once here and reused for every new row.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		AppDTO app = appList.get(position);
		ViewHolder holder;
		// Holder pattern: the lookups run only when a row is first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.app_activity_item,null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.appIcon);
			holder.name = (TextView) convertView.findViewById(R.id.appName);
			holder.appNum = (TextView) convertView.findViewById(R.id.appNum);
			holder.rl_num = (RelativeLayout) convertView.findViewById(R.id.rl_num);
			holder.rl_applayout = (RelativeLayout) convertView.findViewById(R.id.rl_applayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.imageView.setImageResource(app.getAppIcon());
		holder.name.setText(app.getAppName());
		
		// The badge appears only for a count above 0; 7 shows "7" and 150 shows "99+".
		if (appList.get(position).getAppNum() > 0) {
			holder.rl_num.setVisibility(View.VISIBLE);
			int num = appList.get(position).getAppNum();
			if ( num > 99 ) holder.appNum.setText("99+");
			else holder.appNum.setText("" + num);
			
		}else {
			holder.rl_num.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
		TextView name;
		TextView appNum;
		RelativeLayout rl_num;
		RelativeLayout rl_applayout;
	}
	
	/**
	 * Maps 24 to 22 and 30 to 24, and returns any other value unchanged.
	 */
	private int dealText(int pix) {
		if (pix == 24) {
			pix = 22;
		} else if (pix == 30) {
			pix = 24;
		}
		return pix;
	}
}
