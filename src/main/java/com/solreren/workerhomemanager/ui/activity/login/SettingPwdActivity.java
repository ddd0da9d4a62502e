/*
 * Collects a new password twice and, depending on the boolean "loginSetPwd" extra, either
 * registers the account with that password or changes the existing password, sending the mobile
 * and validCode received from the launching Intent. The extras and the LoginController are set up
 * in initData, and the submit path and the back dialog both rely on them. Text watchers on both
 * fields keep the submit button disabled until each field holds at least four characters, and
 * submitWithPwd then checks emptiness and equality. On success the callbacks open MyinfoActivity
 * or ContainerActivity depending on mConfigDao.isFirstLogin(). In the login flows, closeAcitcity
 * also drops the login screens from taskManager.
 */
package com.solreren.workerhomemanager.ui.activity.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;

import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.controller.LoginController;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;
import com.solreren.workerhomemanager.entity.UserEntity;
import com.solreren.workerhomemanager.ui.activity.ContainerActivity;
import com.solreren.workerhomemanager.ui.activity.base.BaseActivity;

/*
 * 设置密码界面
 */
public class SettingPwdActivity extends BaseActivity {


    /**
     * Submit button; setLoginButton keeps its enabled state and background in step with the two
     * fields, and a click that reaches onMyClick with this id starts submitWithPwd.
     */
    @Bind(R.id.btn_)
    Button btn_;
    /**
     * Created in initData and shared by the register, password-change and password-free login
     * requests.
     */
    LoginController mLoginController;
    @Bind(R.id.iv_main_left)
    ImageView iv_main_left;
    @Bind(R.id.et_pwd)
    EditText et_pwd;
    @Bind(R.id.et_repwd)
    EditText et_repwd;
    /**
     * Read from the launching Intent in initData; getStringExtra yields null when the extra was
     * not supplied.
     */
    String mobile;
    String validCode;
    String mReferCode;
    /**
     * Defaults to false when the extra is absent; it picks registration or password change on
     * submit, and a dialog or a plain finish on back.
     */
    boolean loginSetPwd;//是否为登录界面到该界面
    @Override
    public void onCreateMyView() {
        setContentView(R.layout.activity_setting_pwd);
    }

    @Override
    protected void initViews() {
        initTopBarForLeft(getString(R.string.setpwd_), R.drawable.btn_back);//左边返回
    }

    @Override
    protected void initData() {
        mLoginController = new LoginController();

        // Extras are read once here, so later requests use the values from the Intent that created
        // this screen.
        validCode = getIntent().getStringExtra("validCode");
        mobile = getIntent().getStringExtra("mobile");
        mReferCode = getIntent().getStringExtra("mReferCode");
        loginSetPwd = getIntent().getBooleanExtra("loginSetPwd",false);
    }

