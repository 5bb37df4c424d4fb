/*
 * Maps shop category id strings to Android drawable resource ids through two lookup tables: a
 * second-level table whose drawables depend on the ICON_VERSION flag, and a fixed first-level
 * table. getInstance creates the single object on first use, and its constructor fills both lists
 * once. getCategoryIcon and getCategoryStoreIcon each scan their list in order and return the icon
 * of the first entry whose id equals the query. On a miss, the second-level lookup falls back to a
 * "more" drawable chosen by the same flag, while the first-level lookup returns -1.
 */
package com.welsatix.constdata;

import com.welsatix.commercial.street.R;
import com.solnotor.android.utils.BaseUtils;

import java.util.ArrayList;

/**
 * 商铺分类的icon
 *
 */
public class CategoryIconData {

    /**
     * 原创灰白商铺分类图标
     */
    private static final int VERSION_ICON_DEF = 1;

    /**
     * 原创实心商铺分类图标
     */
    private static final int VERSION_ICON_FILL = 2;

    /**
     * 当前的版本
     */
    private static int ICON_VERSION = VERSION_ICON_FILL;

    /**
     * 实例
     */
    private static CategoryIconData instance = null;

    /**
     * 图标数据
     */
    private ArrayList<CategoryIcon> icons = new ArrayList<CategoryIcon>();

    /**
     * 一级分类
     */
    private ArrayList<CategoryIcon> level1 = new ArrayList<CategoryIcon>();

    /**
     * @return 实例
     */
    public static CategoryIconData getInstance() {
        // The first call builds the object and both tables, and later calls reuse it. The lists
        // are therefore filled exactly once per process, and a second construction would not add
        // duplicate entries.
        if (null == instance) {
            instance = new CategoryIconData();
        }
        return instance;
    }

    /**
     * 单例,初始化数据
     */
    private CategoryIconData() {
        // Each init method only appends to its own list, so their order does not matter. Running
        // either one twice would leave every entry in that list twice; lookups would still return
        // the first copy.
        initData();
        initLevel1();
    }

