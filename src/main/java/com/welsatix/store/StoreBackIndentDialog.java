/*
 * An activity shown as a dialog that collects a refund request for one order item and posts it to
 * the server. showDialog starts it with the item, the order id and the largest shipping fee that
 * can be refunded, and initView reads these back. initView also picks one of two forms by
 * info.canRetreat: the value 1 shows the quantity, shipping fee and explanation fields, and any
 * other value shows the courier and tracking number fields. Text watchers keep the quantity within
 * info.goods_number and the fee within that maximum, and the courier list is fetched on first use
 * and kept in two parallel lists. A successful post sets RESULTCODE as the result and finishes,
 * and the back key is ignored while the request runs.
 */
package com.welsatix.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatix.commercial.street.BaseActivity;
import com.welsatix.commercial.street.R;
import com.welsatix.constdata.C;
import com.welsatix.custom.view.DialogTile;
import com.welsatix.jsonclass.CartChildList;
import com.welsatix.jsonclass.ExpressList;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.DoubleUtils;
import com.welsatix.tools.HttpAfinalUtil;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.BaseUtils;

import java.util.ArrayList;
import java.util.List;

public class StoreBackIndentDialog extends BaseActivity {
	
	private EditText goods_number,shipping_fee,refund_explain,express_no;
	private TextView shipping_address,money,max_shipping_fee,express_key;
	private LinearLayout show_status1,show_express ;
	private Button btn_cancel ,register_btn;
	
	/**
	 * Holds a 1-based index into sitems and is sent to the server unchanged; selectStatus stores
	 * position+1, so the first entry gives 1 and the second gives 2.
	 */
	private int status = 1;
	private String[] sitems = new String[]{"已收到货品","未收到货品"};
	
	/**
	 * Parallel with explain_key: the name at index i belongs to the key at index i. getExpressList
	 * fills both lists and selectExplain reads them.
	 */
	private List<String> explains_name;
	private List<String> explain_key;

	private CartChildList info;
	
	/**
	 * expresskey stays null until a courier is picked in selectExplain, and the courier form
	 * refuses to submit while it is empty.
	 */
	private String orderid,expresskey;
	/**
	 * The largest refundable shipping fee, read from the "expresskey" extra with a default of 0,
	 * caps what shipping_fee accepts.
	 */
	private double shippingfee;
	
