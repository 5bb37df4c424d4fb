/*
 * Login screen: it checks that name and password are filled, sends a request code built from them,
 * and on success stores the returned UserInfo on the application object and closes. The
 * remember-password and auto-login toggles flip static flags in C, redraw their check icons and
 * persist the flag. When either flag is on, the typed name and password are saved to the software
 * preferences on each login attempt and filled back in the next time the screen opens.
 * onClickListener starts the request and ajaxCallBack handles the reply.
 */
package com.welsatix.commercial.street;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welsatix.constdata.C;
import com.welsatix.jsonclass.UserInfo;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.AppManager;
import com.solnotor.android.utils.BaseUtils;

import net.tsz.afinal.http.AjaxCallBack;

 // 页面－我的－登录页

public class UserLoginActivity extends BaseHaveTopBackActivity {

    //用户参数
    private EditText user_name_hint = null;
    /**
     * Input fields and toggles, bound in initWidget.
     */
    private EditText user_password_hint = null;
    private EditText user_verification_code_hint = null;
    private TextView user_remember_password = null;
    private TextView user_next_auto_login = null;

    private Button login_btn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.user_login_view);
        super.onCreate(savedInstanceState);
        initWidget();
    }

    // 初始控件
    private void initWidget() {

        this.initBack();
        // The right-hand top-bar area is shown and wired to open registration.
        rightLayout.setVisibility(View.VISIBLE);
        user_name_hint = (EditText) findViewById(R.id.user_name_hint);
        user_password_hint = (EditText) findViewById(R.id.user_password_hint);
        user_verification_code_hint = (EditText) findViewById(R.id.user_verification_code_hint);
        user_remember_password = (TextView) findViewById(R.id.user_remember_password);
        user_next_auto_login = (TextView) findViewById(R.id.user_next_auto_login);
        login_btn = (Button) findViewById(R.id.login_btn);

        login_btn.setOnClickListener(onClickListener);
        rightLayout.setOnClickListener(onClickListener);
        user_remember_password.setOnClickListener(onClickListener);
        user_next_auto_login.setOnClickListener(onClickListener);

        // Saved credentials are filled in only when the preferences object exists and either flag
        // is on, matching when they are saved.
        if (applicationMinXin.getSoftwareSP() != null) {
            if (C.isRememberPassword || C.isAutoLogin) {
                user_name_hint.setText("" + applicationMinXin.getSoftwareSP().getSValue("name", ""));
                user_password_hint.setText("" + applicationMinXin.getSoftwareSP().getSValue("password", ""));
            }
        }
        refreshChecked();
    }

    /**
     * Sets each toggle's check icon from the current value of its flag in C.
     */
    private void refreshChecked() {
        if (!C.isRememberPassword) {
            user_remember_password.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.uncheck_button), null, null, null);
        } else {
            user_remember_password.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.checked_button), null, null, null);

        }
        if (!C.isAutoLogin) {
            user_next_auto_login.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.uncheck_button), null, null, null);

        } else {
            user_next_auto_login.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.checked_button), null, null, null);

        }
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.rightLayout:     // 注册
                    goActivity(UserRegisterActivity.class);
                    break;
                case R.id.login_btn:
                    String user_name = user_name_hint.getText().toString();
                    String user_password = user_password_hint.getText().toString();
                    // Both fields must be non-empty; otherwise only a toast is shown and no
                    // request is made.
                    if ((BaseUtils.IsNotEmpty(user_name) & BaseUtils.IsNotEmpty(user_password))) {
                        showLockLoadingDialog("正在登录,请稍等...", 5);
                        // Login request code: name and password joined by '#' and passed through
                        // C.getDesStr with C.DES_KEY, the same scheme the order screen uses with
                        // username and uid.
                        String verify_code = C.getDesStr(user_name + "#" + user_password, C.DES_KEY);
                        // 判断是否记住用户密码－保存用户参数
                        if (applicationMinXin.getSoftwareSP() != null) {
                            // Credentials are saved before the server answers, so a failed login
                            // still overwrites the stored pair.
                            if (C.isRememberPassword || C.isAutoLogin) {
                                applicationMinXin.getSoftwareSP().setValue("name", user_name);
                                applicationMinXin.getSoftwareSP().setValue("password", user_password);
                            }
                        }
                        ConnectManager.getInstance().getLoginResult(verify_code, ajaxCallBack);
                    } else {
                        C.showToast(mActivity, "输入内容不能为空!");
                    }
                    break;
                case R.id.user_remember_password:// 记住密码
                    // Each tap inverts the flag, redraws the icon and writes the new value under
                    // C.TAG_ISREMEMBERPASSWORD.
                    if (C.isRememberPassword) {
                        C.isRememberPassword = false;
                        user_remember_password.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.uncheck_button), null, null, null);

                    } else {
                        C.isRememberPassword = true;
                        user_remember_password.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.checked_button), null, null, null);

                    }
                    applicationMinXin.getSoftwareSP().setValue(C.TAG_ISREMEMBERPASSWORD, C.isRememberPassword);
                    break;
                case R.id.user_next_auto_login:// 下次自动登录
                    // Same toggle pattern for auto-login, persisted under C.TAG_ISAUTOLOGIN.
                    if (C.isAutoLogin) {
                        C.isAutoLogin = false;
                        user_next_auto_login.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.uncheck_button), null, null, null);

                    } else {
                        C.isAutoLogin = true;
                        user_next_auto_login.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.checked_button), null, null, null);

                    }
                    applicationMinXin.getSoftwareSP().setValue(C.TAG_ISAUTOLOGIN, C.isAutoLogin);
                    break;
            }
        }
    };
    // 定义请求返回的内容
    AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {
        // Accepts the login only when status is "1" and the nested data.user_info object parses
        // into a UserInfo with a non-zero uid. Other pages, such as the order list, read that
        // stored user to build their requests.
        @Override
        public void onSuccess(String result) {
            super.onSuccess(result);
            closeLoadingDialog();
            try {
                // The status check runs only on a non-empty result.
                if (BaseUtils.IsNotEmpty(result) && JSONParser.getStringFromJsonString("status", result).equals("1")) {
                    String data = JSONParser.getStringFromJsonString("data", result);
                    String user_info = JSONParser.getStringFromJsonString("user_info", data);
                    UserInfo userInfo = (UserInfo) JSONParser.JSON2Object(user_info, UserInfo.class);
                    // A response with status "1" but no usable user leaves the screen open with no
                    // message.
                    if (userInfo != null && userInfo.uid != 0) {
                        applicationMinXin.userInfo = userInfo;
                        AppManager.getAppManager().finishActivity();
                    }
                } else {
                    // Failure text is taken from error_desc; "登录失败!" is shown only when that text
                    // comes out empty.
                    String alert = JSONParser.getStringFromJsonString("error_desc", result) + "";
                    if (BaseUtils.IsNotEmpty(alert)) {
                        C.showToast(mActivity, "" + alert);
                    } else {
                        C.showToast(mActivity, "登录失败!");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            closeLoadingDialog();
        }
    };

}
