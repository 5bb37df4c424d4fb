/*
 * A store home page fragment that shows an advertisement carousel, a grid of store functions built
 * from resource arrays, a search box and a list of shop images. onCreateView creates the shared
 * lists and the FinalBitmap loader before initView and refreshData, because the adapters and
 * network callbacks read them. refreshData requests two ad lists: type 1 fills adImages for the
 * carousel, and type 2 fills adlist, which backs ShopAdater. Taps on the carousel or the shop list
 * open StoreCommodityDetailActivity with the item's extra_id, or with "onebuy" when extra_id is 0.
 */
package com.welsatix.store;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatix.adapter.UserFunctionAdapter;
import com.welsatix.commercial.street.R;
import com.welsatix.constdata.C;
import com.welsatix.custom.view.NoScrollGridView;
import com.welsatix.custom.view.NoScrollListView;
import com.welsatix.custom.view.TimeSlideViewpager;
import com.welsatix.fragment.BaseFragment;
import com.welsatix.jsonclass.CommodityList;
import com.welsatix.table.AdImage;
import com.welsatix.table.CategoryInfo;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.HttpAfinalUtil;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.LG;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;

public class StoreHonePageFragment extends BaseFragment {
	/**
	 * These three keys are used in each grid item map, holding the name string, the fragment name
	 * string and the icon Drawable; the grid click handler reads MAP_FRAGMENT_KEY back out.
	 */
	public static final String MAP_NAME_KEY = "map_name_key";
	public static final String MAP_FRAGMENT_KEY = "map_fragment_key";
	public static final String MAP_ICON_KEY = "map_icon_key";
	private FinalBitmap finalBitmap;
	private EditText edit_search_name;
	private UserFunctionAdapter gridview_adapter;
	private ShopAdater shopAdapter;
	private ArrayList<CommodityList> shopDatas;

	private TimeSlideViewpager timeSlideViewpager;

