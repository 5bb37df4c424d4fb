/*
 * Shows the signed-in user's header details and a set of account amounts loaded from the server.
 * onCreateView inflates the layout, wires the back button, fills the header from
 * applicationMinXin.userInfo, binds the amount TextViews and then calls getData. initHead must run
 * before getData, because it builds user_verify_code, which getData sends with the request. On
 * success each amount is written with its label into its TextView. On failure the message is
 * logged and shown as a toast.
 */
package com.welsatix.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.constdata.C;
import com.welsatix.jsonclass.UserInfo;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.HttpAfinalUtil;
import com.welsatix.tools.JSONParser;

//个人信息模块
public class UserMessageFragment extends BaseFragment
{
    private TextView tatol_yeji, charity_money, tax_money, money, freeze_money, effective_money, recharge_money;
    private Button user_message_back;
    private String user_verify_code;
    private View head;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated with a null parent, so it is not attached here; the returned view
        // becomes the fragment's content.
        View v = inflater.inflate(R.layout.user_message, null);
        // head is the header sub-layout that initHead reads, so it must be assigned before
        // initHead runs.
        head = v.findViewById(R.id.linear_userhead_page);
        initBack(v);
        initHead();
        initMeesage(v);
        // getData is called last: it needs user_verify_code from initHead, and its success
        // callback writes to the TextViews bound by initMeesage.
        getData();
        return v;
    }

    private void initBack(View v)
    {
        user_message_back = (Button) v.findViewById(R.id.user_message_back);
        user_message_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The back button closes the whole hosting activity, not just this fragment.
                mActivity.finish();
            }
        });
    }

    private void initMeesage(View v)
    {
        // Binds the fields that getData's success callback fills, so this must run before any
        // response can arrive.
        tax_money = (TextView) v.findViewById(R.id.tax_money);
        money = (TextView) v.findViewById(R.id.money);
        freeze_money = (TextView) v.findViewById(R.id.freeze_money);
        effective_money = (TextView) v.findViewById(R.id.effective_money);
        effective_money = (TextView) v.findViewById(R.id.effective_money);
        recharge_money = (TextView) v.findViewById(R.id.recharge_money);
        tatol_yeji = (TextView) v.findViewById(R.id.tatol_yeji);
        charity_money = (TextView) v.findViewById(R.id.charity_money);
    }

    private void initHead()
    {
        TextView login_user_name = (TextView) head.findViewById(R.id.login_user_name);
        TextView user_message_type = (TextView) head.findViewById(R.id.user_message_type);
        TextView user_message_name = (TextView) head.findViewById(R.id.user_message_name);
        TextView user_message_phone = (TextView) head.findViewById(R.id.user_message_phone);

        UserInfo userInfo = applicationMinXin.userInfo;
        login_user_name.setText(userInfo.username);
        user_message_type.setText(userInfo.user_level);
        user_message_name.setText(userInfo.realname);
        user_message_phone.setText(userInfo.telephone);
        // The request code joins username and uid with '#', for example "user01#42", passes the
        // result through C.getDesStr with C.DES_KEY, and keeps it for getData.
        user_verify_code = C.getDesStr(userInfo.username + "#" + userInfo.uid, C.DES_KEY);
    }

    private void getData()
    {
        ConnectManager.getUserMessage(user_verify_code, new HttpAfinalUtil.HttpGetCallback() {
            @Override
            public void onSuccess(String dataMsg)
            {
                // Each value is read by key from the raw response string, and every amount has a
                // second key with the suffix "_name" holding its label.
                String s_tax_money = JSONParser.getStringFromJsonString("tax_money", dataMsg);
                String s_money = JSONParser.getStringFromJsonString("money", dataMsg);
                String s_freeze_money = JSONParser.getStringFromJsonString("freeze_money", dataMsg);
                String s_effective_money = JSONParser.getStringFromJsonString("effective_money", dataMsg);
                String s_recharge_money = JSONParser.getStringFromJsonString("recharge_money", dataMsg);
                String s_tatol_yeji = JSONParser.getStringFromJsonString("tatol_yeji", dataMsg);
                String s_charity_money = JSONParser.getStringFromJsonString("charity_money", dataMsg);

                String tax_money_name = JSONParser.getStringFromJsonString("tax_money_name", dataMsg);
                String money_name = JSONParser.getStringFromJsonString("money_name", dataMsg);
                String freeze_money_name = JSONParser.getStringFromJsonString("freeze_money_name", dataMsg);
                String effective_money_name = JSONParser.getStringFromJsonString("effective_money_name", dataMsg);
                String recharge_money_name = JSONParser.getStringFromJsonString("recharge_money_name", dataMsg);
                String tatol_yeji_name = JSONParser.getStringFromJsonString("tatol_yeji_name", dataMsg);
                String charity_money_name = JSONParser.getStringFromJsonString("charity_money_name", dataMsg);

                // Each TextView shows the amount on its first line and the server-supplied label
                // on the second, for example "120.50" above its name.
                tax_money.setText(s_tax_money + "\n" + tax_money_name);
                money.setText(s_money + "\n" + money_name);
                freeze_money.setText(s_freeze_money + "\n" + freeze_money_name);
                effective_money.setText(s_effective_money + "\n" + effective_money_name);
                recharge_money.setText(s_recharge_money + "\n" + recharge_money_name);
                tatol_yeji.setText(s_tatol_yeji + "\n" + tatol_yeji_name);
                charity_money.setText(s_charity_money + "\n" + charity_money_name);
            }

            // No progress indicator is shown while the request runs.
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
                // Failures are logged under the tag "result" and the server's message is shown
                // directly as a toast.
                Log.e("result", "错误信息: " + failMsg);
                C.showToast(mActivity, failMsg, 0);
            }
        });

    }

}
