/*
 * Edits the user's category set with two grids. The draggable top grid shows
 * ApplicationMinXin.userDefineCategory. The bottom grid shows the ApplicationMinXin.dataList
 * entries whose cid is not already in that set. Tapping a bottom entry moves it into the user set,
 * up to 12 entries. Leaving through the back bar or the back key asks MainActivity.instance to
 * refresh its hot categories before finishing.
 */
package com.welsatix.commercial.street;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welsatix.constdata.C;
import com.welsatix.custom.view.dragmenuview.DragDropGridAdapter;
import com.welsatix.custom.view.dragmenuview.PagedDragDropGrid;
import com.welsatix.custom.view.dragmenuview.ServiceColumnAdapter;
import com.welsatix.table.CategoryInfo;

import java.util.ArrayList;

public class MXEditCategoryActivity extends BaseHaveTopBackActivity {
	private PagedDragDropGrid dgvColumn;
	private GridView gridView;
	protected ArrayList<CategoryInfo> listEntity2;

	private DragDropGridAdapter adapter1;
	private ServiceColumnAdapter adapter2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_column_edit_layout);
		initBack();
		titleView.setText("订制分类");
		// Set after initBack, so the back bar uses this listener's refresh-then-finish path.
		backLayout.setOnClickListener(onClickListener);
		initView();
	}

	public void initView() {
		listEntity2 = new ArrayList<CategoryInfo>();
		dgvColumn = (PagedDragDropGrid) findViewById(R.id.column_edit_grid_gv);
		gridView = (GridView) findViewById(R.id.column_edit_gv_gvcolumn);
		// Must run before initColumn, because the top adapter is built with adapter2 and would
		// otherwise get null.
		initServiceColumn();
		initColumn();
	}

	private void initColumn() {
		adapter1 = new DragDropGridAdapter(this, dgvColumn,
				ApplicationMinXin.userDefineCategory, adapter2);
		adapter1.setCannotDeleteNumber(7);
		dgvColumn.setAdapter(adapter1);
	}

	private void initServiceColumn() {
		if (listEntity2.size() > 0) {
			listEntity2.clear();
		}
		listEntity2.addAll(ApplicationMinXin.dataList);
		// Drops from the candidate list each entry whose cid matches an entry already in the user
		// set.
		for(int j  = 0;j<ApplicationMinXin.userDefineCategory.size();j++){
			for(int i =0;i<listEntity2.size();i++){
				if(listEntity2.get(i).cid==ApplicationMinXin.userDefineCategory.get(j).cid){
					listEntity2.remove(i);
				}
			}
		}

		adapter2 = new ServiceColumnAdapter(mActivity, listEntity2);
		gridView.setAdapter(adapter2);
		gridView.setOnItemClickListener(onItemClickListener);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// At 12 entries a tap only shows a toast saying the limit is reached.
			if (ApplicationMinXin.userDefineCategory.size() < 12) {
				// The index comes from the tag stored on the item's id view, not from position,
				// and indexes listEntity2.
				int index = Integer.parseInt(view
						.findViewById(R.id.column_tv_id).getTag().toString());
				ApplicationMinXin.userDefineCategory.add(listEntity2.get(index));
				listEntity2.remove(index);
				// Both grids are notified so the entry leaves the bottom grid and appears in the
				// top one.
				adapter2.notifyDataSetChanged();
				dgvColumn.notifyDataSetChanged();
			} else {
				C.showToast(mActivity, "自定义分类超出上限!");
			}
		}

	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backLayout:
				// 初始化热门分类
				if (MainActivity.instance != null) {
					MainActivity.instance.refrehHotCategory();
				}

				finish();
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same refresh-then-finish path as the back bar and returns true
		// to consume the event; other keys go to the default handling.
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 初始化热门分类
			if (MainActivity.instance != null) {
				MainActivity.instance.refrehHotCategory();
			}
			this.finish();
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
}
