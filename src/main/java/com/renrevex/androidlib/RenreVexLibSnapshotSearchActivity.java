/*
 * Activity with no content of its own. It starts the camera for a result only on first creation,
 * so a recreated instance waits for the pending result instead of opening a second camera.
 */
package com.renrevex.androidlib;

import android.content.Intent;
import android.os.Bundle;

import com.renrevex.camarelibs.LftCamareActivity;
import com.renrevex.camarelibs.SearchActivity;

/**
 * 拍照搜索：拍照（LftCamareActivity），裁剪（DrawImageActivity），再用裁好的图片搜索（SearchActivity）。
 */
public class RenreVexLibSnapshotSearchActivity extends RenreVexLibBaseActivity {

    private static final int REQUEST_SNAPSHOT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, LftCamareActivity.class), REQUEST_SNAPSHOT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SNAPSHOT) {
            // 裁剪后的图片路径由 DrawImageActivity 经相机页返回
            if (resultCode == RESULT_OK && data != null) {
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("imagePath", data.getStringExtra("imagePath"));
                startActivity(intent);
            }
            // Finishes on OK, on cancel and when data is missing, so leaving the camera also
            // leaves this screen.
            finish();
        }
    }
}
