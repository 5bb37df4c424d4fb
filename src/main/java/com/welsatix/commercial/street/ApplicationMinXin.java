/*
 * Application object that initialises two SDKs and a crash handler and holds process-wide category
 * lists and the logged-in user. dataListP and dataList hold the two category levels, loaded from
 * the database or from bundled asset JSON by initGategory. userDefineCategory holds the home-page
 * categories, first filled from the default asset and then replaced by any set saved in
 * preferences. getChildArray and getChildArrayList filter dataList by parent id, and the encrypted
 * preference store is created on first use.
 */
package com.welsatix.commercial.street;

import android.app.Application;
import android.content.Context;
import android.util.SparseArray;

import com.baidu.mapapi.SDKInitializer;
import com.j256.ormlite.dao.Dao;
import com.welsatix.constdata.C;
import com.welsatix.database.ORMOpearationDao;
import com.welsatix.database.SharedPrefUtils;
import com.welsatix.jsonclass.SettingInfo;
import com.welsatix.jsonclass.UserInfo;
import com.welsatix.service.NetTypeReceiver;
import com.welsatix.table.CategoryInfo;
import com.welsatix.tools.CrashHandler;
import com.welsatix.tools.JSONParser;
import com.thinkland.sdk.android.JuheSDKInitializer;
import com.solnotor.algorithm.utils.DES;
import com.solnotor.android.utils.FileReaderUtils;
import com.solnotor.data.utils.DataSP;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ApplicationMinXin extends Application {
	/**
	 * dataListP holds level-1 categories and dataList level-2; initGategory may replace these
	 * objects with query results, so a reference held earlier can go stale.
	 */
	public static ArrayList<CategoryInfo> dataListP = new ArrayList<CategoryInfo>();
	public static ArrayList<CategoryInfo> dataList = new ArrayList<CategoryInfo>();
	public static ArrayList<CategoryInfo> userDefineCategory = new ArrayList<CategoryInfo>();
	
	public UserInfo userInfo=null;
	public SettingInfo settingInfo=null;
    private DataSP softwareSP=null;
	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
		JuheSDKInitializer.initialize(getApplicationContext());
		CrashHandler.getInstance().init(this);
        initCategoryData();
	}
	
	public boolean isLogin(){
		// A user counts as logged in only with a loaded userInfo whose uid is non-zero.
		if(userInfo!=null && userInfo.uid!=0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Clears the saved name and password and the in-memory user, so isLogin returns false
	 * afterwards.
	 */
	public void exitLogin() {
		getSoftwareSP().setValue("name", "");
		getSoftwareSP().setValue("password", "");
		this.userInfo=null;
	}
	/**
	 * Created on first call under the preference name "CityOnline" with a DES cipher keyed from C;
	 * later calls reuse it.
	 */
	public DataSP getSoftwareSP(){
		if(softwareSP == null  ){
			softwareSP=new DataSP(getApplicationContext(), "CityOnline",new DES(C.DES_KEY));
		}
		return softwareSP;
	}
	/**
	 * 
	 * 获取子类
	 */
	public SparseArray<String[]> getChildArray(String cid){
		// Index 0 holds child names and index 1 their cid strings in the same order, e.g. children
		// A (cid 5) and B (cid 7) give {A, B} and {"5", "7"}; null when dataList is empty or no
		// child matches.
		SparseArray<String[]> map=new SparseArray<String[]>();
		ArrayList<CategoryInfo> arrayList = new ArrayList<CategoryInfo>();
		if(dataList.size() < 1)
			initCategoryData();
		if (dataList.size() > 0) {
			for (CategoryInfo entity : dataList) {
				if (entity.pid.equals(cid)) {
					arrayList.add(entity);
				}
			}
			if(arrayList != null && arrayList.size() > 0){
			String[] childArr = new String[arrayList.size()];
			String[] childArrID = new String[arrayList.size()];
			for (int i = 0; i < arrayList.size(); i++) {
				childArr[i] = arrayList.get(i).name;
				childArrID[i] = arrayList.get(i).cid + "";
			}
			map.put(0, childArr);
			map.put(1, childArrID);
			return map;
			}else{
				return null;
			}
		}else{
			return null;
		}
	}
	
	/**
	 * 
	 * 获取子类
	 */
	public ArrayList<CategoryInfo> getChildArrayList(String cid){
		// Unlike getChildArray, an unmatched cid yields an empty list; null is returned only when
		// dataList is empty.
		ArrayList<CategoryInfo> arrayList = new ArrayList<CategoryInfo>();
		if(dataList.size() < 1)
			initCategoryData();
		if (dataList.size() > 0) {
			for (CategoryInfo entity : dataList) {
				if (entity.pid.equals(cid)) {
					arrayList.add(entity);
				}
			}
			return arrayList;
		}else{
			return null;
		}
	}
	/**
	 * Resets the home categories to default_category.json, then lets the saved set override them.
	 */
	private void initCategoryData() {
		if (userDefineCategory != null) {
			userDefineCategory.clear();
		}
		userDefineCategory.addAll(initCategoryData(this, "default_category.json"));
		restoreUserDefineCategory(this);
	}

	/**
	 * The home categories the home page saved under C.USER_DEFINE_CATEGORY win over the default and hot lists.
	 */
	public static void restoreUserDefineCategory(Context context) {
		// The context must belong to this Application, since it is cast to ApplicationMinXin to
		// reach the preference store.
		String saved = ((ApplicationMinXin) context.getApplicationContext()).getSoftwareSP().getSValue(C.USER_DEFINE_CATEGORY, null);
		if (saved != null) {
			userDefineCategory = (ArrayList<CategoryInfo>) JSONParser.JSON2Array(saved, CategoryInfo.class);
		}
	}
	
	public static void initGategory(Context context,Dao<CategoryInfo, Integer> dao){
		
		
		// Asset files are used only when no category version is stored and there is no network;
		// otherwise the database is read, with each level falling back to its asset file when its
		// query returns nothing. A DAO is opened and closed here only when none is passed in.
		if(SharedPrefUtils.getCategoryVersion(context) == null && (!NetTypeReceiver.checkNet(context))){
			initdatac(context);
			initdatap(context);
		}else{
		ORMOpearationDao ormOpearationDao=null;
		if(dao == null){
			ormOpearationDao=new ORMOpearationDao(context);
			dao=ormOpearationDao.getDao(CategoryInfo.class);
		}
		List<CategoryInfo> gategoryinfo_c = CategoryInfo.queryCategoryInfo(dao, 1);
		if (gategoryinfo_c != null && gategoryinfo_c.size() > 0) {
			if(dataListP.size() > 0)
				dataListP.clear();
			dataListP =(ArrayList<CategoryInfo>) gategoryinfo_c;
		}else
			initdatap(context);
		
		List<CategoryInfo> gategoryinfo_p = CategoryInfo.queryCategoryInfo(dao, 2);
		if (gategoryinfo_p != null && gategoryinfo_p.size() > 0) {
			if(dataList.size() > 0)
				dataList.clear();
			dataList = (ArrayList<CategoryInfo>) gategoryinfo_p;
		}else
			initdatac(context);
		if (ormOpearationDao != null) {
			ormOpearationDao.closeDataHelper();
		}
		}
	}

	/**
	 * Refills the current dataList object in place from data_category_2.json, so references to it
	 * see the new contents.
	 */
	public static void initdatac(Context context) {
		if (dataList != null) {
			dataList.clear();
		}
		dataList.addAll(initCategoryData(context, "data_category_2.json"));
	}

	/**
	 * Refills the current dataListP object in place from data_category_1.json.
	 */
	public static void initdatap(Context context) {
		if (dataListP != null) {
			dataListP.clear();
		}
		dataListP.addAll(initCategoryData(context, "data_category_1.json"));
	}

	/**
	 * Reads the asset text and parses data.category_list into CategoryInfo objects; returns null
	 * when the asset is empty or cannot be read.
	 */
	public static ArrayList<CategoryInfo> initCategoryData(Context context, String fileName) {
		ArrayList<CategoryInfo> arrayList = null;
		
			try {
				String jsonStr = FileReaderUtils.getAssetsText(context, fileName);
				if (jsonStr == null || "".equals(jsonStr)) {
					return arrayList;
				}
				String data = JSONParser.getStringFromJsonString("data", jsonStr);
				String category_list = JSONParser.getStringFromJsonString("category_list", data);
				arrayList = (ArrayList<CategoryInfo>) JSONParser.JSON2Array(category_list, CategoryInfo.class);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return arrayList;
	}


}
