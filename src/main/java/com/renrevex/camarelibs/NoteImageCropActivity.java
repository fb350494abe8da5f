/*
 * Crops a single image whose path arrives in the KEY_IMAGE_PATH extra. onCreate picks a portrait
 * or landscape layout from the image's proportions and loads a bitmap bounded by the screen's
 * longer side. The crop button saves the crop and returns its path, close finishes with no result,
 * and rotate turns the image 90 degrees.
 */
package com.renrevex.camarelibs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;

import com.edmodo.cropper.CropImageView;

import java.io.File;

import com.dskhekwds.dskjhewjd.R;
import unnamed.BitmapUtils;

public class NoteImageCropActivity extends Activity{
	
	CropImageView cropView = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String imagePath = getIntent().getStringExtra("KEY_IMAGE_PATH");
		Point imageSize = BitmapUtils.getImageSize(imagePath);
		int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		int layoutId = R.layout.lftcamare_note_image_crop_activity_port;
		// Only a strictly wider image switches to landscape; a square image stays portrait.
		if(imageSize.x > imageSize.y)
		{
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			layoutId = R.layout.lftcamare_note_image_crop_activity_land;
		}
		
		setRequestedOrientation(orientation);
		setContentView(layoutId);
		
		cropView = (CropImageView)findViewById(R.id.NoteCropImageView);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Both decode bounds are the longer screen side, e.g. 1080x1920 decodes within 1920x1920,
		// so a rotated image still fits.
		int maxSize = metrics.widthPixels > metrics.heightPixels?metrics.widthPixels:metrics.heightPixels;
		Bitmap bitmap = BitmapUtils.decodeFile(imagePath, maxSize, maxSize);
		cropView.setImageBitmap(bitmap);
		cropView.setCropPaddingRatio(0.0f);
		
	}


	private void saveCroppedImage()
	{
		// Saved under external storage when it is mounted, otherwise under the app's files
		// directory, in a DXHCropImage folder created with its parents if needed.
		String dirPath = (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment
				.getExternalStorageDirectory().getAbsolutePath() : getFilesDir()
				.getAbsolutePath()) + File.separator + "DXHCropImage"+ File.separator;
		File dirFile = new File(dirPath);
		if(!dirFile.exists())
		{
			dirFile.mkdirs();
		}
		
		// A millisecond timestamp names each crop, so repeated crops do not overwrite each other.
		String filePath = dirPath + System.currentTimeMillis() + ".jpg";
		boolean success = BitmapUtils.saveBitmap(cropView.getCroppedImage(), filePath);
		
		if(success)
		{
			Intent intent = new Intent();
			intent.putExtra("KEY_IMAGE_PATH", filePath);
			setResult(Activity.RESULT_OK, intent);
		}
		// The activity finishes even when saving fails; in that case no result is set, so the
		// caller gets the default cancelled result.
		finish();
	}
	
	public void onClick(View view) {
		int viewId = view.getId();
		
		if (viewId == R.id.btn_crop) {
			saveCroppedImage();
		} else if (viewId == R.id.btn_close) {
			finish();
		} else if (viewId == R.id.btn_roate) {
			cropView.rotateImage(90);
		}
	}
	
	
	

}