	// Placeholder image marker used when no advertisement is available
	private final String NO_AD_IMAGE = "NO_AD_IMAGE";
	/**
	 * Carousel data. After any type-1 response or failure it holds at least one entry, a
	 * NO_AD_IMAGE placeholder when the server returns none.
	 */
	private ArrayList<AdImage> adImages;
	private int width;
	/**
	 * Set by getCommodityList: page is the requested page and pageTotal comes from the response.
	 */
	private int page=1,pageTotal=1;
	/**
	 * Backing list for ShopAdater, filled by the type-2 ad request.
	 */
	private ArrayList<AdImage>adlist;
	private NoScrollListView shoplist;
	/**
	 * Orders CategoryInfo by ascending cid. It uses raw types and casts, so comparing any other
	 * type throws ClassCastException.
	 */
	Comparator cmp = new Comparator() {
        public int compare(Object o1, Object o2) {
            CategoryInfo e1 = (CategoryInfo) o1;
            CategoryInfo e2 = (CategoryInfo) o2;
            return e1.cid < e2.cid ? -1 : e1.cid == e2.cid ? 0 : 1;  
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, so the root element's layout_ attributes are not
        // resolved against container.
        View view = inflater.inflate(R.layout.store_homepage, null);
        // These lists are allocated before initView and refreshData, because the adapter
        // constructed in initView and the request callbacks dereference them.
        adlist = new ArrayList<AdImage>();
        adImages = new ArrayList<AdImage>();
        shopDatas = new ArrayList<CommodityList>();
        finalBitmap = FinalBitmap.create(mActivity);
        initView(view);
        // This runs on every onCreateView, so recreating the view requests both ad lists again.
        refreshData();

        return view;
    }

    @SuppressWarnings("unchecked")
	private void initView(View rootView) {
        timeSlideViewpager = (TimeSlideViewpager) rootView.findViewById(R.id.horViewpager);
        edit_search_name = (EditText) rootView.findViewById(R.id.edit_search_name);
        TextView txt_search = (TextView) rootView.findViewById(R.id.txt_search);
        shoplist = (NoScrollListView) rootView.findViewById(R.id.shoplist);
        shopAdapter=new ShopAdater();
        shoplist.setAdapter(shopAdapter);
        shoplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition returns ShopAdater.getItem, which is the AdImage at that index
				// of adlist.
				AdImage info=(AdImage) parent.getItemAtPosition(position);
				if (info.extra_id==0) {
					goActivity(StoreCommodityDetailActivity.class,"goodsid", "onebuy");
				}else{
				goActivity(StoreCommodityDetailActivity.class,"goodsid",info.extra_id+"");
				}
			}
		});
        NoScrollGridView store_options = (NoScrollGridView) rootView.findViewById(R.id.store_options);
        width = BaseUtils.dipToPx(mActivity, 109);

        txt_search.setOnClickListener(listener);
        // setOnPagerClickListener returns the pager, which is why setImageResouce can be chained
        // below.
        timeSlideViewpager.setOnPagerClickListener(new TimeSlideViewpager.OnPageClick() {
            @Override
            public void OnClickListener(int position) {
            		// The position indexes adImages, the same list that was last passed to
            		// timeSlideViewpager.setData.
            		AdImage info=adImages.get(position);
					if (info.extra_id==0) {
						goActivity(StoreCommodityDetailActivity.class,"goodsid", "onebuy");
					}else{
					goActivity(StoreCommodityDetailActivity.class,"goodsid",info.extra_id+"");
					}
            }
        }).setImageResouce(new TimeSlideViewpager.SetResouce() {
            @Override
            public void setImageResouce(ImageView imageView, AdImage pagerData) {
                // The default drawable is shown for a null image, the NO_AD_IMAGE marker, or a
                // value that BaseUtils.IsNotEmpty rejects. Otherwise the image loads at screen
                // width with a 16:9 height; for example, C.SCR_W = 1080 gives 1080 * 9 / 16 = 607,
                // because integer division truncates 607.5.
                if (pagerData.img == null || pagerData.img.equals(NO_AD_IMAGE) || !BaseUtils.IsNotEmpty(pagerData.img)) {
                    imageView.setImageResource(R.drawable.default_ad_2);
                } else {
                    finalBitmap.display(imageView, pagerData.img, C.SCR_W, C.SCR_W * 9 / 16);
                }
            }
        });


        // The three arrays are parallel by index and names drives the loop. If the fragment array
        // is shorter, fragment[i] throws ArrayIndexOutOfBoundsException.
        String[] names = getResources().getStringArray(R.array.gridview_store_names);
        TypedArray icons = getResources().obtainTypedArray(R.array.gridview_store_icon);
        String[] fragment = getResources().getStringArray(R.array.gridview_store_fragment);
        List<Map<String, Object>> gridview_data = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(MAP_NAME_KEY, names[i]);
            map.put(MAP_FRAGMENT_KEY, fragment[i]);
            map.put(MAP_ICON_KEY, icons.getDrawable(i));
            gridview_data.add(map);
        }
        // Recycled after every drawable has been pulled out, because a TypedArray must not be read
        // after recycle().
        icons.recycle();
        gridview_adapter = new UserFunctionAdapter(mActivity, gridview_data);
        store_options.setAdapter(gridview_adapter);
        store_options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a login, every grid item only shows a toast asking the user to log in
                // first.
                if (!applicationMinXin.isLogin()) {
                    C.showToast(mActivity, "请在我的界面先登录账号!", Toast.LENGTH_SHORT);
                } else {
					// Grid position 1 bypasses its fragment entry and opens the commodity detail
					// with "onebuy". Every other position opens StoreCheckActivity with that
					// item's fragment name.
					if (1 == position) {
						goActivity(StoreCommodityDetailActivity.class,
								"goodsid", "onebuy");
					} else {

						String fragmentName = (String) ((Map<String, Object>) parent.getItemAtPosition(position)).get(MAP_FRAGMENT_KEY);
						goActivity(StoreCheckActivity.class, "fragment", fragmentName);
					}
                }
            }
        });

    }

    /**
     * Only txt_search is wired to this listener. Any other id falls through the switch and does
     * nothing.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_search:
                    String search_name = edit_search_name.getText().toString();
                    // getText().toString() does not return null here, so the empty check is what
                    // stops the search. A whitespace-only query still passes.
                    if (search_name == null || "".equals(search_name)) {
                        C.showToast(mActivity, "请输入商品名", Toast.LENGTH_SHORT);
                        break;
                    }
                    goActivity(StoreCommodityListActivity.class, "goodsname", search_name);
                    break;
            }
        }
    };

    private void getAdvData() {
        // Requests ads with argument 3. On a "status" of "1" it reads adv_list nested under
        // "data", unlike getAdList, which reads adv_list at the top level.
        ConnectManager.getInstance().getBusinessAD(3, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

			@Override
			public void onSuccess(String dataMsg) {
				super.onSuccess(dataMsg);
				try {
					// Status is compared as the string "1". Any exception while parsing is caught
					// and printed, which leaves adImages unchanged and skips setData.
					if (BaseUtils.IsNotEmpty(dataMsg) && JSONParser.getStringFromJsonString("status", dataMsg).equals("1")) {
						String data = JSONParser.getStringFromJsonString("data", dataMsg);
						String adv_list = JSONParser.getStringFromJsonString("adv_list", data);
						ArrayList<AdImage> ads = (ArrayList<AdImage>) JSONParser.JSON2Array(adv_list,AdImage.class);
						if (ads != null && ads.size() > 0) { 
                            adImages.clear();
                            adImages.addAll(ads);
                        } else {
                            AdImage ad = new AdImage();
                            ad.img = NO_AD_IMAGE;
                            adImages.add(ad);
                        }
                    } else {
                        // On a non-"1" status the server's error_desc is logged, and the carousel
                        // is reset to the single placeholder.
                        LG.e(getClass(), JSONParser.getStringFromJsonString("error_desc", dataMsg) + "");
                        if (adImages.size() > 0) {
                            adImages.clear();
                        }
                        AdImage ad = new AdImage();
                        ad.img = NO_AD_IMAGE;
                        adImages.add(ad);
                    }
                    timeSlideViewpager.setData(adImages);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int strMsg, String errorMsg) {
                super.onFailure(t, strMsg, errorMsg);
                // A failed request also resets the carousel to exactly one placeholder entry.
                if (adImages.size() > 0) {
                    adImages.clear();
                }
                AdImage ad = new AdImage();
                ad.img = NO_AD_IMAGE;
                adImages.add(ad);
                timeSlideViewpager.setData(adImages);
            }
        });
    }

    /**
     * These are two independent requests whose responses may arrive in either order. Each one
     * touches only its own list, type 1 adImages and type 2 adlist.
     */
    public void refreshData() {
        getAdList(1);
        getAdList(2);
    }

    private void getCommodityList(int pageNo,String goods_name,final int sort) {
    	// page is stored before the request, so it reflects the requested page even if the request
    	// fails.
    	page=pageNo;
    	ConnectManager.getStoreCommodityList(
             page,
             "9", goods_name, null,C.townPlace.id+"", String.valueOf(sort),
             new HttpAfinalUtil.HttpGetCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String dataMsg) {
                    // Integer.parseInt throws NumberFormatException if pageTotal is not a numeric
                    // string, and that exception is not caught here.
                    pageTotal = Integer.parseInt(JSONParser.getStringFromJsonString("pageTotal", dataMsg));
                    String goods_list = JSONParser.getStringFromJsonString("goods_list", dataMsg);
                    ArrayList<CommodityList> commodity=(ArrayList<CommodityList>) JSONParser.JSON2Array(goods_list, CommodityList.class);
                    // Only sort 0 replaces shopDatas and notifies shopAdapter. For any other sort,
                    // the parsed page is discarded apart from pageTotal.
                    if (sort==0) {
                    	if (shopDatas.size() > 0) {
                            shopDatas.clear();
                        }
						shopDatas.addAll(commodity);
						shopAdapter.notifyDataSetChanged();
					}
                }

                @Override
                public void onLoading(long totalSize, long currentSize) {
                }

                @Override
                public void onFailure(String dataMsg) {
                	// On failure with sort 0, the list is emptied instead of keeping stale items.
                	if (sort==0) {
                    	if (shopDatas.size() > 0) {
                            shopDatas.clear();
                        }
                    	shopAdapter.notifyDataSetChanged();
    				}
                }
            });
    }
    private void getAdList(final int type) {
        ConnectManager.getStoreAdList(type, new HttpAfinalUtil.HttpGetCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String dataMsg) {
                String advlist = JSONParser.getStringFromJsonString("adv_list", dataMsg);
                ArrayList<AdImage> adv_list = (ArrayList<AdImage>) JSONParser.JSON2Array(advlist, AdImage.class);
                // Type 1 replaces the carousel contents. A null or empty adv_list becomes one
                // NO_AD_IMAGE entry, so the pager never receives an empty list from this path.
                if (1 == type) {
                    if (adImages.size() > 0) {
                        adImages.clear();
                    }

                    if (adv_list == null || adv_list.size() < 1) {
                        AdImage ad = new AdImage();
                        ad.img = NO_AD_IMAGE;
                        adImages.add(ad);
                    } else {
                        adImages.addAll(adv_list);
                    }
                    timeSlideViewpager.setData(adImages);
                } else {
                    // Type 2 replaces adlist. A null parse result leaves it empty, and the notify
                    // redraws the shop list with the new count.
                    if (adlist!=null)
                    	adlist.clear();
                    if (adv_list != null)
                    	adlist.addAll(adv_list);
                    shopAdapter.notifyDataSetChanged();
                    Log.i("result", adImages.toString());
                }
            }

            @Override
            public void onLoading(long totalSize, long currentSize) {
            }

            @Override
            public void onFailure(String dataMsg) {
                // On failure, type 1 falls back to the placeholder carousel and type 2 empties the
                // shop list.
                if (1 == type) {
                    if (adImages.size() > 0) {
                        adImages.clear();
                    }
                    AdImage ad = new AdImage();
                    ad.img = NO_AD_IMAGE;
                    adImages.add(ad);
                    timeSlideViewpager.setData(adImages);
                } else {
                	if (adlist!=null)
                    	adlist.clear();
                	shopAdapter.notifyDataSetChanged();
                }
            }
        });
    }

	/**
	 * Adapter over adlist, with one image per row. getCount tolerates a null list, but getItem and
	 * getView index adlist directly, so they rely on it being non-null.
	 */
	private class ShopAdater extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(mActivity);

		@Override
		public int getCount() {
			return adlist == null ? 0 : adlist.size();
		}

		@Override
		public AdImage getItem(int position) {
			return adlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, so ids are not stable across reloads of adlist.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final AdImage item = adlist.get(position);
			ViewHolder holder = null;
			// A new row is inflated only when there is no recycled view. Recycled rows reuse the
			// ImageView cached in the ViewHolder tag instead of calling findViewById again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.store_homepage_shoplist, null);
				holder = new ViewHolder();
				holder.shopicon = (ImageView) convertView.findViewById(R.id.shopicon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The image is reloaded on every bind, so a recycled row gets the URL of its new item
			// rather than keeping the old picture.
			finalBitmap.display(holder.shopicon, item.img);

			return convertView;
		}

		private class ViewHolder {
			public ImageView shopicon;
		}

	}


}
