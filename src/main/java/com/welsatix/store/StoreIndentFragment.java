/*
 * Shows the signed-in user's store orders page by page and runs a pay-with-credits flow on top of
 * the list. getIndentList fetches a page of orders and turns each order's seller groups and goods
 * into a parent-linked tree. It then passes the data to the adapter and switches the list footer
 * between a load-more button and a loading view. Adapter callbacks arrive through CancelObserver
 * and open a cancel dialog or start payment. payIndent loads the order amount, and getUserCredits
 * fetches the credit balance and calls changState to show the payment panel. Confirming posts mode
 * 2, then payMoney either completes a zero-amount order or starts the external payment, whose
 * result comes back through zfbHandler and closes the panel.
 */
package com.welsatix.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatix.adapter.StoreIndentAdapter;
import com.welsatix.commercial.street.R;
import com.welsatix.constdata.C;
import com.welsatix.custom.view.NoScrollListView;
import com.welsatix.fragment.BaseFragment;
import com.welsatix.jsonclass.CartChildList;
import com.welsatix.jsonclass.CartGroupList;
import com.welsatix.jsonclass.IndentList;
import com.welsatix.jsonclass.IndentNote;
import com.welsatix.jsonclass.UserCreditsInfo;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.DoubleUtils;
import com.welsatix.tools.HttpAfinalUtil;
import com.welsatix.tools.JSONParser;
import com.welsatix.tools.MapUtils;
import com.welsatix.tools.ZFBPayResult;
import com.welsatix.tools.ZFBPayUtils;
import com.solnotor.android.utils.BaseUtils;

import java.util.ArrayList;
import java.util.List;

public class StoreIndentFragment extends BaseFragment {

	public final static String ORDERSTATUSKEY = "orderstatus";

	private View footView;

	private View loadView;

	private ListView dListView;

	private StoreIndentAdapter adapter;

	private ArrayList<IndentList> data;

	/**
	 * Last page requested; it is set before each request and stepped back when a later page fails,
	 * so load-more retries the same page.
	 */
	private int page = 1;

	/**
	 * Page count reported by the server; it starts at 1, so load-more has nothing more to fetch
	 * until the first response arrives.
	 */
	private int pageTotal = 1;
	
	/**
	 * Status filter sent with every list request; -1 until setOrder_status is called, and a change
	 * only affects requests made after it.
	 */
	private int order_status = -1;

	private CancelObserver cancelObserver;

	/**
	 * True while the payment panel is shown. changState flips it rather than setting it, so each
	 * call must match the current state: opening happens in the getUserCredits callbacks, and
	 * closing happens on back, on a payment result or on a finished submission.
	 */
	private boolean isPaying = false;

	private LinearLayout show_indent;
	private LinearLayout show_pay;

	private View show_pay_linear;
	private Button add_addr ;
	private NoScrollListView addresList ;
	private Button ok_indent;
	private Button ok_shoppay;
	private LinearLayout show_credits;

	private TextView userCredits;
	private TextView credits;
	private EditText usecredits;
	private TextView orderPrice;
	private TextView show_usecredits;
	private TextView subprice;
	private TextView show_needPay;
	private TextView needPay;
	private TextView zipMoney;

	private String order_id;
	private String payorderid;
	private float editCredits = 0; //输入积分值
	private double needpayMoney = 0; //需要支付金额
	private UserCreditsInfo creditsInfo ; //用户积分信息
	private double total_money;
	/**
	 * Amount due before any credits are applied; every credit-field edit restarts from this value.
	 */
	private double old_needpayMoney;

