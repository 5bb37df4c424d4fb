/*
 * Shows one member's profile header and a paged list of that member's orders, given a uid and a
 * level number passed in the launching Intent. onCreate reads the extras, then initHead builds the
 * request code from the logged-in user, then initView installs the pull-to-refresh list, then page
 * 1 is requested. getIndentList and the load-more click share page, pageTotal and the footer
 * views. The footer swaps between a load-more button (footView) and a loading row (loadView) as
 * each request starts and finishes.
 */
package com.welsatix.commercial.street;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welsatix.adapter.DistributorIndentAdapter;
import com.welsatix.constdata.C;
import com.welsatix.jsonclass.DistributorIndentList;
import com.welsatix.jsonclass.UserInfo;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.HttpAfinalUtil;
import com.welsatix.tools.JSONParser;

import java.util.ArrayList;

/* 加盟个体会员订单
*/
public class UserDistributorIndentActivity extends BaseActivity {
    /**
     * Intent extra keys read in onCreate: the level is an int and the uid a String.
     */
    public static final String DISTRIBUTOR_LEVEL_KEY="distributor_level";
    public static final String MESSAGE_UID_KEY = "uid_key";
    /**
     * Header row added above the orders; its text views are filled from the first page's response.
     */
    private View head;
    private PullToRefreshListView pullToRefreshListView = null;
    private ArrayList<DistributorIndentList> dataList;
    private DistributorIndentAdapter adapter;
    private ListView dataListView;
    private View loadView = null;
    /**
     * Load-more button footer, swapped with loadView while a later page is loading.
     */
    private View footView;

    private String user_verify_code;
    /**
     * Page most recently requested (1-based); set before each request and stepped back if a later
     * page fails.
     */
    private int page = 1;
    /**
     * Page count reported by the server; load-more is offered only while page is below it.
     */
    private int pageTotal = 1;
    private String uid;
    /**
     * List scroll offsets captured on scroll-state changes and restored after a later page is
     * appended.
     */
    private int scrollX = 0;
    private int scrollY = 0;

    private TextView call_telephone;

    private TextView distributor_level;
    private TextView realname;
    private TextView telephone;
    private TextView team_yeji;
    private TextView level_name;
    private TextView is_operation;
    private TextView status;
    private TextView reg_time_format;

