/*
 * Shows a full-screen popup listing places: the inflated list sits at the top and a shadow view
 * fills the space below it. Tapping a row flags that place as selected, refreshes the adapter,
 * reports the position to the OnSelectCaptial listener and dismisses. Tapping the shadow also
 * dismisses. Every dismissal, whatever its cause, ends by calling the listener's close.
 */
package com.welsatix.custom.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welsatix.adapter.MXProvinceAdapter;
import com.welsatix.commercial.street.R;
import com.welsatix.table.Place;
import com.solnotor.android.utils.BaseUtils;

import java.util.ArrayList;

public class MXShowCaptialPopWindow extends PopupWindow {

    private Context context = null;

    public static int screenWidth = 0;
    public static int screenHeight = 0;
    private LinearLayout mainView;
    private View contentView;
    private ListView listView = null;
    private ArrayList<Place> dataList = null;
    private MXProvinceAdapter capitalAdapter = null;
    private View shadowView;
    private OnSelectCaptial onSelectCaptial = null;

    public MXShowCaptialPopWindow(Activity context, ArrayList<Place> arrayList) {
        this.context = context;
        this.dataList = arrayList;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.mx_area_select_show_province_view,
                null);

        mainView = new LinearLayout(context);
        mainView.setOrientation(LinearLayout.VERTICAL);
        mainView.setLayoutParams(new ViewGroup.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        shadowView = new View(context);
        listView = (ListView) contentView.findViewById(R.id.mx_area_select_show_province_listview);
        this.capitalAdapter = new MXProvinceAdapter(context, dataList);
        this.listView.setAdapter(capitalAdapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dataList is the caller's own list, so the flag is visible to the caller. Flags
                // set by earlier taps are left as they are.
                dataList.get(position).isSelected = true;
                capitalAdapter.notifyDataSetChanged();
                if (onSelectCaptial != null) {
                    onSelectCaptial.getSelected(position);
                }
                // Because dismiss also fires close, the listener gets getSelected first and then
                // close.
                dismiss();
            }
        });
        initPopuWindow();
    }



    public void setOnSelectCaptial(OnSelectCaptial onSelectCaptial) {
        this.onSelectCaptial = onSelectCaptial;
    }

    private void initPopuWindow() {
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        // The list height is the screen height minus 105 dp and the status bar height. For
        // example, a 1920 px screen at density 3 with a 72 px status bar gives 1920 - 315 - 72 =
        // 1533 px, and the shadow takes the rest.
        int contentViewHeight=screenHeight-BaseUtils.dipToPx(context, 105) -BaseUtils.getStatusBarHeight(context);

        contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentViewHeight));
        shadowView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        shadowView.setBackgroundDrawable(context.getResources().getDrawable(R.color.shadow));
        mainView.addView(contentView);
        mainView.addView(shadowView);
        this.setContentView(mainView);
        //强制设置宽和高
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        // Being focusable and outside-touchable lets the popup take key input and react to touches
        // beyond its content.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        ColorDrawable dw = new ColorDrawable(88000000);
        // A background drawable is set so that outside touches and the back key can dismiss the
        // popup.
        this.setBackgroundDrawable(dw);


        // The shadow covers the area below the list, so a tap there closes the popup without
        // reporting a selection.
        shadowView.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    @Override
    public void dismiss() {
        // The parent dismissal runs first, and close is then sent whether the popup closed by a
        // row tap, a shadow tap or otherwise.
        super.dismiss();

        if (onSelectCaptial != null) {
            onSelectCaptial.close();
        }

    }

    /**
     * getSelected receives the row position in the list given to the constructor, and close
     * follows each dismissal.
     */
    public interface OnSelectCaptial {
        void getSelected(int index);

        void close();
    }
}