	private ZFBPayUtils zPayUtils;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.user_common_list,null); 
		footView = inflater.inflate(R.layout.foot_layout,null);
		loadView = inflater.inflate(R.layout.foot_load_more_layout,null);
		data = new ArrayList<>();
		initView(v);
		// The first page loads as soon as the view is built.
		getIndentList(1);
		return v;
	}

	private void initPayView(View v)
	{
		// The payment helper reports its outcome as messages to zfbHandler.
		zPayUtils = new ZFBPayUtils(mActivity, zfbHandler);
		show_pay_linear = v.findViewById(R.id.show_pay_linear);
		show_indent = (LinearLayout) show_pay_linear.findViewById(R.id.show_indent);
		show_pay = (LinearLayout) show_pay_linear.findViewById(R.id.show_pay);
		ok_indent = (Button) show_pay_linear.findViewById(R.id.ok_indent);
		addresList = (NoScrollListView) show_pay_linear.findViewById(R.id.addresList);
		add_addr = (Button) show_pay_linear.findViewById(R.id.add_addr);
		ok_shoppay = (Button) show_pay_linear.findViewById(R.id.ok_shoppay);
		show_credits = (LinearLayout) show_pay_linear.findViewById(R.id.show_credits);
		userCredits = (TextView) show_pay_linear.findViewById(R.id.userCredits);
		credits = (TextView) show_pay_linear.findViewById(R.id.credits);
		usecredits = (EditText) show_pay_linear.findViewById(R.id.usecredits);
		orderPrice = (TextView) show_pay_linear.findViewById(R.id.orderPrice);
		show_usecredits = (TextView) show_pay_linear.findViewById(R.id.show_usecredits);
		subprice = (TextView) show_pay_linear.findViewById(R.id.subprice);
		show_needPay = (TextView) show_pay_linear.findViewById(R.id.show_needPay);
		needPay = (TextView) show_pay_linear.findViewById(R.id.needPay);
		zipMoney = (TextView) show_pay_linear.findViewById(R.id.zipMoney);
		
		// Each edit resets needpayMoney and editCredits and then applies the typed value, so
		// discounts never stack. Empty text is replaced once by "0"; canedit stops that setText
		// from looping back through this callback. Example with parities 0.01 and 50.0 due: typing
		// 300 gives 47.0, while typing 6000 would take off 60.0 and clear the field.
		usecredits.addTextChangedListener(new TextWatcher() {
			boolean canedit = true;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int ec = 0;
				needpayMoney = old_needpayMoney;
				editCredits = 0;
				if(TextUtils.isEmpty(s))
				{
					if(canedit)
					{
						canedit = false;
						usecredits.setText(ec +"");
						usecredits.setSelection(usecredits.getText().toString().length());
					}
				}
				else
				{
					canedit = true;
					try {
						ec = Integer.parseInt(s.toString());
					} catch (Exception e) {
						// Non-numeric or oversized input becomes Integer.MAX_VALUE, which exceeds
						// any credit balance and so clears the field.
						ec = Integer.MAX_VALUE;
					}
					if(creditsInfo.credits<ec)
					{
						// Clearing the field fires this watcher again, and the empty branch then
						// writes "0", which applies zero credits.
						usecredits.setText("");
						C.showToast(mActivity, "输入积分大于可使用积分!");
					}
					else
					{
						double subp = DoubleUtils.mul(ec, creditsInfo.parities);
						if (DoubleUtils.sub(needpayMoney, subp) < 0) {
							C.showToast(mActivity, "输入积分大于应付金额!");
							usecredits.setText("");
						} else {
							// A two-character entry with a leading zero, such as "05", is
							// rewritten as "5"; the rewrite fires the watcher again, and that pass
							// applies the credits.
							if (s.toString().length() == 2 && s.charAt(0) == '0') {
								usecredits.setText(ec + "");
								usecredits.setSelection(usecredits.getText().toString().length());
							} else {
								setCreditsTexts(ec);
							}
						}
					}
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
		// Posts mode 2 with the credits and amount as strings; nothing is sent while order_id is
		// empty, which it is after every panel reset.
		ok_shoppay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseUtils.closeSoftKeyBoard(mActivity);
				if(!TextUtils.isEmpty(order_id))
					addIndent(2, order_id, editCredits+"", needpayMoney+"", null,null);
			}
		});
		initPayViewdata();
		
	}
	
	/**
	 * Opening the panel disables list taps. Closing it hides the keyboard and wipes all pay data,
	 * so a later payment starts from a clean state.
	 */
	private void changState() {
		isPaying = !isPaying;
		if (isPaying) {
			dListView.setEnabled(false);
			show_pay_linear.setVisibility(View.VISIBLE);

		} else {
			BaseUtils.closeSoftKeyBoard(mActivity);
			initPayViewdata();
			dListView.setEnabled(true);
			show_pay_linear.setVisibility(View.GONE);
		}
	}

	private void initView(View v) {
		// Must exist before initPayView runs, because the reset there and the credit watcher both
		// read it.
		creditsInfo = new UserCreditsInfo();
		dListView = (ListView) v.findViewById(R.id.user_distributor_list);
		Button loadMoreView = (Button) footView.findViewById(R.id.loadMoreView);
		RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.headLayout);
		TextView title = (TextView)v.findViewById(R.id.user_message_title);
		Button back = (Button)v.findViewById(R.id.user_message_back);
		rl.setBackgroundResource(R.drawable.store_title_back);
		title.setText("我的订单");
		back.setBackgroundResource(R.drawable.btn_back_write);
		int color = getResources().getColor(com.android.utils.R.color.white);
		title.setTextColor(color);
		back.setOnClickListener(listener);
		loadMoreView.setOnClickListener(listener);
		adapter = new StoreIndentAdapter(mActivity,data);
		cancelObserver = new CancelObserver();
		adapter.registerIndentObserver(cancelObserver);
		dListView.setAdapter(adapter);
		dListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (parent.getItemAtPosition(position) == null) {
					return;
				}
				int type = adapter.getItemViewType(position);
				IndentNote note = (IndentNote)parent.getItemAtPosition(position);
				switch (type)
				{
				case 0:
					break;
				case 1:
					break;
				case 2:
					CartChildList cinfo = (CartChildList)note;
					Intent itnent = new Intent(mActivity,StoreCommodityDetailActivity.class);
					itnent.putExtra("goodsid",cinfo.goods_id);
					if(isConsumed(cinfo))
					{
						itnent.putExtra("orderid",cinfo.order_id);
						itnent.putExtra("order_goods_id",cinfo.order_goods_id);
					}
					startActivity(itnent);
					mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				}
			}
			
		});

		initPayView(v);

	}
	
	/**
	 * Subtracts use × parities from the current needpayMoney, so a caller must reset needpayMoney
	 * first or pass 0. Example: 20.0 due, 100 credits at parities 0.05 gives a 5.0 discount and
	 * 15.00 due.
	 */
	private void setCreditsTexts(float use) {
		editCredits = use;
		double subp = DoubleUtils.mul(editCredits, creditsInfo.parities);
		needpayMoney = DoubleUtils.sub(needpayMoney, subp);
		
		show_usecredits.setText(use + "");
		subprice.setText("￥" + subp);
		
		show_needPay.setText("￥" + DoubleUtils.getDouble2dec(needpayMoney)
				+ "");
		needPay.setText(DoubleUtils.getDouble2dec(needpayMoney) + "");
	}

	/**
	 * Clears the order ids, amounts and credit info and empties the credit field, leaving only the
	 * pay section visible with credit entry hidden. Runs at setup and every time the panel closes.
	 */
	private void initPayViewdata() {
		
		order_id = "";
		payorderid= "";
		editCredits = 0;
		needpayMoney = 0;
		creditsInfo.init(null);
		usecredits.setText("");
		zipMoney.setText("0.0");
		orderPrice.setText("￥" + needpayMoney);
		userCredits.setText("用户拥有积分 :" + creditsInfo.userCredits + "分");
		credits.setText("可用:" + creditsInfo.credits + "分");
		setCreditsTexts(0);
		show_indent.setVisibility(View.GONE);
		show_pay.setVisibility(View.VISIBLE);
		show_credits.setVisibility(View.GONE);	
	}

	/**
	 * Resets the shown credits, then requests the balance using a DES-encoded "username#uid"
	 * token. A parsed reply fills creditsInfo and shows credit entry only when at least 1 credit
	 * is available. A failure still calls changState, which opens the panel without credit entry,
	 * because payIndent only gets here while the panel is closed.
	 */
	private void getUserCredits() {
		creditsInfo.init(null);
		setCreditsTexts(0);
		ConnectManager.getUserCredits(
				C.getDesStr(
						applicationMinXin.userInfo.username + "#"
								+ applicationMinXin.userInfo.uid, C.DES_KEY),
				new HttpAfinalUtil.HttpGetCallback() {

					@Override
					public void onStart() {
						showLockLoadingDialog("正在获取积分信息...", 0);

					}

					@Override
					public void onLoading(long count, long current) {

					}

					@Override
					public void onSuccess(String dataMsg) {
						closeLoadingDialog();
						UserCreditsInfo cdInfo = (UserCreditsInfo) JSONParser
								.JSON2Object(dataMsg, UserCreditsInfo.class);

						if (cdInfo != null) {
							creditsInfo.init(cdInfo);
							userCredits.setText("用户拥有积分 :" + creditsInfo.userCredits
									+ "分");
							credits.setText("可用:" + creditsInfo.credits + "分");
							if (1.0f > creditsInfo.credits) {
								show_credits.setVisibility(View.GONE);
							} else {
								show_credits.setVisibility(View.VISIBLE);
							}
							changState();
							setCreditsTexts(editCredits);
						}
					}

					@Override
					public void onFailure(String failMsg) {
						changState();
						closeLoadingDialog();
						C.showToast(mActivity, failMsg);
						show_credits.setVisibility(View.GONE);

					}
				});
	}

	/**
	 * 支付宝
	 * @param money
	 */
	private void payMoney(final double money) {

		// A zero amount needs no external payment, so the order counts as submitted: the panel
		// closes and the list reloads.
		if (money == 0) {
			C.showToast(mActivity, "订单提交成功!");
			changState();
			getIndentList(1);
		} else {
			// zfbpay blocks back navigation until zfbHandler receives the result. The trade number
			// is built from the pay_order_id returned by the mode-2 request.
			zfbpay = true;
			C.showToast(mActivity, "后台调用支付宝...");
			zPayUtils.setOutTradeNo("mx_mall_"+payorderid);
			zPayUtils.setNotify_url("http://pay.example/user/user_order/order_app_alipay_notify");
			zPayUtils.pay("示例商城安卓订单:"+order_id,"示例商城android端购买",money+"");

		}
	}

	/**
	 * mode picks the loading hint and the success handling: 2 stores pay_order_id and starts
	 * payMoney, and 3 closes the panel and reloads. Any failure shows the message, closes the
	 * panel and reloads page 1.
	 */
	private void addIndent(final int mode, String orderid, String credits,
			String Paymoney, String orderInfo, String pay_order_id) {

		ConnectManager.postIndentAdd(
				C.getDesStr(
						applicationMinXin.userInfo.username + "#"
								+ applicationMinXin.userInfo.uid, C.DES_KEY), mode,
				null, null, null, null, null, orderid, orderInfo, credits,
				Paymoney, pay_order_id, null, new HttpAfinalUtil.HttpPostCallback() {

					@Override
					public void onStart() {
						String hint = "提交中,请等待...";
						switch (mode) {
						case 2:
							hint = "支付后台处理中,请等待...";
							break;
						case 3:
							hint = "获取订单结果,请等待...";
							break;
						}
						showLockLoadingDialog(hint, 0);
					}

					@Override
					public void onLoading(long count, long current) {

					}

					@Override
					public void onSuccess(String dataMsg) {
						closeLoadingDialog();
						switch (mode) {
						case 2:
							payorderid = JSONParser.getStringFromJsonString(
									"pay_order_id", dataMsg);
							payMoney(needpayMoney);
							break;

						case 3:
							changState();
							getIndentList(1);
							C.showToast(mActivity, "订单已成功提交!");
							break;
						}
					}

					@Override
					public void onFailure(String failMsg) {
						C.showToast(mActivity, failMsg, 0);
						closeLoadingDialog();
						changState();
						getIndentList(1);
					}
				});
	}

	/**
	 * Load-more removes the button and shows a toast when on the last page; otherwise it swaps in
	 * the loading footer and requests page + 1. Back does nothing while a payment is in flight,
	 * closes the panel and reloads while paying, and otherwise finishes the activity.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.loadMoreView:
				if (page >= pageTotal) {
					dListView.removeFooterView(footView);
					C.showToast(getActivity(), Integer.valueOf(R.string.noMoreDataShow),0);
				} else {
					dListView.removeFooterView(footView);
					dListView.addFooterView(loadView);
					getIndentList(page + 1);
				}
				break;
			case R.id.user_message_back:
				if(!zfbpay)
				{
					if (isPaying) {
						changState();
						getIndentList(1);
					}
					else
					mActivity.finish();
				}
				break;
			}
		}
	};
	
	private boolean zfbpay = false;
	/**
	 * Every message clears zfbpay, closes the panel and reloads page 1 before showing a toast. For
	 * what 1, the toast is picked by comparing the parsed result status with two fixed strings,
	 * with any other status treated as failure.
	 */
	Handler zfbHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			zfbpay = false;
			changState();
			getIndentList(1);
			switch (msg.what)
			{
			case 0:
				Toast.makeText(mActivity, msg.obj+"", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				ZFBPayResult payResult = new ZFBPayResult((String) msg.obj);
				
				String resultStatus = payResult.getResultStatus();
				
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(mActivity, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				Toast.makeText(mActivity, "检查结果为："+msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Takes the order entry returned by getParentFather for a goods row; when its can_review is
	 * true, the detail screen also receives the order ids.
	 */
	private boolean isConsumed(CartChildList child)
	{
		IndentNote p = child.getParentFather();
		IndentList il = (IndentList)p;
		return il.can_review;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the observer so the adapter stops calling back into this fragment after it is
		// destroyed.
		adapter.unRegisterIndentObserver(cancelObserver);
	}

	public void setOrder_status(int orderstatus)
	{
		order_status = orderstatus;
	}
	/**
	 * Page 1 replaces the list and later pages append to it; each request asks for 10 orders using
	 * the selected status filter.
	 */
	public void getIndentList(final int p)
	{
		page = p;
		ConnectManager.getStoreIndentList(C.getDesStr(applicationMinXin.userInfo.username+"#"+applicationMinXin.userInfo.uid,C.DES_KEY), p, "10", order_status,new HttpAfinalUtil.HttpGetCallback() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onSuccess(String dataMsg) {
				pageTotal = JSONParser.getIntForJsonString("pageTotal", dataMsg);
				String order_list = JSONParser.getStringFromJsonString("order_list", dataMsg);
				ArrayList<IndentList> indent =(ArrayList<IndentList>) JSONParser.JSON2Array(order_list, IndentList.class);
				if(indent.size()>0)
				{
					if(1 == page)
					{
						// On the first page, the load-more footer is added only when more pages
						// exist and no footer is attached yet.
						if(pageTotal>1 && dListView.getFooterViewsCount()==0)
							dListView.addFooterView(footView);
						if(data.size()>0)
							data.clear();
						data.addAll(indent);
						for(int i=0;i<data.size();i++){
							IndentList il = data.get(i);
							// Decodes seller_list into groups and each group's goods_list into
							// goods, linking each level to its parent; isConsumed walks these
							// links.
							il.childs = (List)JSONParser.JSON2Array(il.seller_list, CartGroupList.class);
							if(il.childs.size()>0)
							{ 
								for(int j = 0;j<il.childs.size();j++)
								{
									CartGroupList gl = (CartGroupList)il.childs.get(j);
									gl.setParent(il);
									gl.childs = (ArrayList<CartChildList>)JSONParser.JSON2Array(gl.goods_list, CartChildList.class);
									for(int k=0;k<gl.childs.size();k++)
									{
										gl.childs.get(k).setParent(gl);
									}
								}
							}
						}
					}
					else
					{
						data.addAll(indent);
						// Rebuilds the tree for every entry in data, including entries from
						// earlier pages, replacing their existing child lists.
						for(int i=0;i<data.size();i++){
							IndentList il = data.get(i);
							il.childs = (List)JSONParser.JSON2Array(il.seller_list, CartGroupList.class);
							if(il.childs.size()>0)
							{ 
								for(int j = 0;j<il.childs.size();j++)
								{
									CartGroupList gl = (CartGroupList)il.childs.get(j);
									gl.setParent(il);
									gl.childs = (ArrayList<CartChildList>)JSONParser.JSON2Array(gl.goods_list, CartChildList.class);
									for(int k=0;k<gl.childs.size();k++)
									{
										gl.childs.get(k).setParent(gl);
									}
								}
							}
						}
						dListView.removeFooterView(loadView);
						if(page<pageTotal)
							dListView.addFooterView(footView);
					}
				}
				else
				{
					// An empty first page clears any old orders and shows a hint toast; an empty
					// later page restores the footer while more pages remain.
					if(1 == page)
					{
						if(data.size()>0)
							data.clear();
						C.showToast(getActivity(), "你还没有订单,去购物车看看吧.", 0);
					}
					else
					{
						dListView.removeFooterView(loadView);
						if(page<pageTotal)
							dListView.addFooterView(footView);
						C.showToast(getActivity(), Integer.valueOf(R.string.noMoreDataShow),0);
					}
				}
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onLoading(long count, long current) {
				
			}
			
			@Override
			public void onFailure(String failMsg) {
				// A failed first page only shows the message. A failed later page steps page back
				// and restores the load-more button so the user can retry.
				if(1 == page)
				{
					C.showToast(mActivity, failMsg, 0);
				}
				else
				{
					page--;
					dListView.removeFooterView(loadView);
					dListView.addFooterView(footView);
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only resultCode is checked: 12 reloads page 1 whatever the request code was.
		switch (resultCode) {
		case 12:
			getIndentList(1);
			break;
		}
	}
	
	/**
	 * Both callbacks do nothing while the payment panel is open.
	 */
	private class CancelObserver implements IndentObserver {

		@Override
		public void cancelIndent(IndentList orderinfo) {
			if (isPaying) return;
						
			if (orderinfo == null || orderinfo.cinfo == null)
				return;
			
			// The shipping fee arrives as text and is parsed to a double for the cancel dialog.
			double sf = Double.parseDouble(orderinfo.shipping_fee);
			StoreBackIndentDialog.showDialog(mActivity, orderinfo.order_id,sf, orderinfo.cinfo);
		}

		@Override
		public void payIndent(IndentList orderinfo) {
			if (isPaying) return;
				
			// Payment requires the payment app to be installed, which is checked by its package
			// name.
			if(!MapUtils.checkApplication(mActivity, "com.eg.android.AlipayGphone"))
			{
				C.showToast(mActivity, "你未安装支付宝!");
			}
			else if(orderinfo!=null)
			{
				order_id = orderinfo.order_id;
				// If parsing fails, needpayMoney and editCredits keep their earlier values.
				try {
					 needpayMoney = Double.parseDouble(orderinfo.total_moeny);
					 editCredits = Float.parseFloat(orderinfo.credits);
				} catch (Exception e) {
				}
				// This becomes the baseline that every credit edit restarts from.
				old_needpayMoney = needpayMoney;
				zipMoney.setText(orderinfo.shipping_fee);
				needPay.setText(needpayMoney+"");
				orderPrice.setText("￥" + needpayMoney);
				getUserCredits();
			}
		}
	}

	/**
	 * Applies the same rules as the title-bar back button: it does nothing during an in-flight
	 * payment and closes the panel before leaving the screen.
	 */
	public void onBackKeyDown() {
		if(!zfbpay)
		if (isPaying) {
			changState();
			getIndentList(1);
		}
		else
		mActivity.finish();
	}
}
