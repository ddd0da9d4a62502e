/*
 * Lets the user pick one of five banks and enter a card number, then returns the bank name, number
 * and code to the caller. initData seeds the fields with "未设置", then init loads the stored
 * "bankCode" and "bankcard" and maps the code to a name. The action sheet built in showBanxDialog
 * updates bankName and bankCD together, and save sends all three extras with result 105. Touches
 * outside the focused field hide the keyboard, and Back returns RESULT_CANCELED.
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
import android.widget.TextView;

import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.ui.activity.base.BaseActivity;
import com.solreren.workerhomemanager.ui.gui.ActionSheet;

/**
 * 描述：更新用户银行卡
 */
public class UpdateBankActivity extends BaseActivity {
    Button bank_save;
    TextView card_type;
    EditText card_number;
    private static final String TAG = "UpdateBankActivity";
    /**
     * Built on the first tap of the card type and reused afterwards, so its buttons and listener
     * are set up once.
     */
    private ActionSheet.Builder bankBuilder;
    /**
     * Name picked in the action sheet, null until the first pick at index 0 to 4.
     */
    private String selectBank;
    private String bankNumber;
    /**
     * Code "1001" to "1005" for the five banks. save refuses an empty code.
     */
    private String bankCD;
    /**
     * Display name sent back with the code. It stays "未设置" unless the stored or picked code is one
     * of the five.
     */
    private String bankName;


    @Override
    public void onCreateMyView() {
        setContentView(R.layout.activity_upbank);
    }

    @Override
    protected void initViews() {
        initTopBarForLeft(getString(R.string._bank), R.drawable.btn_back);
        bank_save = (Button) findViewById(R.id.bank_save);
        card_type = (TextView) findViewById(R.id.card_type);
        card_number = (EditText) findViewById(R.id.card_number);
    }

    @Override
    protected void initData() {
        // These defaults are written before init, which replaces bankCD and bankNumber with stored
        // values and bankName only for a recognised code.
        bankCD = "未设置";
        bankNumber = "未设置";
        bankName = "未设置";
        init();
    }

    @Override
    protected void initOnClick() {
        bank_save.setOnClickListener(this);
        card_type.setOnClickListener(this);
    }

    @Override
    public void onMyClick(View view) {
        switch (view.getId()) {
            case R.id.card_type:
                showBanxDialog();
                break;
            case R.id.bank_save:
                save();
                break;
            default:
                break;
        }
    }

    private void init() {

        bankCD = mConfigDao.getString("bankCode");
        // Maps the same code-to-name pairs as the action sheet, and both lists must change
        // together. A stored "1003", for example, sets bankName to 中国建设银行.
        if (bankCD.equals("1001")) {
            bankName = "中国银行";
        } else if (bankCD.equals("1002")) {
            bankName = "中国工商银行";
        } else if (bankCD.equals("1003")) {
            bankName = "中国建设银行";
        } else if (bankCD.equals("1004")) {
            bankName = "中国农业银行";
        } else if (bankCD.equals("1005")) {
            bankName = "中国交通银行";
        }
        //获取银行卡号
        bankNumber = mConfigDao.getString("bankcard");
        // With no recognised code, only the hints are shown. Otherwise the stored number is filled
        // in and setSelection puts the cursor at its end so typing appends.
        if (bankName.equals("未设置") || TextUtils.isEmpty(bankName)) {
            card_type.setHint(getResources().getString(R.string.bank_type));
            card_number.setHint(getResources().getString(R.string.bank_number));
        } else {
            if (bankName.length() > 1) {
                card_type.setText(bankName);
                card_number.setText(bankNumber);
                card_number.setSelection(bankNumber.length());
                card_type.setEnabled(true);
                card_number.setEnabled(true);
            } else {
                card_type.setHint(getResources().getString(R.string.bank_type));
                card_number.setHint(getResources().getString(R.string.bank_number));
            }
        }
    }

    private void showBanxDialog() {

        if (bankBuilder == null) {
            bankBuilder = ActionSheet.createBuilder(this, getSupportFragmentManager())
                    .setCancelButtonTitle("取消")
                    .setOtherButtonTitles("中国银行",
                            "中国工商银行", "中国建设银行", "中国农业银行", "中国交通银行")
                    .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        }

                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            // The index follows the order of setOtherButtonTitles, so index 2
                            // gives 中国建设银行 with code "1003". Reordering the titles needs the same
                            // change here.
                            switch (index) {
                                case 0:
                                    selectBank = "中国银行";
                                    bankCD = "1001";
                                    break;
                                case 1:
                                    selectBank = "中国工商银行";
                                    bankCD = "1002";
                                    break;
                                case 2:
                                    selectBank = "中国建设银行";
                                    bankCD = "1003";
                                    break;
                                case 3:
                                    selectBank = "中国农业银行";
                                    bankCD = "1004";
                                    break;
                                case 4:
                                    selectBank = "中国交通银行";
                                    bankCD = "1005";
                                    break;
                                default:
                                    break;
                            }
                            // 银行名称与所选银行代码保持一致
                            if (selectBank != null) {
                                bankName = selectBank;
                            }

                            // The save button is made visible after every pick.
                            bank_save.setVisibility(View.VISIBLE);
                            card_type.setText(selectBank);

                        }
                    });
        }

        bankBuilder.show();
    }

    private void save() {
        String banknumber = card_number.getText().toString();
        // The code is checked before the number, and the number is only checked for being
        // non-empty. Picking index 1 and typing a number returns 中国工商银行, that number and "1002".
        if (TextUtils.isEmpty(bankCD)) {
            showShortToast("请选择银行卡类型");
        } else if (TextUtils.isEmpty(banknumber)) {
            showShortToast("请输入银行卡号码");
        } else {
            Intent intent = new Intent();
            intent.putExtra("bankName", bankName);
            intent.putExtra("bankcard", banknumber);
            intent.putExtra("bankCode", bankCD);
            setResult(105, intent);
            finish();
        }
    }


    private void addBank(String bankNumber) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN, a touch outside the focused field hides the keyboard and the event is
        // still dispatched as usual. Other events go to the window first and then to onTouchEvent
        // when unconsumed.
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
     * A touch strictly inside the focused EditText's window rectangle returns false. A touch on or
     * beyond its edge returns true, and a missing or non-EditText focus returns false.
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
     * Closes the loading dialog and finishes with RESULT_OK and no bank extras, unlike the 105
     * result from save.
     */
    private void onResultError() {
        hideLoadingDialog();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back leaves without saving: the caller gets a cancel and keeps its bank card.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
