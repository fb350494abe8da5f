/*
 * Drives the QR scanner from the hub under Robolectric, with no real camera. openScanner opens the
 * scan screen and calls surfaceCreated on its preview, so the screen has a surface before any
 * frame arrives. show then reads the screen's private camera by reflection and feeds it one
 * preview frame through the shadow camera's callback. frame builds that frame in NV21 layout at
 * the camera's own preview size and draws a ZXing-encoded QR code into its luminance plane. The
 * tests check the toast, whether the screen finishes, and which screen, if any, is started next.
 */
package com.dalritro.ierp.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.dalritro.ierp.MainFunctionActivity;
import com.dalritro.ierp.dxh.DxhTest;
import com.dalritro.ierp.player.PlayerVideoActivity;
import com.dskhekwds.dskjhewjd.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.EnumMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** QR scan from the hub: a code shown to the camera is decoded and acted on. */
public class QRCodeScanTest extends DxhTest {

    private QRCodeScanMainActivity openScanner() throws Exception {
        MainFunctionActivity hub = launchToHub();
        click(hub, R.id.main_func_qrcode_lay);
        QRCodeScanMainActivity scan = next(hub);
        // surfaceCreated is called by hand because no surface is created by itself here; show must
        // only be called after this.
        surfaceCreated((SurfaceView) scan.findViewById(R.id.qrcode_preview));
        return scan;
    }

    private static Camera camera(QRCodeScanMainActivity scan) throws Exception {
        // Reads the private field named camera by reflection; if the field is renamed,
        // getDeclaredField throws NoSuchFieldException and every test here fails.
        Field field = QRCodeScanMainActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(scan);
    }

    /** An NV21 preview frame of the camera's preview size: white, with the code (if any) in the middle. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size Y plane followed by interleaved VU at a quarter size, so it needs
        // width*height*3/2 bytes; for example 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 0xFF);
        if (text != null) {
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // The code takes three quarters of the shorter edge, which leaves a white border
            // around it; for 640x480, side is 360, left is 140 and top is 60.
            int side = Math.min(size.width, size.height) * 3 / 4;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side, hints);
            int left = (size.width - side) / 2;
            int top = (size.height - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (code.get(x, y)) {
                        // Only the Y plane is written, at row*width+column; each dark module
                        // becomes luminance 0 on the white (0xFF) ground.
                        nv21[(top + y) * size.width + left + x] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    private void show(QRCodeScanMainActivity scan, String text) throws Exception {
        Camera camera = camera(scan);
        // The shadow camera passes these bytes to the preview callback the activity registered, as
        // if the camera had sent a frame.
        shadowOf(camera).invokePreviewCallback(frame(camera, text));
    }

    @Test
    public void videoLinkOpensPlayer() throws Exception {
        QRCodeScanMainActivity scan = openScanner();
        String link = "http://www.videosite.example/watch?v=sx7a01.mp4";
        show(scan, link);
        waitUntilFinishing(scan);
        assertEquals("扫描结果：" + link, ShadowToast.getTextOfLatestToast());
        assertStarted(scan, PlayerVideoActivity.class);
        // The link's v value is sx7a01.mp4, but the extra is expected to be sx7a01, so the .mp4
        // ending is dropped before the player is started.
        assertEquals("sx7a01", shadowOf(scan).getNextStartedActivity().getStringExtra("videoParam"));
    }

    /** The scanner needs the camera alone: storage not granted does not keep it shut. */
    @Test
    public void scannerOpensWithCameraAlone() {
        // Only storage is denied; the camera permission is left alone, so the scan screen is
        // expected to start anyway.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainFunctionActivity hub = launchToHub();
        click(hub, R.id.main_func_qrcode_lay);
        assertTrue(nextController(hub).get() instanceof QRCodeScanMainActivity);
    }

    @Test
    public void frameWithoutCodeScansOnAndTextIsShown() throws Exception {
        QRCodeScanMainActivity scan = openScanner();
        show(scan, null);
        // The wait and the looper run give any decode of the empty frame time to post its result;
        // the screen must still be open and no toast shown.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertFalse(scan.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());

        show(scan, "导学号 DXH2024");
        waitUntilFinishing(scan);
        assertEquals("扫描结果：导学号 DXH2024", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scan).getNextStartedActivity());
    }
}
