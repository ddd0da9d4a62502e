/*
 * Edits a signature text: init prefills the field from the stored "userSign", and save hands the
 * new text back to the calling screen as result 107 under the same key instead of storing it here.
 * A down-touch outside the focused text field hides the soft keyboard, and Back finishes with
 * RESULT_CANCELED.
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

public class ProfilesActivity extends BaseActivity {

    Button profiles_save;
    EditText et_profiles;
    UserController userController;
    private String profiles;

    @Override
    public void onCreateMyView() {
        setContentView(R.layout.activity_profile);
    }

    @Override
    protected void initViews() {
        initTopBarForLeft(getString(R.string._profile_title), R.drawable.btn_back);
        et_profiles = (EditText) findViewById(R.id.et_profiles);
        profiles_save = (Button) findViewById(R.id.profiles_save);
    }

    @Override
    protected void initData() {
        userController = new UserController();
        init();
    }

    private void init() {

        // An empty or missing stored value leaves the field as inflated.
        profiles = mConfigDao.getString("userSign");
        if (!TextUtils.isEmpty(profiles)) {
            et_profiles.setText(profiles);
        }
    }

    @Override
    protected void initOnClick() {
        profiles_save.setOnClickListener(this);
    }

    @Override
    public void onMyClick(View view) {
        switch (view.getId()) {
            case R.id.profiles_save:
                save();
                break;
            default:
                break;
        }
    }

    private void save() {
        String pro = et_profiles.getText().toString();
        // Empty text only shows a toast and keeps the screen open. Nothing is written to
        // mConfigDao, so the caller must read the extra itself.
        if (TextUtils.isEmpty(pro)) {
            showShortToast(getString(R.string._profile));
        } else {
            Intent intent = new Intent();
            intent.putExtra("userSign", pro);
            setResult(107, intent);
            finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN checks the keyboard, and the event is still dispatched normally
        // afterwards, so the touched view gets its click. Later events go to the window first and
        // reach onTouchEvent only when no view consumes them.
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
     * Returns true only for a focused EditText when the touch lies outside its on-screen
     * rectangle, and the edges count as outside. A field at (20,100) sized 300x50 keeps the
     * keyboard for a touch at (200,120) but hides it for (200,400) or (20,120).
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
     * Ends with RESULT_OK and no extras, unlike save, which returns code 107 with the text.
     */
    private void onResultError() {
        hideLoadingDialog();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back leaves without saving: the caller gets a cancel and keeps its "userSign".
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