    /**
     * 初始化资源数据
     */
    private void initData() {
        // ICON_VERSION starts at VERSION_ICON_FILL, so the filled branch runs. If the flag held a
        // value other than 1 or 2, icons would stay empty and every getCategoryIcon call would
        // return category_more. The flag is read only here, at construction, so changing it after
        // getInstance has run does not rebuild the list. getCategoryIcon's fallback, however,
        // reads the flag on each call.
        if (VERSION_ICON_DEF == ICON_VERSION) {
            // 默认的
            icons.add(new CategoryIcon("53", R.drawable.category_cdcz));
            // Keys are compared as exact strings. Each id is added once per branch; if one were
            // repeated, the scan would return the drawable added first.
            icons.add(new CategoryIcon("54", R.drawable.category_bgyp));
            icons.add(new CategoryIcon("55", R.drawable.category_jzjx));
            icons.add(new CategoryIcon("56", R.drawable.category_qcfw));
            icons.add(new CategoryIcon("57", R.drawable.category_fwcz));
            icons.add(new CategoryIcon("58", R.drawable.category_sbzl));
            icons.add(new CategoryIcon("59", R.drawable.category_gryp));
            icons.add(new CategoryIcon("60", R.drawable.category_shyp));
            icons.add(new CategoryIcon("61", R.drawable.category_rlzy));
            icons.add(new CategoryIcon("63", R.drawable.category_yerjy));

            // Id 62 is not in this table but is in level1. So getCategoryIcon("62") returns the
            // "more" fallback, while getCategoryStoreIcon("62") returns store_category_62.
            icons.add(new CategoryIcon("70", R.drawable.category_jspx));

            icons.add(new CategoryIcon("96", R.drawable.category_zbsp));
            icons.add(new CategoryIcon("147", R.drawable.category_wj));
            icons.add(new CategoryIcon("148", R.drawable.category_ds));
            icons.add(new CategoryIcon("150", R.drawable.category_js2));
            icons.add(new CategoryIcon("151", R.drawable.category_dqwx));
            icons.add(new CategoryIcon("153", R.drawable.category_jf));
            icons.add(new CategoryIcon("154", R.drawable.category_js1));
            icons.add(new CategoryIcon("156", R.drawable.category_djd));
            icons.add(new CategoryIcon("157", R.drawable.category_shdq));
            icons.add(new CategoryIcon("158", R.drawable.category_sjsm));
            icons.add(new CategoryIcon("159", R.drawable.category_dnsb));
            icons.add(new CategoryIcon("161", R.drawable.category_xsd));
            icons.add(new CategoryIcon("162", R.drawable.category_by));
            icons.add(new CategoryIcon("164", R.drawable.category_zmd));
            icons.add(new CategoryIcon("165", R.drawable.category_x));
            icons.add(new CategoryIcon("166", R.drawable.category_b));
            icons.add(new CategoryIcon("169", R.drawable.category_sp));
            icons.add(new CategoryIcon("171", R.drawable.category_myzm));
            icons.add(new CategoryIcon("172", R.drawable.category_tz));
            icons.add(new CategoryIcon("174", R.drawable.category_ggsc));
            icons.add(new CategoryIcon("175", R.drawable.category_mlyy));
            icons.add(new CategoryIcon("176", R.drawable.category_tszm));
            icons.add(new CategoryIcon("177", R.drawable.category_fd));
            icons.add(new CategoryIcon("178", R.drawable.category_cate));
            icons.add(new CategoryIcon("179", R.drawable.category_xc));
            icons.add(new CategoryIcon("180", R.drawable.category_western));
            icons.add(new CategoryIcon("181", R.drawable.category_tsfw));
            icons.add(new CategoryIcon("182", R.drawable.category_dfc));
            icons.add(new CategoryIcon("183", R.drawable.category_mrmt));
            icons.add(new CategoryIcon("184", R.drawable.category_fingernail));
            icons.add(new CategoryIcon("185", R.drawable.category_jswd));
            icons.add(new CategoryIcon("186", R.drawable.category_ysbj));

            icons.add(new CategoryIcon("188", R.drawable.category_zypx));
            icons.add(new CategoryIcon("189", R.drawable.category_jb));
            icons.add(new CategoryIcon("190", R.drawable.category_foot));
            icons.add(new CategoryIcon("191", R.drawable.category_wbyx));
            icons.add(new CategoryIcon("192", R.drawable.category_ktv));
            icons.add(new CategoryIcon("193", R.drawable.category_qtcs));
            icons.add(new CategoryIcon("194", R.drawable.category_bg));
            icons.add(new CategoryIcon("195", R.drawable.category_djc));
            icons.add(new CategoryIcon("196", R.drawable.category_syzz));
            icons.add(new CategoryIcon("197", R.drawable.category_qd));
            icons.add(new CategoryIcon("198", R.drawable.category_zlfw));

            icons.add(new CategoryIcon("200", R.drawable.category_jzfw));
            icons.add(new CategoryIcon("201", R.drawable.category_jy));
            icons.add(new CategoryIcon("202", R.drawable.category_xx));

            icons.add(new CategoryIcon("205", R.drawable.category_coffee));
            icons.add(new CategoryIcon("207", R.drawable.category_njl));

            icons.add(new CategoryIcon("209", R.drawable.category_ggzz));
            icons.add(new CategoryIcon("211", R.drawable.category_shfw));

            icons.add(new CategoryIcon("213", R.drawable.category_sydc));
            icons.add(new CategoryIcon("214", R.drawable.category_lydc));
            icons.add(new CategoryIcon("215", R.drawable.category_esf));
            icons.add(new CategoryIcon("216", R.drawable.category_js));
            icons.add(new CategoryIcon("217", R.drawable.category_zx));
            icons.add(new CategoryIcon("218", R.drawable.category_tg));
            icons.add(new CategoryIcon("219", R.drawable.category_kc));
            icons.add(new CategoryIcon("220", R.drawable.category_sk));
            icons.add(new CategoryIcon("221", R.drawable.category_hairdressing));
            icons.add(new CategoryIcon("222", R.drawable.category_yspx));
            icons.add(new CategoryIcon("223", R.drawable.category_cl));
            icons.add(new CategoryIcon("224", R.drawable.category_jd));
            icons.add(new CategoryIcon("225", R.drawable.category_jc));

            icons.add(new CategoryIcon("227", R.drawable.category_xxyd));
            icons.add(new CategoryIcon("228", R.drawable.category_xzl));
            icons.add(new CategoryIcon("229", R.drawable.category_lxs));

            icons.add(new CategoryIcon("230", R.drawable.category_ly));
            icons.add(new CategoryIcon("231", R.drawable.category_tp));
            icons.add(new CategoryIcon("232", R.drawable.category_cycj));
            icons.add(new CategoryIcon("233", R.drawable.category_zxgs));
            icons.add(new CategoryIcon("234", R.drawable.category_gyp));

        } else if (VERSION_ICON_FILL == ICON_VERSION) {
            // 实心的
            icons.add(new CategoryIcon("53", R.drawable.category_cdcz_fill));
            // This branch uses the same ids as the default branch, in the same order, with _fill
            // drawables. Its one extra key is 226.
            icons.add(new CategoryIcon("54", R.drawable.category_bgyp_fill));
            icons.add(new CategoryIcon("55", R.drawable.category_jzjx_fill));
            icons.add(new CategoryIcon("56", R.drawable.category_qcfw_fill));
            icons.add(new CategoryIcon("57", R.drawable.category_fwcz_fill));
            icons.add(new CategoryIcon("58", R.drawable.category_sbzl_fill));
            icons.add(new CategoryIcon("59", R.drawable.category_gryp_fill));
            icons.add(new CategoryIcon("60", R.drawable.category_shyp_fill));
            icons.add(new CategoryIcon("61", R.drawable.category_rlzy_fill));
            icons.add(new CategoryIcon("63", R.drawable.category_yerjy_fill));

            icons.add(new CategoryIcon("70", R.drawable.category_jspx_fill));

            icons.add(new CategoryIcon("96", R.drawable.category_zbsp_fill));
            icons.add(new CategoryIcon("147", R.drawable.category_wj_fill));
            icons.add(new CategoryIcon("148", R.drawable.category_ds_fill));
            icons.add(new CategoryIcon("150", R.drawable.category_js2_fill));
            icons.add(new CategoryIcon("151", R.drawable.category_dqwx_fill));
            icons.add(new CategoryIcon("153", R.drawable.category_jf_fill));
            icons.add(new CategoryIcon("154", R.drawable.category_js1_fill));
            icons.add(new CategoryIcon("156", R.drawable.category_djd_fill));
            icons.add(new CategoryIcon("157", R.drawable.category_shdq_fill));
            icons.add(new CategoryIcon("158", R.drawable.category_sjsm_fill));
            icons.add(new CategoryIcon("159", R.drawable.category_dnsb_fill));
            icons.add(new CategoryIcon("161", R.drawable.category_xsd_fill));
            icons.add(new CategoryIcon("162", R.drawable.category_by_fill));
            icons.add(new CategoryIcon("164", R.drawable.category_zmd_fill));
            icons.add(new CategoryIcon("165", R.drawable.category_x_fill));
            icons.add(new CategoryIcon("166", R.drawable.category_b_fill));
            icons.add(new CategoryIcon("169", R.drawable.category_sp_fill));
            icons.add(new CategoryIcon("171", R.drawable.category_myzm_fill));
            icons.add(new CategoryIcon("172", R.drawable.category_tz_fill));
            icons.add(new CategoryIcon("174", R.drawable.category_ggsc_fill));
            icons.add(new CategoryIcon("175", R.drawable.category_mlyy_fill));
            icons.add(new CategoryIcon("176", R.drawable.category_tszm_fill));
            icons.add(new CategoryIcon("177", R.drawable.category_fd_fill));
            icons.add(new CategoryIcon("178", R.drawable.category_cate_fill));
            icons.add(new CategoryIcon("179", R.drawable.category_xc_fill));
            icons.add(new CategoryIcon("180", R.drawable.category_western_fill));
            icons.add(new CategoryIcon("181", R.drawable.category_tsfw_fill));
            icons.add(new CategoryIcon("182", R.drawable.category_dfc_fill));
            icons.add(new CategoryIcon("183", R.drawable.category_mrmt_fill));
            icons.add(new CategoryIcon("184", R.drawable.category_fingernail_fill));
            icons.add(new CategoryIcon("185", R.drawable.category_jswd_fill));
            icons.add(new CategoryIcon("186", R.drawable.category_ysbj_fill));

            icons.add(new CategoryIcon("188", R.drawable.category_zypx_fill));
            icons.add(new CategoryIcon("189", R.drawable.category_jb_fill));
            icons.add(new CategoryIcon("190", R.drawable.category_foot_fill));
            icons.add(new CategoryIcon("191", R.drawable.category_wbyx_fill));
            icons.add(new CategoryIcon("192", R.drawable.category_ktv_fill));
            icons.add(new CategoryIcon("193", R.drawable.category_qtcs_fill));
            icons.add(new CategoryIcon("194", R.drawable.category_bg_fill));
            icons.add(new CategoryIcon("195", R.drawable.category_djc_fill));
            icons.add(new CategoryIcon("196", R.drawable.category_syzz_fill));
            icons.add(new CategoryIcon("197", R.drawable.category_qd_fill));
            icons.add(new CategoryIcon("198", R.drawable.category_zlfw_fill));

            icons.add(new CategoryIcon("200", R.drawable.category_jzfw_fill));
            icons.add(new CategoryIcon("201", R.drawable.category_jy_fill));
            icons.add(new CategoryIcon("202", R.drawable.category_xx_fill));

            icons.add(new CategoryIcon("205", R.drawable.category_coffee_fill));
            icons.add(new CategoryIcon("207", R.drawable.category_njl_fill));

            icons.add(new CategoryIcon("209", R.drawable.category_ggzz_fill));
            icons.add(new CategoryIcon("211", R.drawable.category_shfw_fill));

            icons.add(new CategoryIcon("213", R.drawable.category_sydc_fill));
            icons.add(new CategoryIcon("214", R.drawable.category_lydc_fill));
            icons.add(new CategoryIcon("215", R.drawable.category_esf_fill));
            icons.add(new CategoryIcon("216", R.drawable.category_js_fill));
            icons.add(new CategoryIcon("217", R.drawable.category_zx_fill));
            icons.add(new CategoryIcon("218", R.drawable.category_tg_fill));
            icons.add(new CategoryIcon("219", R.drawable.category_kc_fill));
            icons.add(new CategoryIcon("220", R.drawable.category_sk_fill));
            icons.add(new CategoryIcon("221", R.drawable.category_hairdressing_fill));
            icons.add(new CategoryIcon("222", R.drawable.category_yspx_fill));
            icons.add(new CategoryIcon("223", R.drawable.category_cl_fill));
            icons.add(new CategoryIcon("224", R.drawable.category_jd_fill));
            icons.add(new CategoryIcon("225", R.drawable.category_jc_fill));

            // Id 226 exists only in the filled set. Under VERSION_ICON_DEF, getCategoryIcon("226")
            // would return category_more.
            icons.add(new CategoryIcon("226", R.drawable.category_bgjj_fill));
            icons.add(new CategoryIcon("227", R.drawable.category_xxyd_fill));
            icons.add(new CategoryIcon("228", R.drawable.category_xzl_fill));
            icons.add(new CategoryIcon("229", R.drawable.category_lxs_fill));

            icons.add(new CategoryIcon("230", R.drawable.category_ly_fill));
            icons.add(new CategoryIcon("231", R.drawable.category_tp_fill));
            icons.add(new CategoryIcon("232", R.drawable.category_cycj_fill));
            icons.add(new CategoryIcon("233", R.drawable.category_zxgs_fill));
            icons.add(new CategoryIcon("234", R.drawable.category_gyp_fill));

        }

    }

