/*
 * Collects a merchant's profile for one step of a signup flow, writes it into the shared static
 * entity and sends it to the server. Pickers for category, region, opening time, service time and
 * map location are started for a result, and onActivityResult writes their answers back into the
 * form, into cid and city_Id, or into entity's lat/lng. Pressing next validates the fields, copies
 * them into entity and posts them through ConnectManager. perfectBusinessAjaxCallBack then stores
 * the server's uid and username, marks step 4, saves entity and moves on to
 * NetSignUploadImagesActivity. Precondition: entity is set before this screen starts, since submit
 * and map selection write into it.
 */
package com.welsatix.commercial.street;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.j256.ormlite.dao.Dao;
import com.welsatix.constdata.C;
import com.welsatix.table.BusinessInforamtion;
import com.welsatix.table.NetSignBusinessInfomation;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.AppManager;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.LG;

import net.tsz.afinal.http.AjaxCallBack;

public class NetSignPerfectInfoActivity extends NetSignBaseActivity {
	/**
	 * Shared with the caller: set before launch, filled here, and on success handed on to
	 * NetSignUploadImagesActivity.entity.
	 */
	public static NetSignBusinessInfomation entity = null ;
	/**
	 * Points at the running screen from onCreate until onDestroy clears it.
	 */
	public static NetSignPerfectInfoActivity instance = null ;
	//账号
	private EditText net_sign_perfect_business_account = null ;
	//联系人
	private EditText net_sign_perfect_business_contact_person = null ;
	//开业时间
	private EditText net_sign_perfect_business_open_time = null ;
	//营业执照
	private TextView net_sign_perfect_business_license = null ;
	//邮箱
	private EditText net_sign_perfect_business_email = null ;
	//公司网址
	private EditText net_sign_perfect_business_company_url = null ;
	//传真
	private EditText net_sign_perfect_business_fax = null ;
	//商家名称
	private EditText net_sign_perfect_business_name = null ;
	//行业分类
	private TextView net_sign_perfect_business_category = null ;
	//联系电话
	private EditText net_sign_perfect_business_contact_telephone = null ;
	//客服电话
	private EditText net_sign_perfect_business_customer_service_telephone = null ;
	//客服时间
	private EditText net_sign_perfect_business_customer_service_time = null ;
	//所在地区
	private TextView net_sign_perfect_business_at_address = null ;
	//详细地址
	private TextView net_sign_perfect_business_detail_address = null ;
	//详细地址-选择按钮
	private TextView net_sign_perfect_business_detail_address_select = null ;
	//预约电话
	private EditText net_sign_perfect_business_consulting_telephone = null ;
	//开业时间选择
	private TextView net_sign_perfect_business_open_time_select = null ;
	//选择客服时间按钮
	private TextView net_sign_perfect_business_customer_service_time_select = null ;
	//下一步
	private Button net_sign_perfect_next = null ;
	
