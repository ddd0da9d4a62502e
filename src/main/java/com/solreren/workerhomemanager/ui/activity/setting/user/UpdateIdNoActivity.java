/*
 * Lets the user edit the stored ID number and hands the edited value back to the calling screen
 * instead of writing it anywhere itself. initData creates the controller and pre-fills the field
 * from the "idNo" config entry. The save button leads to save, which either toasts a prompt on
 * empty input or returns the text under the "idNo" extra with result code 106 and closes. A
 * touch-dispatch override hides the soft keyboard whenever a press lands outside the focused text
 * field.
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
 * [身份证号修改]
 */
public class UpdateIdNoActivity extends BaseActivity {
    private static final String TAG = "UpdateIdNoActivity";
    EditText et_idNo;
    Button idNo_save;
    /**
     * Value read from config in init; save reads the field text instead, so this holds only the
     * starting value.
     */
    private String idNo;

    UserController userController;

    @Override
    public void onCreateMyView() {
        setContentView(R.layout.activity_upidno);
    }

    @Override
    protected void initViews() {
        initTopBarForLeft(getString(R.string._idNo), R.drawable.btn_back);
        idNo_save = (Button) findViewById(R.id.idNo_save);
        // et_idNo must be bound here before initData runs init, which writes into it.
        et_idNo = (EditText) findViewById(R.id.et_id_no);
    }

    @Override
    protected void initData() {
        userController = new UserController();
        init();
    }

    @Override
    protected void initOnClick() {
        idNo_save.setOnClickListener(this);
    }

    @Override
    public void onMyClick(View view) {
        switch (view.getId()) {
            case R.id.idNo_save:
                save();
                break;
        }

    }

    /**
     * [初始化]
     */
    private void init() {
        // A missing or empty entry leaves the field untouched.
        idNo = mConfigDao.getString("idNo");
        if (!TextUtils.isEmpty(idNo)) {
            et_idNo.setText(idNo);
        }
    }

    private void save() {
        String idno = et_idNo.getText().toString();
        // Only emptiness is checked, so any non-empty text, including spaces, is returned as
        // typed.
        if (TextUtils.isEmpty(idno)) {
            showShortToast(getString(R.string.idNo));
        } else {
            Intent intent = new Intent();
            intent.putExtra("idNo", idno);
            // The caller has to match code 106 to pick up the "idNo" extra; finish then delivers
            // the result.
            setResult(106, intent);
            finish();
        }
    }

    private void addIdNo(String idNo) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only the initial press decides whether to hide the keyboard; later events of the gesture
        // skip the check.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            // 获得当前得到焦点的View
            View v = getCurrentFocus();

            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v is non-null here because isShouldHideInput returns false for a null view.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Reached when no view in the window consumed the event, so the activity's own handler
        // gets it.
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when v is an EditText and the touch lies outside its window rectangle,
     * with the edges counted as outside. Example: a field at left 0, top 100, 500 wide and 80 high
     * spans x 0 to 500 and y 100 to 180, so a press at (250, 300) returns true and hides the
     * keyboard, while (250, 140) returns false.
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
        Intent intent = new Intent();
        // Back leaves without saving: the caller gets a cancel and keeps its "idNo".
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }
}