    /**
     * 二级分类对应的图标
     *
     * @param cid id
     * @return id
     */
    public int getCategoryIcon(String cid) {
        // When BaseUtils.IsNotEmpty rejects cid, the scan is skipped and the version-dependent
        // fallback is returned directly.
        if (BaseUtils.IsNotEmpty(cid)) {
            // The scan is linear over roughly eighty entries on every call, and the first match
            // ends it.
            for (int i = 0; i < icons.size(); i++) {
                // The query calls equals on the stored id, so "178" matches, but " 178" or "0178"
                // do not. With the filled set, "178" returns category_cate_fill.
                if (cid.equals(icons.get(i).cid)) {
                    return icons.get(i).icon;
                }
            }

        }
        // Unknown ids still get a drawable rather than an error. With the current flag, "999"
        // returns category_more_fill; under VERSION_ICON_DEF it would return category_more.
        return (VERSION_ICON_FILL == ICON_VERSION) ? R.drawable.category_more_fill : R.drawable.category_more;
    }

    /**
     * 初始化一级数据
     */
    private void initLevel1() {
        // The first-level table has a single drawable set, chosen independently of ICON_VERSION.
        // Its drawable names carry the same number as the id key.
        level1.add(new CategoryIcon("17", R.drawable.store_category_17));
        level1.add(new CategoryIcon("33", R.drawable.store_category_33));
        level1.add(new CategoryIcon("62", R.drawable.store_category_62));
        level1.add(new CategoryIcon("73", R.drawable.store_category_73));
        level1.add(new CategoryIcon("108", R.drawable.store_category_108));
        level1.add(new CategoryIcon("118", R.drawable.store_category_118));
        level1.add(new CategoryIcon("128", R.drawable.store_category_128));
        level1.add(new CategoryIcon("146", R.drawable.store_category_146));
        level1.add(new CategoryIcon("149", R.drawable.store_category_149));
        level1.add(new CategoryIcon("152", R.drawable.store_category_152));
        level1.add(new CategoryIcon("155", R.drawable.store_category_155));
        level1.add(new CategoryIcon("160", R.drawable.store_category_160));
        level1.add(new CategoryIcon("163", R.drawable.store_category_163));
        level1.add(new CategoryIcon("170", R.drawable.store_category_170));
        level1.add(new CategoryIcon("173", R.drawable.store_category_173));
        level1.add(new CategoryIcon("212", R.drawable.store_category_212));
    }

    /**
     * 一级分类的图标
     *
     * @param cid id
     * @return id
     */
    public int getCategoryStoreIcon(String cid) {
        // The lookup follows the same guard and first-match scan as getCategoryIcon, but over
        // level1.
        if (BaseUtils.IsNotEmpty(cid)) {
            for (int i = 0; i < level1.size(); i++) {
                // Only exact string equality matches. For example, "118" returns
                // store_category_118, while "18" finds nothing.
                if (cid.equals(level1.get(i).cid)) {
                    return level1.get(i).icon;
                }
            }

        }
        // The miss value is -1 rather than a drawable, so callers must test for it before passing
        // the result to resource APIs. "999" and an input rejected by IsNotEmpty both end here.
        return -1;
    }

    /**
     * icon类
     */
    class CategoryIcon {

        /**
         * 分类ID
         */
        public String cid = "";

        /**
         * 图标ID
         */
        public int icon = 0;

        /**
         * 构造函数
         *
         * @param cid   分类id
         * @param icon  icon id
         */
        public CategoryIcon(String cid, int icon) {
            // The values are stored as given, without checks. Because lookups call equals on the
            // query string, a null stored cid would simply never match.
            this.cid = cid;
            this.icon = icon;
        }
    }
}
