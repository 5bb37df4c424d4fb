/*
 * Shows the user's store cart as an expandable list grouped by seller and moves it through three
 * screen states: browsing, editing (quantity changes and deletion) and checkout. Every server
 * request sends the result of C.getDesStr for "username#uid" with DES_KEY. A cart load refills
 * datas, restores saved check marks from editSaveCheckState, and copies datas into cache so later
 * quantity edits can be detected. The adapter reports checks and quantity changes through
 * CartObserver, which keeps group checks, the select-all box and the total in step. Checkout runs
 * getCartAddrList, then addIndent mode 1 to create an order, getUserCredits for a credit discount,
 * and addIndent mode 2 plus payMoney to start payment, whose result comes back on zfbHandler.
 */
package com.welsatix.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatix.adapter.StoreAddrListAdater;
import com.welsatix.adapter.StoreCartExpandableListviewAdapter;
import com.welsatix.commercial.street.R;
import com.welsatix.constdata.C;
import com.welsatix.custom.view.NoScrollListView;
import com.welsatix.fragment.BaseFragment;
import com.welsatix.jsonclass.CartChildList;
import com.welsatix.jsonclass.CartGroupList;
import com.welsatix.jsonclass.ObserverValues;
import com.welsatix.jsonclass.ShoreAddrList;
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

