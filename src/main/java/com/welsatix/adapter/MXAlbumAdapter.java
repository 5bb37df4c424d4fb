/*
 * Adapter for a two-column album grid in which each cell shows an image sized from the screen
 * width, a title and a price line. Tapping an image gathers every album's image address and title
 * and opens them together in a ShowImgPopuWindow. Images load through FinalBitmap, and rows reuse
 * a ViewHolder stored in the view tag.
 */
package com.welsatix.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.custom.view.ShowImgPopuWindow;
import com.welsatix.table.Album;
import com.solnotor.android.utils.BaseUtils;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class MXAlbumAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater = null;
	private ArrayList<Album> dataList = null;
	public int scrollState = 0;
	public Activity mActivity = null;
	public int width = 0;
	
	public MXAlbumAdapter(Activity activity, ArrayList<Album> dataList) {
		this.layoutInflater = LayoutInflater.from(activity);
		this.dataList = dataList;
		this.mActivity = activity;
		
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Cell width is half of the screen width minus 20 pixels; on a 1080-pixel screen that is
		// (1080 - 20) / 2 = 530.
		this.width = (dm.widthPixels - 20) / 2;
	}
	
	public void setScrollState(int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		if(convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.mx_album_item, null);
			viewHolder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
			viewHolder.nameView = (TextView)convertView.findViewById(R.id.nameView);
			viewHolder.priceView = (TextView)convertView.findViewById(R.id.priceView);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		Album entity = dataList.get(position);
		viewHolder.nameView.setText(entity.title);
		viewHolder.priceView.setText("￥"+entity.title);
		
		// Image height is 0.77 of the width, truncated, so a width of 530 gives 408 pixels and
		// every image keeps the same aspect.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, (int)(width*0.77));
		viewHolder.imageView.setLayoutParams(lp);
		// A new listener on each bind captures this row's position, so a recycled view never keeps
		// an old position.
		viewHolder.imageView.setOnClickListener(new ViewOnclickListener(position));
		// FinalBitmap.create is called with the activity on every bind.
		FinalBitmap.create(mActivity).display(viewHolder.imageView, entity.img);
		return convertView;
	}
	
	private class ViewHolder {
		public ImageView imageView = null;
		public TextView nameView = null;
		public TextView priceView = null;
	}
	
	class ViewOnclickListener implements View.OnClickListener {
		
		int pos = 0;
		public ViewOnclickListener(int pos) {
			this.pos = pos;
		}

		@Override
		public void onClick(View paramView) {
			// A tap on an album that is null or has an empty image address does nothing.
			if(dataList.get(pos) == null || !BaseUtils.IsNotEmpty(dataList.get(pos).img)) {
				return;
			}
			
			ArrayList<String> uploadImages = new ArrayList<String>();
			ArrayList<String> titles = new ArrayList<String>();
			
			// The whole list is passed rather than just the tapped item, as parallel lists of
			// images and titles with matching indices; a null entry anywhere in the list throws
			// here.
			for(Album entity : dataList) {
				uploadImages.add(entity.img);
				titles.add(entity.title);
			}
			
			// The popup is anchored to the tapped view's window with CENTER gravity and offsets of
			// 200 and 200.
			new ShowImgPopuWindow(mActivity,
				uploadImages, titles).showAtLocation(paramView, Gravity.CENTER, 200, 200);
		}
	}
}