    @Override
    protected void initOnClick() {
        init();
        iv_main_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the registration flow, back does not just leave: showDialog offers
                // password-free login, cancel or exit.
                if (loginSetPwd){
                    showDialog(); //点击返回，提示对话框。
                }else {
                    finish(); // 关闭当前界面
                }

            }
        });
    }

    @Override
    public void onMyClick(View view) {
        switch (view.getId()) {
            case R.id.btn_:  //提交
                submitWithPwd();
                break;
        }
    }

    //对输入框进行监听
    private void init() {
        // Each watcher passes the field just edited as it stands and the other field trimmed.
        et_pwd.addTextChangedListener(new TextWatcher() {//对密码进行监听
                                          @Override
                                          public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                          }

                                          @Override
                                          public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                          }

                                          @Override
                                          public void afterTextChanged(Editable editable) {
                                              // The edited field is taken untrimmed, so "ab  "
                                              // counts as four characters and enables the button
                                              // even though submitWithPwd trims it to "ab".
                                              String pwd = editable.toString();
                                              String repwd = et_repwd.getText().toString().trim();
                                              setLoginButton(pwd, repwd);

                                          }
                                      }
        );

        et_repwd.addTextChangedListener(new TextWatcher() {//对确认密码进行监听
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String repwd = editable.toString();
                String pwd = et_pwd.getText().toString().trim();
                setLoginButton(pwd, repwd);
            }
        });
    }

    //设置登录按钮的可点击状态
    private void setLoginButton(String pwd, String repwd) {
        // Both fields must hold at least four characters; "abc" with "abcd" disables the button,
        // while "abcd" with "wxyz" enables it, because equality is only checked on submit.
        if (!TextUtils.isEmpty(pwd) && pwd.length() >= 4 && !TextUtils.isEmpty(repwd) && repwd.length() >= 4) {
            btn_.setEnabled(true);
            btn_.setBackgroundResource(R.drawable.login_button_style);
        } else {
            btn_.setEnabled(false);
            btn_.setBackgroundResource(R.drawable.btn_verify_nor);
        }
    }

    //确认密码
    private void submitWithPwd() {
        String pwd = et_pwd.getText().toString().trim();
        String repwd = et_repwd.getText().toString().trim();
        // Checks run in order (empty password, empty confirmation, mismatch), and only the first
        // failing one shows a toast.
        if (TextUtils.isEmpty(pwd)){ //密码是否为空
            showShortToast("输入密码不能为空");
        }else if (TextUtils.isEmpty(repwd)){
            showShortToast("确认密码不能为空");
        }else if (!pwd.equals(repwd)){  //两次输入密码是否相等
            showShortToast("两次密码输入不一致,请重新填写");
            // Clearing both fields fires both watchers, which sees two empty strings and disables
            // the submit button again.
            et_pwd.setText("");
            et_repwd.setText("");
            et_pwd.setFocusable(true);
        }else {
            // Only a matching, non-empty pair reaches this point; the flag chosen in initData
            // decides which request is sent.
            if (loginSetPwd){
                loginWithPwd(mobile,validCode,mReferCode,pwd);//带密码注册并登录
            }else {
                updatePwd(pwd);//更改密码
            }

        }

    }


    // 注册无密码  无密码登录
    private void loginWithOutPwd(final String mobile, String validCode) {
        // The loading dialog is hidden at the end of the callback on every path, including a null
        // response.
        showLoadingDialog(getString(R.string.loading));
        // Logs in with the mobile and validation code alone; it is reached from the positive
        // button of showDialog.
        mLoginController.loLoginWithVolid(getString(R.string.commonUrl), mobile, validCode, getString(R.string.FsWorkerValidCodeLogin),
                new SimpleCallback() {
                    @Override
                    public void onCallback(Object data) {
                        if (data == null) {
                            showShortToast(getResources().getString(R.string.neterror));
                        } else {
                            // The cast relies on the controller delivering a UserEntity whenever
                            // data is non-null.
                            UserEntity entity = (UserEntity) data;
                            if (entity.success) { //返回正确
                                 // StartActivity later treats a non-empty stored "workerId" as
                                 // logged in and uses it as the push alias.
                                 mConfigDao.putString("iphone",mobile);
                                mConfigDao.putString("workerId", entity.outDTO.workerInfo.workerId);
                                mConfigDao.putString("userType",entity.outDTO.workerInfo.userType);
                                mConfigDao.putString("token",entity.outDTO.workerInfo.token);

                                // First login goes to MyinfoActivity, otherwise to
                                // ContainerActivity; CLEAR_TOP with SINGLE_TOP reuses an existing
                                // instance of the target in the task and removes activities above
                                // it.
                                if (mConfigDao.isFirstLogin()) {  //判断是否是第一次登录，如果是，跳转到我的界面，否则到首界面。
                                    startAnimActivity(new Intent(mContext, MyinfoActivity.class).addFlags(
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                } else {
                                    mConfigDao.setFirstLogin(false);
                                    startAnimActivity(new Intent(mContext, ContainerActivity.class).addFlags(
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                }
                                // Runs after the next screen is started, so the login screens and
                                // this one are dropped only on success.
                                closeAcitcity();
                            }else{
                                showShortToast(entity.getErrorMsg());
                            }
                        }
                        hideLoadingDialog();
                    }
                });
    }

    // 注册有密码
    private void loginWithPwd(final String mobile, final String validCode, String mReferCode, String pwd) {
        // Registers with the chosen password and the literal "1". The success path matches
        // loginWithOutPwd: it stores the same keys, routes on first login, then closes.
        mLoginController.reqRegist(getString(R.string.commonUrl), mobile, validCode, pwd, "1", getString(R.string.FsRegistWorker),
                new SimpleCallback() {
                    @Override
                    public void onCallback(Object data) {
                        if (data == null) {
                            showShortToast(getResources().getString(R.string.neterror));
                        } else {
                            UserEntity entity = (UserEntity) data;
                            if (entity.success) { //返回正确
                                mConfigDao.putString("iphone",mobile);
                                mConfigDao.putString("workerId", entity.outDTO.workerInfo.workerId);
                                mConfigDao.putString("userType", entity.outDTO.workerInfo.userType);
                                mConfigDao.putString("token", entity.outDTO.workerInfo.token);
                                if (mConfigDao.isFirstLogin()) {  //判断是否是第一次登录，如果是，跳转到我的界面，否则到首界面。
                                    startAnimActivity(new Intent(mContext, MyinfoActivity.class).addFlags(
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                } else {
                                    mConfigDao.setFirstLogin(false);
                                    startAnimActivity(new Intent(mContext, ContainerActivity.class).addFlags(
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                }
                                closeAcitcity();
                            }else{
                                showShortToast(entity.getErrorMsg());
                            }
                        }
                        // Also runs when data is null, so every response ends by hiding the
                        // loading dialog.
                        hideLoadingDialog();
                    }
                });
    }

    //更改密码
    private void updatePwd(String pwd) {
        showLoadingDialog(getString(R.string.loading));
        mLoginController.updatePwd(getString(R.string.commonUrl), mobile, validCode,pwd, getString(R.string.FsUpdatePassword),
                new SimpleCallback() {
                    @Override
                    public void onCallback(Object data) {
                        if (data == null) {
                            showShortToast(getString(R.string.neterror));
                        } else {
                            UserEntity entity = (UserEntity) data;
                            if (entity.success) {
                                // Unlike the login paths, nothing is written to mConfigDao here.
                                // Only the first-login branch shows a toast and calls
                                // closeAcitcity.
                                if (mConfigDao.isFirstLogin()) { //判断是否为第一次登录，如果时，跳转到我的界面，否则跳转到首界面。
                                    showShortToast("登录成功");
                                    startAnimActivity(new Intent(mContext, MyinfoActivity.class).addFlags(
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                    closeAcitcity();
                                } else {
                                    startAnimActivity(new Intent(mContext, ContainerActivity.class).addFlags(
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                }
                            } else {
                                // The error text comes from the first entry of msgList rather than
                                // getErrorMsg as in the other callbacks.
                                showShortToast(entity.msgList.get(0).message);
                            }
                        }
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Removes the two login screens from taskManager by name, each only if present, and then
     * finishes this activity.
     */
    private void closeAcitcity(){
        if (taskManager.containsName("LoginWithPwdActivity")){
            taskManager.removeActivity("LoginWithPwdActivity");
        }
        if (taskManager.containsName("LoginActivity")){
            taskManager.removeActivity("LoginActivity");
        }
        finish();
    }
    //登录返回提示框
    public void showDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Three choices: confirm runs password-free login with the stored mobile and code, cancel
        // only dismisses, and exit dismisses and closes the screen.
        builder.setTitle("退出设置");
        builder.setMessage("确定不设置密码吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                loginWithOutPwd(mobile,validCode);
            }
        });

        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });


        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                closeAcitcity();
                finish();
            }
        });

        builder.show();
    }
}
