/*
 * Shows a single row of image thumbnails loaded from file paths, each with an optional delete
 * button that reports its path to a listener. setAdapter stores the list and the flag, then
 * setParams resizes the grid so that every path gets its own column. After that, setAdapter either
 * builds the inner adapter or swaps its list and notifies it. The inner adapter reads the outer
 * isDelete flag and listener, so these are state shared with the grid, and the grid never changes
 * the list itself.
 */
package com.welsatix.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.utils.R;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.BitmapUtils;

import java.util.ArrayList;

public class MyCamreaGridView extends GridView {

	private CamreaImgListAdapter adapter = null;
	private ArrayList<String> imageList = null;
	/**
	 * Column width in dp, not pixels. The one-argument constructor and setParams turn it into
	 * pixels.
	 */
	private int columnWidth = 80; 
	private Context context = null;
	/**
	 * Read by the adapter each time a cell is bound, not copied into it.
	 */
	private boolean isDelete = true;
	
	/**
	 * Delete clicks are ignored while this is null.
	 */
	private DeleteImagePathListener deleteImagePathListener = null;
	
	public MyCamreaGridView(Context context, AttributeSet attrs){
        super(context, attrs);  
        initView(context);   
    }
    
	public MyCamreaGridView(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
        initView(context);
    }  
      
	public MyCamreaGridView(Context context) {
		super(context);
		initView(context);
		// Only this constructor sets the column width in code; the XML constructors leave it to
		// the layout attributes.
		this.setColumnWidth(BaseUtils.dipToPx(context, columnWidth));
	}
	
	public void setDeleteImagePathListener(DeleteImagePathListener deleteImagePathListener) {
		this.deleteImagePathListener = deleteImagePathListener;
	}
	
	private void initView(Context context) {
		this.context = context;
		
		// AUTO_FIT holds only until setAdapter, where setParams sets one column per path.
		setNumColumns(GridView.AUTO_FIT);
		setCacheColorHint(context.getResources().getColor(R.color.transparent));
		setHorizontalSpacing(5);
		setVerticalSpacing(1);
		setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
	}
	
	/**
	 * The adapter is created once, on the first call; later calls hand it the given list and
	 * notify it. The isDelete flag is read when items are bound, so a change shows on the next
	 * bind.
	 */
	public void setAdapter(ArrayList<String> imageList, boolean isDelete) {
		this.imageList = imageList;
		this.isDelete = isDelete;
		
		// setParams reads this.imageList, so the fields must be assigned first. It also needs
		// non-null layout params and a non-null list.
		setParams();
		
		if(adapter == null) {
			adapter = new CamreaImgListAdapter(context, imageList);
			this.setAdapter(adapter);
		} else {
			// The adapter holds its own list reference, so it must be replaced before notifying,
			// or the old list would be redrawn.
			adapter.imageList = imageList;
			adapter.notifyDataSetChanged();
		}
	}
	
	private void setParams() {
		android.view.ViewGroup.LayoutParams params = getLayoutParams();
		// Each path gets 80 dp plus 1 dp of room. Three paths give three columns and a width of
		// three times the pixel size of 81 dp, so the grid lays out as one row.
		params.width = BaseUtils.dipToPx(context, columnWidth + 1) * imageList.size();
		setNumColumns(imageList.size());
		setLayoutParams(params);
		invalidate();
	}
	
	class CamreaImgListAdapter extends BaseAdapter {

		private ArrayList<String> imageList = null;
		private LayoutInflater inflater = null;
		private Context mActivity = null;
		
		public CamreaImgListAdapter(Context context, ArrayList<String> imageList) {
			this.imageList = imageList;
			inflater = LayoutInflater.from(context);
			mActivity = context;
		}

		@Override
		public int getCount() {
			// A null list shows as an empty grid rather than failing.
			return imageList != null ? imageList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView == null) {
				viewHolder = new ViewHolder();
				// Inflated without a parent, so the item layout's own layout params are not
				// applied against the grid.
				convertView = inflater.inflate(com.welsatix.commercial.street.R.layout.camrea_list_img_item, null);
				viewHolder.camrea_imgview = (ImageView) convertView.findViewById(com.welsatix.commercial.street.R.id.camrea_imgview);
				viewHolder.delete_imgview = (ImageView) convertView.findViewById(com.welsatix.commercial.street.R.id.delete_imgview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// A null or empty path clears the image, so a recycled cell does not keep the previous
			// picture.
			if(BaseUtils.IsNotEmpty(imageList.get(position))) {
				viewHolder.camrea_imgview.setImageBitmap(BitmapUtils.readBitMap(imageList.get(position)));
			} else {
				viewHolder.camrea_imgview.setImageDrawable(null);
			}
			
			if(isDelete) {
				viewHolder.delete_imgview.setVisibility(View.VISIBLE);
			} else {
				viewHolder.delete_imgview.setVisibility(View.INVISIBLE);
			}
			// A new listener is set on every bind, so a recycled cell reports its current position
			// and not the one it was first made for.
			viewHolder.delete_imgview.setOnClickListener(new DeleteImgClick(position));
			
			return convertView;
		}
		
		class DeleteImgClick implements View.OnClickListener {

			private int position = 0;
			
			public DeleteImgClick(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case com.welsatix.commercial.street.R.id.delete_imgview:
					if(deleteImagePathListener != null) {
						// The path is looked up when the click happens, from the adapter's current
						// list. The grid does not remove it; to show a changed list, setAdapter
						// must be called again.
						deleteImagePathListener.deletePath(imageList.get(position));
					}
					break;

				default:
					break;
				}
			}
			
		}
		
		class ViewHolder {
			public ImageView camrea_imgview = null;
			public ImageView delete_imgview = null;
		}
		
	}
	
	public interface DeleteImagePathListener {
		public void deletePath(String path);
	}
	
}
