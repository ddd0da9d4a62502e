/*
 * Signs a worker in with a phone number and an SMS code. Text watchers on the two inputs switch
 * the code and login buttons on and off. verify asks LoginController for a code; once the server
 * confirms sending, it starts a 60-second countdown and an SmsContent observer that is given the
 * code field. onLogin validates the inputs, then either logs in directly, storing the returned
 * worker data in mConfigDao, or checks the code and hands it to SettingPwdActivity. The server's
 * isNeedPwd picks the path, and a nonzero state extra overrides it.
 */
package com.solreren.workerhomemanager.ui.activity.login;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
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

/***
 * 登录类   
 */
public class LoginActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {


	/*** 验证码按钮 */
	Button mBtnVerify;
	/*** 登录按钮 */
	Button login_btnLogin;
	/*** 用户名 */
	EditText et_login_account;
	/** 验证码输入框 */
	EditText et_password;
	/*** 用户协议单选按钮  */
	CheckBox login_agreement;
	/*** 用户协议 */
	TextView tv_login_agreement;
	/**  登录控制器  */
	LoginController mLoginController;

	private static final String TAG = "LoginActivity";
	
	/**
	 * Set together with resolver, and only after a code request is confirmed as sent; unregistered
	 * when a later request replaces it, and in onDestroy.
	 */
	SmsContent content;
	
	ContentResolver resolver;
	/**是否需要密码   默认为0不需要,1是需要*/
	private String isNeedPwd = "0";

	/**
	 * Read from the "state" extra in initData. Any nonzero value makes onLogin take the code-check
	 * path, whatever isNeedPwd the server returned.
	 */
	private int state = 0;			// 当前切换状态

