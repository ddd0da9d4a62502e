package com.solreren.workerhomemanager.ui.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.solreren.workerhomemanager.dao.ConfigDao;
import com.solreren.workerhomemanager.ui.activity.base.TaskManager;

/**
 * Asks the worker to install a new version. The download address is the one the caller stored
 * with ConfigDao.setNewVersionUrl before calling confNorUpdate.
 */
public class UpgradeHelper {
    private final Context mContext;

    public UpgradeHelper(Context context) {
        mContext = context;
    }

    /**
     * @param descrip what the new version brings
     * @param force   a forced update cannot be put off: leaving the dialog leaves the app
     * @param tm      the open activities, finished when a forced update is refused
     */
    public void confNorUpdate(String descrip, final boolean force, final TaskManager tm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle("发现新版本")
                .setMessage(descrip)
                .setCancelable(!force)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(ConfigDao.getInstance().getNewVersionUrl()));
                        mContext.startActivity(intent);
                        if (force) {
                            tm.finishAll();
                        }
                    }
                });
        if (force) {
            // Back on a forced update exits the app instead of returning to it.
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        dialog.dismiss();
                        tm.finishAll();
                        return true;
                    }
                    return false;
                }
            });
        } else {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }
}