	private Dao<BusinessInforamtion,Integer> dao = null ;
	/**
	 * Category id from the category picker (request 217); only a picker result sets it, and submit
	 * refuses to continue while it is empty.
	 */
	private String cid = null ;
	/**
	 * Region id returned by the region picker (request 218); keeps its initial value until a
	 * region is picked.
	 */
	private int city_Id = 349 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.net_sign_perfect_info_view) ;
		super.onCreate(savedInstanceState) ;
		dao = ormOpearationDao.getDao(BusinessInforamtion.class);
		instance = this ; 
		initWidget() ;
	}

	private void initWidget() {
		initBack() ;
		titleView.setText("商家资料") ;
		backLayout.setVisibility(View.INVISIBLE);
		net_sign_perfect_business_open_time = (EditText)findViewById(R.id.net_sign_perfect_business_open_time);
		net_sign_perfect_business_account = (EditText)findViewById(R.id.net_sign_perfect_business_account);
		net_sign_perfect_business_category = (TextView)findViewById(R.id.net_sign_perfect_business_category);
		net_sign_perfect_business_customer_service_telephone = (EditText)findViewById(R.id.net_sign_perfect_business_customer_service_telephone);
		net_sign_perfect_business_name = (EditText)findViewById(R.id.net_sign_perfect_business_name) ;
		net_sign_perfect_business_at_address = (TextView)findViewById(R.id.net_sign_perfect_business_at_address);
		net_sign_perfect_business_detail_address = (TextView)findViewById(R.id.net_sign_perfect_business_detail_address);
		net_sign_perfect_business_detail_address_select = (TextView)findViewById(R.id.net_sign_perfect_business_detail_address_select);
		net_sign_perfect_business_open_time_select = (TextView)findViewById(R.id.net_sign_perfect_business_open_time_select);
		net_sign_perfect_business_customer_service_time_select = (TextView)findViewById(R.id.net_sign_perfect_business_customer_service_time_select);
		net_sign_perfect_business_license = (EditText)findViewById(R.id.net_sign_perfect_business_license);
		net_sign_perfect_business_consulting_telephone = (EditText)findViewById(R.id.net_sign_perfect_business_consulting_telephone);
		net_sign_perfect_business_company_url = (EditText)findViewById(R.id.net_sign_perfect_business_company_url);
		net_sign_perfect_business_contact_person = (EditText)findViewById(R.id.net_sign_perfect_business_contact_person);
		net_sign_perfect_business_email = (EditText)findViewById(R.id.net_sign_perfect_business_email);
		net_sign_perfect_business_contact_telephone = (EditText)findViewById(R.id.net_sign_perfect_business_contact_telephone);
		net_sign_perfect_business_fax = (EditText)findViewById(R.id.net_sign_perfect_business_fax);
		net_sign_perfect_business_customer_service_time = (EditText)findViewById(R.id.net_sign_perfect_business_customer_service_time);
		
		net_sign_perfect_next = (Button)findViewById(R.id.net_sign_perfect_next);
		net_sign_perfect_next.setOnClickListener(onClickListener) ;
		net_sign_perfect_business_detail_address.setOnClickListener(onClickListener) ;
		net_sign_perfect_business_detail_address_select.setOnClickListener(onClickListener) ;
		net_sign_perfect_business_open_time_select.setOnClickListener(onClickListener) ;
		net_sign_perfect_business_customer_service_time_select.setOnClickListener(onClickListener)	;
		net_sign_perfect_business_at_address.setOnClickListener(onClickListener) ;
		net_sign_perfect_business_category.setOnClickListener(onClickListener) ;
		// A null key listener makes the account field display-only: the user can't type into it,
		// but setText below still fills it.
		net_sign_perfect_business_account.setKeyListener(null); 
		// Prefers the username already stored on entity, which onSuccess sets from a server reply,
		// and falls back to the logged-in user's name.
		if(entity!=null&&BaseUtils.IsNotEmpty(entity.username)){
			net_sign_perfect_business_account.setText(entity.username+"") ;
		}else{
			net_sign_perfect_business_account.setText(applicationMinXin.userInfo.username+"") ;
		}
		// Pre-fills the address from C.position and copies C.latitude/C.longitude into entity only
		// when both the text and entity exist; otherwise a prompt asks the user to pick the
		// address by hand.
		if(BaseUtils.IsNotEmpty(C.position)&&entity!=null){
			net_sign_perfect_business_detail_address.setText(C.position+"") ;
			entity.lat = C.latitude+"" ;
			entity.lng = C.longitude+"" ;
		}else{
			net_sign_perfect_business_detail_address.setText("请点击手动获取地址!") ;
		}
	}
	/**
	 * Handles a map pick: an empty address shows a retry message and leaves entity's coordinates
	 * unchanged; otherwise the address is shown and the coordinates are stored on entity as
	 * strings, e.g. 39.9 becomes "39.9".
	 */
	public void selectMapAdress(String staAddr, LatLng latLng) {
		if(!BaseUtils.IsNotEmpty(staAddr)){
			net_sign_perfect_business_detail_address.setText("位置获取失败，请重试") ;
		}else{
			net_sign_perfect_business_detail_address.setText(staAddr) ;
			entity.lat = latLng.latitude+"" ;
			entity.lng = latLng.longitude+"" ;
			LG.e(getClass(), "2取到返回选择的地理位置----》"+latLng.latitude+"  "+latLng.longitude);
		}
	} 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("resultCode--------requestCode", resultCode+"---------"+requestCode) ;
		// Each branch needs both the request code it was launched with and the result code the
		// picker sets. If data or its extras are null, the NullPointerException is caught and the
		// field is left as it was; a missing key instead shows the text "null" because of the +""
		// concatenation.
		if(requestCode==217&&resultCode==217){
			try {
				String name = (String)data.getExtras().get("name");
				cid = (String)data.getExtras().get("cid");
				net_sign_perfect_business_category.setText(name+"");
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		
		// Opening time and service time share one picker and its result code 369, so only the
		// request code (367 or 368) decides which field receives date_time.
		if(requestCode==367&&resultCode==369){
			try {
				String searchDate = (String)data.getExtras().get("date_time");
				net_sign_perfect_business_open_time.setText(searchDate+"");
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		
		if(requestCode==368&&resultCode==369){
			try {
				String searchDate = (String)data.getExtras().get("date_time");
				net_sign_perfect_business_customer_service_time.setText(searchDate+"");
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		
		
		if(requestCode==218&&resultCode==218){
			try {
				String name = (String)data.getExtras().get("name");
				// Unlike the category branch, this cid extra is read as an Integer and unboxed
				// into city_Id.
				city_Id = (Integer)data.getExtras().get("cid");
				net_sign_perfect_business_at_address.setText(name+"");
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		// This branch checks data itself, and missing coordinate extras default to 0.
		if(requestCode==0x20&&resultCode==SelectAddressFromMapActivity.RESULTCODE&&data!=null){
			selectMapAdress(data.getStringExtra("adrrKey"), new LatLng(data.getDoubleExtra("pointLatKey", 0), data.getDoubleExtra("pointLongKey", 0)));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = null ;
			// Each picker is started for a result with its own request code, which
			// onActivityResult matches: 217 category, 218 region, 0x20 map, 367 opening time, 368
			// service time.
			switch (v.getId()) {
			case R.id.net_sign_perfect_business_category:
				intent = new Intent(mActivity,SelectBusinessCategoryActivity.class) ;
				startActivityForResult(intent, 217);
				break;
			case R.id.net_sign_perfect_business_at_address:
				intent = new Intent(mActivity,SelectRegionCategoryActivity.class) ;
				startActivityForResult(intent, 218);
				break;
			// Both the address text and its select button open the same map picker.
			case R.id.net_sign_perfect_business_detail_address:
			case R.id.net_sign_perfect_business_detail_address_select:// 从地图选择地理位置
				intent = new Intent(mActivity,SelectAddressFromMapActivity.class) ;
				startActivityForResult(intent, 0x20);
				break;
			case R.id.net_sign_perfect_business_open_time_select:// 开业时间选择
				intent = new Intent(mActivity,SelectFDateTimeActivity.class) ;
				startActivityForResult(intent, 367);
				break;
			case R.id.net_sign_perfect_business_customer_service_time_select://客服时间
				intent = new Intent(mActivity,SelectFDateTimeActivity.class) ;
				startActivityForResult(intent, 368);
				break;
			case R.id.net_sign_perfect_next:
				String company_name = net_sign_perfect_business_name.getText().toString() ;
				String licence = net_sign_perfect_business_license.getText().toString() ;
				String open_time = net_sign_perfect_business_open_time.getText().toString() ;
				String contact = net_sign_perfect_business_contact_person.getText().toString() ;
				String contact_phone = net_sign_perfect_business_contact_telephone.getText().toString() ;
				String fax = net_sign_perfect_business_fax.getText().toString() ;
				String email = net_sign_perfect_business_email.getText().toString() ;
				String reserve_phone = net_sign_perfect_business_consulting_telephone.getText().toString() ;
				String service_phone = net_sign_perfect_business_customer_service_telephone.getText().toString() ;
				String service_phone_time = net_sign_perfect_business_customer_service_time.getText().toString() ;
				String office_url = net_sign_perfect_business_company_url.getText().toString() ;
				// Checks run in order and stop at the first failure. Name, licence, contact phone,
				// contact person and opening time must be non-empty; then the contact phone format
				// is checked, then a picked category. The optional reservation and service phones
				// come last and are checked only when filled in.
				if(!BaseUtils.IsNotEmpty(company_name)||!BaseUtils.IsNotEmpty(licence)||!BaseUtils.IsNotEmpty(contact_phone)||!BaseUtils.IsNotEmpty(contact)||!BaseUtils.IsNotEmpty(open_time)){
					C.showToast(mActivity, "完善资料必填项不能为空!",0);
				}else if(BaseUtils.IsNotEmpty(contact_phone)&&!contact_phone.matches("^1\\d{10}$|^(0\\d{2,3}-?|\\(0\\d{2,3}\\))?[1-9]\\d{4,7}(-\\d{1,8})?$")){
					C.showToast(mActivity, "联系电话号码格式不正确!");
				}else if(!BaseUtils.IsNotEmpty(cid)){
					C.showToast(mActivity, "行业分类不能为空!");
				}else if(BaseUtils.IsNotEmpty(reserve_phone)&&!reserve_phone.matches("^1\\d{10}$|^(0\\d{2,3}-?|\\(0\\d{2,3}\\))?[1-9]\\d{4,7}(-\\d{1,8})?$")){
					C.showToast(mActivity, "预约电话号码格式不正确!");
				}else if(BaseUtils.IsNotEmpty(service_phone)&&!service_phone.matches("^1\\d{10}$|^(0\\d{2,3}-?|\\(0\\d{2,3}\\))?[1-9]\\d{4,7}(-\\d{1,8})?$")){
					C.showToast(mActivity, "客服电话号码格式不正确!");
				}else{
					// Form values reach entity only after every check has passed, so a rejected
					// submit leaves entity as it was.
					entity.cid = cid ;
					entity.company_name = company_name ;
					entity.licence = licence ;
					entity.open_time = open_time ;
					entity.contact = contact ;
					entity.contact_phone = contact_phone ;
					entity.fax = fax ;
					entity.email = email ;
					entity.reserve_phone = reserve_phone ;
					entity.service_phone = service_phone ;
					entity.service_phone_time = service_phone_time ;
					entity.office_url = office_url ;
					// verify_code joins the user's uid and username with '#' and passes the result
					// through C.getDesStr with C.DES_KEY; seller_verify_code does the same with
					// entity.uid alone.
					String verify_code = C.getDesStr(applicationMinXin.userInfo.uid+"#"+applicationMinXin.userInfo.username, C.DES_KEY) ;
					String seller_verify_code = C.getDesStr(entity.uid, C.DES_KEY) ;
					// The dialog stays up until one of the callbacks below closes it.
					showLockLoadingDialog("正在完善资料，请稍等...", 5);
					ConnectManager.getInstance().perfectBusinessInfo(verify_code,seller_verify_code,entity,perfectBusinessAjaxCallBack) ;
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Both callbacks close the loading dialog first; onFailure shows nothing else, so after a
	 * network error the form keeps its input for another try.
	 */
	AjaxCallBack<String> perfectBusinessAjaxCallBack = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			LG.e(getClass(), t+"") ;
			closeLoadingDialog() ;
			try {
				// Success requires status "1" and a non-empty uid inside data; any exception
				// thrown while reading the reply ends in the generic failure toast.
				if(BaseUtils.IsNotEmpty(t)&&JSONParser.getStringFromJsonString("status", t).equals("1")){
					String data = JSONParser.getStringFromJsonString("data", t) ;
					String uid = JSONParser.getStringFromJsonString("uid", data) ;
					String username = JSONParser.getStringFromJsonString("username", data) ;
					if(BaseUtils.IsNotEmpty(uid)){
						// The server's uid and username replace entity's values; the account field
						// and seller_verify_code read these later.
						entity.uid = uid ;
						entity.username = username ;
						entity.currentDoingStep = 4 ;//标记当前正在进行上传图片
						// Saved before navigating, so the stored row already carries the new uid,
						// username and step.
						netSignBusinessInfodao.update(entity) ;
						//资料已完善，开始上传图片模块
						NetSignUploadImagesActivity.entity = entity ;
						goActivity(NetSignUploadImagesActivity.class) ;
						// Finishes this screen through AppManager once the upload screen has been
						// started.
						AppManager.getAppManager().finishActivity(NetSignPerfectInfoActivity.this) ;
					}else{
						C.showToast(mActivity, "完善资料失败!");
					}
				}else{
					// On any status other than "1", the server's error_desc is shown when present,
					// otherwise the generic message.
					String alert = JSONParser.getStringFromJsonString("error_desc", t) ;
					if(BaseUtils.IsNotEmpty(alert)){
						C.showToast(mActivity, alert) ;
					}else{
						C.showToast(mActivity, "完善资料失败!");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				C.showToast(mActivity, "完善资料失败!");
			}
			
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			closeLoadingDialog() ;
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing instance keeps the static field from holding on to the destroyed activity.
		instance = null ;
	}
}
