/*
 * Hosts the main screen: a non-swiping view pager of fragments driven by a bottom toolbar, both
 * built from resource arrays, plus an image loader shared through a public field and a startup
 * update check. onCreate configures the loader, builds the toolbar and pages, publishes the static
 * instance so other code can call the refresh methods that forward to the held fragments, and then
 * starts the update check. The update callbacks either install a package that is already
 * downloaded, download at once on the network type coded 1, or ask first in a dialog. A shared
 * flag in C makes check results return early while a download runs.
 */
package com.welsatix.commercial.street;

import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.baidu.autoupdatesdk.ConfirmDialoigActivity;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.welsatix.adapter.FragmentAdapter;
import com.welsatix.common.MyFinalDownloader;
import com.welsatix.constdata.C;
import com.welsatix.constdata.CacheM;
import com.welsatix.custom.view.NoScrollViewPager;
import com.welsatix.custom.view.Toolbar;
import com.welsatix.database.SharedPrefUtils;
import com.welsatix.fragment.FragmentMXHomePage;
import com.welsatix.fragment.FragmentVipCenter;
import com.welsatix.fragment.MXBusinessDirectFragment;
import com.welsatix.service.NetTypeReceiver;
import com.welsatix.store.StoreHonePageFragment;
import com.welsatix.table.CategoryInfo;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.disply.utils.DisplayManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity {
    /**
     * Pages in toolbar order, filled by initToolbar; a class that fails to load adds no page, so
     * later pages shift one position relative to their toolbar items.
     */
    private ArrayList<Fragment> fragmentPages;
    private Toolbar main_footer_view;
    public NoScrollViewPager main_center_view;

    private FragmentAdapter fragmentAdapter;
    private MyOnPageChangeListener myOnPageChangeListener;
    private int currentIndex = 0; //当前选择号
    /**
     * Typed references to the fragments of known classes, used by the refresh methods; each stays
     * null when its class is not listed in the resource array.
     */
    private FragmentMXHomePage homePage;
    private FragmentVipCenter myinfo;
    private MXBusinessDirectFragment businessDirect;
    private StoreHonePageFragment store;
    /**
     * Fully qualified fragment class names, parallel to the toolbar names and icons; the click
     * handler reads it again to spot the store tab.
     */
    private String[] main_footview_fragment;
    /**
     * Image loader set up in onCreate; it is public, so other code can share the same configured
     * instance.
     */
    public FinalBitmap finalBitmap = null;


    /**
     * Set in onCreate so other classes can reach the running activity; onDestroy resets it when
     * it still refers to this activity.
     */
    public static MainActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_view);
        // The loader is configured before initWidget creates any fragment.
        initFinalBitmapConfigation();
        initWidget();
        instance = this;
        DisplayManager.getInstance().open(getApplication()); //initialize display tools
        //检查新版本
        checkVersion();
        // The home guide shows over the first start only.
        if (SharedPrefUtils.getGuidePage(this)) {
            goActivity(GuidePageActivity.class);
        }
    }

    /**
     * 初始化imageloader配置块
     */
    private void initFinalBitmapConfigation() {
        // Bound to mActivity from BaseActivity; the disk cache path comes from CacheM, and both
        // placeholders use the same default background.
        finalBitmap = FinalBitmap.create(mActivity);
        finalBitmap.configDiskCachePath(CacheM.getImageCachePath(mActivity));//设置缓存路径
        finalBitmap.configLoadfailImage(R.drawable.item_default_bg);//加载异常时默认图片
        finalBitmap.configLoadingImage(R.drawable.item_default_bg);//加载中时默认图片
        finalBitmap.configDownlader(new MyFinalDownloader());//设置下载器
        finalBitmap.configRecycleImmediately(false);//不立即回收
    }

    /**
     * 初始化控件
     */
    private void initWidget() {
        fragmentPages = new ArrayList<Fragment>();
        main_footer_view = (Toolbar) findViewById(R.id.main_footer_view);
        main_center_view = (NoScrollViewPager) findViewById(R.id.main_center_view);
        initToolbar();
        // Created after initToolbar has run, so the list already holds every page that loaded.
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragmentPages, null);
        myOnPageChangeListener = new MyOnPageChangeListener();
        main_center_view.setAdapter(fragmentAdapter);
        main_center_view.setOnPageChangeListener(myOnPageChangeListener);
        // Sets the limit to the page count so all pages stay alive off screen; with four loaded
        // fragments the limit is 4, and switching tabs does not destroy a page's view.
        main_center_view.setOffscreenPageLimit(fragmentPages.size());
        main_center_view.setCurrentItem(currentIndex);
        // Sorts the shared category list in place by ascending cid when the application class has
        // loaded it; a null list is left alone.
        if(ApplicationMinXin.dataListP!=null){
            Collections.sort(ApplicationMinXin.dataListP,cmp);
        }
    }

    /**
     * 初始化toolbar
     */
    private void initToolbar() {
        //初始化toolbar
        String[] main_footview_string = getResources().getStringArray(R.array.main_footview_names);
        main_footview_fragment = getResources().getStringArray(R.array.main_footview_fragment);
        TypedArray main_footview_normal_icon = getResources().obtainTypedArray(R.array.main_footview_normal_icon);
        TypedArray main_footview_pressed_icon = getResources().obtainTypedArray(R.array.main_footview_pressed_icon);
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        // The names array sets the item count, and the other three arrays are read at the same
        // index i, so they need at least as many entries.
        for (int i = 0; i < main_footview_string.length; i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put(Toolbar.SHOW_NAME, main_footview_string[i]);
            item.put(Toolbar.SHOW_ICO_NORMAL, main_footview_normal_icon.getDrawable(i));
            item.put(Toolbar.SHOW_ICO_PRESSED, main_footview_pressed_icon.getDrawable(i));
            data.add(item);

            // Each page is created by reflection through its public no-argument constructor; any
            // failure, such as an unknown name or a non-Fragment class, is only logged, that page
            // is skipped, and its toolbar item stays.
            try {
                String fragmentName = main_footview_fragment[i];
                Class<?> tag = Class.forName(fragmentName);
                Fragment fragments = ((Fragment) tag.newInstance());
                // Known classes are matched as exact name strings, so if one of these classes is
                // renamed its reference stays null without an error.
                if ("com.welsatix.fragment.FragmentMXHomePage".equals(fragmentName)) {
                    homePage = (FragmentMXHomePage) fragments;
                } else if ("com.welsatix.fragment.FragmentVipCenter".equals(fragmentName)) {
                    myinfo = (FragmentVipCenter) fragments;
                } else if ("com.welsatix.fragment.MXBusinessDirectFragment".equals(fragmentName)) {
                    businessDirect = (MXBusinessDirectFragment) fragments;
                } else if ("com.welsatix.store.StoreHonePageFragment".equals(fragmentName)) {
                    store = (StoreHonePageFragment) fragments;
                }
                fragmentPages.add(fragments);
            } catch (Exception exp) {
                Log.e("MainActivity", "toolbar_items_name.xml 里main_footview_fragment 第 " + i + "个值错误!");
            }
        }
        // The typed arrays are recycled only after every drawable has been read.
        main_footview_normal_icon.recycle();
        main_footview_pressed_icon.recycle();
        main_footer_view.setDataList(data);
        main_footer_view.setSelect(currentIndex);
        main_footer_view.setOnItemClick(new Toolbar.OnItemClick() {
            @Override
            public void onItemClick(int position, int id) {
                // position indexes both the pager and the class-name array; the store page is
                // refreshed on every click of its tab, even when it is already shown.
                BaseUtils.closeSoftKeyBoard(mActivity);
                main_center_view.setCurrentItem(position);
                if(main_footview_fragment[position].equals("com.welsatix.store.StoreHonePageFragment")){
                    refreshStore();
                }
            }
        });
    }

    /**
     * 设置显示哪一页
     *
     * @param page 从0开始
     */
    public void setPage(int page) {
        // The views are null until initWidget has run, so an earlier call is ignored.
        if (null == main_footer_view || null == main_center_view) {
            return;
        }
        // The bound is the toolbar's child count; a page outside 0 through that count is logged
        // and ignored.
        int num_pages = main_footer_view.getChildCount();
        if (page >= 0 && page <= num_pages) {
            main_footer_view.setSelect(page);
            main_center_view.setCurrentItem(page);
        } else {
            Log.e("result", " page > 总页数");
            return;
        }
    }

    /**
     * Converts the name with "" + name, so a null name is passed on as "null"; nothing happens
     * when no home page was created.
     */
    public void refrehMainTitle(String name) {
        if (homePage != null) {
            homePage.refrehMainTitle("" + name);
        }
    }

    /**
     * Like the other forwarders here, this does nothing when the matching fragment was not created
     * from the resource array.
     */
    public void refrehHotCategory() {
        if (homePage != null) {
            homePage.refreshHotCategory();
        }
    }

    public void getHotCategory() {
        if (homePage != null) {
            homePage.getHotCategory();
        }
    }

    public void refreshRecommendList(){
        // The home refresh runs 500 ms later on the looper of the calling thread, and homePage is
        // checked when the task runs, not when it is posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (homePage != null) {
                    homePage.refreshData();
                }
            }
        },500);
    }

    public void refreshBusinessDirect(){
        if (businessDirect != null) {
            businessDirect.refreshData();
        }
    }
    public void refreshStore(){
        if(store!=null){
            store.refreshData();
        }
    }

    /**
     * Starts the automatic login in the member-center fragment, if one was created.
     */
    public void refreshLoginState(){
        if(myinfo!=null){
            myinfo.autoLogin();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back never reaches the default handler, so it does not finish the activity here;
        // openExit is called instead and the event counts as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            openExit(mActivity);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only while it still points at this activity, so a newer
        // instance created before this one is destroyed stays reachable.
        if (instance == this) {
            instance = null;
        }
        // The network-type receiver is closed through the application context when the activity
        // goes away.
        NetTypeReceiver.closeNetTypeReceiver(getApplicationContext());
    }

    //按cid升序排列
    Comparator cmp = new Comparator(){
        @Override
        public int compare(Object arg0, Object arg1) {
            // Both arguments must be CategoryInfo objects, or the casts throw ClassCastException.
            CategoryInfo a=(CategoryInfo)arg0;
            CategoryInfo b=(CategoryInfo)arg1;
            // Compares with explicit branches, not subtraction, so large cid values cannot
            // overflow; cids 3, 1, 2 sort to 1, 2, 3.
            int ret=0;
            if(a.cid<b.cid){
                ret=-1;
            }else if(a.cid==b.cid){
                ret=0;
            }else if(a.cid>b.cid){
                ret=1;
            }
            return ret;
        }
    };


    /**
     * 切换页面监听
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        public void onPageScrollStateChanged(int arg0) {
        }

        /**
         * Keeps the toolbar highlight in step with the page, whether the change came from a tab
         * click or from setPage.
         */
        public void onPageSelected(int arg0) {
            //将toolbar的选项设定
            main_footer_view.setSelect(arg0);
        }
    }

    //------------------------------------------------	自动升级 检查用-------------------------------------------------

    // 自更新库的回调类
    private class MyUICheckUpdateCallback implements UICheckUpdateCallback {

        /**
         * Does nothing when the UI-style check finishes.
         */
        @Override
        public void onCheckComplete() {
        }
    }

    // 自更新库的检查更新回调类
    private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {
        /**
         * Update info from the latest check, read later by the dialog's action listener when the
         * user confirms.
         */
        AppUpdateInfo inf;

        @Override
        public void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall) {
            // While a download is running the whole result is ignored, so no second download or
            // install starts.
            if (C.updataIng) {
                return;
            }
            inf = info;
            // 通过infoForInstall判断是否存在新版本并且已经下载完成，如果已经下载，则进行安装
            if (infoForInstall != null && !TextUtils.isEmpty(infoForInstall.getInstallPath())) {
                // A package that was already downloaded is installed from its path, with no
                // download and no prompt.
                BDAutoUpdateSDK.cpUpdateInstall(getApplicationContext(), infoForInstall.getInstallPath());
            } // 判断是否存在新版本，如果存在，则进行下载操作
            else if (info != null) {
                //判断是否为wifi网络
                if (BaseUtils.getAPNType(mActivity) == 1) { // wifi
                    // On the network type coded 1 the download starts without asking.
                    BDAutoUpdateSDK.cpUpdateDownload(getApplicationContext(), inf, new UpdateDownloadCallback());
                } else {//非wifi网络，弹框确认
                    String curVersion = "";
                    try {
                        // If the package lookup fails, the current version stays empty and the
                        // dialog still shows.
                        curVersion = mActivity.getApplicationContext().getPackageManager().getPackageInfo(mActivity.getApplicationContext().getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Bytes become megabytes with two decimals: 5,242,880 bytes gives 5.0 and then
                    // "5.00"; the default locale picks the decimal separator.
                    double d = info.getAppSize() / 1024d / 1024d;
                    String apkSize = String.format("%.2f", d);
                    final String sendInfo = "发现新版本:\n";
                    // With current version 1.0 and new version 1.1, this line reads "1.0 → 1.1 /
                    // 5.00MB".
                    String tipname = sendInfo + String.format("%1$s → %2$s / %3$s", curVersion, info.getAppVersionName(), apkSize + "MB");
                    ConfirmDialoigActivity.show(mActivity, 3, tipname, "更新内容:<br>" + info.getAppChangeLog(), new ConfirmDialoigActivity.OnActionListener() {
                        @Override
                        public void onIgnoreUpdate() {
                        }

                        @Override
                        public void onClose() {
                        }

                        @Override
                        public void onAction() {
                            // Ignoring or closing the dialog does nothing; only this action starts
                            // the download, passing mActivity as the context.
                            BDAutoUpdateSDK.cpUpdateDownload(mActivity, inf, new UpdateDownloadCallback());
                        }
                    });
                }
            }

        }

    }

    /**
     * 下载回调监听类
     */
    private class UpdateDownloadCallback implements CPUpdateDownloadCallback {
        @Override
        public void onDownloadComplete(String apkPath) {
            // A finished download is installed at once from the path the SDK reports.
            BDAutoUpdateSDK.cpUpdateInstall(getApplicationContext(), apkPath);
        }

        @Override
        public void onStart() {
            // Raising the shared flag makes later check results return early; onFail and onStop
            // lower it again.
            C.updataIng = true;
        }

        @Override
        public void onPercent(int percent, long rcvLen, long fileSize) {

        }

        @Override
        public void onFail(Throwable error, String content) {
            C.updataIng = false;
        }

        @Override
        public void onStop() {
            C.updataIng = false;
        }
    }

    /**
     * 检测版本信息
     */
    private void checkVersion() {
        // Runs once per onCreate; the result arrives through MyCPCheckUpdateCallback.
        BDAutoUpdateSDK.cpUpdateCheck(getApplicationContext(), new MyCPCheckUpdateCallback());
    }
}