	@Override
	public void onCreateMyView() {
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void initViews() {
		String title = getIntent().getStringExtra("title");
		// Uses the caller's "title" extra when present, otherwise the default login string.
		initTopBarForLeft(title != null ? title : getString(R.string.login_), R.drawable.btn_back);
		mBtnVerify = (Button)findViewById(R.id.mBtnVerify);
		login_btnLogin = (Button)findViewById(R.id.login_btnLogin);
		et_login_account = (EditText)findViewById(R.id.et_login_account);
		et_password = (EditText)findViewById(R.id.et_password);
		login_agreement = (CheckBox)findViewById(R.id.login_agreement);
		tv_login_agreement = (TextView)findViewById(R.id.tv_login_agreement);
		
	}


	@Override
	protected void initData() {
		mLoginController = new LoginController();
		state = getIntent().getIntExtra("state", 0);
		// 60000 ms in 1000 ms steps, so onTick fires about once a second and the label counts down
		// from about 60. init() later builds a new instance that replaces this one.
		timeCountUtil = new TimeCountUtil(60000, 1000);
	}

	@Override
	protected void initOnClick() {
		login_agreement.setOnCheckedChangeListener(this);
		login_btnLogin.setOnClickListener(this);	
		tv_login_agreement.setOnClickListener(this);
        // The text watchers are attached here, so the views from initViews must already exist.
        init();
	}

	@Override
	public void onMyClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login_agreement:
			// 进入协议界面
			Intent intent = new Intent(this,AboutActivity.class);
			intent.putExtra("URL", "");
			intent.putExtra("title", "服务协议");
			startAnimActivity(intent);
			break;
		case R.id.login_btnLogin:	
			onLogin();
			break;
		case R.id.tv_register:
			// 进入注册界面
			startAnimActivity(RegistActivity.class);
			break;
		default:
			break;
		}
	}
		
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the agreement disables login; the text watchers enable the button only while
		// it is checked.
		login_btnLogin.setEnabled(isChecked);	//是否设置按钮可用
	}

	/**
	 * 判断是否是第一次登录
	 */
	private void isFirstLogin() {
		// Acts only when no MyselfActivity is tracked: it finishes if ContainerActivity is
		// tracked, otherwise it opens ContainerActivity. This activity finishes in every case.
		if (!taskManager.containsName("MyselfActivity")) { // 未创建或不存在
			if (taskManager.containsName("ContainerActivity")) {
				finish();
			} else {
				startAnimActivity(ContainerActivity.class);
			}
		}
		finish();
	}

	TimeCountUtil timeCountUtil;



	private void init() {
		timeCountUtil = new TimeCountUtil(60000, 1000);
		et_login_account.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String phoneNumber = s.toString();
				// At least 11 untrimmed characters enable the code button. The login button is
				// enabled here only if the code field and the agreement also qualify.
				if (!TextUtils.isEmpty(phoneNumber)
						&& phoneNumber.length() >= 11) {
					String pwd=et_password.getText().toString().trim();
					
					mBtnVerify.setEnabled(true);
					mBtnVerify.setTextColor(getResources().getColor(
							R.color.white));
					mBtnVerify.setBackgroundResource(R.drawable.login_button_style);

					// Example: an 11-character account, code "1234" and the agreement checked
					// enable login. With code "123" the login button is left as it was.
					if(!TextUtils.isEmpty(pwd) && pwd.length()>=4 && login_agreement.isChecked()){
						login_btnLogin.setEnabled(true);
						login_btnLogin.setBackgroundResource(R.drawable.login_button_style);
					}
				} else {
					mBtnVerify.setEnabled(false);
					mBtnVerify.setTextColor(getResources().getColor(R.color.black_light));
					mBtnVerify
							.setBackgroundResource(R.drawable.btn_verify_nor);
					login_btnLogin.setBackgroundResource(R.drawable.btn_verify_nor);
				}
			}
		});

        et_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
            }

            @Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            	
            	String pwd = s.toString();
				String phoneNumber=et_login_account.getText().toString().trim();

				// Login needs at least 4 code characters, at least 11 account characters and the
				// agreement checked; the account is trimmed here but not in the account watcher.
				if(!TextUtils.isEmpty((pwd)) && pwd.length()>=4 && !TextUtils.isEmpty(phoneNumber) && phoneNumber.length() >=11 && login_agreement.isChecked()){
					login_btnLogin.setEnabled(true);
					login_btnLogin.setBackgroundResource(R.drawable.login_button_style);
				}else{
					login_btnLogin.setEnabled(false);
					login_btnLogin.setBackgroundResource(R.drawable.btn_verify_nor);
				}
				
            }
        });
	    
    }

	 /**
     * 获取验证码
     */
    public void verify(View v){
    	String phone = et_login_account.getText().toString().trim();
        // Exactly 11 characters of trimmed text; anything else only shows a toast.
        if(!TextUtils.isEmpty(phone) && phone.length() == 11) {
			showLoadingDialog("正在请求验证码,请稍候...");
			String forgetPwd = "";
			String accessFlg = "1";
			// The callback gets null on a network failure, which shows the neterror toast.
			// Otherwise it gets a UserEntity.
			mLoginController.reqValid(getString(R.string.commonUrl),
			        phone, forgetPwd, accessFlg,getString(R.string.FsGetValidCode), new SimpleCallback() {

						@Override
						public void onCallback(Object data) {
							if(data == null){
								showShortToast(getResources().getString(
										R.string.neterror));
							}else {
								final UserEntity entity = (UserEntity) data;
								if (entity.success) {
									showShortToast("验证码已经发送,请注意查收");
									// The "sent" toast shows whenever success is true, but only
									// isSuccess "0" starts the countdown and the SMS observer. Any
									// other value re-enables the button for a resend.
									if ("0".equals(entity.outDTO.isSuccess)) {
										CLog.d(TAG,"server已发送短信....");
										// The button stays disabled during the countdown; onFinish
										// enables it again.
										mBtnVerify.setEnabled(false);
										// 倒计时
										timeCountUtil.start();
										
										//设置监听
										if (content != null) {
											// Drops the observer from an earlier request, so
											// repeated requests never leave two observers
											// registered.
											resolver.unregisterContentObserver(content);
										}
										content = new SmsContent(LoginActivity.this, new Handler(),et_password);
								        resolver = getContentResolver();
								        resolver.registerContentObserver(
												Uri.parse("content://sms/"), 
												true,
								        		content);
								        
										// Stored for onLogin, where "0" means a direct login and
										// any other value means the code-check path.
										isNeedPwd = entity.outDTO.isNeedPwd;
									}else {
										showShortToast("请重新发送");
										mBtnVerify.setEnabled(true);
										mBtnVerify.setClickable(true);
										mBtnVerify.setText("重新获取\n验证码");
									}
						
								}else {
									// Shows only the first server message; with an empty msgList,
									// no toast appears.
									if(entity.msgList.size()>0){
										showShortToast(entity.msgList.get(0).message);
									}
								}
							}
							// Reached on every branch, so the loading dialog always closes once a
							// response or null arrives.
							hideLoadingDialog();
					}
			});
        }else {
            showShortToast("手机号输入错误,请重新输入");
        }
    }

	/**
	 * 登录
	 */
	public void onLogin(){
		// The checks run in order: empty account, trimmed length not 11, empty code. The first
		// failing check shows its toast and stops the login.
		if (TextUtils.isEmpty(et_login_account.getText().toString())) {
			showShortToast("请输入手机号!");
		}else if (et_login_account.getText().toString().trim().length()!=11) {
	    	showShortToast("不合法的手机号!");
		}else if (TextUtils.isEmpty(et_password.getText().toString())) {
			showShortToast("请输入验证码!");
		}else {
			// The account is checked trimmed, as it is sent; the code is checked raw and sent trimmed.
			String mobile =et_login_account.getText().toString().trim();
			String validCode = et_password.getText().toString().trim();// 验证码

		    if (state != 0){
		    	// The override is written to the field, so it also holds for every later login
		    	// attempt in this activity.
		    	isNeedPwd = "1";
		    }

			if (isNeedPwd.equals("0")){
				loginWithOutPwd(mobile,validCode);
			}else {
				checkValidCode(mobile,validCode);
			}
		}
	}

	private void checkValidCode(final String mobile,final String validCode){
		showLoadingDialog(getString(R.string.loading));
		// On success the code and mobile go on to SettingPwdActivity; this activity does not log
		// in itself on this path.
		mLoginController.checkValidCode(getString(R.string.commonUrl),
				mobile, validCode, getString(R.string.FsCheckValidCode), new
				SimpleCallback() {
						@Override
						public void onCallback(Object data) {
						   if(data == null){
								showShortToast(getString(R.string.neterror));
							}else {
								final UserEntity entity = (UserEntity) data;
								if (entity.success) {
									// The arguments are passed as validCode then mobile, matching
									// loginWithPwd's parameter order, which is the reverse of this
									// method's.
									loginWithPwd(validCode, mobile);
								} else {
									showShortToast(entity.msgList.get(0).message);
								}
							}
							hideLoadingDialog();
						}
					});
	}

	private void loginWithOutPwd(final String mobile, final String validCode){
		showLoadingDialog(getString(R.string.loading));
        mLoginController.loLoginWithVolid(getString(R.string.commonUrl), mobile,
				validCode, getString(R.string.FsWorkerValidCodeLogin), new SimpleCallback() {
					@Override
					public void onCallback(Object data) {
						if(data == null){
							showShortToast(getResources().getString(R.string.neterror));
						}else {
							final UserEntity entity = (UserEntity) data;
								if (entity.success) {
									showShortToast("登录成功");
									// Saves the session fields from workerInfo. The nickname is
									// surname and givenname joined with no separator, so "Li" and
									// "Ming" give "LiMing".
									mConfigDao.putString("workerId",entity.outDTO.workerInfo.workerId);
									mConfigDao.putString("token", entity.outDTO.workerInfo.token);
									mConfigDao.putString("userType",entity.outDTO.workerInfo.userType);
									// Stores the trimmed mobile as typed, not a value from the
									// response.
									mConfigDao.putString("iphone", mobile);
									mConfigDao.putString("surName",entity.outDTO.workerInfo.surname);
									mConfigDao.putString("givenname",entity.outDTO.workerInfo.givenname);
									mConfigDao.putString("nickname",entity.outDTO.workerInfo.surname+entity.outDTO.workerInfo.givenname);
									// Both branches open ContainerActivity with the same flags;
									// only the else branch calls setFirstLogin(false). With
									// CLEAR_TOP and SINGLE_TOP, an existing ContainerActivity in
									// the task is brought forward and the activities above it are
									// cleared.
									if (mConfigDao.isFirstLogin()) {
										startAnimActivity(new Intent(mContext,ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
									} else {
										mConfigDao.setFirstLogin(false);
										startAnimActivity(new Intent(mContext,ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
									}
									closeAcitcity(); // 关闭界面
								}else {
									// On failure the activity stays open so the user can retry.
									showShortToast(entity.getErrorMsg());
								}
						}
						hideLoadingDialog();
					}
				});
	}

	private void loginWithPwd(final String validCode, final String mobile){
		// Opens SettingPwdActivity with the code, the mobile and loginSetPwd true. This activity
		// is not finished here.
		Intent intent1 = new Intent(mContext, SettingPwdActivity.class);
		intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent1.putExtra("validCode", validCode);
		intent1.putExtra("mobile", mobile);
		intent1.putExtra("loginSetPwd",true);
		startAnimActivity(intent1);
	}

	private void closeAcitcity(){
	 	// Removes LoginWithPwdActivity from taskManager only when it is tracked, then finishes
	 	// this activity.
	 	if (taskManager.containsName("LoginWithPwdActivity")) {
			taskManager.removeActivity("LoginWithPwdActivity");
		}
		finish();
	}
	/**
	 * 内部计时器
	 */
	class TimeCountUtil extends CountDownTimer {
        /**
		 * 参数 ：总共的时间,时间隔
		 */
		public TimeCountUtil(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Each tick shows whole seconds left by integer division: 42999 ms left shows "(42)重发".
		 * The tick also greys the button and keeps it unclickable.
		 */
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程
			mBtnVerify.setClickable(false); // 防止重复点击
			mBtnVerify.setText("(" + millisUntilFinished / 1000 + ")重发");
			Spannable span = new SpannableString(mBtnVerify.getText()
					.toString());
			mBtnVerify.setTextColor(getResources().getColor(
					R.color.black_light));
			mBtnVerify.setBackgroundResource(R.drawable.btn_verify_nor);
			mBtnVerify.setText(span);
		}
 
		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the resend label, clickability and the active colours once the 60 seconds
			// run out.
			mBtnVerify.setText("重新获取\n验证码");
			mBtnVerify.setEnabled(true);
			mBtnVerify.setClickable(true);
			mBtnVerify.setTextColor(getResources().getColor(R.color.white));
			mBtnVerify
					.setBackgroundResource(R.drawable.login_button_style);
		}
	}

	@Override
	protected void onDestroy() {
		
		// The observer is unregistered only if a code request registered it; resolver is always
		// set together with content.
		if(content!=null){
			resolver.unregisterContentObserver(content);
		}
		
		resolver=null;
		content=null;
		// Cancelling stops further onTick and onFinish calls, so they cannot touch mBtnVerify
		// after destruction. This needs the timer that initData and init create.
		timeCountUtil.cancel();
		timeCountUtil=null;
		mLoginController=null;
		
		super.onDestroy();
	}

}
