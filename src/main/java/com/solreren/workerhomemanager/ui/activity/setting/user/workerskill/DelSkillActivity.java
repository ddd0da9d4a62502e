/*
 * Opens a screen that, once its data is initialised, sends one delete-worker-skill request for a
 * fixed worker and category and toasts the result. It reuses the add-skill layout and has no input
 * or clicks. initData creates the controller and starts the request, and the callback hides the
 * loading dialog on every outcome.
 */
package com.solreren.workerhomemanager.ui.activity.setting.user.workerskill;

import android.view.View;

import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.controller.SkillController;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;
import com.solreren.workerhomemanager.entity.UserEntity;
import com.solreren.workerhomemanager.ui.activity.base.BaseActivity;

public class DelSkillActivity extends BaseActivity {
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
        delSkill();
    }

    @Override
    protected void initOnClick() {

    }

    @Override
    public void onMyClick(View view) {

    }

    /**
     * Sends the delete request using the FsDelWorkerskill action string.
     */
    private void delSkill() {
        // Only worker and category identify the skill to delete; no level, years or certificate
        // are sent.
        String workerID="1000000010";
        String categoryID="12";
        // Stays visible until the callback finishes and hides it.
        showLoadingDialog(getString(R.string.loading));
        skillController.delWorkerSkill(getString(R.string.commonUrl),workerID,categoryID, getString(R.string.FsDelWorkerskill), new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                // Null means no response. Any other result is read as a UserEntity, whose success
                // flag selects the toast text.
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
