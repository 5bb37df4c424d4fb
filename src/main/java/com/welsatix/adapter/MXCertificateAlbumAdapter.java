/*
 * Binds a list of Album entries to cells that each show an image and the entry's title, sizing the
 * image from the screen width. Each bind also attaches a click listener that remembers the cell's
 * position. Tapping an image whose entry has a non-empty img gathers every album that has an image
 * and opens a ShowImgPopuWindow with those images and their titles. The adapter holds the list
 * reference it was given, so later changes to that list show up after the next bind.
 */
package com.welsatix.adapter;

import android.app.Activity;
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

public class MXCertificateAlbumAdapter extends BaseAdapter {

		private ArrayList<Album> dataList=null;
		
		private LayoutInflater layoutInflater=null;
		
		public Activity mActivity;
		public MXCertificateAlbumAdapter(Activity context,ArrayList<Album> albums){
			this.layoutInflater=LayoutInflater.from(context);
			this.dataList=albums;
			mActivity=context;
		}
		
		public int scrollState = 0;
		public void setScrollState(int state) {
			scrollState = state;
		}
		
		@Override
		public int getCount() {
			// A null list counts as empty, so the view shows no cells instead of failing.
			return dataList!=null ? dataList.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder=null;
			// A fresh cell is inflated and its child views are cached in the tag. A recycled cell
			// reuses the cached holder, which skips repeated findViewById lookups.
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView=layoutInflater.inflate(R.layout.mx_album_item, null);
				viewHolder.imageView=(ImageView)convertView.findViewById(cn.sharesdk.onekeyshare.R.id.imageView);
				viewHolder.nameView=(TextView)convertView.findViewById(R.id.nameView);
				viewHolder.priceView=(TextView)convertView.findViewById(R.id.priceView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			
			
			Album entity=this.dataList.get(position);
	        viewHolder.nameView.setText(entity.title);
	        viewHolder.priceView.setText("￥"+entity.title);
	        
	        // The image is half the screen width minus BaseUtils.dipToPx(mActivity, 20), with a
	        // height of 0.77 times that width. For example, on a 1080px-wide screen where that
	        // call returns 60, the width is 540-60=480 and the height is (int)369.6=369.
	        int width=mActivity.getResources().getDisplayMetrics().widthPixels/2-BaseUtils.dipToPx(mActivity, 20);
            RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(width,(int)(width*0.77));
			viewHolder.imageView.setLayoutParams(lp);
			// A new listener is made on every bind, so a recycled cell always carries its current
			// position and not the one it was first built for.
			viewHolder.imageView.setOnClickListener(new ViewOnclickListener(position));
			FinalBitmap.create(mActivity).display(viewHolder.imageView, entity.img);
			return convertView;
		}
	
		private class ViewHolder{
			public ImageView imageView=null;
	        public TextView nameView=null;
	        public TextView priceView=null;
		}
		
		
		class ViewOnclickListener implements View.OnClickListener{

			int pos;
			public ViewOnclickListener(int pos){
			this.pos=pos;
			}
			
			@Override
			public void onClick(View view) {
				// The tapped entry must have an image before anything opens. The gallery then
				// holds every album with an image, not only the tapped one.
				if(dataList.get(pos)!=null && BaseUtils.IsNotEmpty(dataList.get(pos).img)){
					ArrayList<String>uploadImages=new ArrayList<String>();
					ArrayList<String>titles=new ArrayList<String>();
					for(Album entity:dataList){
						// Images and titles are added in pairs, so index i of both lists describes
						// the same album.
						if(BaseUtils.IsNotEmpty(entity.img)){
							uploadImages.add(entity.img);
							titles.add(entity.title);
						}
					}
					ShowImgPopuWindow showImgPopuWindow=new ShowImgPopuWindow(mActivity,uploadImages,titles);
					// The popup is centred on the tapped view's window, with x and y offsets of
					// 200.
					showImgPopuWindow.showAtLocation(view, Gravity.CENTER,200, 200);
				}
			}
			
		}
}
