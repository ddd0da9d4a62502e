/*
 * Edits a free-text address: init fills the field from the stored "addressInfo", and save returns
 * the non-empty text to the caller as result 103 under the same key, leaving storage to the
 * caller. A down-touch outside the focused text field hides the soft keyboard, and Back ends with
 * RESULT_CANCELED so the caller can tell a save from a cancel.
 */
package com.solreren.workerhomemanager.ui.activity.setting.user;

import android.content.Context;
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
 * 描述：用于获取地址信息
 */
public class UpdateAddressActivity extends BaseActivity {

    Button address_save;
    EditText et_address_info;
    UserController userController;
    private static final String TAG = "UpdateAddressActivity";
    private String addressInfo;

    @Override
    public void onCreateMyView() {
        setContentView(R.layout.activity_upaddress);
    }

    @Override
    protected void initViews() {
        initTopBarForLeft(getString(R.string._address), R.drawable.btn_back);
        address_save = (Button) findViewById(R.id.address_save);
        et_address_info = (EditText) findViewById(R.id.et_address_info);
    }

    @Override
    protected void initData() {
        userController = new UserController();
        init();
    }

    @Override
    protected void initOnClick() {
        address_save.setOnClickListener(this);
    }

    @Override
    public void onMyClick(View view) {
        switch (view.getId()) {
            case R.id.address_save:
                save();
                break;
            default:
                break;
        }
    }

    private void init() {

        // The last stored address is shown for editing. An empty value leaves the field as
        // inflated.
        addressInfo = mConfigDao.getString("addressInfo");
        if (!TextUtils.isEmpty(addressInfo)) {
            et_address_info.setText(addressInfo);
        }
    }

    private void save() {

        String info = et_address_info.getText().toString();

        // Blank input only shows a toast and the screen stays open. TextUtils.isEmpty checks
        // length alone, so text made only of spaces is accepted and returned.
        if (TextUtils.isEmpty(info)) {
            showShortToast("请输入地址");
        } else {
            Intent intent = new Intent();
            intent.putExtra("addressInfo", info);
            setResult(103, intent);
            finish();
        }
    }

    private void addAddress(String addressProvince, String addressCity, String addressDistrict, String addressStreet, String addressInfo) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The keyboard check runs on ACTION_DOWN only, before normal dispatch, so tapping a button
        // both closes the keyboard and clicks it. Other events try the window first and then
        // onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 其他事件先交给窗口分发，未被消费时交给onTouchEvent
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Compares the touch with the focused EditText's window rectangle, using strict bounds. For a
     * field at (0,200) sized 400x60, a touch at (100,230) returns false and keeps the keyboard,
     * while (100,300) or (0,230) returns true. With no focused EditText, the result is false.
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

            if (event.getX() > left && event.getX() < right

                    && event.getY() > top && event.getY() < bottom) {

                // 点击的是输入框区域，保留点击EditText的事件

                return false;

            } else {

                return true;

            }

        }

        return false;

    }

    /**
     * Finishes with RESULT_OK and no "addressInfo" extra, in contrast to the 103 result from save.
     */
    private void onResultError() {
        hideLoadingDialog();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back leaves without saving: the caller gets a cancel and keeps its address.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
