/*
 * Tests the QR scanner screen under Robolectric, which gets to the camera through the home page's
 * AR tab. The tests feed synthetic NV21 preview frames into the shadow camera, then check the
 * status text, the runtime permission request, and when the camera is opened and released. The
 * frame helper needs the activity's Camera so it can match the preview size. The Camera is read by
 * reflection only after the activity is running.
 */
package com.android.workoutapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;

/** J14 scanning a QR code from the camera preview. */
public class QrScanTest extends ScreenTest {

    /** An NV21 preview frame of the camera's size, white, with the code's modules drawn black when text is given. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        // NV21 holds a full-size luma plane followed by interleaved chroma at half resolution in
        // each direction. A 320x240 preview needs 76800 luma bytes plus 38400 chroma bytes, 115200
        // in all.
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // Setting the chroma bytes to 128 makes them neutral, so together with luma 255 the frame
        // is plain white.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        if (text != null) {
            // The code is drawn square at the top-left corner, as large as the shorter side, so it
            // always fits in the frame.
            int side = Math.min(size.width, size.height);
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                // Only luma bytes are written. Row y starts at y * width, because the frame's row
                // stride is the preview width, not the code's side.
                for (int x = 0; x < side; x++) if (code.get(x, y)) frame[y * size.width + x] = 0;
            }
        }
        return frame;
    }

    private static Camera camera(QrScanActivity page) throws Exception {
        // Reads the activity's private camera field. It is null while no camera has been opened,
        // which the permission test relies on.
        Field field = QrScanActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(page);
    }

    @Test
    public void aPreviewFrameWithAQrCodeShowsItsText() throws Exception {
        signUp("Ali");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Homepage home = open(Homepage.class);
        click(home, R.id.navAr);
        QrScanActivity scan = next(home, QrScanActivity.class);
        Camera camera = camera(scan);
        assertTrue(shadowOf(camera).isPreviewing());
        TextView status = scan.findViewById(R.id.tvScanStatus);

        // A blank frame must leave the prompt unchanged. A frame carrying a code must replace it
        // with the decoded text.
        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        assertEquals("Point the camera at a QR code", status.getText().toString());
        shadowOf(camera).invokePreviewCallback(frame(camera, "WORKOUT-42"));
        assertEquals("WORKOUT-42", status.getText().toString());

        click(scan, R.id.btnBackScan);
        assertTrue(scan.isFinishing());
    }

    @Test
    public void withoutThePermissionItAsksAndSaysTheCameraIsNeeded() throws Exception {
        // setup() runs the activity through resume without the permission granted, so the activity
        // must ask for it and keep no camera.
        ActivityController<QrScanActivity> controller = Robolectric.buildActivity(QrScanActivity.class).setup();
        QrScanActivity scan = controller.get();
        assertEquals("Camera permission is needed to scan QR codes.",
                text(scan, R.id.tvScanStatus));
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(scan).getLastRequestedPermission().requestedPermissions);
        assertNull(camera(scan));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // After the grant, a pause/resume cycle must open the camera and start the preview, and
        // the next pause must release it.
        controller.pause().resume();
        Camera camera = camera(scan);
        assertTrue(shadowOf(camera).isPreviewing());
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
    }
}
