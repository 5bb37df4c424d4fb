/*
 * Shows the user's balances and lets them submit a transfer between balance types and to another
 * member's account, with an SMS code and a second password. onCreateView fills the header, binds
 * the balance panel and the transfer form, and then loads balances through getUserMoney. Tapping
 * the four type labels sets the out and in types. btn_message_code requests a code, and btn_ok
 * runs postTransfer, which validates the form, packs every field into one '#'-joined string and
 * hands it to postData. The requests share user_verify_code, and each one overwrites it just
 * before sending. A successful transfer reloads the balances.
 */
package com.welsatix.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.commercial.street.UserTransferDetailActivity;
import com.welsatix.constdata.C;
import com.welsatix.jsonclass.UserInfo;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.HttpAfinalUtil;
import com.welsatix.tools.JSONParser;

//转账信息及操作模块
public class UserTransferFragment extends BaseFragment
{

    /**
     * These are the four tappable labels that choose the source type (rollout) and the destination
     * type (rollin) of a transfer.
     */
    private TextView rollout_effective_money, rollout_recharge_money, rollin_effective_money, rollin_recharge_money;
    private EditText edit_message_code, edit_rollout_money, edit_rollin_user, edit_vipphone, edit_second_password;
    /**
     * 0 means not chosen yet. The listener sets 1 for the effective-money label or 2 for the
     * recharge-money label, and postTransfer will not proceed while either value is still 0.
     */
    private int user_rollout_type = 0, user_rollin_type = 0;
    /**
     * Holds the plain '#'-joined transfer payload that postTransfer builds before it is encoded.
     */
    private String user_verify;
    /**
     * Holds the code for the latest request (balance query, transfer or SMS), since each request
     * overwrites it.
     */
    private String user_verify_code;
    private View head, user_fund;
    private Button btn_message_code, user_message_back, btn_ok, btn_fund_datail;
    /**
     * Holds the raw capital_info string from the last successful balance load. It stays null until
     * then and is passed unchanged to the detail screen.
     */
    private String fund_data;
    private ProgressBar progress_commission_balance, progress_recharge_balance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.user_transfer, null);
        user_fund = v.findViewById(R.id.user_fund);
        head = v.findViewById(R.id.linear_userhead_page);

        // The header and the fund panel are bound before getUserMoney, because its callback writes
        // into those views. initTransfer attaches the shared click listener.
        initHead();
        initFund();
        initTransfer(v);
        getUserMoney();
        return v;
    }

    private void initTransfer(View v)
    {
        rollout_effective_money = (TextView) v.findViewById(R.id.rollout_effective_money);
        rollout_recharge_money = (TextView) v.findViewById(R.id.rollout_recharge_money);
        rollin_effective_money = (TextView) v.findViewById(R.id.rollin_effective_money);
        rollin_recharge_money = (TextView) v.findViewById(R.id.rollin_recharge_money);

        edit_message_code = (EditText) v.findViewById(R.id.edit_message_code);
        edit_rollout_money = (EditText) v.findViewById(R.id.edit_rollout_money);
        edit_rollin_user = (EditText) v.findViewById(R.id.edit_rollin_user);
        edit_vipphone = (EditText) v.findViewById(R.id.edit_vipphone);
        edit_second_password = (EditText) v.findViewById(R.id.edit_second_password);

        btn_message_code = (Button) v.findViewById(R.id.btn_message_code);
        btn_ok = (Button) v.findViewById(R.id.btn_ok);
        btn_fund_datail = (Button) v.findViewById(R.id.btn_fund_datail);
        user_message_back = (Button) v.findViewById(R.id.user_message_back);

        // All eight clickable views share one listener, which switches on the view id.
        rollout_effective_money.setOnClickListener(listener);
        rollout_recharge_money.setOnClickListener(listener);
        rollin_effective_money.setOnClickListener(listener);
        rollin_recharge_money.setOnClickListener(listener);
        btn_message_code.setOnClickListener(listener);
        user_message_back.setOnClickListener(listener);
        btn_ok.setOnClickListener(listener);
        btn_fund_datail.setOnClickListener(listener);
    }

    /**
     * These views sit inside the user_fund panel and are filled only by getUserMoney's success
     * callback.
     */
    private TextView money, available_money, tax_money, recharge_money, available_recharge_money, least_recharge_money;

    private void initFund()
    {
        money = (TextView) user_fund.findViewById(R.id.money);
        available_money = (TextView) user_fund.findViewById(R.id.available_money);
        tax_money = (TextView) user_fund.findViewById(R.id.tax_money);
        recharge_money = (TextView) user_fund.findViewById(R.id.recharge_money);
        available_recharge_money = (TextView) user_fund.findViewById(R.id.available_recharge_money);
        least_recharge_money = (TextView) user_fund.findViewById(R.id.least_recharge_money);
        progress_commission_balance = (ProgressBar) user_fund.findViewById(R.id.progress_commission_balance);
        progress_recharge_balance = (ProgressBar) user_fund.findViewById(R.id.progress_recharge_balance);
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
    }

    private void getUserMoney()
    {
        // The balance query uses the same "username#uid" code form as the profile screen, for
        // example "user01#42".
        user_verify_code = C.getDesStr(applicationMinXin.userInfo.username + "#" + applicationMinXin.userInfo.uid, C.DES_KEY);
        ConnectManager.getUserMoney(user_verify_code, new HttpAfinalUtil.HttpGetCallback() {

            @Override
            public void onSuccess(String dataMsg)
            {
                // The balances are nested under capital_info, so every later field is read from
                // this inner string rather than from dataMsg.
                String data = JSONParser.getStringFromJsonString("capital_info", dataMsg);
                fund_data = data;
                // 佣金部分
                String commission_balance = JSONParser.getStringFromJsonString("money", data);
                String str_commission_available_money = JSONParser.getStringFromJsonString("available_money", data);
                String str_intcommission_tax_money = JSONParser.getStringFromJsonString("tax_money", data);
                // The available amount is parsed to a number only so it can drive the progress
                // bar; the text views show the original strings.
                double commission_available_money = Double.parseDouble(str_commission_available_money);
                money.setText(commission_balance);
                available_money.setText(Html.fromHtml("<font color=\"#666666\">可提现金额 </font>" + "<font size=\"15\" color=\"#47B5DA\">" + str_commission_available_money + "元</font>"));
                tax_money.setText(Html.fromHtml("<font color=\"#666666\">冻结个税 </font>" + "<font size=\"15\" color=\"#FF900C\">" + str_intcommission_tax_money + "元</font>"));
                // The bar's maximum is the total balance truncated to an int, and its progress is
                // the truncated available amount. For example, "350.75" total and "200.5"
                // available give max 350 and progress 200, so the bar is about 57% full.
                progress_commission_balance.setMax((int) Double.parseDouble(commission_balance));
                progress_commission_balance.setProgress((int) commission_available_money);
                // 充值部分
                String recharge_balance = JSONParser.getStringFromJsonString("recharge_money", data);
                String str_recharge_available_money = JSONParser.getStringFromJsonString("available_recharge_money", data);
                String str_recharge_least_money = JSONParser.getStringFromJsonString("least_recharge_money", data);
                double recharge_available_money = Double.parseDouble(str_recharge_available_money);
                recharge_money.setText(recharge_balance);

                // Html.fromHtml renders the grey label text followed by the coloured amount with
                // the currency suffix.
                available_recharge_money.setText(Html.fromHtml("<font color=\"#666666\">可提现金额 </font>" + "<font size=\"15\" color=\"#47B5DA\">" + str_recharge_available_money + "元</font>"));
                least_recharge_money.setText(Html.fromHtml("<font color=\"#666666\">不可提现金额 </font>" + "<font size=\"15\" color=\"#FF900C\">" + str_recharge_least_money + "元</font>"));

                progress_recharge_balance.setMax((int) Double.parseDouble(recharge_balance));
                progress_recharge_balance.setProgress((int) recharge_available_money);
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
                C.showToast(mActivity, failMsg, 0);
            }
        });
    }

    private void postTransfer()
    {
        // The checks run in a fixed order and stop at the first failure with a toast, so nothing
        // is sent unless every check passes.
        if (user_rollout_type == 0)
        {
            C.showToast(mActivity, "请选择转出账户的类型!", 0);
        }
        else if (user_rollin_type == 0)
        {
            C.showToast(mActivity, "请选择转入账户的类型!", 0);
        }
        else
        {
            String message_code = edit_message_code.getText().toString();
            if ("".equals(message_code) || message_code == null)
            {
                C.showToast(mActivity, "请输入短信验证码!如未收到请等待。", 0);
            }
            else
            {
                String rollout_money = edit_rollout_money.getText().toString();
                if ("".equals(rollout_money) || rollout_money == null)
                {
                    C.showToast(mActivity, "请输入转出金额!", 0);
                }
                else
                {
                    Double rolloutMoney;
                    // Input that is not a number gets the same toast as a wrong multiple, and the
                    // method returns early.
                    try
                    {
                        rolloutMoney=Double.valueOf(rollout_money);
                    }
                    catch (NumberFormatException e)
                    {
                        C.showToast(mActivity, "输入金额必须是100的整数倍!", 0);
                        return;
                    }
                    // Only amounts of at least 100 that are whole multiples of 100 are accepted.
                    // "300" passes, "250" fails because 250 % 100 is 50, and "50" fails because it
                    // is below 100.
                    if (rolloutMoney<100||rolloutMoney%100!=0)
                    {
                        C.showToast(mActivity, "输入金额必须是100的整数倍!", 0);
                    }
                    else
                    {
                        String rollin_user = edit_rollin_user.getText().toString();
                        if ("".equals(rollin_user) || rollin_user == null)
                        {
                            C.showToast(mActivity, "请输入转入会员账号!", 0);
                        }
                        else
                        {
                            String vipphone =edit_vipphone.getText().toString();
                            // Unlike the other fields, the phone uses TextUtils.isEmpty, which
                            // also treats null as empty.
                            if (TextUtils.isEmpty(vipphone))
                            {
                                C.showToast(mActivity, "请输入会员手机号!", 0);
                            }
                            else
                            {
                                String second_password = edit_second_password.getText().toString();
                                if ("".equals(second_password) || second_password == null)
                                {
                                    C.showToast(mActivity, "请输入二级密码!", 0);
                                }
                                else if (rollin_user.contains("#") || second_password.contains("#") || vipphone.contains("#"))
                                {
                                    C.showToast(mActivity, "输入内容不能包含字符#!", 0);
                                }
                                else
                                {
                                    // The field order is username, uid, out type, in type, SMS
                                    // code, amount as typed, receiving member, second password and
                                    // phone. For example:
                                    // "user01#42#1#2#123456#300#member9#pw#phone".
                                    user_verify = applicationMinXin.userInfo.username + "#" + applicationMinXin.userInfo.uid + "#" + user_rollout_type + "#" + user_rollin_type + "#" + message_code + "#" + rollout_money + "#" + rollin_user + "#" + second_password + "#"+vipphone;
                                    // user_verify_code must be set before postData runs, because
                                    // postData sends whatever this field holds at that moment.
                                    user_verify_code = C.getDesStr(user_verify, C.DES_KEY);
                                    postData();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void postData()
    {
        ConnectManager.postUserTransfer(user_verify_code, new HttpAfinalUtil.HttpPostCallback() {
            @Override
            public void onSuccess(String dataMsg)
            {
                // After a successful transfer the balances are reloaded so the panel reflects it,
                // and the server's reply is shown as a toast.
                getUserMoney();
                Log.i("result", "dataMsg = " + dataMsg);
                C.showToast(mActivity, dataMsg, 0);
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
                // The failure is logged under the tag "result" and the server's message is shown
                // directly to the user.
                Log.e("result", "failMsg = " + failMsg);
                C.showToast(mActivity, failMsg, 0);
            }
        });
    }

    private void sendMessageCode()
    {
        // The SMS request code joins the username and a fixed 4 with '#', for example "user01#4".
        // Because it overwrites user_verify_code, postTransfer rebuilds that field before sending.
        user_verify_code = C.getDesStr(applicationMinXin.userInfo.username + "#" + 4, C.DES_KEY);
        ConnectManager.postUserSendMessage(user_verify_code, new HttpAfinalUtil.HttpPostCallback() {
            @Override
            public void onSuccess(String dataMsg)
            {
                // The toast only confirms that the request was accepted, telling the user to wait
                // for the message.
                C.showToast(mActivity, "发送成功请等待!", 0);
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
                C.showToast(mActivity, failMsg, 0);
            }
        });
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            // Back closes the hosting activity. Each type label highlights itself with colour
            // c47B5DA, resets its partner to white and records the type, so only one label of each
            // pair is highlighted.
            switch (v.getId())
            {
                case R.id.user_message_back:
                    mActivity.finish();
                    break;
                case R.id.btn_message_code:
                    sendMessageCode();
                    break;
                case R.id.btn_ok:
                    postTransfer();
                    break;
                case R.id.rollout_effective_money:
                    rollout_effective_money.setBackgroundColor(getResources().getColor(R.color.c47B5DA));
                    rollout_recharge_money.setBackgroundColor(getResources().getColor(com.android.utils.R.color.white));
                    user_rollout_type = 1;
                    break;
                case R.id.rollout_recharge_money:
                    rollout_effective_money.setBackgroundColor(getResources().getColor(com.android.utils.R.color.white));
                    rollout_recharge_money.setBackgroundColor(getResources().getColor(R.color.c47B5DA));
                    user_rollout_type = 2;
                    break;
                case R.id.rollin_effective_money:
                    rollin_effective_money.setBackgroundColor(getResources().getColor(R.color.c47B5DA));
                    rollin_recharge_money.setBackgroundColor(getResources().getColor(com.android.utils.R.color.white));
                    user_rollin_type = 1;
                    break;
                case R.id.rollin_recharge_money:
                    rollin_effective_money.setBackgroundColor(getResources().getColor(com.android.utils.R.color.white));
                    rollin_recharge_money.setBackgroundColor(getResources().getColor(R.color.c47B5DA));
                    user_rollin_type = 2;
                    break;
                case R.id.btn_fund_datail:
                    // Opens the detail screen with the last balance string under the key
                    // "fund_data". The value is still null if no balance load has succeeded yet.
                    goActivity(UserTransferDetailActivity.class, "fund_data", fund_data);
                    break;
            }
        }
    };

}
