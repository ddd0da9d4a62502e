/*
 * Collects free-text feedback and posts it through UserController together with the stored
 * workerId. A submit click checks login, trims the input and rejects empty text. Otherwise a
 * loading dialog opens and addFeedback sends the request. The callback closes the dialog and
 * finishes the activity only when the response succeeds and its isSuccess is "0". Every other
 * outcome leaves the screen open with a toast.
 */
package com.solreren.workerhomemanager.ui.activity.setting;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.controller.UserController;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;
import com.solreren.workerhomemanager.entity.UserEntity;
import com.solreren.workerhomemanager.ui.activity.base.BaseActivity;

/**
 * feedbackActivity
 */
public class FeedbackActivity extends BaseActivity {
    Button feedback_submit_nor;
    EditText feedback_input;
    UserController userController;

    @Override
    public void onCreateMyView() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void initViews() {
        initTopBarForLeft(getString(R.string.feedback_name), R.drawable.btn_back);
        feedback_submit_nor=(Button)findViewById(R.id.feedback_submit_nor);
        feedback_input=(EditText)findViewById(R.id.feedback_input);
    }

    @Override
    protected void initData() {
        userController=new UserController();
    }

    @Override
    protected void initOnClick() {
            feedback_submit_nor.setOnClickListener(this);
    }

    @Override
    public void onMyClick(View v) {
        switch (v.getId()) {
            // The left top-bar icon closes the screen without sending anything.
            case R.id.iv_main_left:
                finish();
                break;
            case R.id.feedback_submit_nor:
                submit();
                break;
            default:
                break;
        }
    }




    /**
     * 提交反馈意见
     */
    private void submit() {
        // If checkLogin returns false nothing is sent; input such as "   " trims to empty and only
        // shows the prompt.
        if (checkLogin()) {
            String feedContent = feedback_input.getText().toString().trim();
            if (TextUtils.isEmpty(feedContent)) {
                showShortToast("请输入反馈内容");
            } else {
                showLoadingDialog(getString(R.string.loading));
                addFeedback(feedContent);
            }
        }
    }
    /**
     * 提交意见
     *
     * @param feedback
     */
    private void addFeedback(final String feedback) {
        userController.addFeedback(getString(R.string.commonUrl), mConfigDao.getString("workerId"), feedback,getString(R.string.FsAddFeedback), new SimpleCallback() {
            @Override
            public void onCallback(Object obj) {
                hideLoadingDialog();
                if (obj == null) {
                    showShortToast(getString(R.string.neterror));
                } else {
                    UserEntity userBean = (UserEntity) obj;
                    if (userBean.success) {
                        // Comparing from the "0" literal means a null isSuccess falls to the error
                        // toast instead of throwing.
                        if ("0".equals(userBean.outDTO.isSuccess)) {
                            showShortToast("提交成功!");
                            finish();
                        } else {
                            showShortToast(getString(R.string.neterror));
                        }
                    } else {
                        // A failed response shows the server's own error message instead of the
                        // generic network text.
                        showShortToast(userBean.getErrorMsg());
                    }
                }
            }
        });
    }
}
