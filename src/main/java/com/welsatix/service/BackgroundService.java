/*
 * Runs a short-lived Android service that finds the device's location once, then downloads and
 * caches category data before stopping itself. onCreate opens the database, loads a default town,
 * city and province chain into the shared C fields, and starts the location client. The first
 * location callback records the address, resolves a city id, stops locating and requests the
 * category list. That list is written to the category table and loaded into ApplicationMinXin's
 * static lists, with local fallbacks on failure, and then hot categories are fetched for the
 * stored city id. Listeners get an ACTION_DATA_STATUS broadcast with code 1 after categories and
 * code 2 at the end; code 2 also closes the database and stops the service.
 */
package com.welsatix.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;
import com.welsatix.commercial.street.ApplicationMinXin;
import com.welsatix.constdata.C;
import com.welsatix.database.DataHelper;
import com.welsatix.database.SharedPrefUtils;
import com.welsatix.table.CategoryInfo;
import com.welsatix.table.Place;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.HttpAfinalUtil;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.LG;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("HandlerLeak") public class BackgroundService extends Service
{

	public final static String SACTION = "com.welsatix.service.BackgroundService";

	/**
	 * Action of the progress broadcasts sent by sendBroad; each carries KEY_CODE (1 or 2) and, for
	 * those codes, a KEY_MESSAGE text.
	 */
	public final static String ACTION_DATA_STATUS = "com.welsatix.service.datastatus";

	public final static String KEY_CODE = "code";
	public final static String KEY_MESSAGE = "message";

	/**
	 * Running instance, set in onCreate and cleared by closeService or onDestroy; openService
	 * skips starting while it is non-null.
	 */
	private static BackgroundService bs = null;

	private static Context context = null;

	/**
	 * Tick counter for the runnable; it is static and never reset, so it keeps counting across
	 * service instances.
	 */
	private static int time = 0;

	private LocationClient locationClient = null;

	private BDLocationListener bdLocationListener = new BDLocationListener()
	{

		@Override
		public void onReceiveLocation(BDLocation paramBDLocation)
		{
			getGps(paramBDLocation);
		}

		// Copies the fix into the shared C fields, or falls back to a fixed default district name
		// when there is no fix or no district. Both branches end in closeGps, so only the first
		// callback is processed even though the client would keep scanning.
		private void getGps(BDLocation location)
		{
			if (location == null)
			{

				C.districtName = "江北区";
				closeGps();
			} else
			{
				C.latitude = location.getLatitude();
				C.longitude = location.getLongitude();
				C.position = location.getAddrStr();
				C.districtName = location.getDistrict();
				C.city = location.getCity();
				C.province = location.getProvince();
				LG.i(getClass(), "经度--->" + C.longitude + location.getCity());
				LG.i(getClass(), "纬度--->" + C.latitude + location.getDistrict());
				LG.i(getClass(), "地址--->" + C.position);
				LG.i(getClass(), "地区--->" + C.districtName);
				LG.i(getClass(), "城市--->" + C.city);
				LG.i(getClass(), "省份--->" + C.province);
				if (!TextUtils.isEmpty(C.districtName))
				{
					// Place.findData works on the district just stored in C; on success
					// C.townPlace is used as the city id that getHotCategory later sends.
					boolean isFind = Place.findData(placeDao);
					if (!isFind)
					{
						C.districtName = "江北区";
					} else
					{
						SharedPrefUtils.setCityId(BackgroundService.this, C.townPlace.id);
					}
				} else
				{
					C.districtName = "江北区";
				}
				closeGps();
			}

		}

	};

	private long startTime = 0;

	private Runnable runnable = new Runnable()
	{

		@Override
		public void run()
		{
			// time counts 0..8 with a one-second repost each; on the tenth run (time is 9) the
			// service is closed, about nine seconds after the first run.
			if (time++ < 9)
			{
				handler.postDelayed(runnable, 1000);
			} else
			{
				closeService();
			}

		}
	};

	private DataHelper databaseHelper = null;
	private DatabaseConnection databaseConnection = null;

	private Dao<Place, Integer> placeDao = null;
	private Dao<CategoryInfo, Integer> gateGoryDao = null;

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
		}
	};

	private AndroidDatabaseConnection db = null;

	/**
	 * Starts the service only when no instance is registered. The context is kept so that
	 * closeService can build its stop intent with it.
	 */
	public static void openService(Context c)
	{
		if (bs == null)
		{
			context = c;
			Intent it = new Intent();
			it.setClass(context, BackgroundService.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(it);

		}
	}

	/**
	 * Falls back to the application context when openService was never called, then clears both
	 * statics so a later openService starts a fresh instance.
	 */
	public static void closeService()
	{
		if (bs != null)
		{
			if (context == null)
			{
				context = bs.getApplicationContext();
			}
			Intent it = new Intent();
			it.setClass(context, BackgroundService.class);
			bs.stopService(it);
			context = null;
			bs = null;
		}
	}

	/**
	 * 发送数据加载结果广播
	 */
	private void sendBroad(int code)
	{
		Intent intent = new Intent();
		intent.setAction(ACTION_DATA_STATUS);
		intent.putExtra(KEY_CODE, code);
		// Code 1 means categories are ready. Code 2 is the final step: it releases the database
		// and stops the service before the broadcast is still sent from this instance.
		switch (code)
		{
		case 1:
			intent.putExtra(KEY_MESSAGE, "分类信息加载完成!");
			break;
		case 2:
			closeDataHelpers();
			closeService();
			intent.putExtra(KEY_MESSAGE, "热门分类加载完成!");
			break;
		}
		sendBroadcast(intent);
	}

	private void closeGps()
	{
		LG.i(getClass(), "------->关闭GPS");
		if (locationClient != null)
		{
			locationClient.unRegisterLocationListener(bdLocationListener);
			locationClient.stop();
			locationClient = null;
		}
		// Category download starts only after locating ends, so the city id stored in getGps is in
		// place when getHotCategory runs.
		getCategoryList();
	}

	private void openGps(Context c)
	{
		locationClient = new LocationClient(c);
		setLocationOption();
		locationClient.registerLocationListener(bdLocationListener);
		locationClient.start();
		locationClient.requestLocation();
		LG.i(getClass(), "------->打开GPS");
	}

	private void setLocationOption()
	{
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Scan span is 5000 ms, but the listener is removed after the first result, so repeated
		// fixes are not handled.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		LG.i(getClass(), "开启后台服务-------->");
		startTime = System.currentTimeMillis();
		if (bs == null)
		{
			bs = this;
		}

		openDataHelper();

		try
		{
			placeDao = databaseHelper.getDao(Place.class);
			TableUtils.createTableIfNotExists(databaseHelper.getConnectionSource(), Place.class);
			gateGoryDao = databaseHelper.getDao(CategoryInfo.class);
			TableUtils.createTableIfNotExists(databaseHelper.getConnectionSource(), CategoryInfo.class);
			// Seeds a default place: record 349 and its parent and grandparent via pid. If any
			// lookup returns null, the following dereference throws and is only logged by the
			// catch below, but GPS still opens.
			C.townPlace = placeDao.queryForId(349);
			C.cityPlace = placeDao.queryForId(C.townPlace.pid);
			C.provincePlace = placeDao.queryForId(C.cityPlace.pid);
		} catch (Exception e)
		{
			LG.e(getClass(), getClass().getSimpleName() + "后台服务初始化数据异常--->" + e.toString());
		}

		openGps(getApplicationContext());
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		LG.i(getClass(), "关闭后台服务-------->");
		context = null;
		bs = null;
	}

	private void openDataHelper()
	{
		// Guarded so repeated calls reuse one helper. A failure leaves databaseHelper set while
		// databaseConnection stays null.
		if (databaseHelper == null)
		{
			try
			{
				databaseHelper = new DataHelper(this);
				databaseConnection = databaseHelper.getConnectionSource().getReadWriteConnection();
			} catch (SQLException e)
			{
				LG.e(getClass(), getClass().getSimpleName() + "初始化城市数据异常---->" + e.toString());
			}
		}
	}

	private void closeDataHelpers()
	{
		// Each resource is nulled after closing, so a second call does nothing and openDataHelper
		// can reopen later.
		if (databaseConnection != null)
		{
			try
			{
				databaseConnection.close();
			} catch (SQLException e)
			{
				LG.i(getClass(), "关闭数据库连接异常--------->" + e.toString());
			}
			databaseConnection = null;
		}
		if (databaseHelper != null)
		{
			databaseHelper.close();
			databaseHelper = null;
		}
	}

	private void initDatabase(ArrayList<CategoryInfo> category)
	{
		// A null list comes from a failed request. Built-in categories are loaded through
		// ApplicationMinXin, and the chain continues to the hot-category request.
		if (category == null)
		{
			if (SharedPrefUtils.getCategoryVersion(context) == null)
			{
				SharedPrefUtils.setCategoryVersion(context, null);
			}
			ApplicationMinXin.initGategory(this, gateGoryDao);
			sendBroad(1);
			getHotCategory();
		} else
		{
			try
			{
				if (databaseHelper == null)
				{
					openDataHelper();
				}
				if (gateGoryDao == null)
				{
					gateGoryDao = databaseHelper.getDao(CategoryInfo.class);
					TableUtils.createTableIfNotExists(databaseHelper.getConnectionSource(), CategoryInfo.class);
				}
				// Every existing row is deleted first, so a non-null but empty list leaves the
				// table empty and initCategoryInfo then takes its fallback paths.
				gateGoryDao.executeRawNoArgs("DELETE FROM CategoryTable");
				LG.e(getClass(), "写入数据库 =====> 分类信息!");
				db = new AndroidDatabaseConnection(databaseHelper.getWritableDatabase(), true);
				// Autocommit is turned off so all inserts are committed together by commit(null)
				// below instead of one by one.
				db.setAutoCommit(false);
				for (CategoryInfo g : category)
				{
					gateGoryDao.create(g);
				}
				db.commit(null);
				db.setAutoCommit(true);
				initCategoryInfo(gateGoryDao);
			} catch (SQLException e)
			{
				e.printStackTrace();
				try
				{
					// On error, rows are deleted again and any open transaction is committed, so
					// partially inserted categories are not kept.
					gateGoryDao.executeRawNoArgs("DELETE FROM CategoryTable");
					if (db != null)
					{
						db.commit(null);
						db.setAutoCommit(true);
					}
				} catch (SQLException e1)
				{
					e1.printStackTrace();
				}
				// Clearing the stored version means the next getCategoryList call is sent without
				// one.
				SharedPrefUtils.setCategoryVersion(context, null);
				LG.e(getClass(), "分类信息存入数据库错误!");
				ApplicationMinXin.initGategory(this, gateGoryDao);
				sendBroad(1);
				getHotCategory();
			}

		}
	}

	private void initCategoryInfo(Dao<CategoryInfo, Integer> gateGoryDao)
	{
		// The parameter shadows the field; a null argument is replaced by a fresh DAO from the
		// helper.
		if (gateGoryDao == null)
		{
			try
			{
				gateGoryDao = databaseHelper.getDao(CategoryInfo.class);
				TableUtils.createTableIfNotExists(databaseHelper.getConnectionSource(), CategoryInfo.class);
			} catch (SQLException e)
			{
				e.printStackTrace();
			}
		}

		LG.e(getClass(), "读取数据库 =====> 分类信息1级!");
		List<CategoryInfo> gategoryinfo_p = CategoryInfo.queryCategoryInfo(gateGoryDao, 1);
		if (gategoryinfo_p != null && gategoryinfo_p.size() > 0)
		{
			if (ApplicationMinXin.dataListP.size() > 0)
			{
				ApplicationMinXin.dataListP.clear();
			}
			// The query result replaces the static list instead of being copied into it, so the
			// clear above only empties the old list object.
			ApplicationMinXin.dataListP = (ArrayList<CategoryInfo>) gategoryinfo_p;
			// Sorted by cid ascending with cmp; for example cids 5, 2, 9 become 2, 5, 9.
			Collections.sort(ApplicationMinXin.dataListP, cmp);
		} else
		{
			ApplicationMinXin.initdatap(context);
		}

		LG.e(getClass(), "读取数据库 =====> 分类信息2级!");
		// Level 2 goes to dataList unsorted, with initdatac as the fallback when nothing is
		// stored.
		List<CategoryInfo> gategoryinfo_c = CategoryInfo.queryCategoryInfo(gateGoryDao, 2);
		if (gategoryinfo_c != null && gategoryinfo_c.size() > 0)
		{
			if (ApplicationMinXin.dataList.size() > 0)
			{
				ApplicationMinXin.dataList.clear();
			}
			ApplicationMinXin.dataList = (ArrayList<CategoryInfo>) gategoryinfo_c;
		} else
		{
			ApplicationMinXin.initdatac(context);
		}
		sendBroad(1);
		getHotCategory();
	}


	/**
	 * 获取服务器分类
	 */
	private void getCategoryList()
	{
		// Sends the stored category version. Success goes to initDatabase with the parsed list,
		// and request failure goes to initDatabase(null).
		ConnectManager.getCategoryList(0, SharedPrefUtils.getCategoryVersion(this), new HttpAfinalUtil.HttpGetCallback()
		{

			@Override
			public void onSuccess(String dataMsg)
			{
				try
				{
					String category_list = JSONParser.getStringFromJsonString("category_list", dataMsg);
					ArrayList<CategoryInfo> category = (ArrayList<CategoryInfo>) JSONParser.JSON2Array(category_list, CategoryInfo.class);
					// The version is saved only when the reply has at least one category, so an
					// empty reply keeps the old version.
					if (category != null && category.size() > 0)
					{
						SharedPrefUtils.setCategoryVersion(BackgroundService.this, JSONParser.getStringFromJsonString("version", dataMsg));
					}

					initDatabase(category);
				} catch (Exception e)
				{
					e.printStackTrace();
					// A parse error skips categories and jumps straight to the final code 2, which
					// stops the service.
					sendBroad(2);
				}
			}

			@Override
			public void onStart()
			{

			}

			@Override
			public void onLoading(long count, long current)
			{

			}

			@Override
			public void onFailure(String failMsg)
			{
				Log.e("BackgroundService", "getCategoryList() ==>" + failMsg);
				initDatabase(null);
			}
		});

	}

	/**
	 * 获取热门分类
	 */
	private void getHotCategory()
	{

		ConnectManager.getHotCategory(SharedPrefUtils.getCityId(this) + "", null, new HttpAfinalUtil.HttpGetCallback()
		{

			@Override
			public void onSuccess(String dataMsg)
			{
				String category_list = JSONParser.getStringFromJsonString("category_list", dataMsg);
				ArrayList<CategoryInfo> category = (ArrayList<CategoryInfo>) JSONParser.JSON2Array(category_list, CategoryInfo.class);
				// A non-empty reply is also saved as raw JSON, so a later empty reply can restore
				// it from preferences in the else branch.
				if (category != null && category.size() > 0)
				{
					SharedPrefUtils.setHotGategory(BackgroundService.this, category_list);
					if (ApplicationMinXin.userDefineCategory != null)
					{
						ApplicationMinXin.userDefineCategory.clear();
					}
					ApplicationMinXin.userDefineCategory = category;
				} else
				{
					String c_list = SharedPrefUtils.getHotGategory(context);
					if (c_list != null)
					{
						ApplicationMinXin.userDefineCategory = (ArrayList<CategoryInfo>) JSONParser.JSON2Array(c_list, CategoryInfo.class);
					}
				}
				// Runs whichever source filled userDefineCategory, then the terminal broadcast
				// follows.
				ApplicationMinXin.restoreUserDefineCategory(BackgroundService.this);
				sendBroad(2);
			}

			@Override
			public void onStart()
			{

			}

			@Override
			public void onLoading(long count, long current)
			{

			}

			@Override
			public void onFailure(String failMsg)
			{
				// Request failure still sends code 2, so the service stops and listeners are told
				// loading is over even without hot categories.
				sendBroad(2);

			}
		});
	}

	/**
	 * 排序
	 */
	Comparator cmp = new Comparator()
	{
		@Override
		public int compare(Object arg0, Object arg1)
		{
			CategoryInfo c0 = (CategoryInfo) arg0;
			CategoryInfo c1 = (CategoryInfo) arg1;
			// Orders by cid only; the final else is reached only if none of the three comparisons
			// holds.
			if (c0.cid < c1.cid)
				return -1;
			else if (c0.cid == c1.cid)
				return 0;
			else if (c0.cid > c1.cid)
				return 1;
			else
				return 0;
		}
	};

}
