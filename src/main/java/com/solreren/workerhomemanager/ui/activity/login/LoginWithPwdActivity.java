/*
 * Shows a worker login screen that takes a phone number and password and sends them through
 * LoginController. The base activity drives setup: onCreateMyView sets the layout, initViews binds
 * the widgets, initData creates the controller, and initOnClick wires the listeners and text
 * watchers, so the views must be bound before the watchers are added. Two watchers and the
 * agreement checkbox turn the login button on and off as the user types. On click, onLogin checks
 * the fields again and shows a loading dialog; on a successful response it saves the worker's
 * details into mConfigDao and opens ContainerActivity. Other links open the agreement page and the
 * code-login, register and password-recovery screens.
 */
package com.solreren.workerhomemanager.ui.activity.login;

import android.content.ContentResolver;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.controller.LoginController;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;
import com.solreren.workerhomemanager.entity.UserEntity;
import com.solreren.workerhomemanager.ui.activity.ContainerActivity;
import com.solreren.workerhomemanager.ui.activity.base.BaseActivity;
import com.solreren.workerhomemanager.ui.activity.setting.AboutActivity;
import com.solreren.workerhomemanager.ui.observer.SmsContent;

/**
 * 登陆界面
 */
public class LoginWithPwdActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "LoginActivity";
    EditText et_login_account;
    EditText et_password;
    CheckBox login_agreement;
    Button login_btnLogin;
    TextView tv_login_agreement, tv_register, tv_loginReviCode, tv_forgetpwd;
    /**
     * Created in initData and set to null in onDestroy.
     */
    LoginController mLoginController;
    SmsContent content;
    ContentResolver resolver;

    @Override
    public void onCreateMyView() {
        setContentView(R.layout.activity_login_bypwd);
    }

    @Override
    protected void initViews() {
        initTopBarForLeft(getString(R.string.login_), R.drawable.btn_back);
        login_btnLogin = (Button) findViewById(R.id.login_btnLogin);
        et_login_account = (EditText) findViewById(R.id.et_login_account);
        et_password = (EditText) findViewById(R.id.et_password);
        login_agreement = (CheckBox) findViewById(R.id.login_agreement);
        tv_login_agreement = (TextView) findViewById(R.id.tv_login_agreement);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_loginReviCode = (TextView) findViewById(R.id.tv_loginReviCode);
        tv_forgetpwd = (TextView) findViewById(R.id.tv_forgetpwd);

    }

    @Override
    protected void initData() {
        mLoginController = new LoginController();
    }

    @Override
    protected void initOnClick() {
        // Every listener is this activity, and clicks arrive in onMyClick switched on the view id.
        // init() reads both EditTexts, so initViews must have bound them before this runs.
        login_agreement.setOnCheckedChangeListener(this);
        login_btnLogin.setOnClickListener(this);
        tv_login_agreement.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_loginReviCode.setOnClickListener(this);
        tv_forgetpwd.setOnClickListener(this);
        init();
    }

    @Override
    public void onMyClick(View v) {
        // Each navigation case passes a title and a state extra: 0 for code login, 1 for register
        // and 2 for password recovery. Code login and recovery both open LoginActivity.
        switch (v.getId()) {
            case R.id.tv_login_agreement:
                Intent intent = new Intent(this, AboutActivity.class);
                intent.putExtra("URL", "");
                intent.putExtra("title", "服务协议");
                startAnimActivity(intent);
                break;
            case R.id.login_btnLogin:
                onLogin();
                break;
            case R.id.tv_loginReviCode:
                Intent loginRevi = new Intent(this, LoginActivity.class);
                loginRevi.putExtra("title", "登录");
                loginRevi.putExtra("state", 0);
                startAnimActivity(loginRevi);
                break;
            case R.id.tv_register:
                Intent reg = new Intent(this, RegistActivity.class);
                reg.putExtra("title", "注册");
                reg.putExtra("state", 1);
                startAnimActivity(reg);
                break;
            case R.id.tv_forgetpwd:
                Intent fgpwd = new Intent(this, LoginActivity.class);
                fgpwd.putExtra("title", "找回密码");
                fgpwd.putExtra("state", 2);
                startAnimActivity(fgpwd);
            // The recovery case has no break and falls through to default, which only breaks, so
            // its outcome matches the other cases.
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This follows the checkbox alone and ignores the fields, so checking the agreement
        // enables the button even with empty input; onLogin's own checks then reject it.
        login_btnLogin.setEnabled(isChecked);
    }

    /**
     * 验证输入框是否输入
     */
    private void init() {
        et_login_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The account is read untrimmed here while the password is trimmed. An account
                // shorter than 11 characters only switches the background to the inactive drawable
                // and leaves the button's enabled flag as it was.
                String phoneNumber = s.toString();
                if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() >= 11) {
                    String pwd = et_password.getText().toString().trim();
                    if (!TextUtils.isEmpty(pwd) && pwd.length() >= 2 && login_agreement.isChecked()) {
                        login_btnLogin.setEnabled(true);
                        login_btnLogin.setBackgroundResource(R.drawable.login_button_style);
                    }
                } else {
                    login_btnLogin.setBackgroundResource(R.drawable.btn_verify_nor);
                }
            }
        });
        et_password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            /**
             *
             * @param s 验证密码至少两位
             */
            @Override
            public void afterTextChanged(Editable s) {
                String pwd = s.toString();
                String phoneNumber = et_login_account.getText().toString().trim();
                // Both fields are needed: a password of at least 2 characters and an account of at
                // least 11, with the agreement checked. For example, "ab" with an 11-digit number
                // enables the button, while "a" disables it.
                if (!TextUtils.isEmpty(pwd) && pwd.length() >= 2 && !TextUtils.isEmpty(phoneNumber) && phoneNumber.length() >= 11 && login_agreement.isChecked()) {
                    login_btnLogin.setEnabled(true);
                    login_btnLogin.setBackgroundResource(R.drawable.login_button_style);
                } else {
                    login_btnLogin.setEnabled(false);
                    login_btnLogin.setBackgroundResource(R.drawable.btn_verify_nor);
                }
            }
        });
    }


    /**
     * 登陆接口，不需要验证码
     */
    public void onLogin() {
        // The 11-character rule is checked on the trimmed text, as the values sent below are.
        if (TextUtils.isEmpty(et_login_account.getText().toString())) {
            showShortToast("请输入手机号!");
            return;
        } else if (et_login_account.getText().toString().trim().length() != 11) {
            showShortToast("不合法的手机号!");
            return;
        }
        // Only emptiness of the raw password text is checked here, with no minimum length.
        if (TextUtils.isEmpty(et_password.getText().toString())) {
            showShortToast("请输入密码!");
            return;
        }
        // mobile is final so the callback can store it under "iphone".
        final String mobile = et_login_account.getText().toString().trim();
        String pwd = et_password.getText().toString().trim();
        // The dialog is hidden at the end of the callback in every branch, including a null
        // response.
        showLoadingDialog(getString(R.string.loading));
        // The call is asynchronous. The callback receives a UserEntity, or null, which is treated
        // as a network error.
        mLoginController.loLogin(getString(R.string.commonUrl), mobile, pwd,getString(R.string.FsWorkerLogin), new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                if (data == null) {
                    showShortToast(getResources().getString(R.string.neterror));
                } else {
                    UserEntity entity = (UserEntity) data;
                    if (entity.success == true) {
                        showShortToast("登录成功");
                        // The stored values come from outDTO.workerInfo, except the phone number,
                        // which is the trimmed text the user typed.
                        mConfigDao.putString("workerId", entity.outDTO.workerInfo.workerId);
                        mConfigDao.putString("token", entity.outDTO.workerInfo.token);
                        mConfigDao.putString("userType", entity.outDTO.workerInfo.userType);
                        mConfigDao.putString("userHdpic", entity.outDTO.workerInfo.userHdpic);
                        mConfigDao.putString("iphone", mobile);
                        mConfigDao.putString("surName", entity.outDTO.workerInfo.surname);
                        mConfigDao.putString("givenname", entity.outDTO.workerInfo.givenname);
                        // nickname joins surname and givenname with no separator, so "A" and "B"
                        // give "AB".
                        mConfigDao.putString("nickname", entity.outDTO.workerInfo.surname + entity.outDTO.workerInfo.givenname);

                        // CLEAR_TOP with SINGLE_TOP reuses a ContainerActivity already in the back
                        // stack and removes the activities above it instead of creating a new
                        // instance; finish() then closes this screen too.
                        startAnimActivity(new Intent(mContext, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        finish();
                    } else {
                        // On failure the user sees the message built by the entity's getErrorMsg.
                        showShortToast(entity.getErrorMsg());
                    }
                }
                hideLoadingDialog();
            }
        });
    }


    @Override
    protected void onDestroy() {
        // The observer is unregistered only when one exists, then the references are dropped
        // before the base class's teardown.
        if (content != null) {
            resolver.unregisterContentObserver(content);
        }
        resolver = null;
        content = null;
        mLoginController = null;
        super.onDestroy();
    }

}
