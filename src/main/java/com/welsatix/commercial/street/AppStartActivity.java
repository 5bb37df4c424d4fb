/*
 * Splash screen that shows cached ad images, or a bundled default, in a pager while it loads
 * settings, screen size and region data, then moves on to MainActivity. With a network, initArea
 * sends the saved place version, may rewrite the place table in one transaction, then registers
 * DataBackMessage and starts BackgroundService; the move to MainActivity then waits for that
 * service to broadcast code 2. Offline, it seeds the place database from a raw resource if no
 * version is stored, restores the saved town, city and province and the categories from local
 * data, and goes straight to MainActivity. onDestroy unregisters the SDK receiver and, if it was
 * registered, the data receiver.
 */
package com.welsatix.commercial.street;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.welsatix.constdata.C;
import com.welsatix.custom.view.ViewPagerInViewPager;
import com.welsatix.database.SharedPrefUtils;
import com.welsatix.jsonclass.SettingInfo;
import com.welsatix.service.BackgroundService;
import com.welsatix.service.NetTypeReceiver;
import com.welsatix.table.AdImage;
import com.welsatix.table.CategoryInfo;
import com.welsatix.table.Place;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.FileUtils;
import com.welsatix.tools.HttpAfinalUtil;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.LG;

import java.sql.SQLException;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;

public class AppStartActivity extends BaseActivity{

	/**
	 * Time allotted per splash image; initLoginAnimation sets MAX_TIME to image count times this,
	 * so two cached ads give 6 and the default image alone gives 3.
	 */
	private  final int ONE_IMAGE_TIME=3;
	
	private  final int MAX_TIME_DEFAULT=2;
	private  int MAX_TIME=MAX_TIME_DEFAULT;
	private int page=0;

	
	private Handler handler=new Handler();
	

	/**
	 * Place DAO used both by the offline lookup of the saved town, city and province and by the
	 * online table rewrite; the success callback fetches it again if it is still null.
	 */
	Dao<Place, Integer> dao=null;
	
	/**
	 * Transaction connection for the online place rewrite, kept in a field so the SQLException
	 * path can commit and close it if it was opened.
	 */
	AndroidDatabaseConnection db=null;
	/**
	 * Stays null until registerBroad runs, which is what unRegisterBroad checks before
	 * unregistering.
	 */
	DataBackMessage dbm=null;
	
	
	private TextView logo_time=null;
	
	private ViewPagerInViewPager show_images_viewpager=null;
	private ArrayList<RelativeLayout> pageLayouts=null;
	private ArrayList<String> pictureBeanList=null;

	
	private Dao<AdImage, Integer> adImageDao=null;
	
