/*
 * Shows the installed version and, when its row is tapped, asks the server whether an update
 * exists. A click opens a loading dialog and calls reqUpgrade. Its callback hides the dialog, and
 * when an update is offered it saves the download URL to the config store and passes the
 * description to UpgradeHelper. Otherwise it shows a toast. Controller and helper are created in
 * initData, before any click can arrive.
 */
package com.solreren.workerhomemanager.ui.activity.setting;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.controller.UpgradeController;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;
import com.solreren.workerhomemanager.entity.UpgradeEntity;
import com.solreren.workerhomemanager.ui.activity.base.BaseActivity;
import com.solreren.workerhomemanager.ui.helper.UpgradeHelper;
import com.solreren.workerhomemanager.util.AppUtil;

/**
 * 版本号
 *
 */
public class EditionActivity extends BaseActivity {
    TextView myself_setting_utv;
    RelativeLayout rl_edition;
    private UpgradeController mUpgradeController;
    private UpgradeHelper mUpgradeHelper;

    @Override
    public void onCreateMyView() {
        setContentView(R.layout.activity_edition);
    }

    @Override
    protected void initViews() {
        initTopBarForLeft(getString(R.string._version), R.drawable.btn_back);
        rl_edition= (RelativeLayout) findViewById(R.id.rl_edition);
        myself_setting_utv= (TextView) findViewById(R.id.myself_setting_utv);
    }

    @Override
    protected void initData() {
        mUpgradeController = new UpgradeController();
        mUpgradeHelper = new UpgradeHelper(mContext);
        // Prefixes the version name, so a version name 2.1 shows as "v 2.1".
        myself_setting_utv.setText("v "+AppUtil.getVersionName());
    }

    @Override
    protected void initOnClick() {
        // Only this row is registered here, so onMyClick treats any click as an upgrade request
        // without checking the view id.
        rl_edition.setOnClickListener(this);
    }

    @Override
    public void onMyClick(View v) {
        showLoadingDialog(getString(R.string.loading));
        reqUpgrade();
    }

    /**
     * 请求版本更新信息数据
     */
    private void reqUpgrade() {
        // Sends the current version name, the device IMEI and the stored workerId; the callback
        // receives an UpgradeEntity or null.
        mUpgradeController.reqUpgrade(getString(R.string.commonUrl), AppUtil.getVersionName(), "99", AppUtil.getIMEI(), mConfigDao.getString("workerId"), "", "", getString(R.string.FsGetAppVersion), new SimpleCallback() {
            @Override
            public void onCallback(Object obj) {
                hideLoadingDialog();
                // A null result is reported as a network error, the same toast used when success
                // is false.
                if (obj == null) {
                    showShortToast(getString(R.string.neterror));
                } else {
                    UpgradeEntity upgradeBean = (UpgradeEntity) obj;
                    if (upgradeBean.success) {
                        // needupdate is checked before update, so when both are set confNorUpdate
                        // gets true; in either case the download URL is stored first.
                        if (upgradeBean.outDTO.needupdate) {
                            mConfigDao.setNewVersionUrl(upgradeBean.outDTO.downloadUrl);
                            mUpgradeHelper.confNorUpdate(upgradeBean.outDTO.descrip, true, taskManager);
                        } else if (upgradeBean.outDTO.update) {
                            mConfigDao.setNewVersionUrl(upgradeBean.outDTO.downloadUrl);
                            mUpgradeHelper.confNorUpdate(upgradeBean.outDTO.descrip, false, taskManager);
                        } else {
                            showShortToast("已经是最新版本");
                        }
                    } else {
                        showShortToast(getResources().getString(R.string.neterror));
                    }
                }
            }
        });
    }
}