	/**
	 * True from the request's onStart until success or failure; onBackPressed does nothing while
	 * it is set.
	 */
	private boolean isBack = false;
	/**
	 * Makes onStart prefill the fields only on the first start, so returning to the activity does
	 * not overwrite what the user typed.
	 */
	private boolean filled = false;

	
	/**
	 * Used both as the request code in showDialog and as the result code on success.
	 */
	public static final int RESULTCODE = 12;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_chargeback);
		// Touching outside the dialog does not close it, so only the cancel button or the back key
		// does.
		setFinishOnTouchOutside(false);
		
		explains_name = new ArrayList<String>();
		explain_key = new ArrayList<String>();
		initView();
	}
	
	public static void showDialog(Activity context , String id , double exkey,
			 CartChildList cinfo){
		// Nothing is launched without an order id and an item, because initView and
		// postCancelIndent both read them.
		if(TextUtils.isEmpty(id)||cinfo==null)
			return ;
		
		Intent it = new Intent(context, StoreBackIndentDialog.class);
		Bundle b = new Bundle();
		b.putSerializable("CartChildList", cinfo);
		b.putString("orderid", id);
		// The fee is stored under the key "expresskey", and initView reads that same key into
		// shippingfee.
		b.putDouble("expresskey", exkey);
		it.putExtras(b);
		context.startActivityForResult(it,RESULTCODE);
	}
	
	private void initView(){
		Intent it = getIntent();
		if(it!=null){
			Bundle b = it.getExtras();
			info = (CartChildList) b.getSerializable("CartChildList");
			orderid = b.getString("orderid");
			shippingfee = b.getDouble("expresskey", 0);
		}
		
		show_status1  =(LinearLayout) findViewById(R.id.show_status1);
		shipping_address = (TextView) findViewById(R.id.shipping_address);
		max_shipping_fee = (TextView) findViewById(R.id.max_shipping_fee);
		money = (TextView) findViewById(R.id.money);
		express_key = (TextView) findViewById(R.id.express_key);
		
		goods_number = (EditText) findViewById(R.id.goods_number);
		shipping_fee = (EditText) findViewById(R.id.shipping_fee);
		
		show_express  =(LinearLayout) findViewById(R.id.show_express);
		refund_explain  =(EditText) findViewById(R.id.refund_explain);
		express_no  =(EditText) findViewById(R.id.express_no);
		
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		register_btn = (Button) findViewById(R.id.register_btn);
		
		Log.i("result", "info.canRetreat = "+info.canRetreat);
		// A canRetreat of 1 shows the quantity and fee form; any other value shows the courier
		// form.
		if(1==(info.canRetreat)){
			show_status1.setVisibility(View.VISIBLE);
			show_express.setVisibility(View.GONE);
		}else{
			show_status1.setVisibility(View.GONE);
			show_express.setVisibility(View.VISIBLE);
		}
		
		max_shipping_fee.setText("最多可退还运费"+shippingfee+"元");
		
		// Subtracts 1 to turn the 1-based status into an array index.
		shipping_address.setText(sitems[status-1]);
		shipping_address.setOnClickListener(listener);
		express_key.setOnClickListener(listener);
		register_btn.setOnClickListener(listener);
		btn_cancel.setOnClickListener(listener);
		
		goods_number.addTextChangedListener(new TextWatcher() {
			// Set false just before "0" is written, so the nested empty callback that the write
			// can trigger returns at once.
			boolean canedit = true;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int num = 0;
				double m = 0;
				if(TextUtils.isEmpty(s)){
					if(!canedit)
						return;
					canedit = false;
					goods_number.setText(num+"");
					goods_number.setSelection(goods_number.getText().toString().length());
					money.setText("金额:"+m+"元");
				}
				canedit = true;
				try {
					num = Integer.parseInt(s.toString());
				} catch (Exception e) {
				}
				
				// Over the limit, the field is cleared, and the empty branch then writes "0". With
				// goods_number 3, typing 5 gives a toast and "0". Within the limit, money is num
				// times price, so 2 at 9.5 shows 19.0.
				if(num<=info.goods_number){
					 m = DoubleUtils.mul(num, info.price);
					money.setText("金额:"+m+""+"元");
				}else{
					C.showToast(mActivity, "你最多可退"+info.goods_number+"件!");
					goods_number.setText("");
				}
				// Typing after the inserted "0" gives two characters such as "05", which becomes
				// "5" with the cursor moved to the end.
				if( s.toString().length() == 2&& s.charAt(0)=='0')
				{
					goods_number.setText(num+"");
					goods_number.setSelection(goods_number.getText().toString().length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		shipping_fee.addTextChangedListener(new TextWatcher() {
			boolean canedit = true;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				double m = 0;
				// An empty field becomes "0", and text that cannot be parsed leaves m at 0. A
				// value above shippingfee is cleared, and that clearing then writes "0".
				if(TextUtils.isEmpty(s)){
					if(!canedit)
						return;
					canedit = false;
					shipping_fee.setText("0");
					shipping_fee.setSelection(shipping_fee.getText().toString().length());
				}else{
					canedit = true;
					try {
						m = Double.parseDouble(s.toString());
					} catch (NumberFormatException e) {
					}
					
					if(m>shippingfee){
						C.showToast(mActivity, "你最多可退"+shippingfee+"元运费!");
						shipping_fee.setText("");
						return;
					}
				}
				
				// Rewrites "05" as "5" but leaves "0." alone, so a decimal fee can still be typed.
				if( s.toString().length() == 2&& s.charAt(0)=='0' && s.charAt(1)!='.')
				{
					// The cast drops nothing here, because the two-character text starting with
					// '0' and not '.' holds a single digit.
					shipping_fee.setText((int)m+"");
					shipping_fee.setSelection(shipping_fee.getText().toString().length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		
		// onStart runs every time the activity becomes visible, hence the filled guard.
		if(filled)
			return;
		filled = true;
		// Prefills the full returnable quantity, which makes the watcher show the total amount.
		// The cleared fee field is then turned into "0" by its watcher.
		goods_number.setText(info.goods_number+"");
		goods_number.setSelection(goods_number.getText().toString().length());
		shipping_fee.setText("");
				
	}
	
	private void selectStatus(){
		DialogTile dt = new DialogTile(mActivity, "是否收货");
		dt.setStringArray(sitems);
		dt.creatDialog();
		dt.setMyOnItemClickListener(new DialogTile.MyOnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// A new status clears the explanation and tracking number typed for the earlier
				// choice.
				status = position+1;
				String str = sitems[position];
				shipping_address.setText(str);
				refund_explain.setText("");
				express_no.setText("");
			}
		});
		dt.showDialog();
	}
	
	private void selectExplain(){
		DialogTile edt = new DialogTile(mActivity,"快递公司");
		edt.setListDataStirng(explains_name);
		edt.creatDialog();
		edt.setMyOnItemClickListener(new DialogTile.MyOnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// The same position indexes both parallel lists, so key and name stay paired.
				expresskey = explain_key.get(position);
				String text = explains_name.get(position);
				express_key.setText(text);
			}
		});
		edt.showDialog();
	}
	
	private void postCancelIndent(String order_id){
		if(TextUtils.isEmpty(order_id))
			return ;
		
		String gnumb = "";
		String snumb = "";
		String explain = "";
		String exno = "";
		
		if(1==(info.canRetreat)){
			gnumb = goods_number.getText().toString();
			// Empty fields are sent as "0" and "0.00".
			if(TextUtils.isEmpty(gnumb))
				gnumb = "0";
			snumb = shipping_fee.getText().toString();
			if(TextUtils.isEmpty(snumb))
				snumb = "0.00";
			else{
				double esn = 0;
				try {
					// Text that cannot be parsed is sent as "0.00", and esn stays 0, so the cap
					// check below passes.
					esn = Double.parseDouble(snumb);
				} catch (NumberFormatException e) {
					snumb = "0.00";
				}
				// Checks the cap again at submit time, separately from the watcher.
				if(esn>shippingfee){
					C.showToast(mActivity, "你输入的邮费大于可退额度!");
					return ;
				}
			}
			explain = refund_explain.getText().toString();
			if(TextUtils.isEmpty(explain))
				explain = "";
		}else{
			// The courier form needs both a chosen courier and a tracking number before posting.
			if(TextUtils.isEmpty(expresskey)){
				C.showToast(mActivity, "请选择快递公司!");
				return ;
			}
			exno = express_no.getText().toString();
			if(TextUtils.isEmpty(exno)){
				C.showToast(mActivity, "请输入运单编号!");
				return ;
			}
		}
		// Username and uid are joined with '#' and passed through C.getDesStr with C.DES_KEY to
		// build the data parameter.
		String data = C.getDesStr(applicationMinXin.userInfo.username+"#"+applicationMinXin.userInfo.uid, C.DES_KEY);
		// Both forms send every field; fields the current form does not use stay empty strings,
		// and expresskey may be null.
		ConnectManager.postStoreIndentCancel(data,order_id, info.canRetreat, status, 
				info.order_goods_id, gnumb, snumb, explain, exno,expresskey, new HttpAfinalUtil.HttpPostCallback() {
			
			@Override
			public void onSuccess(String dataMsg) {
				isBack = false;
				closeLoadingDialog();
				C.showToast(mActivity, "退款申请成功!",Toast.LENGTH_SHORT);
				// Lets the caller that used startActivityForResult see that the request succeeded.
				mActivity.setResult(RESULTCODE);
				mActivity.finish();
			}
			
			@Override
			public void onStart() {
				// Blocks the back key and shows a locked loading dialog until the request ends.
				isBack = true;
				showLockLoadingDialog("正在退款申请中...",5);
			}
			
			@Override
			public void onLoading(long count, long current) {
				
			}
			
			@Override
			public void onFailure(String failMsg) {
				isBack = false;
				C.showToast(mActivity, failMsg,Toast.LENGTH_SHORT);
				closeLoadingDialog();
			}
		});
	}
	
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.register_btn:
				BaseUtils.closeSoftKeyBoard(mActivity);
				postCancelIndent(orderid);
				break;
			case R.id.shipping_address:
				selectStatus();
				break;
			case R.id.express_key:
				// Fetches the courier list only while the cache is empty; after that it opens the
				// picker directly.
				if (explains_name.size() < 1 || explain_key.size() < 1) {
					getExpressList();
				} else {
					selectExplain();
				}
				break;
				
			case R.id.btn_cancel:
				BaseUtils.closeSoftKeyBoard(mActivity);
				mActivity.finish();
				break;
			default:
				break;
			}
		}

	};
	
	private void getExpressList(){
		ConnectManager.getExpressList(new HttpAfinalUtil.HttpGetCallback() {
			
			@Override
			public void onSuccess(String dataMsg) {
				closeLoadingDialog();
				String express_list = JSONParser.getStringFromJsonString("express_list", dataMsg);
				ArrayList<ExpressList> exlist = (ArrayList<ExpressList>) JSONParser.JSON2Array(express_list, ExpressList.class);
				// A null parse result leaves the lists unchanged and shows no picker.
				if(exlist!=null){
					// Clears before refilling, so a repeated fetch does not duplicate entries.
					explain_key.clear();
					explains_name.clear();
					for(ExpressList inf : exlist){
						explain_key.add(inf.express_key);
						explains_name.add(inf.express_company);
					}
					selectExplain();
				}
			}
			
			@Override
			public void onStart() {
				showLockLoadingDialog("获取快递公司...",5);
			}
			
			@Override
			public void onLoading(long count, long current) {
				
			}
			
			@Override
			public void onFailure(String failMsg) {
				closeLoadingDialog();
				C.showToast(mActivity, failMsg);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseUtils.closeSoftKeyBoard(mActivity);
	}
	
	@Override
	public void onBackPressed() {
		// While a refund request is in flight, the back key is swallowed.
		if(!isBack)
			super.onBackPressed();
	}
}
