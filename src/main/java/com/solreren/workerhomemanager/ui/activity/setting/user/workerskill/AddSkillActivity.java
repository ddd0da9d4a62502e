/*
 * Opens a screen that sends one add-worker-skill request with fixed values as soon as its data is
 * initialised, then reports the outcome by toast. There is no input or click handling. The request
 * starts from initData with the commonUrl address and the FsAddWorkerskill action string, and the
 * callback closes the loading dialog whatever the result.
 */
package com.solreren.workerhomemanager.ui.activity.setting.user.workerskill;

import android.view.View;

import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.controller.SkillController;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;
import com.solreren.workerhomemanager.entity.UserEntity;
import com.solreren.workerhomemanager.ui.activity.base.BaseActivity;

public class AddSkillActivity extends BaseActivity {
    SkillController skillController;
    @Override
    public void onCreateMyView() {
        setContentView(R.layout.activity_add_skill);
    }

    @Override
    protected void initViews() {
        initTopBarForLeft(getString(R.string.app_name), R.drawable.btn_back);
    }

    @Override
    protected void initData() {
        skillController=new SkillController();
        addSkill();
    }

    @Override
    protected void initOnClick() {

    }

    @Override
    public void onMyClick(View view) {

    }

    /**
     * The fixed arguments are strings, passed in the order the controller takes them: worker,
     * category, certificate URL, level, years.
     */
    private void addSkill() {
        String workerID="1000000010";
        String categoryID="12";
        String certificateUrl="http://123";
        String skillLevel="1";
        String  skillYears="1";
        // This dialog is hidden at the end of the callback on every path.
        showLoadingDialog(getString(R.string.loading));
        skillController.oprWorkerSkill(getString(R.string.commonUrl),workerID,categoryID,certificateUrl,skillLevel,skillYears, getString(R.string.FsAddWorkerskill), new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                // A null result is reported as a network error. Otherwise the result is cast to
                // UserEntity, and its success flag chooses between the success text and the
                // returned error message.
                if (data == null) {
                    showShortToast(getString(R.string.neterror));
                } else {
                    UserEntity userEntity = (UserEntity) data;
                    if (userEntity.success) {
                        showShortToast(getString(R.string._success));
                    } else {
                        showShortToast(userEntity.getErrorMsg());
                    }
                }
                hideLoadingDialog();
            }
        });
    }
}
