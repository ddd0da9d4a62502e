/*
 * Lets the user edit a surname and given name and returns both to the calling screen. init reads
 * "surName" and "givenname" from config: when the surname is the unset placeholder or empty, it
 * shows hints in both fields; otherwise it fills both fields. The save button runs save, which
 * requires both parts to be non-empty and then returns them under "surname" and "givenname" with
 * result code 102. Touch dispatch hides the soft keyboard when a press lands outside the focused
 * field, and back returns a cancel.
 */
package com.solreren.workerhomemanager.ui.activity.setting.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.controller.UserController;
import com.solreren.workerhomemanager.ui.activity.base.BaseActivity;

/**
 * [昵称修改页面]
 */
public class UpdateNickActivity extends BaseActivity {
    private static final String TAG = "UpdateNickActivity";
    EditText et_nick_name, et_nick_surname;
    Button bank_save;
    /**
     * Config values loaded by init; save reads the field text rather than these.
     */
    private String surname,givenname;

    UserController userController;

    @Override
    public void onCreateMyView() {
        setContentView(R.layout.activity_upnick);
    }

    @Override
    protected void initViews() {
        initTopBarForLeft(getString(R.string._updataname), R.drawable.btn_back);
        bank_save = (Button) findViewById(R.id.bank_save);
        et_nick_surname = (EditText) findViewById(R.id.et_nick_surname);
        // Both fields must be bound here before initData's init fills them or sets their hints.
        et_nick_name = (EditText) findViewById(R.id.et_nick_name);
    }

    @Override
    protected void initData() {
        userController = new UserController();
        init();
    }

    @Override
    protected void initOnClick() {
        bank_save.setOnClickListener(this);

    }

    @Override
    public void onMyClick(View view) {
        switch (view.getId()) {
            case R.id.bank_save:
                save();
                break;
        }
    }

    /**
     * [初始化]
     */
    private void init() {
        // The config key is spelled "surName", while save returns the value under the extra
        // "surname".
        surname = mConfigDao.getString("surName");
        givenname = mConfigDao.getString("givenname");
        // Both the placeholder "未设置" and an empty surname count as no name yet. The given name is
        // not checked, so a set surname with an empty given name still fills both fields as
        // stored.
        if (surname.equals("未设置") || TextUtils.isEmpty(surname)) {
            et_nick_surname.setHint(getResources().getString(R.string.nick_surname));
            et_nick_name.setHint(getResources().getString(R.string.nick_name));
        } else {
            et_nick_surname.setText(surname);
            et_nick_name.setText(givenname);
        }

    }

    private void save() {
        final String surName = et_nick_surname.getText().toString();
        final String givenName = et_nick_name.getText().toString();
        // Checks run in order, so a missing surname is reported first and the given name is
        // checked only once a surname is present.
        if (TextUtils.isEmpty(surName)) {
            showShortToast("请输入姓氏");
        } else if (TextUtils.isEmpty(givenName)){
            showShortToast("请输入名字");
        }else {
            Intent intent = new Intent();
            intent.putExtra("surname", surName);
            intent.putExtra("givenname", givenName);
            // Result code 102 carries both extras; the caller must match it to read them.
            setResult(102, intent);
            finish();
        }
    }

    private void addName(String surname, String name) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only the initial press triggers the keyboard check; the remaining events of the gesture
        // go straight to the window.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            // 获得当前得到焦点的View
            View v = getCurrentFocus();

            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v cannot be null here, since isShouldHideInput rejects a null view.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Runs only when no view in the window consumed the event.
        return onTouchEvent(ev);
    }

    /**
     * True only for a focused EditText touched outside its window bounds. Edges count as outside,
     * so a press exactly on the left edge x hides the keyboard.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // 给要忽略的View一个范围.
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }


    private void onResultError() {
        hideLoadingDialog();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back sends RESULT_CANCELED with an empty intent, so the caller keeps its current name.
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }
}
