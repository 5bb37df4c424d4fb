/*
 * Shows a list of comments, each row with a star rating, a displayed nickname, a date and the
 * comment text. Each bind overwrites every field, either with data or with a fallback such as an
 * empty string or an anonymous label, so recycled rows never show a previous comment's values. The
 * rating bar swallows all touches, which makes it display-only.
 */
package com.welsatix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.jsonclass.CommentInfo;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.TimeConversion;

import java.util.ArrayList;

public class MXSendCommentListAdapter extends BaseAdapter{
	
	private Activity mActivity=null;
	private ArrayList<CommentInfo> dataList=null;
	
	public MXSendCommentListAdapter(Activity mActivity,ArrayList<CommentInfo> list){
		this.mActivity=mActivity;
		this.dataList=list;
	}

	@Override
	public int getCount() {
		return (this.dataList!=null ? this.dataList.size() : 0);
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null for a missing or empty list. Any other index goes straight to ArrayList,
		// which throws if it is out of range.
		return (this.dataList!=null && this.dataList.size()>0 ? this.dataList.get(arg0) : null);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder=null;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(this.mActivity).inflate(R.layout.mx_send_comment_list_item_view, null);
			viewHolder.comment_list_item_rating=(RatingBar)convertView.findViewById(R.id.comment_list_item_rating);
			viewHolder.comment_list_item_name=(TextView)convertView.findViewById(R.id.comment_list_item_name);
			viewHolder.comment_list_item_time=(TextView)convertView.findViewById(R.id.comment_list_item_time);
			viewHolder.comment_list_item_content=(TextView)convertView.findViewById(R.id.comment_list_item_content);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		CommentInfo commentInfo=(CommentInfo)this.getItem(position);
		
		// A non-empty timestamp is passed to TimeConversion.timeStampToTime with the pattern
		// "yyyy-MM-dd". An empty timestamp clears the field.
		if(BaseUtils.IsNotEmpty(commentInfo.time)){
			viewHolder.comment_list_item_time.setText(""+TimeConversion.timeStampToTime(commentInfo.time, "yyyy-MM-dd"));
		}else{
			viewHolder.comment_list_item_time.setText("");
		}
		
		if(BaseUtils.IsNotEmpty(commentInfo.comment)){
			viewHolder.comment_list_item_content.setText(""+commentInfo.comment);
		}else{
			viewHolder.comment_list_item_content.setText("");
		}
		
		// An empty nickname, or one containing "匿名", shows the fixed label "匿名用户". Any other
		// nickname is passed to BaseUtils.cutStringByLengthWithSuffix with length 1 and suffix
		// "***", and that result is shown.
		if(BaseUtils.IsNotEmpty(commentInfo.nickname)&&!commentInfo.nickname.contains("匿名")){
			String usename=BaseUtils.cutStringByLengthWithSuffix(commentInfo.nickname,1,"***");
			viewHolder.comment_list_item_name.setText(""+usename);
		}else{
			viewHolder.comment_list_item_name.setText("匿名用户");
		}
		
			// The star value comes straight from avg_score. The touch listener is reattached on
			// every bind along with it.
			viewHolder.comment_list_item_rating.setRating(commentInfo.avg_score);
			viewHolder.comment_list_item_rating.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v,MotionEvent event){
					return true;//返回true，屏蔽触摸事件，评分不可修改
				}
			});
			
		return convertView;
	}
	
	
	/**
	 * Caches the four child views of one row in the row's tag, so they are looked up only when the
	 * row is first inflated.
	 */
	static class ViewHolder{
		public RatingBar comment_list_item_rating=null;
		public TextView comment_list_item_name=null;
		public TextView comment_list_item_time=null;
		public TextView comment_list_item_content=null;
	}
}