    /**
     * Level from the Intent; 1 to 4 pick a label in initHead, and 0 or any other value leaves the
     * label empty.
     */
    private int distributorNo = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_common_list);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        head = inflater.inflate(R.layout.user_distributor_indent_head, null);
        footView = inflater.inflate(R.layout.foot_layout, null);
        loadView = inflater.inflate(R.layout.foot_load_more_layout, null);

        //获取会员信息
        Intent intent = getIntent();
        if (intent != null) {
            uid = intent.getStringExtra(UserDistributorIndentActivity.MESSAGE_UID_KEY);
            distributorNo = intent.getIntExtra(DISTRIBUTOR_LEVEL_KEY, 0);
        }
        // Order matters: initHead computes user_verify_code and initView creates the list and
        // adapter, and getIndentList needs both.
        initHead();
        initView();
        getIndentList(1);
    }

    private void initHead() {
        call_telephone = (TextView)head.findViewById(R.id.call_telephone);
        distributor_level = (TextView)head.findViewById(R.id.distributor_level);
        realname = (TextView)head.findViewById(R.id.realname);
        telephone = (TextView)head.findViewById(R.id.telephone);
        team_yeji = (TextView)head.findViewById(R.id.team_yeji);
        level_name = (TextView)head.findViewById(R.id.level_name);
        is_operation = (TextView)head.findViewById(R.id.is_operation);
        status = (TextView)head.findViewById(R.id.status);
        reg_time_format = (TextView)head.findViewById(R.id.reg_time_format);

        String level = "";
        switch (distributorNo) {
            case 1:
                level = "体验A";
                break;
            case 2:
                level = "体验B";
                break;
            case 3:
                level = "体验C";
                break;
            case 4:
                level = "体验D";
                break;
            default:
                break;
        }

        distributor_level.setText(level);

        call_telephone.setOnClickListener(listener);

        UserInfo userInfo = applicationMinXin.userInfo;
        // Request code for the order service, built from the logged-in user's username and uid
        // joined by '#' and passed through C.getDesStr with C.DES_KEY; applicationMinXin.userInfo
        // must already be set, as the login screen does on success.
        user_verify_code = C.getDesStr(userInfo.username + "#" + userInfo.uid, C.DES_KEY);
    }

    private void initView() {
        TextView user_message_title = (TextView) findViewById(R.id.user_message_title);
        user_message_title.setText("会员个人订单");
        Button user_message_back = (Button) findViewById(R.id.user_message_back);
        ListView listView = (ListView) findViewById(R.id.user_distributor_list);
        Button loadMoreView = (Button) footView.findViewById(R.id.loadMoreView);

        // Puts a PullToRefreshListView at the layout ListView's index with the same layout params,
        // so the rest of the layout keeps its place; dataListView is the list inside it.
        ViewGroup parent = (ViewGroup) listView.getParent();
        int lvIndex = parent.indexOfChild(listView);
        parent.removeViewAt(lvIndex);
        pullToRefreshListView = new PullToRefreshListView(mActivity);
        parent.addView((PullToRefreshListView) pullToRefreshListView, lvIndex, listView.getLayoutParams());
        dataListView = pullToRefreshListView.getRefreshableView();

        dataListView.setCacheColorHint(mActivity.getResources().getColor(R.color.cacheColor));
        dataListView.setDivider(resources.getDrawable(R.color.mx_divider_line_bg));
        dataListView.setSelector(resources.getDrawable(R.color.transparent));
        dataListView.setDividerHeight(1);
        // The header is added before setAdapter below.
        dataListView.addHeaderView(head);

        user_message_back.setOnClickListener(listener);
        loadMoreView.setOnClickListener(listener);
        dataList = new ArrayList<DistributorIndentList>();
        adapter = new DistributorIndentAdapter(mActivity, dataList);
        dataListView.setAdapter(adapter);
        dataListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Offsets are read from the list itself whenever scrolling starts or stops, not
                // per onScroll call.
                scrollX = dataListView.getScrollX();
                scrollY = dataListView.getScrollY();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Loads one page of ten orders and merges it into dataList. No request is made when uid is
     * missing or empty, so page is updated but nothing else changes.
     */
    private void getIndentList(int pageNumber) {
        page = pageNumber;
        if (!"".equals(uid) && uid != null) {
            ConnectManager.getDistributorIndent(user_verify_code, uid, page, "10", new HttpAfinalUtil.HttpGetCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long count, long current) {

                }

                @Override
                public void onSuccess(String dataMsg) {

                    // Total page count is read on every response, so a change on the server takes
                    // effect on the next page.
                    pageTotal = Integer.parseInt(JSONParser.getStringFromJsonString("pageTotal", dataMsg));
                    // Profile fields come only with the first page, so later pages leave the
                    // header as it is.
                    if (1 == page) {
                        realname.setText(JSONParser.getStringFromJsonString("realname", dataMsg));
                        telephone.setText(JSONParser.getStringFromJsonString("telephone", dataMsg));
                        team_yeji.setText(JSONParser.getStringFromJsonString("team_yeji", dataMsg));
                        level_name.setText(JSONParser.getStringFromJsonString("level_name", dataMsg));
                        is_operation.setText(JSONParser.getStringFromJsonString("is_operation", dataMsg));
                        status.setText(JSONParser.getStringFromJsonString("status", dataMsg));
                        reg_time_format.setText(JSONParser.getStringFromJsonString("reg_time_format", dataMsg));
                    }
                    //订单列表
                    String user_list = JSONParser.getStringFromJsonString("order_list", dataMsg);
                    ArrayList<DistributorIndentList> indentList = (ArrayList) JSONParser.JSON2Array(user_list, DistributorIndentList.class);
                    if (indentList.size() > 0) {
                        // A first-page result replaces the list and jumps to the top; a later page
                        // is appended and the saved scroll offset restored.
                        if (UserDistributorIndentActivity.this.page == 1) {
                            if (pageTotal > 1) {
                                // The load-more footer is added only when exactly one footer is
                                // already attached, which keeps repeated first-page loads from
                                // stacking it.
                                if (dataListView.getFooterViewsCount() == 1) {
                                    dataListView.addFooterView(footView);
                                }
                            }

                            if (dataList.size() > 0) {
                                dataList.clear();
                            }
                            dataList.addAll(indentList);
                            resetPose();
                        } else {
                            dataListView.removeFooterView(loadView);
                            // For example, with pageTotal 3, finishing page 2 brings the load-more
                            // button back and finishing page 3 leaves no footer.
                            if (UserDistributorIndentActivity.this.page < pageTotal) {
                                dataListView.addFooterView(footView);
                            }
                            dataList.addAll(indentList);
                            dataListView.scrollTo(scrollX, scrollY);
                        }
                    } else {
                        // An empty first page clears the old orders; an empty later page only
                        // reports that there is nothing more and drops the loading row.
                        if (UserDistributorIndentActivity.this.page == 1) {
                            if (dataList.size() > 0) {
                                dataList.clear();
                            }
                        } else {
                            C.showToast(mActivity, R.string.noMoreDataShow, 0);
                            dataListView.removeFooterView(loadView);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String errorMsg) {
                    // A failed later page restores the load-more button and steps page back. For
                    // example, page is set to 3 for the request, drops to 2 on failure, and the
                    // next tap asks for 3 again.
                    if (UserDistributorIndentActivity.this.page > 1) {
                        dataListView.removeFooterView(loadView);
                        dataListView.addFooterView(footView);
                        UserDistributorIndentActivity.this.page--;
                    }
                    closeHeadView();
                }
            });
        }
    }

    /**
     * Moves the list selection to the first row after a first page replaces the data.
     */
    public void resetPose() {
        if (dataListView != null)
            dataListView.setSelection(0);
    }

    /**
     * Ends any pull-to-refresh animation and redraws the list; used after a failed request.
     */
    private void closeHeadView() {
        if (pullToRefreshListView != null) {
            pullToRefreshListView.onRefreshComplete();
        }

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Handles the back button, the load-more footer and the call button in the header.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.user_message_back:
                    mActivity.finish();
                    break;
                case R.id.loadMoreView:
                    // When no pages remain, the button footer is removed for good, so later taps
                    // cannot reach this branch.
                    if (UserDistributorIndentActivity.this.page >= UserDistributorIndentActivity.this.pageTotal) {
                        dataListView.removeFooterView(footView);
                        C.showToast(mActivity, R.string.noMoreDataShow, 0);
                    } else {
                        // The button is swapped for the loading row before the request, so only
                        // one next-page request is started per tap.
                        dataListView.removeFooterView(footView);
                        dataListView.addFooterView(loadView);
                        getIndentList(UserDistributorIndentActivity.this.page + 1);
                    }
                    break;
                case R.id.call_telephone:
                    // The number comes from the header text filled by the first page, so nothing
                    // happens before that page has loaded.
                    String number = telephone.getText().toString();
                    if (!"".equals(number)&&number!=null){
                        // ACTION_CALL dials directly rather than opening the dialer, which on
                        // Android needs the CALL_PHONE permission.
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                        mActivity.startActivity(callIntent);
                    }

                    break;
                default:
                    break;
            }
        }
    };
}
