/*
 * Shows an image in a landscape crop screen and returns the cropped result as the path of a JPEG
 * file. The "param_type" extra picks the source: a file decoded to fit the screen, a byte array
 * extra, or a file read whole into bytes. Cropping runs at once when cropView reports the frame
 * was moved, or otherwise after the user confirms a HintDialog. cropAndFinish turns crops at least
 * 1.5 times taller than wide by 90 degrees, saves them, and finishes with RESULT_OK and
 * "imagePath". On destroy, the source file of the "img_path" mode is deleted.
 */
package com.renrevex.camarelibs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import com.dskhekwds.dskjhewjd.R;
import unnamed.BitmapUtils;
import unnamed.HintDialog;

public class DrawImageActivity extends Activity {
    CropImageView cropView;
    Bitmap croppedBitmap;

    /**
     * The crop frame ratio is 1:1 by default. onSaveInstanceState stores it in the bundle across
     * recreation.
     */
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    /**
     * Set only in the "img_path" mode. onDestroy deletes the file it names, so that mode consumes
     * its input file.
     */
    String imagePath = null;
    private ImageView cancelButton, cropButton, rotateButton;

    private HintDialog hintDialog;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ASPECT_RATIO_X", aspectRatioX);
        outState.putInt("ASPECT_RATIO_Y", aspectRatioY);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        aspectRatioX = savedInstanceState.getInt("ASPECT_RATIO_X");
        aspectRatioY = savedInstanceState.getInt("ASPECT_RATIO_Y");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the window starts out in landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.lftcamare_corper_activity);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        cropView = (CropImageView) findViewById(R.id.CropImageView);

        String paramType = getIntent().getStringExtra("param_type");
        // param_type must be present, since equalsIgnoreCase is called on it directly. A value
        // matching none of the three modes leaves the crop view empty.
        if (paramType.equalsIgnoreCase("img_path")) {

            boolean isFromPic = getIntent().getBooleanExtra("KEY_PIC_FROM", false);

            imagePath = getIntent().getStringExtra("imagePath");


            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // When KEY_PIC_FROM is true, the longest screen side bounds both axes: 1920 on a
            // 1920x1080 screen. Otherwise the image goes through decodeScaled using both screen
            // sides.
            int maxLen = metrics.widthPixels > metrics.heightPixels ? metrics.widthPixels
                    : metrics.heightPixels;
            Bitmap bitmap = isFromPic ? BitmapUtils.decodeFile(imagePath, maxLen, maxLen)
                    : decodeScaled(imagePath, metrics.widthPixels, metrics.heightPixels);

            // A failed decode ends the screen with RESULT_CANCELED, and the return skips all the
            // button setup below.
            if (bitmap == null) {
                Toast.makeText(DrawImageActivity.this, "图片处理有误", Toast.LENGTH_SHORT).show();

                Intent data = new Intent();
                setResult(RESULT_CANCELED, data);
                finish();
                return;
            }

            cropView.setImageBitmap(bitmap);
        }

        if (paramType.equalsIgnoreCase("obj_bitmap")) {

            byte[] imgByte = getIntent().getExtras().getByteArray("imageBitmapData");
            if (imgByte != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(imgByte, 0,
                        imgByte.length, null);

                cropView.setImageBitmap(bitmap);
            }
        }

        if (paramType.equalsIgnoreCase("obj_bitmap_path")) {

            String path = getIntent().getStringExtra("imagePath");


            try {

                // The buffer is sized by available(), which for a local file stream is the number
                // of bytes left to read.
                FileInputStream fis = new FileInputStream(path);//得到文件的输入流
                int count = fis.available();//获取字节长度
                byte[] imgByte = new byte[count];//创建字节
                fis.read(imgByte);//读取文件中的内容到imgByte数组
                fis.close();
                if (imgByte != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imgByte, 0,
                            imgByte.length, null);

                    cropView.setImageBitmap(bitmap);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        System.gc();

        cancelButton = (ImageView) findViewById(R.id.Button_quxiao);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rotateButton = (ImageView) findViewById(R.id.Button_rotate);
        hintDialog = new HintDialog(this, R.style.lftcamera_hint_dialog);
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation plays on the button itself while cropView turns the image a
                // quarter turn on each tap.
                playRotateAnimation();
                cropView.rotateImage(90);
            }
        });

        cropView.setAspectRatio(aspectRatioX, aspectRatioY);

        cropButton = (ImageView) findViewById(R.id.Button_crop);
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getIsMove from the cropper decides whether the user must confirm first. The
                // dialog's confirm button leads to the same cropAndFinish.
                if (cropView.getIsMove()) {
                    cropAndFinish();
                } else {
                    hintDialog.show();
                }

            }
        });

        hintDialog.setSureListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cropAndFinish();
            }
        });

    }

    /**
     * Returns true when height divided by width is at least 1.5. For example, 600x900 gives
     * exactly 1.5 and counts as tall, while 600x899 gives about 1.498 and does not.
     */
    private boolean isTall(Bitmap bitmap) {

        float ratio = 1.5f;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float ratioValue = (float) height / width;

        if (ratioValue >= ratio) {
            return true;
        } else {
            return false;
        }

    }

    private void cropAndFinish() {
        croppedBitmap = cropView.getCroppedImage();

        if (isTall(croppedBitmap)) {
            // The quarter turn makes tall crops wider than tall, so a 400x800 crop becomes
            // 800x400.
            croppedBitmap = BitmapUtils.rotate(croppedBitmap, 90);
        }

        Intent data = new Intent();
        // saveToTempFile yields an empty string if writing failed, and the result is still
        // RESULT_OK in that case.
        data.putExtra("imagePath", saveToTempFile(croppedBitmap));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Writes the bitmap at JPEG quality 100 to one fixed file name, replacing any earlier crop,
     * then recycles the bitmap, so it cannot be drawn afterwards. The folder falls back from the
     * external lftcamare folder to the cache dir, then to the files dir.
     */
    private String saveToTempFile(Bitmap bitmap) {

        // 创建一个lftcamare文件夹
        File f = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String imgFileFolderPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/lftcamare/";
            f = new File(imgFileFolderPath);
            if (!f.exists()) {
                // mkdir creates only the last level. If it fails, the exists check below switches
                // to app-private storage.
                f.mkdir();
            }
        }

        String path = "";
        try {
            if (f == null || !f.exists()) {
                f = getCacheDir();
                if (f == null || !f.exists()) {
                    f = getFilesDir();
                }
            }

            path = f.getAbsolutePath() + "/lftCamareCropTemp.jpg";
            f = new File(path);

            if (f.exists()) {
                f.delete();
            }

            FileOutputStream out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            // Because the bitmap is recycled here, onDestroy checks isRecycled before it recycles
            // croppedBitmap.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();

            path = "";
        }
        return path;
    }

    public void playRotateAnimation() {
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.lftcamera_image_animation);
        operatingAnim.setInterpolator(new LinearInterpolator());
        if (operatingAnim != null) {
            rotateButton.startAnimation(operatingAnim);
        }
    }

    /**
     * Scales uniformly so the width becomes scaleWidth, then recycles the input, so only the
     * returned bitmap may be used. A bitmap that already has that width is returned untouched.
     */
    private Bitmap scaleToWidth(Bitmap bitmap, int scaleWidth) {
        if (scaleWidth != bitmap.getWidth()) {
            float ratio = (float) scaleWidth / bitmap.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            Bitmap dst = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, false);

            bitmap.recycle();
            bitmap = dst;

        }

        return bitmap;
    }

    /**
     * Same as scaleToWidth, but the height is the side matched to the target.
     */
    private Bitmap scaleToHeight(Bitmap bitmap, int scaleHeight) {
        if (scaleHeight != bitmap.getHeight()) {
            float ratio = (float) scaleHeight / bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            Bitmap dst = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, false);
            bitmap.recycle();
            bitmap = dst;
        }

        return bitmap;
    }

    /**
     * Fits the height first and then the width, so the width decides the final size. For example,
     * a 1000x1500 decode on a 1920x1080 screen becomes 720x1080, then 1920x2880. A null decode
     * throws inside scaleToHeight and is caught here, so null comes back and onCreate shows its
     * error toast.
     */
    private Bitmap decodeScaled(String path, int screenWidth, int screenHeight) {
        Bitmap bitmap = null;
        try {
            Bitmap tmpBitmap = decodeSampled(path, screenWidth, screenHeight);
            // 缩放到屏幕尺寸
            tmpBitmap = scaleToHeight(tmpBitmap, screenHeight);
            bitmap = scaleToWidth(tmpBitmap, screenWidth);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public Bitmap decodeSampled(String path, int screenWidth, int screenHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int height = options.outHeight;
        // Downsamples by a whole factor taken from the height alone. For example, 4000 rows on a
        // 1080-row screen gives 4000/1080 = 3.7, cut to 3, while images no taller than the screen
        // use 1.
        options.inSampleSize = height > screenHeight ? (int) (options.outHeight / (float) screenHeight) : 1;
        options.inSampleSize = options.inSampleSize > 0 ? options.inSampleSize : 1;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // croppedBitmap has usually been recycled already by saveToTempFile, and this check keeps
        // it from being recycled a second time.
        if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
            croppedBitmap.recycle();
        }

        if (rotateButton != null) {
            rotateButton.clearAnimation();
        }

        System.gc();

        // delete the source image file
        try {
            // Only the "img_path" mode sets imagePath. The "obj_bitmap_path" mode reads into a
            // local variable, so its file is kept.
            if (imagePath != null && imagePath.length() > 0) {
                File f = new File(imagePath);
                if (f.exists()) {
                    f.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }
}
