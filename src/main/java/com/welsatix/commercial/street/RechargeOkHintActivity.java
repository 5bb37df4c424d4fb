/*
 * Shows a success screen for either a phone or a utility payment, chosen by an int extra under
 * RECHARGEOKKEY that defaults to the phone layout. Both the back key and the back button return
 * RESULT_OK, which the caller uses to clear its form.
 */
package com.welsatix.commercial.street;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RechargeOkHintActivity extends BaseActivity {

	private LinearLayout show_phone_ok,show_life_ok;
	private TextView title;
	public static final int PHONE_RECHARGE=1;
	public static final int LIFE_RECHARGE=2;
	public static final String RECHARGEOKKEY="RechargeOkKey";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_okhint_activity);
		initView();
	}
	private void initView(){
		title = (TextView)findViewById(R.id.title);
		show_phone_ok=(LinearLayout)findViewById(R.id.show_phone_ok);
		show_life_ok=(LinearLayout)findViewById(R.id.show_life_ok);
		Intent it = getIntent();
		if(it!=null){
			// Any value other than PHONE_RECHARGE, not just LIFE_RECHARGE, selects the utility
			// layout.
			int flag = it.getIntExtra(RECHARGEOKKEY, PHONE_RECHARGE);
			showView(flag);
		}
	}
	private void showView(int flag){
		if(PHONE_RECHARGE==flag){
			title.setText("话费充值");
			show_phone_ok.setVisibility(View.VISIBLE);
			show_life_ok.setVisibility(View.GONE);
		}else{
			title.setText("生活类缴纳");
			show_phone_ok.setVisibility(View.GONE);
			show_life_ok.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key here sets RESULT_OK before finishing; the default handling would
		// end with the canceled result instead.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			setResult(Activity.RESULT_OK);
			mActivity.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	public void onBack(View v){
		setResult(Activity.RESULT_OK);
		finish();
	}
}
