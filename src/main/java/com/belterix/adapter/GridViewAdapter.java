/*
 * Fills a tab bar grid. Each cell takes its background from mImageviewArray and its label string
 * resource from mAppText at the same index. The cell count is the length of the icon array, so the
 * text array must be at least as long. Only the first cell can show the unread badge, fed by
 * Constant.ConValue.ALL_MESSAGE.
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

import com.belterix.Constant;
import com.belterix.R;

public class GridViewAdapter extends BaseAdapter
{

	/**
	 * 上下文
	 */
	Context mContext;
	/**
	 * 数据源 存放图片ID
	 */
	int[] mImageviewArray;

	/**
	 * 存放app 名称数据源
	 */
	int[] mAppText;
	
	
	LayoutInflater mLayoutInflater;

	public GridViewAdapter(Context mContext, int[] mImageviewArray,
			int[] mApptext)
	{
		super();
		this.mContext = mContext;
		mLayoutInflater = LayoutInflater.from(mContext);
		this.mImageviewArray = mImageviewArray;
		mAppText = mApptext;
	}

	@Override
	public Object getItem(int position)
	{

		// Returns the position itself rather than a data object.
		return position;
	}

	@Override
	public long getItemId(int position)
	{

		return position;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent)
	{
		if (convertView == null)
		{
			// No holder is kept, so each call looks its child views up again.
			convertView = mLayoutInflater.inflate(R.layout.tab_item_view, null);
		}
		ImageView mImageview = (ImageView) convertView.findViewById(R.id.imageview);
		
		ImageView iv_sign = (ImageView) convertView.findViewById(R.id.iv_sign);
		
		mImageview.setBackgroundResource(mImageviewArray[position]);
		TextView mTextView = (TextView) convertView.findViewById(R.id.textview);
		RelativeLayout rl_message = (RelativeLayout) convertView.findViewById(R.id.rl_message);
		TextView tv_num = (TextView) convertView.findViewById(R.id.tv_num);
		mTextView.setText(mAppText[position]);
		
		// Every other cell hides the badge explicitly, so a recycled first cell cannot keep a
		// stale count.
		if(position == 0){
			if (Constant.ConValue.ALL_MESSAGE == 0) {
				rl_message.setVisibility(View.GONE);
			}else {
				rl_message.setVisibility(View.VISIBLE);
				// Concatenating with "" turns the int into text; passing a bare int to setText
				// would be treated as a resource id.
				tv_num.setText(""+Constant.ConValue.ALL_MESSAGE);
			}
		}else{
			rl_message.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public int getCount()
	{
		return mImageviewArray.length;
	}
}
