/*
 * Runs the system camera as a one-step activity. It picks a new file in the app's pictures folder,
 * or in the cache folder when external storage is unavailable, and asks the camera to write there.
 * It then returns the file's path to its caller.
 */
package com.solreren.workerhomemanager.ui.gui.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照：交给系统相机拍到一个新文件，成功时以结果码 100 返回，extra "path" 为该文件的绝对路径；
 * 取消或没有相机时返回 RESULT_CANCELED。
 */
public class CameraActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;

    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated while the camera is open, only the saved path is
        // restored, so the camera is not launched a second time.
        if (savedInstanceState != null) {
            file = new File(savedInstanceState.getString("path"));
            return;
        }
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getCacheDir();
        }
        dir.mkdirs();
        // The time in ms keeps each shot in its own file.
        file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        // API 24+ rejects a file:// Uri handed to another app unless the VM policy allows it
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the path survives if this activity is destroyed while the camera app is in
        // front.
        outState.putString("path", file.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, since this activity makes only one request.
        if (resultCode == RESULT_OK) {
            setResult(100, new Intent().putExtra("path", file.getAbsolutePath()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
