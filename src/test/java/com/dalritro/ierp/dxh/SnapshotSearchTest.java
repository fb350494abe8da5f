/*
 * Robolectric tests of two image flows: the photo search reached from the hub (guardian prompt,
 * camera, crop screen, search page) and the note image crop started on its own. The camera and
 * crop screens return results to whoever started them, so the test keeps each intent started for
 * result and feeds results back with receiveResult: crop to camera, then camera to the snap
 * screen. Pictures are real files written by writePicture at paths the app supplies. Decoding
 * depends on ShadowBitmapFactory refusing invalid data, which the @Before method sets.
 */
package com.dalritro.ierp.dxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalritro.ierp.MainFunctionActivity;
import com.dskhekwds.dskjhewjd.R;
import com.renrevex.camarelibs.DrawImageActivity;
import com.renrevex.camarelibs.LftCamareActivity;
import com.renrevex.camarelibs.NoteImageCropActivity;
import com.renrevex.camarelibs.SearchActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Photo snapshot search (camera, crop, search page) and the note image crop. Legacy graphics:
 * native BitmapFactory.decodeFile needs java.io opened to Robolectric on Java 17.
 */
public class SnapshotSearchTest extends DxhTest {

    /** As on a phone, a file that holds no picture decodes to none. */
    @Before
    public void noPictureFromInvalidData() {
        // Without this setting any bytes would decode to a bitmap, and the empty-picture case
        // would not fail.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    private static final String GUARD = "654321";

    /** A picture of a question, as the camera would give it. */
    private static void writePicture(String path, int width, int height, Bitmap.CompressFormat format) throws Exception {
        // Width and height set the aspect ratio that the note test checks at the end; the picture
        // is ARGB_8888 and compressed at quality 90 in the given format.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(40);
        // Text drawn at half height keeps the picture from being a blank page.
        canvas.drawText("1 + 2 = ?", 40, height / 2, paint);
        FileOutputStream out = new FileOutputStream(path);
        bitmap.compress(format, 90, out);
        out.close();
    }

    private Intent takePhoto(LftCamareActivity camera) {
        ViewGroup bar = (ViewGroup) camera.findViewById(R.id.lftcamera_bottom_bar);
        // The second child of the bottom bar takes the shot; the intent it starts for result is
        // returned so a result can later be fed back for it.
        bar.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(camera).peekNextStartedActivityForResult().intent;
    }

    @Test
    public void photoIsCroppedAndSearched() throws Exception {
        setGuardOnServer(GUARD);
        MainFunctionActivity hub = signedInHub();
        click(hub, R.id.main_func_camera_btn);
        RenreVexSnapResultActivity snap = next(hub);
        Dialog prompt = ShadowDialog.getLatestDialog();
        type(prompt, R.id.dialog_dxh_monitor_input_edit, GUARD);
        // The guardian prompt must pass before the snap screen starts the camera for result.
        click(prompt, R.id.dialog_dxh_monitor_input_btn);

        Intent cameraRequest = shadowOf(snap).peekNextStartedActivityForResult().intent;
        LftCamareActivity camera = next(snap);
        // Advances 100 ms so that delayed camera setup runs before the preview surface is reported
        // as created.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        SurfaceView preview = (SurfaceView) ((ViewGroup) camera.findViewById(R.id.lftcamera_preview)).getChildAt(0);
        surfaceCreated(preview);

        // Robolectric's camera hands over an empty picture: the crop screen can't read it and
        // the camera stays
        Intent editRequest = takePhoto(camera);
        DrawImageActivity unreadable = next(camera);
        // With no readable picture the crop screen shows a toast and cancels; passing the cancel
        // back leaves the camera open for another shot.
        assertEquals("图片处理有误", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unreadable).getResultCode());
        shadowOf(camera).receiveResult(editRequest, Activity.RESULT_CANCELED, shadowOf(unreadable).getResultIntent());
        assertFalse(camera.isFinishing());

        // the next shot: the picture the camera would have written
        editRequest = takePhoto(camera);
        // The crop screen is told where the picture lies; writing a JPEG there makes this shot
        // readable.
        String shot = editRequest.getStringExtra("imagePath");
        writePicture(shot, 640, 480, Bitmap.CompressFormat.JPEG);
        DrawImageActivity crop = next(camera);
        // Cropping first shows a hint dialog; confirming it finishes the crop screen with
        // RESULT_OK and a path to a decodable image.
        click(crop, R.id.Button_crop);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        click(hint, R.id.btn_photo_sure);
        assertTrue(crop.isFinishing());
        Intent cropped = shadowOf(crop).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertNotNull(BitmapFactory.decodeFile(cropped.getStringExtra("imagePath")));

        // A successful crop finishes the camera, and its result relayed to the snap screen starts
        // SearchActivity with the same path.
        shadowOf(camera).receiveResult(editRequest, Activity.RESULT_OK, cropped);
        assertTrue(camera.isFinishing());
        shadowOf(snap).receiveResult(cameraRequest, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        SearchActivity search = next(snap);
        assertEquals(cropped.getStringExtra("imagePath"), search.getIntent().getStringExtra("imagePath"));
        Bitmap shown = ((BitmapDrawable) ((ImageView) search.findViewById(R.id.image)).getDrawable()).getBitmap();
        // The search page shows the decoded picture in its image view.
        assertTrue(shown.getWidth() > 0);
    }

    @Test
    public void noteImageIsCroppedAndSaved() throws Exception {
        launch();
        // The note picture goes to the app cache; 800 by 500 gives the 1.6 ratio checked at the
        // end.
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.png").getPath();
        writePicture(path, 800, 500, Bitmap.CompressFormat.PNG);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteImageCropActivity.class);
        intent.putExtra("KEY_IMAGE_PATH", path);
        NoteImageCropActivity crop = Robolectric.buildActivity(NoteImageCropActivity.class, intent).setup().get();
        // The note crop screen requests landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, crop.getRequestedOrientation());

        click(crop, R.id.btn_crop);
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String saved = shadowOf(crop).getResultIntent().getStringExtra("KEY_IMAGE_PATH");
        // The saved path must contain DXHCropImage; the path doubles as the failure message.
        assertTrue(saved, saved.contains("DXHCropImage"));
        // the whole picture (no crop padding), decoded to fit the screen
        Bitmap bitmap = BitmapFactory.decodeFile(saved);
        // 800 / 500 = 1.6; the 0.02 tolerance allows for rounding when the image is scaled to the
        // screen, while a padded crop would change the ratio.
        assertEquals(1.6, (double) bitmap.getWidth() / bitmap.getHeight(), 0.02);
    }
}
