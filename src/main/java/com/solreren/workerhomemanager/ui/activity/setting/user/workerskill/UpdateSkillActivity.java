/*
 * Opens a screen that, on data initialisation, calls the controller's oprWorkerSkill with fixed
 * worker, category, certificate, level and years values and toasts the outcome. It shares the
 * add-skill layout and sends the same FsAddWorkerskill action string as AddSkillActivity,
 * differing only in the values. No user input is read, and the loading dialog closes in the
 * callback.
 */
package com.solreren.workerhomemanager.ui.activity.setting.user.workerskill;

import android.view.View;

import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.controller.SkillController;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;
import com.solreren.workerhomemanager.entity.UserEntity;
import com.solreren.workerhomemanager.ui.activity.base.BaseActivity;

public class UpdateSkillActivity extends BaseActivity {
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
        updateSkill();
    }

    @Override
    protected void initOnClick() {

    }

    @Override
    public void onMyClick(View view) {

    }

    /**
     * The fixed strings are passed in the controller's argument order: worker, category,
     * certificate URL, level, years.
     */
    private void updateSkill() {
        String workerID="1000000023";
        String categoryID="14";
        String certificateUrl="http://12356789";
        String skillLevel="1";
        String  skillYears="1";
        // Hidden again as the last step of the callback, whichever branch runs.
        showLoadingDialog(getString(R.string.loading));
        skillController.oprWorkerSkill(getString(R.string.commonUrl),workerID,categoryID,certificateUrl,skillLevel,skillYears, getString(R.string.FsAddWorkerskill), new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                // Null is reported as a network error. Otherwise the result is cast to UserEntity,
                // and its success flag chooses between the success toast and the returned error
                // message.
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