public class StoreCartFragment extends BaseFragment {
	// 用户信息加密密钥
	private static final String DES_KEY = C.DES_KEY;
	private TextView priceTotal;
	private CheckBox allCheck;
	private CheckBox remove;
	private TextView reservation;
	private ExpandableListView expandableListView;
	/**
	 * The adapter is built on this same list object, so it is always cleared and refilled in place
	 * and never reassigned.
	 */
	private ArrayList<CartGroupList> datas;// 数据list
	/**
	 * Snapshot of checked groups and children, matched by seller_uid and goods_id, that
	 * getCartListData applies to freshly loaded data so check marks survive a reload.
	 */
	private ArrayList<CartGroupList> editSaveCheckState;// 编辑的数据list
	/**
	 * Copy of datas made after each load; onPriceChanged compares each child's goods_number with
	 * the entry at the same position here to decide whether the quantity was edited.
	 */
	private ArrayList<CartGroupList> cache;// 编辑的缓存list
	/**
	 * Fully recomputed by setPriveText, but onPriceChanged only adjusts it by one unit price per
	 * change.
	 */
	private double allPrice;// 总金额
	private StoreCartExpandableListviewAdapter adapter;
	private CartObserver cObserver;
	private Button user_message_setting;
	/**
	 * Static, so every instance of this fragment shares one value; initView resets it to
	 * CART_STATE_DEF each time a view is built.
	 */
	private static int cartState = 0;
	private static final int CART_STATE_DEF = 0;
	private static final int CART_STATE_EDIT = 1;
	private static final int CART_STATE_PAY = 2;
	private TextView cart_null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.store_cart_list, null);
		// initView must run first because the load callbacks write to the lists, adapter and views
		// it creates.
		initView(v);
		getCartListData();
		return v;
	}

	private View show_pay_linear;
	private LinearLayout show_indent;
	private LinearLayout show_pay;
	private EditText preferential_code;
	private Button ok_indent;
	private NoScrollListView addresList;
	private Button add_addr;
	private Button ok_shoppay;
	private StoreAddrListAdater addrAdpter;
	private List<ShoreAddrList> addrDatas;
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
	private ZFBPayUtils zPayUtils;
	private String order_id;
	private UserCreditsInfo creditsInfo;
	/**
	 * Number of credits the user entered; sent to the server with the pay request.
	 */
	private float editCredits = 0;
	/**
	 * Amount left to pay after the credit discount; it starts from total_money and is what
	 * payMoney charges.
	 */
	private double needpayMoney = 0;

	private void initPayView(View v) {
		// Payment results are delivered to zfbHandler, which resets the checkout screen whatever
		// the outcome.
		zPayUtils = new ZFBPayUtils(mActivity, zfbHandler);
		addrDatas = new ArrayList<>();
		show_pay_linear = v.findViewById(R.id.show_pay_linear);
		show_indent = (LinearLayout) show_pay_linear
				.findViewById(R.id.show_indent);
		show_pay = (LinearLayout) show_pay_linear.findViewById(R.id.show_pay);
		preferential_code = (EditText) show_pay_linear
				.findViewById(R.id.preferential_code);
		ok_indent = (Button) show_pay_linear.findViewById(R.id.ok_indent);
		addresList = (NoScrollListView) show_pay_linear
				.findViewById(R.id.addresList);
		add_addr = (Button) show_pay_linear.findViewById(R.id.add_addr);
		ok_shoppay = (Button) show_pay_linear.findViewById(R.id.ok_shoppay);
		show_credits = (LinearLayout) show_pay_linear
				.findViewById(R.id.show_credits);
		userCredits = (TextView) show_pay_linear.findViewById(R.id.userCredits);
		credits = (TextView) show_pay_linear.findViewById(R.id.credits);
		usecredits = (EditText) show_pay_linear.findViewById(R.id.usecredits);
		orderPrice = (TextView) show_pay_linear.findViewById(R.id.orderPrice);
		show_usecredits = (TextView) show_pay_linear
				.findViewById(R.id.show_usecredits);
		subprice = (TextView) show_pay_linear.findViewById(R.id.subprice);
		show_needPay = (TextView) show_pay_linear.findViewById(R.id.show_needPay);
		needPay = (TextView) show_pay_linear.findViewById(R.id.needPay);
		zipMoney = (TextView) show_pay_linear.findViewById(R.id.zipMoney);
		// The adapter shares addrDatas, so getCartAddrList refills that list in place.
		addrAdpter = new StoreAddrListAdater(mActivity, addrDatas);
		addrAdpter.setoBtnClick(new StoreAddrListAdater.onBtnClick() {

			@Override
			public void onSetdefClick(String aId) {
				// 设置为默认地址
				alterAddr(aId, 4);
			}

			@Override
			public void onEditClick(ShoreAddrList addritem) {
				// 编辑地址
				Intent it = new Intent(mActivity, StoreAlterAddrActivity.class);
				Bundle b = new Bundle();
				// Edit and add both start the address screen with request code 13;
				// onActivityResult reloads the address list when that screen returns result code
				// 13.
				b.putInt("tag_addr_key", 3);
				b.putSerializable("tag_edit_info", addritem);
				it.putExtras(b);
				startActivityForResult(it, 13);
				mActivity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}

			@Override
			public void onDeleteClick(String aId) {
				// 删除地址
				alterAddr(aId, 2);
			}
		});
		addresList.setAdapter(addrAdpter);
		addresList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				addrAdpter.setSelectItem(position);
			}
		});
		add_addr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The limit counts only the addresses currently loaded into addrDatas.
				if (addrDatas.size() < 6) {
					Intent it = new Intent(mActivity,
							StoreAlterAddrActivity.class);
					it.putExtra("tag_addr_key", 1);
					startActivityForResult(it, 13);
					mActivity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					C.showToast(mActivity, "收货地址最多只能添加6条!");
				}
			}
		});
		// Each keystroke recalculates the discount from the order total. needpayMoney is reset to
		// total_money first because setCreditsTexts subtracts from whatever value it finds.
		usecredits.addTextChangedListener(new TextWatcher() {
			boolean canedit = true;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int ec = 0;
				needpayMoney = total_money;
				if (TextUtils.isEmpty(s)) {
					// canedit makes an emptied field get a single "0". The setText call re-enters
					// this watcher with "0", which sets canedit back to true and shows a zero
					// discount.
					if (canedit) {
						canedit = false;
						usecredits.setText(ec + "");
						usecredits.setSelection(usecredits.getText().toString()
								.length());
					}
				} else {
					canedit = true;
					try {
						ec = Integer.parseInt(s.toString());
					} catch (Exception e) {
						// Non-numeric or out-of-range input becomes Integer.MAX_VALUE, so the
						// available-credit check below treats it as too many credits and clears
						// the field.
						ec = Integer.MAX_VALUE;
					}
					if (creditsInfo.credits < ec) {
						// Clearing the field re-enters the watcher with empty text, and that pass
						// writes "0".
						usecredits.setText("");
						C.showToast(mActivity, "输入积分大于可使用积分!");
					} else {
						// Example: 100 credits at a parities value of 0.01 give a subp of 1.0;
						// with 50 still to pay, 49 remains.
						double subp = DoubleUtils.mul(ec, creditsInfo.parities);
						if (DoubleUtils.sub(needpayMoney, subp) < 0) {
							C.showToast(mActivity, "输入积分大于应付金额!");
							usecredits.setText("");
						} else {
							// A two-character entry with a leading zero, such as "05", is
							// rewritten as "5". The rewrite re-enters the watcher, and that pass
							// applies the credits.
							if (s.toString().length() == 2
									&& s.charAt(0) == '0') {
								usecredits.setText(ec + "");
								usecredits.setSelection(usecredits.getText()
										.toString().length());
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
		ok_shoppay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseUtils.closeSoftKeyBoard(mActivity);
				// Payment can start only after addIndent mode 1 has returned an order id;
				// initPayViewdata clears the id again.
				if (!TextUtils.isEmpty(order_id)) {
					addIndent(2, null, order_id,
							editCredits + "", needpayMoney + "",
							null, null, null);
				}
			}
		});
		ok_indent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getCartAddrList sets the selection to -1 after every load, so the user must pick
				// an address again after the list changes.
				int selItem = addrAdpter.getSelectItem();
				if (selItem < 0) {
					C.showToast(mActivity, "请选择收货地址!");
				} else {
					String aid = addrDatas.get(selItem).addressId;
					String pcode = preferential_code.getText().toString();
					addIndent(1, aid, null, null, null, null,
							null, pcode);
				}
			}
		});
		// initPayViewdata puts the checkout panel back at its address step; it needs every view
		// found above.
		initPayViewdata();
	}

	/** 更新积分text */
	private void setCreditsTexts(float use) {
		editCredits = use;
		double subp = DoubleUtils.mul(editCredits, creditsInfo.parities);
		// Subtracts in place, so callers must set needpayMoney first. Example: 30 due, use=200 and
		// parities 0.05 give subp 10 and leave 20. Calls with 0 leave the amount unchanged.
		needpayMoney = DoubleUtils.sub(needpayMoney, subp);
		show_usecredits.setText(use + "");
		subprice.setText("￥" + subp);
		show_needPay.setText("￥"+DoubleUtils.getDouble2dec(needpayMoney));
		needPay.setText(DoubleUtils.getDouble2dec(needpayMoney));
	}

	private void initView(View v) {
		// Created before initPayView because initPayView ends in initPayViewdata, which reads
		// creditsInfo.
		creditsInfo = new UserCreditsInfo();
		datas = new ArrayList<CartGroupList>();
		editSaveCheckState = new ArrayList<CartGroupList>();
		cache = new ArrayList<CartGroupList>();
		// Must run before changCartState below, which toggles show_pay_linear.
		initPayView(v);
		Button user_message_back = (Button) v
				.findViewById(R.id.user_message_back);
		user_message_setting = (Button) v
				.findViewById(R.id.user_message_setting);
		priceTotal = (TextView) v.findViewById(R.id.priceTotal);
		show_cartedit = (RelativeLayout) v.findViewById(R.id.show_cartedit);
		allCheck = (CheckBox) v.findViewById(R.id.allCheck);
		remove = (CheckBox) v.findViewById(R.id.remove);
		reservation = (TextView) v.findViewById(R.id.reservation);
		expandableListView = (ExpandableListView) v
				.findViewById(R.id.store_cart_list);
		cart_null = (TextView) v.findViewById(R.id.cart_null);
		allCheck.setChecked(false);
		remove.setChecked(false);
		cartState = CART_STATE_DEF;
		changCartState();
		user_message_back.setOnClickListener(listener);
		user_message_setting.setOnClickListener(listener);
		allCheck.setOnClickListener(listener);
		remove.setOnClickListener(listener);
		reservation.setOnClickListener(listener);
		adapter = new StoreCartExpandableListviewAdapter(mActivity, datas);
		cObserver = new CartObserver();
		adapter.registerCartDataObservable(cObserver);
		expandableListView.setAdapter(adapter);
		// 拦截分组点击，分组保持展开
		expandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true consumes the click, so groups never collapse;
						// expandAllGroup opens every group after each load.
						return true;
					}
				});
		expandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						if (cartState == CART_STATE_DEF) {
							CartChildList info = datas.get(groupPosition).childs
									.get(childPosition);
							// Only items with is_on_sale equal to 1 open the detail screen. The
							// checks are saved first because a RESULT_OK return reloads the cart,
							// and the reload restores them from the snapshot.
							if (1 == info.is_on_sale) {
								addSaveCheckStateCache();
								Intent it = new Intent(mActivity,
										StoreCommodityDetailActivity.class);
								it.putExtra("goodsid", info.goods_id);
								it.putExtra("isfromcart", true);
								startActivityForResult(it, 0);
								mActivity.overridePendingTransition(
										R.anim.push_left_in, R.anim.push_left_out);
							} else {
								C.showToast(mActivity, "商品已下架!", 0);
							}
						} else if (CART_STATE_EDIT == cartState) {
							C.showToast(mActivity, "你目前是编辑状态!", 0);
						} else if (CART_STATE_PAY == cartState) {
							C.showToast(mActivity, "你目前是支付状态!", 0);
						}
						return true;
					}
				});
	}

	/**
	 * 获取收货地址列表
	 */
	private void getCartAddrList() {
		String r = C.getDesStr(applicationMinXin.userInfo.username + "#"
				+ applicationMinXin.userInfo.uid, DES_KEY);
		ConnectManager.getCartAddrList(r, new HttpAfinalUtil.HttpGetCallback() {

			@Override
			public void onSuccess(String dataMsg) {
				closeLoadingDialog();
				String address_list = JSONParser.getStringFromJsonString(
						"address_list", dataMsg);
				ArrayList<ShoreAddrList> addresslists = (ArrayList<ShoreAddrList>) JSONParser
						.JSON2Array(address_list, ShoreAddrList.class);
				// If parsing yields null, the previously loaded addresses stay.
				if (addresslists != null) {
					if (addrDatas.size() > 0) {
						addrDatas.clear();
					}
					addrDatas.addAll(addresslists);
					addrAdpter.setSelectItem(-1);
				}
				// Only the first successful load switches to the checkout state and hides the cart
				// total. Later reloads after an address is added, edited or deleted just refresh
				// the list.
				if (CART_STATE_PAY != cartState) {
					// 进入支付状态
					cartState = CART_STATE_PAY;
					priceTotal.setVisibility(View.GONE);
					changCartState();
					refreshAlterData();
				}
			}

			@Override
			public void onStart() {
				showLockLoadingDialog("正在你的收货地址信息...", 0);
			}

			@Override
			public void onLoading(long count, long current) {

			}

			@Override
			public void onFailure(String failMsg) {
				closeLoadingDialog();
				C.showToast(mActivity, "获取收货地址失败!");
				// A failed load leaves the address list empty, so ok_indent cannot find a selected
				// address.
				if (addrDatas.size() > 0) {
					addrDatas.clear();
				}
				addrAdpter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 删除/设置默认 收货地址
	 * 
	 * @param aId
	 *            地址id
	 * @param alter
	 *            2.delete 4.setdef
	 * 
	 */
	private void alterAddr(String aId, int alter) {
		String r = C.getDesStr(applicationMinXin.userInfo.username + "#"
				+ applicationMinXin.userInfo.uid, DES_KEY);
		// Only the address id and the alter code vary here; the other address fields are sent as
		// empty strings.
		ConnectManager.postCartAddr(r, alter, aId, "", "", "", "", "",
				new HttpAfinalUtil.HttpPostCallback() {

					@Override
					public void onSuccess(String dataMsg) {
						// A reload follows each change so the list and its cleared selection match
						// the server.
						getCartAddrList();
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onFailure(String failMsg) {
						C.showToast(mActivity, failMsg);
					}
				});
	}

	/**
	 * 获取积分详情
	 */
	private void getUserCredits() {
		// The credit data and discount are reset before the request so nothing from an earlier
		// order is shown while it runs.
		creditsInfo.init(null);
		setCreditsTexts(0);
		String r = C.getDesStr(applicationMinXin.userInfo.username + "#"
				+ applicationMinXin.userInfo.uid, DES_KEY);
		ConnectManager.getUserCredits(r, new HttpAfinalUtil.HttpGetCallback() {

			@Override
			public void onSuccess(String dataMsg) {
				UserCreditsInfo cdInfo = (UserCreditsInfo) JSONParser
						.JSON2Object(dataMsg, UserCreditsInfo.class);
				if (cdInfo != null) {
					creditsInfo.init(cdInfo);
					userCredits.setText("用户拥有积分 :" + creditsInfo.userCredits
							+ "分");
					credits.setText("可用:" + creditsInfo.credits + "分");
					// The credits section is shown only when at least one credit is available.
					if (1 > creditsInfo.credits) {
						show_credits.setVisibility(View.GONE);
					} else {
						show_credits.setVisibility(View.VISIBLE);
					}
					setCreditsTexts(0);
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long count, long current) {

			}

			@Override
			public void onFailure(String failMsg) {
				show_credits.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 获取购物车列表
	 */
	private void getCartListData() {
		String r = C.getDesStr(applicationMinXin.userInfo.username + "#"
				+ applicationMinXin.userInfo.uid, DES_KEY);
		ConnectManager.getStoreCartList(r, new HttpAfinalUtil.HttpGetCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String dataMsg) {
				String seller_list = JSONParser.getStringFromJsonString(
						"seller_list", dataMsg);
				ArrayList<CartGroupList> groupList = (ArrayList<CartGroupList>) JSONParser
						.JSON2Array(seller_list, CartGroupList.class);
				// 新的数据
				if (groupList.size() > 0) {
					cart_null.setVisibility(View.GONE);
					if (datas.size() > 0) {
						datas.clear();
					}
					if (cache.size() > 0) {
						cache.clear();
					}
					datas.addAll(groupList);
					// 解析goods_list 创建对象
					for (int i = 0; i < datas.size(); i++) {
						// Each seller group carries its goods as a JSON string in goods_list,
						// which is parsed into the childs list the adapter displays.
						datas.get(i).childs = (ArrayList<CartChildList>) JSONParser
								.JSON2Array(datas.get(i).goods_list,
										CartChildList.class);
					}
					// 编辑还原
					if (editSaveCheckState.size() > 0) {
						for (int i = 0; i < editSaveCheckState.size(); i++) {
							CartGroupList groupState = editSaveCheckState.get(i);
							// Groups and children are matched by seller_uid and goods_id rather
							// than by position, because a reload can reorder or drop entries.
							// Entries not found are skipped.
							int index = findGroupIndex(datas, groupState);
							if (-1 < index) {
								CartGroupList group = datas.get(index);
								group.checkState = groupState.checkState;
								for (int k = 0; k < groupState.childs.size(); k++) {
									CartChildList editChild = groupState.childs
											.get(k);
									int cindex = findChildIndex(group.childs,
											editChild);
									if (cindex > -1) {
										group.childs.get(cindex).checkState = editChild.checkState;
									}
								}
							}
						}
					}
					// 缓存一份数据，用于比对数量修改
					copyList(cache, datas);
				} else {
					// 没有数据
					if (datas.size() > 0) {
						datas.clear();
					}
					if (cache.size() > 0) {
						cache.clear();
					}
					cart_null.setVisibility(View.VISIBLE);
				}
				// The total is recomputed here from the restored check marks.
				setPriveText();
				adapter.notifyDataSetChanged();
				expandAllGroup();
			}

			@Override
			public void onLoading(long count, long current) {

			}

			@Override
			public void onFailure(String failMsg) {
				if (datas.size() > 0) {
					datas.clear();
				}
				if (cache.size() > 0) {
					cache.clear();
				}
				adapter.notifyDataSetChanged();
				// After a failure both the list and the empty-cart text are hidden.
				cart_null.setVisibility(View.GONE);
			}
		});
	}

	private RelativeLayout show_cartedit;

	/**
	 * Leaving edit mode calls editCart(1), which sends changed quantities to the server; editCart
	 * posts nothing when no child is marked isEdit. The checkout state has no branch here.
	 */
	private void refreshAlterData() {
		if (CART_STATE_EDIT == cartState) {
			adapter.setEditCart(true);
			adapter.notifyDataSetChanged();
		} else if (cartState == CART_STATE_DEF) {
			adapter.setEditCart(false);
			adapter.notifyDataSetChanged();
			editCart(1);
		}
	}

	private void expandAllGroup() {
		for (int i = 0; i < datas.size(); i++) {
			expandableListView.expandGroup(i);
		}
	}

	/**
	 * Clears cdata and refills it with a CartGroupList built from each group of res, in the same
	 * order.
	 */
	private void copyList(ArrayList<CartGroupList> cdata,
			ArrayList<CartGroupList> res) {
		if (cdata.size() > 0) {
			cdata.clear();
		}
		for (CartGroupList g : res) {
			CartGroupList cg = new CartGroupList(g);
			cdata.add(cg);
		}
	}

	/**
	 * Sums price times goods_number over checked children only. Example: 2 × 12.5 plus 1 × 3.0
	 * gives 28.0.
	 */
	private double getAllPrice() {
		double price = 0.00;
		for (int i = 0; i < datas.size(); i++) {
			ArrayList<CartChildList> child = datas.get(i).childs;
			if (child.size() > 0)
				for (int j = 0; j < child.size(); j++) {
					CartChildList c = child.get(j);
					if (c.checkState) {
						price = DoubleUtils.add(price,
								DoubleUtils.mul(c.price, c.goods_number));
					}
				}
		}
		return price;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter.unRegisterCartDataObservable(cObserver);
	}

	/**
	 * Returns true for an empty cart, since no group is unchecked.
	 */
	private boolean isAllGroupCheck() {
		boolean isAllCheck = true;
		for (CartGroupList group : datas) {
			if (!group.checkState) {
				isAllCheck = false;
				break;
			}
		}
		return isAllCheck;
	}

	private void setPriveText() {
		allPrice = getAllPrice();
		priceTotal.setText("合计：￥" + DoubleUtils.getDouble2dec(allPrice));
	}

	private void checkAll(boolean ischeck) {
		for (int i = 0; i < datas.size(); i++) {
			setGroupItemState(i, ischeck);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Forces the group and all of its children to the same check state.
	 */
	private void setGroupItemState(int item, boolean state) {
		CartGroupList group = datas.get(item);
		group.checkState = state;
		for (int i = 0; i < group.childs.size(); i++) {
			CartChildList child = group.childs.get(i);
			child.checkState = state;
		}
	}

	/**
	 * Returns the position of the first group with the same seller_uid, or -1 when the list is
	 * empty or holds no match.
	 */
	private int findGroupIndex(ArrayList<CartGroupList> res, CartGroupList group) {
		int index = -1;
		if (res.size() < 1) {
			return index;
		} else {
			for (int i = 0; i < res.size(); i++) {
				if (res.get(i).seller_uid.equals(group.seller_uid)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Returns the position of the first child with the same goods_id, or -1 when none matches.
	 */
	private int findChildIndex(ArrayList<CartChildList> res, CartChildList child) {
		int index = -1;
		if (res.size() < 1) {
			return index;
		} else {
			for (int i = 0; i < res.size(); i++) {
				if (res.get(i).goods_id.equals(child.goods_id)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Rebuilds the snapshot from datas. Checked groups are added with empty child lists, and
	 * copies of checked children are appended to their group's entry; an entry is created when the
	 * group itself is unchecked. Returns true when no child is checked.
	 */
	private boolean addSaveCheckStateCache() {
		if (editSaveCheckState.size() > 0) {
			editSaveCheckState.clear();
		}
		boolean isNull = true;
		for (CartGroupList g : datas) {
			if (g.checkState) {
				CartGroupList cg = new CartGroupList(g);
				cg.childs = new ArrayList<CartChildList>();
				editSaveCheckState.add(cg);
			}
			int index = findGroupIndex(editSaveCheckState, g);
			for (CartChildList c : g.childs) {
				if (c.checkState) {
					isNull = false;
					if (index > -1) {
						editSaveCheckState.get(index).childs
								.add(new CartChildList(c));
					} else {
						CartGroupList cg = new CartGroupList(g);
						cg.childs = new ArrayList<CartChildList>();
						editSaveCheckState.add(cg);
						editSaveCheckState.get(editSaveCheckState.size() - 1).childs
								.add(new CartChildList(c));
					}
				}
			}
		}
		return isNull;
	}

	/**
	 * Type 1 sends new quantities for children marked isEdit and snapshots the check marks; type 2
	 * deletes every checked child. Either response, success or failure, reloads the cart.
	 */
	private void editCart(int type) {
		String cart_id = "";
		String goods_number = "";
		if (1 == type) {
			if (editSaveCheckState.size() > 0) {
				editSaveCheckState.clear();
			}
			boolean haveEdit = false;
			for (CartGroupList g : datas) {
				for (CartChildList c : g.childs) {
					if (c.isEdit) {
						cart_id += c.id + "|";
						goods_number += c.goods_number + "|";
						haveEdit = true;
					}
				}
			}
			// With no edited quantity there is nothing to send, so no request is made.
			if (!haveEdit)
				return;
			addSaveCheckStateCache();
		} else {
			boolean isNull = true;
			for (int i = 0; i < datas.size(); i++) {
				ArrayList<CartChildList> child = datas.get(i).childs;
				for (int j = 0; j < child.size(); j++) {
					CartChildList c = child.get(j);
					if (c.checkState) {
						cart_id += c.id + "|";
						goods_number += c.goods_number + "|";
						isNull = false;
					}
				}
			}
			if (isNull) {
				C.showToast(mActivity, "请选择一个商品再删除!", 0);
				return;
			}
		}
		// Ids and counts are joined with "|" and the trailing bar is removed: ids 5 and 9 become
		// "5|9|" and then "5|9". Both branches above guarantee at least one entry, so the strings
		// are never empty here.
		cart_id = cart_id.substring(0, cart_id.length() - 1);
		goods_number = goods_number.substring(0, goods_number.length() - 1);
		String r = C.getDesStr(applicationMinXin.userInfo.username + "#"
				+ applicationMinXin.userInfo.uid, DES_KEY);
		ConnectManager.postStoreCartEdit(r, type, cart_id, goods_number,
				new HttpAfinalUtil.HttpPostCallback() {

					@Override
					public void onStart() {
						String msg;
						if (type == 2) {
							msg = "正在删除,请等待...";
						} else {
							msg = "正在修改,请等待...";
						}
						showLockLoadingDialog(msg, 0);
					}

					@Override
					public void onSuccess(String dataMsg) {
						if (type == 2) {
							// After a deletion the select-all and delete boxes are unchecked,
							// since the checked items no longer exist.
							allCheck.setChecked(false);
							remove.setChecked(false);
							C.showToast(mActivity, "删除成功!", 0);
						} else {
							C.showToast(mActivity, "修改成功!", 0);
						}
						closeLoadingDialog();
						getCartListData();
					}

					@Override
					public void onLoading(long count, long current) {

					}

					@Override
					public void onFailure(String failMsg) {
						closeLoadingDialog();
						C.showToast(mActivity, failMsg, 0);
						getCartListData();
					}
				});
	}

	/**
	 * 更新页面
	 */
	private void changCartState() {
		if (cartState == CART_STATE_DEF) {
			show_cartedit.setVisibility(View.VISIBLE);
			user_message_setting.setVisibility(View.VISIBLE);
			show_pay_linear.setVisibility(View.GONE);
			// Only the browsing state re-enables the list; order creation disables it during
			// checkout.
			expandableListView.setEnabled(true);

			remove.setVisibility(View.INVISIBLE);
			reservation.setVisibility(View.VISIBLE);
			user_message_setting.setText("编辑");
		} else if (CART_STATE_EDIT == cartState) {
			show_cartedit.setVisibility(View.VISIBLE);
			user_message_setting.setVisibility(View.VISIBLE);
			show_pay_linear.setVisibility(View.GONE);

			remove.setVisibility(View.VISIBLE);
			reservation.setVisibility(View.INVISIBLE);
			user_message_setting.setText("完成");
		} else if (CART_STATE_PAY == cartState) {
			// The checkout state hides the edit bar and the edit/finish button, so the user can
			// leave only through back.
			show_cartedit.setVisibility(View.GONE);
			user_message_setting.setVisibility(View.GONE);
			show_pay_linear.setVisibility(View.VISIBLE);
		}
	}

	private void payMoney(double money) {
		// The screen returns to browsing before payment starts, which also hides the checkout
		// panel.
		cartState = CART_STATE_DEF;
		changCartState();
		refreshAlterData();
		// A zero amount, for example a 20.00 order fully covered by credits, completes without
		// calling the payment SDK.
		if (money == 0) {
			C.showToast(mActivity, "订单提交成功!");
			payorderid = "";
			initPayViewdata();
			getCartListData();
		} else {
			// Set before pay is called. While it is true, the back button and onBackKeyDown do
			// nothing until zfbHandler clears it.
			zfbpay = true;
			zPayUtils.setOutTradeNo("mx_mall_" + payorderid);
			zPayUtils.setNotify_url("http://shop.example/user/user_order/order_app_alipay_notify");
			C.showToast(mActivity, "后台调用支付宝...");
			zPayUtils
					.pay("样例商店安卓订单:" + order_id, "样例商店android端购买", money+"");
		}
	}

	private String payorderid;

	private boolean zfbpay = false;

	/**
	 * Every message first clears the pending flag, restores the total, resets checkout and reloads
	 * the cart, whatever the result; msg.what then only chooses the toast text.
	 */
	Handler zfbHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			zfbpay = false;
			payorderid = "";
			priceTotal.setVisibility(View.VISIBLE);
			initPayViewdata();
			getCartListData();
			switch (msg.what) {
			case 0:

				Toast.makeText(mActivity, "" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			case 1: {
				ZFBPayResult payResult = new ZFBPayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mActivity, "支付成功",
							Toast.LENGTH_SHORT).show();
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(mActivity, "支付结果确认中",
								Toast.LENGTH_SHORT).show();
					} else {
						// 其他值判断为支付失败
						Toast.makeText(mActivity, "支付失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			case 2:
				Toast.makeText(mActivity, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Order total from the mode 1 response; the credits watcher starts every recalculation from
	 * this value.
	 */
	private double total_money = 0;

	/**
	 * 生成订单函数
	 * 
	 * @param mode
	 *            1.提交订单 2.支付 3.获取订单结果
	 * @param aid
	 * @param orderid
	 * @param credits
	 * @param Paymoney
	 * @param orderInfo
	 * @param pay_order_id
	 * @param pcode
	 */
	private void addIndent(int mode, String aid, String orderid,
			String credits, String Paymoney, String orderInfo,
			String pay_order_id, String pcode) {
		String goods_id = "";
		String goods_number = "";
		String sort_types = "";
		String sort_values = "";
		// Only mode 1 sends cart items. Ids, counts and sort types are joined with "|" and sort
		// values with "$", each with the trailing separator removed; other modes send these as
		// empty strings.
		if (mode == 1) {
			boolean isNull = true;
			for (int i = 0; i < datas.size(); i++) {
				ArrayList<CartChildList> child = datas.get(i).childs;
				for (int j = 0; j < child.size(); j++) {
					CartChildList c = child.get(j);
					if (c.checkState) {
						isNull = false;
						goods_id += c.goods_id + "|";
						goods_number += c.goods_number + "|";
						sort_types += c.sort_type + "|";
						sort_values += c.sort_value + "$";
					}
				}
			}
			if (isNull) {
				C.showToast(mActivity, "请选择一个商品!", 0);
				return;
			}
			goods_id = goods_id.substring(0, goods_id.length() - 1);
			goods_number = goods_number.substring(0, goods_number.length() - 1);
			sort_types = sort_types.substring(0, sort_types.length() - 1);
			sort_values = sort_values.substring(0, sort_values.length() - 1);
		}
		String r = C.getDesStr(applicationMinXin.userInfo.username + "#"
				+ applicationMinXin.userInfo.uid, DES_KEY);
		ConnectManager.postIndentAdd(r, mode, aid, sort_types, sort_values,
				goods_id, goods_number, orderid, orderInfo, credits, Paymoney,
				pay_order_id, pcode, new HttpAfinalUtil.HttpPostCallback() {

					@Override
					public void onStart() {
						String hint;
						switch (mode) {
						case 1:
							hint = "提交订单中,请等待...";
							break;
						case 2:
							hint = "支付后台处理中,请等待...";
							break;
						case 3:
							hint = "获取订单结果,请等待...";
							break;
						default:
							hint = "提交中,请等待...";
							break;
						}
						showLockLoadingDialog(hint, 0);
					}

					@Override
					public void onSuccess(String dataMsg) {
						// Every successful response unchecks select-all, whatever the mode.
						allCheck.setChecked(false);
						closeLoadingDialog();
						switch (mode) {
						case 1:
							order_id = JSONParser.getStringFromJsonString(
									"order_id", dataMsg);
							// An empty order_id from a successful submit resets the cart to
							// browsing and opens the order list screen with orderstatus -1.
							// Otherwise the screen moves from the address step to the pay step.
							if (TextUtils.isEmpty(order_id)) {
								cartState = CART_STATE_DEF;
								changCartState();
								refreshAlterData();
								initPayViewdata();
								getCartListData();
								
								Intent it= new Intent(mActivity, StoreCheckActivity.class);
								it.putExtra("fragment", "com.welsatix.store.StoreIndentFragment");
								it.putExtra("orderstatus", -1);
								startActivity(it);
								mActivity.overridePendingTransition(
										R.anim.push_left_in, R.anim.push_left_out);
							} else {
								String zip = JSONParser
										.getStringFromJsonString("shipping_fee",
												dataMsg);
								String totalmoney = JSONParser
										.getStringFromJsonString("total_money",
												dataMsg);
								if (TextUtils.isEmpty(totalmoney)) {
									total_money = 0;
								} else {
									total_money = Double
											.parseDouble(totalmoney);
								}
								needpayMoney = total_money;
								if (!TextUtils.isEmpty(zip)) {
									zipMoney.setText(zip);
								}
								orderPrice.setText("￥" + needpayMoney);
								show_indent.setVisibility(View.GONE);
								show_pay.setVisibility(View.VISIBLE);
								expandableListView.setEnabled(false);
								getUserCredits();
							}
							break;
						case 2:
							payorderid = JSONParser.getStringFromJsonString(
									"pay_order_id", dataMsg);
							// payMoney receives the amount after credits, as last computed by the
							// credits watcher.
							payMoney(needpayMoney);
							break;
						case 3:
							payorderid = "";
							C.showToast(mActivity, "订单已成功提交!");
							break;
						default:
							break;
						}
					}

					@Override
					public void onLoading(long count, long current) {

					}

					@Override
					public void onFailure(String failMsg) {
						C.showToast(mActivity, failMsg, 0);
						closeLoadingDialog();
						switch (mode) {
						case 1:
							// A failed submit stays on the address step with the order fields
							// zeroed, so the user can try again.
							order_id = "";
							needpayMoney = 0;
							orderPrice.setText("￥" + needpayMoney);
							zipMoney.setText("0.0");
							break;
						case 2:
							// A failed pay request leaves checkout entirely and reloads the cart.
							cartState = CART_STATE_DEF;
							priceTotal.setVisibility(View.VISIBLE);
							changCartState();
							refreshAlterData();
							getCartListData();
							break;
						case 3:
							payorderid = "";
							break;

						default:
							break;
						}
					}
				});
	}

	/**
	 * Returns the checkout panel to the address step and clears the order id, payment id, credits
	 * and loaded addresses. ok_shoppay does nothing until a new order is created.
	 */
	private void initPayViewdata() {
		order_id = "";
		payorderid = "";
		editCredits = 0;
		needpayMoney = 0;
		zipMoney.setText("0.0");
		orderPrice.setText("￥" + needpayMoney);
		creditsInfo.init(null);
		usecredits.setText("");
		userCredits.setText("用户拥有积分 :" + creditsInfo.userCredits + "分");
		credits.setText("可用:" + creditsInfo.credits + "分");
		setCreditsTexts(0);
		show_indent.setVisibility(View.VISIBLE);
		show_pay.setVisibility(View.GONE);
		show_credits.setVisibility(View.GONE);
		addrDatas.clear();
		addrAdpter.notifyDataSetChanged();
	}

	/**
	 * Ignored while a payment is pending. In browsing it finishes the activity; from checkout it
	 * resets the order and reloads the cart. Returning to browsing runs refreshAlterData, so
	 * leaving edit mode this way also saves changed quantities.
	 */
	public void onBackKeyDown(int keyCode, KeyEvent event) {
		if (!zfbpay) {
			if (cartState == CART_STATE_DEF) {
				mActivity.finish();
			} else {
				if (CART_STATE_PAY == cartState) {
					allCheck.setChecked(false);
					priceTotal.setVisibility(View.VISIBLE);
					BaseUtils.closeSoftKeyBoard(mActivity);
					initPayViewdata();
					getCartListData();
				}
				cartState = CART_STATE_DEF;
				changCartState();
				refreshAlterData();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code, not the request code: RESULT_OK reloads the cart and 13
		// reloads the addresses.
		switch (resultCode) {
		case Activity.RESULT_OK:
			getCartListData();
			break;
		case 13:
			getCartAddrList();
			break;
		default:
			break;
		}
	}

	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_message_back:
				// Works like onBackKeyDown, except that changCartState and refreshAlterData also
				// run after finish in the browsing state.
				if (!zfbpay) {
					if (cartState == CART_STATE_DEF) {
						mActivity.finish();
					} else {
						if (CART_STATE_PAY == cartState) {
							allCheck.setChecked(false);
							priceTotal.setVisibility(View.VISIBLE);
							BaseUtils.closeSoftKeyBoard(mActivity);
							initPayViewdata();
							getCartListData();
						}
						cartState = CART_STATE_DEF;
					}
					changCartState();
					refreshAlterData();
				}
				break;
			case R.id.allCheck:
				// 全选
				checkAll(allCheck.isChecked());
				setPriveText();
				break;
			case R.id.remove:
				// 删除选中
				editCart(2);
				break;
			case R.id.reservation:
				// 结算
				boolean isNull = true;
				for (int i = 0; i < datas.size(); i++) {
					ArrayList<CartChildList> child = datas.get(i).childs;
					for (int j = 0; j < child.size(); j++) {
						CartChildList c = child.get(j);
						if (c.checkState) {
							isNull = false;
						}
					}
				}
				if (isNull) {
					C.showToast(mActivity, "请选择一个商品!", 0);
					return;
				}

				// Addresses are loaded, and the checkout state entered, only when the package
				// checked here is installed.
				boolean isInstalled = MapUtils.checkApplication(mActivity,
						"com.eg.android.AlipayGphone");
				if (isInstalled) {
					getCartAddrList();
				} else {
					C.showToast(mActivity, "你未安装支付宝!");
				}

				break;
			case R.id.user_message_setting:
				// Toggles between browsing and editing; the button is hidden in the checkout
				// state, so no third branch is needed.
				if (cartState == CART_STATE_DEF) {
					cartState = CART_STATE_EDIT;
				} else if (CART_STATE_EDIT == cartState) {
					cartState = CART_STATE_DEF;
				}
				changCartState();
				refreshAlterData();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Receives the adapter's callbacks and keeps datas, the select-all box and the total
	 * consistent with what the user taps.
	 */
	private class CartObserver implements Observer {
		@Override
		public void onGroupSelect(ObserverValues v) {
			setGroupItemState(v.groupPosition, v.check);
			setPriveText();
			if (v.check) {
				// Select-all is checked only when every group is now checked, and unchecked as
				// soon as any group is unchecked.
				if (isAllGroupCheck() && !allCheck.isChecked()) {
					allCheck.setChecked(v.check);
				}
			} else {
				if (allCheck.isChecked()) {
					allCheck.setChecked(v.check);
				}
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onChildSelect(ObserverValues v) {
			CartGroupList group = datas.get(v.groupPosition);
			group.childs.get(v.childPosition).checkState = v.check;
			setPriveText();
			boolean childAllCheck = true;
			for (int i = 0; i < group.childs.size(); i++) {
				if (!group.childs.get(i).checkState) {
					childAllCheck = false;
					break;
				}
			}
			// The group is updated when all of its children are now checked, or when it was
			// checked and a child was just unchecked. Example: in an unchecked group with one of
			// two children checked, nothing changes and no refresh happens.
			if (childAllCheck || group.checkState && !childAllCheck) {
				datas.get(v.groupPosition).checkState = childAllCheck;
				if (v.check) {
					if (isAllGroupCheck() && !allCheck.isChecked()) {
						allCheck.setChecked(v.check);
					}
				} else {
					if (allCheck.isChecked()) {
						allCheck.setChecked(v.check);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onPriceChanged(ObserverValues v) {
			CartGroupList group = datas.get(v.groupPosition);
			int old = group.childs.get(v.childPosition).goods_number;
			int cacheNumber = cache.get(v.groupPosition).childs
					.get(v.childPosition).goods_number;
			group.childs.get(v.childPosition).goods_number = v.count;
			// Moves allPrice by exactly one unit price whatever the size of the change, and only
			// for checked children. Example: price 8.0 going from 3 to 2 takes 8.0 off the total.
			if (v.check && old > v.count) {
				allPrice = DoubleUtils.sub(allPrice,
						group.childs.get(v.childPosition).price);
			} else if (v.check) {
				allPrice = DoubleUtils.add(allPrice,
						group.childs.get(v.childPosition).price);
			}
			if (v.check) {
				priceTotal.setText("合计：￥"
						+ DoubleUtils.getDouble2dec(allPrice));
			}
			// isEdit is set whenever the count differs from the last loaded value, and cleared
			// when it returns to that value; editCart(1) sends only children marked isEdit.
			if (v.count != cacheNumber) {
				group.childs.get(v.childPosition).isEdit = true;
			} else {
				group.childs.get(v.childPosition).isEdit = false;
			}
		}
	}
}
