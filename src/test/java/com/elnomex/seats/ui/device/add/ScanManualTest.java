/*
 * Covers two ways to add a seat without the nearby list: a picture of the seat's QR code picked
 * from the gallery, and a model chosen from the product catalog whose id is typed in or scanned.
 * The pick helper draws a real QR image with ZXing, saves it as a PNG in the cache folder and
 * hands it back as the gallery's result, so the app's own decoding runs on it. The class's native
 * graphics mode is what lets that bitmap keep real pixels. Each test ends once the bind is ticked
 * and DeviceManager knows the seat.
 */
package com.elnomex.seats.ui.device.add;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.elnomex.seats.AppRunner;
import com.elnomex.seats.R;
import com.elnomex.seats.app.TestSeatsApp;
import com.elnomex.seats.ble.DeviceManager;
import com.elnomex.seats.catalog.ProductCatalog;
import com.elnomex.seats.ui.main.MainActivity;
import com.elnomex.seats.ui.scan.ScanAddActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.yunho.scanlib.codescan.CodeScanCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.elnomex.seats.AppRunner.tap;
import static com.elnomex.seats.ui.device.add.AddRunner.row;
import static com.elnomex.seats.ui.device.add.AddRunner.scanTab;
import static com.elnomex.seats.ui.device.add.AddRunner.seat;
import static com.elnomex.seats.ui.device.add.AddRunner.text;
import static com.elnomex.seats.ui.device.add.AddRunner.ticked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A picture of a seat's QR code, and the model chosen from the catalog, up to the bind (AddSeatTest
 * follows one to the connection).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanManualTest {
    @Rule
    public final AppRunner.FreshInstall fresh = new AppRunner.FreshInstall();

    /**
     * The code's text is this prefix followed by the seat id; the guide then shows just the id, so
     * the app takes it from after the prefix.
     */
    private static final String QR = "https://qr.elnomex.example/seat-";

    @Test
    public void pictureOfTheCodeLeadsToTheGuideAndBindsTheSeatOfThatId() throws Exception {
        // Only the seat with the coded id is seeded, and it has no owner.
        seat(null, "QRCODE00000002", "AA:BB:CC:03:00:02", "lxqaqh");
        MainActivity main = AddRunner.loggedIn("13900000021");
        DeviceAddActivity add = AddRunner.openAdd(main);
        CodeScanCallback scan = scanTab(add);

        // The album button belongs to the scanner fragment's own view, which is reached through
        // the cast to Fragment.
        tap(((Fragment) scan).getView().findViewById(R.id.album_btn));
        pick(add, QR + "QRCODE00000002");
        // A valid code finishes the add screen before the guide opens.
        assertTrue(add.isFinishing());
        AddGuideActivity guide = AppRunner.next(AddGuideActivity.class);
        // The guide labels the id with the device_id string and a full-width colon.
        assertEquals(main.getString(R.string.device_id) + "：QRCODE00000002", text(guide.findViewById(R.id.device_id_txt)));
        AppRunner.waitUntil("the guide", () -> guide.findViewById(R.id.info_layout).isShown());
        tap(guide.findViewById(R.id.bind_btn));
        DeviceBindActivity bind = AppRunner.next(DeviceBindActivity.class);
        AppRunner.waitUntil("the bind", () -> ticked(bind, R.id.bind_status_img));
        // The seat showing up in DeviceManager shows that the bind also refreshed the app's list
        // of seats.
        AppRunner.waitUntil("the list", () -> DeviceManager.getInstance().getDeviceById("QRCODE00000002") != null);
    }

    @Test
    public void modelFromTheCatalogTakesOnlyItsOwnSeats() throws Exception {
        // Two ownerless seats of different models; only the first one gets a Seat that is switched
        // on.
        seat(null, "MANUAL00000001", "AA:BB:CC:05:00:01", "nbgdck");
        TestSeatsApp.server.addDevice(null, "MANUAL00000002", "AA:BB:CC:05:00:02", "lxqaqh", "Seat 2");
        MainActivity main = AddRunner.loggedIn("13900000023");
        // The catalog is awaited before the add screen opens, so the model page has data to show.
        AppRunner.waitUntil("the catalog", () -> ProductCatalog.getInstance().getProducts() != null);
        DeviceAddActivity add = AddRunner.openAdd(main);
        ((ViewPager) add.findViewById(R.id.view_pager)).setCurrentItem(2);
        // Pager page 2 holds the catalog; its content list shows the models of the selected
        // category.
        RecyclerView models = add.findViewById(R.id.content_recycler_view);
        AppRunner.waitUntil("the models", () -> models.getAdapter().getItemCount() == 2);
        assertEquals("Child car seats", text(row(add.findViewById(R.id.title_recycler_view), 0).findViewById(R.id.model_txt)));
        assertEquals("Smart Seat N1", text(row(models, 0).findViewById(R.id.model_txt)));
        // Tapping a model opens the guide for that model, with an empty id field to fill.
        tap(row(models, 0));
        AddGuideActivity guide = AppRunner.next(AddGuideActivity.class);

        // A seat of the other model is refused.
        EditText id = guide.findViewById(R.id.device_id_edt);
        // This id belongs to a seat the server lists under the other model, so the bind is refused
        // with a toast.
        id.setText("MANUAL00000002");
        tap(guide.findViewById(R.id.bind_btn));
        AppRunner.waitUntil("the refusal", () -> main.getString(R.string.model_id_error).equals(ShadowToast.getTextOfLatestToast()));

        // The seat's code, scanned from a picture, fills in its id.
        tap(guide.findViewById(R.id.scan_btn));
        // The scan button starts the scanner for a result. The same start is also taken off the
        // application's queue so later reads of the next started screen do not get it, and the
        // scanner is then started by hand.
        ShadowActivity.IntentForResult scanning = shadowOf(guide).getNextStartedActivityForResult();
        shadowOf(AppRunner.app()).getNextStartedActivity();
        ScanAddActivity scan = AppRunner.start(scanning.intent);
        tap(scan.findViewById(R.id.album_btn));
        pick(scan, QR + "MANUAL00000001");
        assertTrue(scan.isFinishing());
        // The scanner's result code and intent go back to the guide as the platform would deliver
        // them, which fills in the id field.
        shadowOf(guide).receiveResult(scanning.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("MANUAL00000001", id.getText().toString());

        // With an id of the right model the bind goes ahead.
        tap(guide.findViewById(R.id.bind_btn));
        DeviceBindActivity bind = AppRunner.next(DeviceBindActivity.class);
        AppRunner.waitUntil("the bind", () -> ticked(bind, R.id.bind_status_img));
        AppRunner.waitUntil("the list", () -> DeviceManager.getInstance().getDeviceById("MANUAL00000001") != null);
    }

    /** The user picks, in the gallery the screen opened, a picture of a QR code holding text. */
    private static void pick(Activity screen, String text) throws Exception {
        // The code is drawn at 400 by 400 pixels. BitMatrix.get takes x then y, and the pixel
        // array is row-major, so pixel (5, 2) lands at index 2 * 400 + 5 = 805.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        int[] pixels = new int[400 * 400];
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                pixels[y * 400 + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // The hash in the file name keeps pictures of different texts in separate files inside the
        // install's cache folder.
        File file = new File(AppRunner.app().getCacheDir(), "code" + text.hashCode() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the black and white modules come back exactly when the app
            // decodes the file.
            Bitmap.createBitmap(pixels, 400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        // The screen must have asked the gallery for a pick before it can get an answer.
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Drains the same start from the application's queue so a later look at the next started
        // screen does not see the gallery.
        shadowOf(AppRunner.app()).getNextStartedActivity();
        // RESULT_OK with a file Uri is the answer a gallery gives for the chosen picture.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppRunner.idleClick();
    }
}