	/**
	 * Set by the connectivity check in softwareInit; chooses between waiting for the service
	 * broadcast (online) and going to MainActivity at once (offline).
	 */
	private boolean netConnect=true;
	private boolean initmap=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo_layout);
		
		logo_time=(TextView)findViewById(R.id.logo_time);
		logo_time.setVisibility(View.GONE);
		
		// Must be fetched before initLoginAnimation, which queries it.
		adImageDao=ormOpearationDao.getDao(AdImage.class);
		
		 // Listens for the two SDK error actions; SDKReceiver only logs them and clears initmap.
		 IntentFilter iFilter = new IntentFilter();  
		 iFilter.addAction("permission check error");
	     iFilter.addAction("network error");
	     mReceiver = new SDKReceiver();
	     registerReceiver(mReceiver, iFilter);
		
		// Builds the splash pager before softwareInit, which finishes the activity straight away
		// when offline.
		initLoginAnimation();

		softwareInit();
		
	}
	
	
	
	/**
	 * 初始化ＬＯＧＩＮ动画
	 */
	private void initLoginAnimation(){
			// Collects each stored ad's img value as a string; a query error is only printed and
			// leaves the list empty.
			pictureBeanList=new ArrayList<String>();
			try{
					ArrayList<AdImage> ads=(ArrayList<AdImage>) adImageDao.queryForAll();
					if(ads!=null && ads.size()>0){
					for (AdImage adImage : ads) {
						pictureBeanList.add(adImage.img+"");
					}
				}
			}catch (SQLException e) {
				e.printStackTrace();
			}
			show_images_viewpager=(ViewPagerInViewPager)findViewById(R.id.show_images_viewpager);
			// With no cached ads the marker "default_splash" is added, which initImagesViewPager
			// maps to the bundled drawable, so the pager has at least one page.
			if(pictureBeanList.size()<1){
				pictureBeanList.add("default_splash");
			}
			MAX_TIME=pictureBeanList.size()*ONE_IMAGE_TIME;
			initImagesViewPager();
	}
	
	/**
	 * Builds one full-screen RelativeLayout holding a stretched ImageView per entry; the marker
	 * loads the drawable and any other value is handed to FinalBitmap to load.
	 */
	private void initImagesViewPager() {
		
		if(pictureBeanList==null || pictureBeanList.size()<1){
			return;
		}
		pageLayouts = new ArrayList<RelativeLayout>();
		for (int i = 0; i < pictureBeanList.size(); i++) {
			RelativeLayout layout = new RelativeLayout(mActivity);
			layout.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT));

			ImageView imageView=new ImageView(mActivity);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			layout.addView(imageView,lp);
			
			String imagePath=pictureBeanList.get(i);
			
			// Empty entries get no page, so pageLayouts can be shorter than pictureBeanList;
			// MyAdapter counts pageLayouts.
			if(BaseUtils.IsNotEmpty(imagePath)){
			if(imagePath.equals("default_splash")){
				imageView.setImageResource(R.drawable.default_splash);
			}else{
				FinalBitmap finalBitmap = FinalBitmap.create(mActivity);
				finalBitmap.display(imageView, imagePath);
			}
			pageLayouts.add(layout);
			}
		}
		show_images_viewpager.setAdapter(new MyAdapter());
		show_images_viewpager.setOnPageChangeListener(new MyPageChangeListener());
	}
	
	/**
	 * Reads flags from the encrypted preference store with true as the default, records screen
	 * size in C, then takes the online or offline path chosen by checkNet.
	 */
	private void softwareInit() {
		LG.i(getClass(), "软件初始化------>0---配置信息");
		C.isUpdated=false;
		C.downLoadImage=applicationMinXin.getSoftwareSP().getBValue("DOWNLOAD_IMAGE", true);
		C.isAutoLogin=applicationMinXin.getSoftwareSP().getBValue(C.TAG_ISAUTOLOGIN, true);
		C.isRememberPassword=applicationMinXin.getSoftwareSP().getBValue(C.TAG_ISREMEMBERPASSWORD, true);
		//获取屏幕的尺寸
		C.SCR_H=resources.getDisplayMetrics().heightPixels;
		C.SCR_W=resources.getDisplayMetrics().widthPixels;
		LG.i(getClass(), "软件初始化------>1---获取区域数据写入数据库");

		dao=ormOpearationDao.getDao(Place.class);

		netConnect = NetTypeReceiver.checkNet(mActivity.getApplicationContext());

		if (this.netConnect) {

			// The timing logs in initArea and DataBackMessage subtract this start time.
			startTime = System.currentTimeMillis();
			initArea();

		} else {
			Toast.makeText(mActivity.getApplicationContext(), "当前没网络!请打开网络。", Toast.LENGTH_SHORT).show();

			// On the first offline start the bundled place database is copied, and version "0" is
			// stored only if the copy succeeded, so the copy is not repeated next time.
			if (SharedPrefUtils.getPlaceVersion(mActivity) == null) {
				boolean finish = FileUtils.copyFile(mActivity,R.raw.progject, "mxsj_progject_ss.sqlite", 0);
				if(finish){
					SharedPrefUtils.setPlaceVersion(mActivity, "0");
				}
			}

			// Finds the town by the saved city id, then follows pid links up to its city and
			// province.
			try {
				C.townPlace = dao.queryForId(SharedPrefUtils.getCityId(mActivity));
				if(C.townPlace != null){
					C.cityPlace = dao.queryForId(C.townPlace.pid);
					C.provincePlace=dao.queryForId(C.cityPlace.pid);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}

			// Offline categories: initGategory loads both levels, hot categories saved as JSON
			// replace userDefineCategory, then restoreUserDefineCategory lets the home page's
			// saved set override them.
			ApplicationMinXin.initGategory(mActivity,null);

			String category_list = SharedPrefUtils.getHotGategory(mActivity);
			if(category_list != null){
				ApplicationMinXin.userDefineCategory = (ArrayList<CategoryInfo>) JSONParser.JSON2Array(category_list, CategoryInfo.class);
			}
			ApplicationMinXin.restoreUserDefineCategory(mActivity);
			LG.e(getClass(), category_list);
		}
		
		LG.i(getClass(), "软件初始化------>2---启动网络监听");
		NetTypeReceiver.openNetTypeReceiver(getApplicationContext());
		
		C.pushNotice=applicationMinXin.getSoftwareSP().getBValue("PUSH_NOTICE", true);
		
		// Only when PUSH_NOTICE is set (default true) is JPush stopped, resumed and initialised.
		if(C.pushNotice){
			LG.i(getClass(), "软件初始化------>5---启动激光推送");
	        JPushInterface.stopPush(getApplicationContext());  //推送服务
	        JPushInterface.resumePush(getApplicationContext());
	        JPushInterface.setDebugMode(false); 	//设置开启日志,发布时请关闭日志
	        JPushInterface.init(getApplicationContext());     		// 初始化 JPush
		}
		// Offline there is no service broadcast to wait for, so the activity leaves immediately;
		// online, DataBackMessage does this.
		if(!this.netConnect){
			goActivity(MainActivity.class);
			finish();
		}
	
	}
	/**
	 * Sends the stored place version to the area endpoint; the failure path, the empty-list path
	 * and both outcomes of the table rewrite each end by registering DataBackMessage and starting
	 * BackgroundService, so the splash then waits for the service broadcast.
	 */
	public void initArea() {
		String saveMsg = SharedPrefUtils.getPlaceVersion(mActivity.getApplicationContext());
		ConnectManager.getAreaMessage(saveMsg, null, new HttpAfinalUtil.HttpGetCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String dataMsg) {
				String area_list = JSONParser.getStringFromJsonString("area_list", dataMsg);
				ArrayList<Place> list = (ArrayList<Place>) JSONParser.JSON2Array(area_list, Place.class);
				// A non-empty area_list replaces the whole place table; an empty one leaves the
				// stored places as they are.
				if (list != null && list.size() > 0) {
					if (dao == null) {
						dao = ormOpearationDao.getDao(Place.class);
					}
					if(list == null && list.size() <=1)
						return;
					try {
						// Old rows are deleted first, all inserts then run with auto-commit off
						// and are committed together, and only after the commit is the new version
						// string saved.
						String deleteString="DELETE FROM placeTable";
						dao.executeRawNoArgs(deleteString);
						LG.e(getClass(), "删除所有数据 !");

						db = new AndroidDatabaseConnection(ormOpearationDao.getSqlDatabase(), true);
						db.setAutoCommit(false);
						LG.e(getClass(), "写入数据库 =====> " + "区域信息!");
						for (Place place : list) {
							dao.create(place);
						}
						db.commit(null);
						db.close();
						SharedPrefUtils.setPlaceVersion(mActivity.getApplicationContext(), JSONParser.getStringFromJsonString("version", dataMsg));

						long consumeTime = System.currentTimeMillis() - startTime;
						LG.e(getClass(), "数据库时间 写入区域=====> " + consumeTime);
						registerBroad();
						BackgroundService.openService(mActivity);

					} catch (SQLException e) {
						e.printStackTrace();
						LG.e(getClass(), "写入数据库 =====> " + "区域信息写入失败!");
						try {
							dao.executeRawNoArgs("DELETE FROM placeTable");
							if(db !=null){
								db.commit(null);
								db.close();
							}
						} catch (SQLException e1) {
							e1.printStackTrace();
						}

						SharedPrefUtils.setPlaceVersion(mActivity.getApplicationContext(), null);

						FileUtils.copyFile(mActivity, R.raw.progject, "mxsj_progject_ss.sqlite", 0);
						registerBroad();
						BackgroundService.openService(mActivity);
					}
				} else {
					LG.i(getClass(), "软件初始化------>4---启动定位服务和软件更新服务 和  热门分类 分类");
					long consumeTime = System.currentTimeMillis() - startTime;
					LG.e(getClass(), "数据库时间 已有区域=====> " + consumeTime);
					registerBroad();
					BackgroundService.openService(mActivity);
				}
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(String failMsg) {
				LG.e(getClass(), "区域接口 ====> " + failMsg);

				// On a request failure the bundled database is copied only when no place version
				// exists, so earlier loaded data is kept.
				if (SharedPrefUtils.getPlaceVersion(mActivity.getApplicationContext()) == null) {
					FileUtils.copyFile(mActivity, R.raw.progject, "mxsj_progject_ss.sqlite", 0);
				}
				registerBroad();
				BackgroundService.openService(mActivity);
			}
		});
	}
	
	private String getSdcardDir(){
		if(Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)){
			return Environment.getExternalStorageDirectory().toString();
		} 
		return null;
	}

	
	/**
	 * Serves the prebuilt pageLayouts: instantiateItem attaches the layout for a position and
	 * returns it as its key, isViewFromObject matches that key by identity, and destroyItem
	 * detaches it.
	 */
	private class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageLayouts.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageLayouts.get(position));
			pageLayouts.get(position).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					});
			return pageLayouts.get(position);
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		@Override
		public void finishUpdate(View container) {
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		@Override
		public Parcelable saveState() {
			return null;
		}
		@Override
		public void startUpdate(View container) {

		}
	}
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageSelected(int position) {
		
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		unRegisterBroad();
	}
	
	/**
	 * Registers a new DataBackMessage for the service status action.
	 */
	private void registerBroad(){
			IntentFilter intentFilter=new IntentFilter("com.welsatix.service.datastatus");
			dbm=new DataBackMessage();
			registerReceiver(dbm, intentFilter);
	}
	
	private void unRegisterBroad(){
		if(dbm!=null){
			unregisterReceiver(dbm);
		}
	}
	private long startTime=0;
	/**
	 * Only code 2 from the service moves on to MainActivity; any other code, or a missing extra
	 * read as 0, is ignored and the splash stays.
	 */
	private class DataBackMessage extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			int code=intent.getIntExtra("code", 0);
			if(2==code){
				long consumeTime = System.currentTimeMillis() - startTime;
				LG.e(getClass(), "数据库时间  总共=====> " + consumeTime);
				goActivity(MainActivity.class);
				finish();
			}
		}
	}
	/**
	 * JPush is told of each resume here and of each pause in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(mActivity);
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(mActivity);
	}
	
	 /**
	  * Logs each received action and clears initmap for both the key-check error and the network
	  * error.
	  */
	 public class SDKReceiver extends BroadcastReceiver {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            String action = intent.getAction();
	            Log.e("result", "s = " + action);
	            if (action.equals("permission check error")) {
	                Log.e("result", "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置");
	                initmap=false;
	            } else if (action.equals("network error")) {
	    			Log.e("result", "网络出错");
	    			initmap=false;
	            }
	        }
	    }
	 private SDKReceiver mReceiver=null;
	 
	 /**
	  * On a non-empty reply whose status is "1", parses the data object into the application's
	  * settingInfo; a parse exception is printed and leaves settingInfo unchanged.
	  */
	 AjaxCallBack<String> settingCallBack=new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String str) {
				super.onSuccess(str);
					try {
						if (BaseUtils.IsNotEmpty(str)) {
							String status = JSONParser.getStringFromJsonString("status", str);
							if (status.equals("1")) {
								String d = JSONParser.getStringFromJsonString("data", str);
								applicationMinXin.settingInfo=(SettingInfo) JSONParser.JSON2Object(d, SettingInfo.class);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		}; 
	 
	 }
