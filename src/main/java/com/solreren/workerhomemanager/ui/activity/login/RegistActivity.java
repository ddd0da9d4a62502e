/*
 * Registers a worker account from a phone number, a password and an SMS verification code, through
 * LoginController. verify asks the server for a code. When the server reports the SMS as sent,
 * verify locks the code button with a 60-second TimeCountUtil countdown and registers an
 * SmsContent observer on the SMS provider, handing it the code field. Three text watchers and the
 * agreement checkbox turn the code and register buttons on and off as the user types. onRegist
 * checks every field again before onRegistByUser submits them. On success the returned worker id
 * and token go into mConfigDao and closeAcitcity moves on to ContainerActivity; onDestroy
 * unregisters the observer and cancels the timer.
 */
package com.solreren.workerhomemanager.ui.activity.login;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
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
import com.solreren.workerhomemanager.util.CLog;

public class RegistActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Picks the forgot-password flag in verify: 0 sends none, and any other value sends "1".
     * Nothing in this class changes it.
     */
    private int state = 0;
    private static final String TAG = "RegistActivity";
    Button mBtnVerify;
    Button login_btnLogin;
    /**
     * et_password holds the SMS verification code and et_login_pwd holds the account password.
     */
    EditText et_login_account, et_password,et_login_pwd;
    CheckBox login_agreement;
    TextView tv_login_agreement;
    LoginController mLoginController;
    /**
     * A 60-second countdown with 1-second ticks, created in initData and started only after the
     * server reports the SMS as sent.
     */
    TimeCountUtil timeCountUtil;
    /**
     * content and resolver are set together in verify and released together in onDestroy; content
     * is non-null only while an observer is registered.
     */
    SmsContent content;
    ContentResolver resolver;
    private String isNeedPwd="0"; // 是否要密码

    @Override
    public void onCreateMyView() {
        setContentView(R.layout.activity_regist);
    }

    @Override
    protected void initViews() {
        initTopBarForLeft(getString(R.string._register), R.drawable.btn_back);
        mBtnVerify = (Button) findViewById(R.id.mBtnVerify);
        login_btnLogin = (Button) findViewById(R.id.login_btnLogin);
        et_login_account = (EditText) findViewById(R.id.et_login_account);
        et_password = (EditText) findViewById(R.id.et_password);
        et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
        login_agreement = (CheckBox) findViewById(R.id.login_agreement);
        tv_login_agreement = (TextView) findViewById(R.id.tv_login_agreement);
    }

    @Override
    protected void initData() {
        mLoginController = new LoginController();
        timeCountUtil = new TimeCountUtil(60000, 1000);
    }

    @Override
    protected void initOnClick() {
        // init must run after initViews, because the watchers read all three EditTexts.
        login_agreement.setOnCheckedChangeListener(this);
        login_btnLogin.setOnClickListener(this);
        tv_login_agreement.setOnClickListener(this);
        init();
    }

    @Override
    public void onMyClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_agreement:
                Intent intent = new Intent(this, AboutActivity.class);
                intent.putExtra("URL", "");
                intent.putExtra("title", "服务协议");
                startAnimActivity(intent);
                break;
            case R.id.login_btnLogin:
                onRegist();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This follows the checkbox alone, whatever the fields hold; onRegist checks the fields
        // again on click.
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
                // An account of 11 or more characters enables the code button, and shorter input
                // disables it. The register button is only ever enabled here (with a code of 4 or
                // more characters and the agreement checked), never disabled.
                String phoneNumber = s.toString();
                if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() >= 11) {
                    String pwd = et_password.getText().toString().trim();
                    mBtnVerify.setEnabled(true);
                    mBtnVerify.setTextColor(getResources().getColor(R.color.white));
                    mBtnVerify.setBackgroundResource(R.drawable.login_button_style);
                    if (!TextUtils.isEmpty(pwd) && pwd.length() >= 4 && login_agreement.isChecked()) {
                        login_btnLogin.setEnabled(true);
                        login_btnLogin.setBackgroundResource(R.drawable.login_button_style);
                    }
                } else {
                    mBtnVerify.setEnabled(false);
                    mBtnVerify.setTextColor(getResources().getColor(R.color.black_light));
                    mBtnVerify.setBackgroundResource(R.drawable.btn_verify_nor);
                    // The register button gets the inactive background but keeps its enabled flag.
                    login_btnLogin.setBackgroundResource(R.drawable.btn_verify_nor);
                }
            }
        });
        et_login_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code button follows whichever of this field or the account field changed
                // last. A password of 4 or more characters enables it when the account holds 11 or
                // more characters.
                String phonePwd = s.toString();
                // Unlike the account watcher, this one trims the account before comparing its
                // length.
                if (!TextUtils.isEmpty(phonePwd) && phonePwd.length() >= 4 && et_login_account.getText().toString().trim().length() >= 11) {
                    String pwd = et_password.getText().toString().trim();
                    mBtnVerify.setEnabled(true);
                    mBtnVerify.setTextColor(getResources().getColor(R.color.white));
                    mBtnVerify.setBackgroundResource(R.drawable.login_button_style);
                    // The register button also needs the code field, et_password, to hold 4 or
                    // more trimmed characters, and the agreement checked.
                    if (!TextUtils.isEmpty(pwd) && pwd.length() >= 4 && login_agreement.isChecked()) {
                        login_btnLogin.setEnabled(true);
                        login_btnLogin.setBackgroundResource(R.drawable.login_button_style);
                    }
                } else {
                    mBtnVerify.setEnabled(false);
                    mBtnVerify.setTextColor(getResources().getColor(R.color.black_light));
                    mBtnVerify.setBackgroundResource(R.drawable.btn_verify_nor);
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
             * @param s 验证验证码至少四位
             */
            @Override
            public void afterTextChanged(Editable s) {
                // Registering needs a code of at least 4 characters, an account of at least 11 and
                // the agreement checked. Otherwise the button is disabled.
                String pwd = s.toString();
                String phoneNumber = et_login_account.getText().toString().trim();
                if (!TextUtils.isEmpty(pwd) && pwd.length() >= 4 && !TextUtils.isEmpty(phoneNumber) && phoneNumber.length() >= 11 && login_agreement.isChecked()) {
                    login_btnLogin.setEnabled(true);
                    login_btnLogin.setBackgroundResource(R.drawable.login_button_style);
                } else {
                    login_btnLogin.setEnabled(false);
                    login_btnLogin.setBackgroundResource(R.drawable.btn_verify_nor);
                }
            }
        });
    }

    public void verify(View view) {
        String phone = et_login_account.getText().toString().trim();
        // Only exactly 11 characters are accepted, counted on the trimmed text.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            showShortToast("手机号输入错误,请重新输入");
            return;
        }
        showLoadingDialog("正在请求验证码,请稍候...");
        // accessFlg is always "1", and forgetPwd depends on state.
        String forgetPwd = null,accessFlg = "1";
        if (state == 0) {
           forgetPwd = null;
        }else {
            forgetPwd = "1";
        }
        // The callback receives a UserEntity, or null, which counts as a network error. The
        // loading dialog is hidden afterwards in every branch.
        mLoginController.reqValid(getString(R.string.commonUrl), phone, forgetPwd,accessFlg,getString(R.string.FsGetValidCode), new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                if (data == null) {
                    showShortToast(getResources().getString(R.string.neterror));
                } else {
                    UserEntity entity = (UserEntity) data;
                    if (entity.success == true) {
                        showShortToast("验证码已经发送,请注意查收");
                        if ("0".equals(entity.outDTO.isSuccess)){ // 0表示server已经发送短信,可以自动填写了
                            CLog.d(TAG,"server已发送短信....");
                            // The button is disabled at once, so no second request is possible
                            // before the first onTick makes it unclickable.
                            mBtnVerify.setEnabled(false);
                            timeCountUtil.start();
                            // Any previous observer is unregistered before a new one replaces it,
                            // so repeated requests leave one registered observer.
                            if (content != null) {
                                resolver.unregisterContentObserver(content);
                            }
                            content = new SmsContent(RegistActivity.this, new Handler(), et_password);
                            resolver = getContentResolver();
                            resolver.registerContentObserver(Uri.parse("content://sms/"), true, content);
                            isNeedPwd = entity.outDTO.isNeedPwd;
                        }else {
                            // Any isSuccess value other than "0" restores the button so the user
                            // can ask again.
                            showShortToast("请重新发送");
                            mBtnVerify.setEnabled(true);
                            mBtnVerify.setClickable(true);
                            mBtnVerify.setText("重新获取"+"\n"+"验证码");
                        }
                    } else {
                        // Only the first message is shown, and an empty msgList shows nothing.
                        if (entity.msgList.size()>0){ // 显示服务端返回的提示信息
                            showShortToast(entity.msgList.get(0).message);
                        }
                    }
                }
                hideLoadingDialog();
            }
        });
    }

    /**
     * The checks stop at the first failure, in this order: empty account, account not exactly 11
     * trimmed characters, empty password, password under 4 characters, then empty code. For
     * example, a password "abc" gets the length toast, while "abcd" passes on to the code check.
     */
    public void onRegist() {
        if (TextUtils.isEmpty(et_login_account.getText().toString())) {
            showShortToast("请输入手机号!");
            return;
        } else if (et_login_account.getText().toString().trim().length() != 11) {
            showShortToast("不合法的手机号!");
            return;
        }if (TextUtils.isEmpty(et_login_pwd.getText().toString())) {
            showShortToast("请输入密码!");
            return;
        } else if (et_login_pwd.getText().toString().length() < 4) {
            showShortToast("密码长度应大于4位!");
            return;
        }
        if (TextUtils.isEmpty(et_password.getText().toString())) {
            showShortToast("请输入验证码!");
            return;
        }
        String mobile = et_login_account.getText().toString().trim();
        String pwd = et_login_pwd.getText().toString().trim();
        String validCode = et_password.getText().toString().trim();

        // All three values are trimmed before they are submitted.
        onRegistByUser(mobile, pwd, validCode);
    }


    private void onRegistByUser(final String mobile, String pwd, String validCode) {
        showLoadingDialog(getString(R.string.loading));
        // validCode comes before pwd in this call, the reverse of this method's parameter order.
        mLoginController.reqRegist(getString(R.string.commonUrl), mobile, validCode, pwd, "1",getString(R.string.FsRegistWorker), new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                if (data == null) {
                    showShortToast(getResources().getString(R.string.neterror));
                } else {
                    UserEntity entity = (UserEntity) data;
                    if (entity.success == true) {
                        showShortToast("注册成功");
                        if (entity != null) {
                            // Registration reads workerID and token directly from outDTO rather
                            // than from workerInfo as the login screen does, and saves userType as
                            // "0".
                            mConfigDao.putString("workerId", entity.outDTO.workerID);
                            mConfigDao.putString("token", entity.outDTO.token);
                            mConfigDao.putString("iphone",mobile);
                            mConfigDao.putString("userType", "0");
                        }
                        closeAcitcity();
                    } else {

                        showShortToast(entity.getErrorMsg());
                    }
                }
                hideLoadingDialog();
            }
        });
    }

    private void closeAcitcity() {
        // Any entry named LoginActivity is removed from the base class's task manager before
        // ContainerActivity starts and this screen finishes.
        if (taskManager.containsName("LoginActivity")) {
            taskManager.removeActivity("LoginActivity");
        }
        startAnimActivity(ContainerActivity.class);
        finish();
    }

    /**
     * Drives mBtnVerify's label through the countdown. As an inner class it reaches the button and
     * the activity's resources directly.
     */
    class TimeCountUtil extends CountDownTimer {

        public TimeCountUtil(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mBtnVerify.setClickable(false);
            // The label shows whole seconds by integer division, so 45300 ms left shows "(45)重发".
            mBtnVerify.setText("(" + millisUntilFinished / 1000 + ")重发");
            // The text is wrapped in a SpannableString with no spans added, so the displayed text
            // stays the same.
            SpannableString span = new SpannableString(mBtnVerify.getText().toString());
            mBtnVerify.setTextColor(getResources().getColor(R.color.black_light));
            mBtnVerify.setBackgroundResource(R.drawable.btn_verify_nor);
            mBtnVerify.setText(span);
        }

        @Override
        public void onFinish() {
            // Once the 60 seconds end, the button is ready for another request, and the newline
            // splits its label over two lines.
            mBtnVerify.setText("重新获取" + "\n" + "验证码");
            mBtnVerify.setEnabled(true);
            mBtnVerify.setClickable(true);
            mBtnVerify.setTextColor(getResources().getColor(R.color.white));
            mBtnVerify.setBackgroundResource(R.drawable.login_button_style);
        }
    }


    @Override
    protected void onDestroy() {
        // The observer is unregistered while resolver is still set. The timer is then cancelled,
        // so no later tick or finish touches the button.
        if (content != null) {
            resolver.unregisterContentObserver(content);
        }
        resolver = null;
        content = null;
        // Cancelling relies on initData having created the timer before this runs.
        timeCountUtil.cancel();
        timeCountUtil = null;
        mLoginController = null;
        super.onDestroy();
    }
}
