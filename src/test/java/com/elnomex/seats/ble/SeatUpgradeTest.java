package com.elnomex.seats.ble;

import android.content.Intent;
import android.view.ViewTreeObserver;

import com.elnomex.seats.AppRunner;
import com.elnomex.seats.R;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.ui.device.operate.DeviceAboutActivity;
import com.elnomex.seats.ui.device.operate.DeviceUpgradeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.seat.Seat;
import standin.seat.SeatProfile;

import static com.elnomex.seats.AppRunner.waitUntil;
import static com.elnomex.seats.app.TestSeatsApp.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A seat's firmware upgraded from its About screen: the download, then over the air the TI way (through
 * the seat's image loader) and the TG7100B way, with progress and the result on the seat's card.
 */
public class SeatUpgradeTest extends SeatRunner {
    @Test
    public void upgradesTiAndTg7100bSeatsOverTheAir() {
        server.addAccount("13500000005", PASSWORD);
        String ti = "FIRM0000000001";
        String cut = "FIRM0000000002";
        String tg = "FIRM0000000003";
        String big = "FIRM0000000004";
        Seat tiSeat = seat("13500000005", ti, "AA:BB:CC:33:00:01", "nbgdck", TI).powerOn();
        Seat cutSeat = seat("13500000005", cut, "AA:BB:CC:33:00:02", "nbgdck", TI).powerOn();
        Seat tgSeat = seat("13500000005", tg, "AA:BB:CC:33:00:03", "nbgdck", SeatProfile.HARDWARE_TG7100B).powerOn();
        Seat bigSeat = seat("13500000005", big, "AA:BB:CC:33:00:04", "lxqaqh", SeatProfile.HARDWARE_TG7100B).powerOn();
        main = loggedIn("13500000005");
        waitUntil("the seats", () -> ready(ti) && ready(cut) && ready(tg) && ready(big));
        // The maker publishes firmware: 1000 bytes (the last block short) for one model, too big a one for the other.
        server.publishFirmware("nbgdck", "1.0.0.2", SeatProfile.firmware("1.0.0.2", 1000));
        server.publishFirmware("lxqaqh", "1.0.0.2", SeatProfile.firmware("1.0.0.2", 70000));

        // TI: downloaded, the seat restarts into its loader, takes the blocks (progress on its card) and runs the image.
        upgrade(ti);
        answer(R.string.tip_module_load_content);
        answer(R.string.tip_module_update_content);
        waitUntil("the loader", () -> SeatProfile.LOADER_NAME.equals(tiSeat.getName()));
        // The app sends the blocks from a thread of its own and lays Home out anew for each: on a loaded
        // machine the main looper can take them all in one idle, between two looks of waitUntil. So the
        // card is looked at each time Home is laid out.
        boolean[] progress = {false};
        ViewTreeObserver.OnGlobalLayoutListener onCard = () -> progress[0] |= device(ti).getPercent() > 20
                && card(main, ti).findViewById(R.id.upgrade_layout).isShown();
        main.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onCard);
        waitUntil("progress", () -> progress[0]);
        main.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onCard);
        waitUntil("1.0.0.2", () -> "1.0.0.2".equals(tiSeat.version()) && connected(ti)
                && "1.0.0.2".equals(lastReport(ti).get("version")));
        assertEquals(main.getString(R.string.tip_upgrade_finish), ShadowToast.getTextOfLatestToast());
        assertFalse(card(main, ti).findViewById(R.id.upgrade_layout).isShown() || failed(ti));
        // Another, switched off halfway: the upgrade fails; the seat waits in its loader with its old firmware.
        upgrade(cut);
        answer(R.string.tip_module_update_content);
        waitUntil("progress", () -> device(cut).getPercent() > 20);
        cutSeat.powerOff();
        waitUntil("the failure", () -> failed(cut));
        assertEquals(SeatProfile.LOADER_NAME, cutSeat.getName());
        assertEquals("1.0.0.1", cutSeat.version());

        // TG7100B: the image (already downloaded) goes over the seat's own link, and the seat restarts into it.
        upgrade(tg);
        answer(R.string.tip_module_update_content);
        waitUntil("1.0.0.2", () -> "1.0.0.2".equals(tgSeat.version()) && connected(tg)
                && "1.0.0.2".equals(lastReport(tg).get("version")));
        assertEquals(Device.UpgradeStatus.NOT, device(tg).getUpgradeStatus());
        // An image too big for the seat: it refuses the header, the upgrade fails, the seat runs on as it was.
        upgrade(big);
        answer(R.string.tip_module_load_content);
        answer(R.string.tip_module_update_content);
        waitUntil("the failure", () -> failed(big));
        assertEquals("1.0.0.1", bigSeat.version());
        assertTrue(connected(big) && bigSeat.isConnected());
    }

    /** Connected, its chip known (Device Information). */
    private static boolean ready(String did) {
        return connected(did) && device(did).getHardwareModelInfo() != null;
    }

    private boolean failed(String did) {
        return device(did).getUpgradeStatus() == Device.UpgradeStatus.FAIL
                && card(main, did).findViewById(R.id.upgrade_fail_layout).isShown();
    }

    /** The seat's About screen (as its panel opens it), its upgrade entry, then the firmware screen's. */
    private void upgrade(String did) {
        Intent intent = new Intent(AppRunner.app(), DeviceAboutActivity.class)
                .putExtra("intent_device_id", did).putExtra("intent_about_data", "{\"showUpgrade\":true}");
        DeviceAboutActivity about = AppRunner.start(intent);
        if (device(did).getVersion() == null) {
            // The first tap asks the server for the seat's latest firmware; the new-version dot shows.
            AppRunner.tap(about.findViewById(R.id.upgrade_layout));
            waitUntil("the version", () -> about.findViewById(R.id.version_img).isShown());
        }
        AppRunner.tap(about.findViewById(R.id.upgrade_layout));
        AppRunner.tap(AppRunner.next(DeviceUpgradeActivity.class).findViewById(R.id.upgrade_layout));
    }

    /** The question on screen with that message: confirmed. */
    private static void answer(int message) {
        AppRunner.tap(AppRunner.dialogWith(AppRunner.app().getString(message)).findViewById(R.id.confirm));
    }
}
