/*
 * Shows every store category in a grid, taken from the shared ApplicationMinXin.dataListP list.
 * Before binding the grid it gives each CategoryInfo an icon, preferring the store icon and
 * falling back to the general category icon. Tapping a cell opens StoreMerchantListActivity with
 * that category's cid, and the back button finishes the host activity.
 */
package com.welsatix.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.welsatix.adapter.StoreClassifyGridViewAdapter;
import com.welsatix.commercial.street.ApplicationMinXin;
import com.welsatix.commercial.street.R;
import com.welsatix.constdata.CategoryIconData;
import com.welsatix.fragment.BaseFragment;
import com.welsatix.table.CategoryInfo;

import java.util.ArrayList;

/**
 * 
 * Description: 商店全部分类
 * 
 */
public class StoreClassifyFragment extends BaseFragment {

	private ArrayList<CategoryInfo> classifyData;
	private StoreClassifyGridViewAdapter clssifyAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.store_classify, null);

		GridView store_classify = (GridView) v
				.findViewById(R.id.store_classify);

		Button user_message_back = (Button) v
				.findViewById(R.id.user_message_back);
		user_message_back.setOnClickListener(l);

		// The shared list is used by reference, so the icons set below are written into objects
		// that other code also holds.
		classifyData = ApplicationMinXin.dataListP;

		int icon = 0;
		for (CategoryInfo info : classifyData) {
			icon = CategoryIconData.getInstance().getCategoryStoreIcon(info.cid+"");
			// A store icon lookup that returns -1 falls back to the general category icon for the
			// same cid.
			if(-1==icon)
				icon = CategoryIconData.getInstance().getCategoryIcon(info.cid+"");
			info.icon = icon;
		}

		clssifyAdapter = new StoreClassifyGridViewAdapter(mActivity,
				classifyData);
		store_classify.setAdapter(clssifyAdapter);

		store_classify
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						CategoryInfo info = (CategoryInfo) parent
								.getItemAtPosition(position);

						// The cid is passed as a string under "cidkey".
						goActivity(StoreMerchantListActivity.class, "cidkey",
								info.cid + "");
					}
				});

		return v;
	}

	View.OnClickListener l = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.user_message_back:
				// Finishes the whole host activity rather than only removing this fragment.
				mActivity.finish();
				break;
			default:
				break;
			}

		}
	};
}
