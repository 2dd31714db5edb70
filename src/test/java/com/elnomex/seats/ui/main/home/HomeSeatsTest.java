/*
 * Drives the home screen's seat list end to end against the test server. Each test registers
 * accounts and seats on the server, logs in, acts through the list and its card menu, and then
 * checks the list, toasts, local store or server. Bluetooth-side changes are simulated in two
 * ways: by setting fields on the Device objects and posting BleMessageEvents, or by calling
 * BleDataHandler directly. The list updates asynchronously, so checks poll with waitUntil or
 * waitForNames instead of asserting at once. Restarts through AppRunner show which states and
 * choices survive a new start.
 */
package com.elnomex.seats.ui.main.home;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.elnomex.seats.AppRunner;
import com.elnomex.seats.R;
import com.elnomex.seats.ble.BleDataHandler;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.eventbus.BleMessageEvent;
import com.elnomex.seats.eventbus.BleMessageEvent.MessageId;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.database.DataManager;
import com.elnomex.seats.ui.device.operate.DeviceModifyNameActivity;
import com.elnomex.seats.ui.main.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.stream.Collectors;

import static com.elnomex.seats.app.TestSeatsApp.server;
import static com.elnomex.seats.AppRunner.waitForToast;
import static com.elnomex.seats.AppRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home's seat list: the seats of the account in either mode, their states, and the card menu.
 */
public class HomeSeatsTest extends Home {

    /**
     * Covers the rows' initial states, states pushed from the Bluetooth side, the one- and
     * two-column switch, a pull reload, and what a restart keeps.
     */
    @Test
    public void seatsShowWithTheirStatesInEitherModeAndPullReloadsThem() throws Exception {
        // Seats bound before the login (a list fetched at the login could answer after a pull's).
        server.addAccount("13800000011", PASSWORD);
        seat("13800000011", "did-11a", "nbgdck", "Seat A");
        seat("13800000011", "did-11b", "lxqaqh", "Seat B");
        MainActivity main = loggedIn("13800000011");
        View switcher = home(main).findViewById(R.id.img_switch_list_type);
        // The expected order puts Seat B, bound second, above Seat A.
        waitForNames(main, "Seat B", "Seat A");
        assertEquals(View.VISIBLE, switcher.getVisibility());
        // Rows first show the default mipmap icon, so waiting until no row shows it ensures each
        // seat's own icon has loaded before the per-row checks.
        waitUntil("the seats' icons", () -> rows(main).stream().noneMatch(row -> shadowOf(((ImageView)
                row.findViewById(R.id.img_device_icon)).getDrawable()).getCreatedFromResId() == R.mipmap.icon_device_default));
        for (View row : rows(main)) {
            // No connect event has arrived yet, so every row must read not_connect and show none
            // of the upgrade, failure or alarm overlays.
            assertEquals(string(R.string.not_connect), text(row, R.id.tv_device_conn_status));
            assertFalse(shown(row, R.id.upgrade_layout) || shown(row, R.id.upgrade_fail_layout) || shown(row, R.id.alarm_layout));
        }

        // Seat A connects, Seat B upgrades, then its upgrade fails, and Seat A raises an alarm, as
        // the Bluetooth side reports them.
        String mac = device("did-11a").getMac();
        // Calls the handler the Bluetooth side reports to; the handler is keyed by the seat's MAC,
        // not by its id.
        BleDataHandler.getInstance().onConnectStatusChanged(mac, true);
        waitUntil("Seat A connected",
                () -> string(R.string.connected).equals(text(row(main, "Seat A"), R.id.tv_device_conn_status)));
        // The connect report must not surface the raw MAC as a toast.
        assertNotEquals(mac, ShadowToast.getTextOfLatestToast());
        Device b = device("did-11b");
        // The row reads the status and percent from the Device, so they are set before posting,
        // and the redraw that the event triggers sees them.
        b.setUpgradeStatus(Device.UpgradeStatus.UPGRADING);
        b.setPercent(40);
        EventBus.getDefault().post(new BleMessageEvent(MessageId.UPGRADE_PROGRESS, "did-11b"));
        waitUntil("Seat B upgrading", () -> shown(row(main, "Seat B"), R.id.upgrade_layout));
        // Switching the same Device to FAIL must replace the progress overlay with the failure
        // one, as the assertion after the wait checks.
        b.setUpgradeStatus(Device.UpgradeStatus.FAIL);
        EventBus.getDefault().post(new BleMessageEvent(MessageId.UPGRADE_STATUS, "did-11b"));
        waitUntil("Seat B failed", () -> shown(row(main, "Seat B"), R.id.upgrade_fail_layout));
        assertFalse(shown(row(main, "Seat B"), R.id.upgrade_layout));
        // The alarm flag is set on Seat A's Device before the ALARM_STATUS event is posted, so the
        // row redraws with it.
        device("did-11a").setAlarmStatus(true);
        EventBus.getDefault().post(new BleMessageEvent(MessageId.ALARM_STATUS, "did-11a"));
        waitUntil("Seat A alarming", () -> shown(row(main, "Seat A"), R.id.alarm_layout));

        // Two columns; the choice outlives the screen.
        switcher.performClick();
        // The switch is observed through the layout manager: two columns is a span count of 2.
        waitUntil("two columns", () -> ((GridLayoutManager) list(main).getLayoutManager()).getSpanCount() == 2);
        waitForNames(main, "Seat B", "Seat A");
        // Equal tops mean both seats sit side by side in one grid row.
        assertEquals(row(main, "Seat B").getTop(), row(main, "Seat A").getTop());

        // A seat bound on another phone shows after a pull.
        seat("13800000011", "did-11c", "nbgdck", "Seat C");
        // Seat C was bound on the server after the login, so only the pull can bring it in; it is
        // expected first.
        pull(main);
        waitForNames(main, "Seat C", "Seat B", "Seat A");
        // The next start keeps the two columns and the failed upgrade.
        MainActivity again = AppRunner.restart(main);
        // Asserted straight after the restart without a wait, so the span count must already be
        // restored when the list is first set up.
        assertEquals(2, ((GridLayoutManager) list(again).getLayoutManager()).getSpanCount());
        waitForNames(again, "Seat C", "Seat B", "Seat A");
        // The FAIL status set earlier must still show after the restart.
        assertTrue(shown(row(again, "Seat B"), R.id.upgrade_fail_layout));
    }

    /**
     * Covers the card menu's "to top" and rename actions, and that both hold after a pull reload
     * from the server.
     */
    @Test
    public void menuPutsASeatOnTopAndRenamesIt() throws Exception {
        server.addAccount("13800000021", PASSWORD);
        seat("13800000021", "did-21a", "nbgdck", "Alpha");
        seat("13800000021", "did-21b", "lxqaqh", "Bravo");
        seat("13800000021", "did-21c", "nbgdck", "Charlie");
        MainActivity first = loggedIn("13800000021");
        // The next start logs in by itself and keeps the seats locally as well.
        MainActivity main = AppRunner.restart(first);
        // The restart comes right after the first login, so the list here comes through the
        // automatic login.
        waitForNames(main, "Charlie", "Bravo", "Alpha");
        String me = UserSession.getInstance().getUser().getOpenId();
        // All three seats must also be stored locally under the user's open id.
        waitUntil("the seats kept locally", () -> DataManager.getInstance().getDevices(me).size() == 3);

        // Moving the last seat to the top leaves the others in their order: Charlie, Bravo, Alpha
        // becomes Alpha, Charlie, Bravo.
        menu(main, "Alpha", R.id.tv_to_top);
        waitForToast(string(R.string.sort_device_success));
        waitForNames(main, "Alpha", "Charlie", "Bravo");
        // The local store must hold the new order as well, not only the screen.
        waitUntil("the local order", () -> DataManager.getInstance().getDevices(me).stream()
                .map(Device::getDeviceName).collect(Collectors.toList()).equals(Arrays.asList("Alpha", "Charlie", "Bravo")));
        // A second "to top" on the seat that is already first is answered with the already-on-top
        // tip.
        menu(main, "Alpha", R.id.tv_to_top);
        waitForToast(string(R.string.tip_already_in_top));

        menu(main, "Bravo", R.id.tv_modify);
        DeviceModifyNameActivity rename = AppRunner.next(DeviceModifyNameActivity.class);
        EditText name = (EditText) rename.findViewById(R.id.name_edit);
        View done = rename.findViewById(R.id.btn_fun_text);
        // The editor opens with the seat's current name filled in.
        assertEquals("Bravo", name.getText().toString());
        name.setText("");
        // An empty name disables the Done button, so it cannot be submitted.
        assertFalse("no empty name", done.isEnabled());
        name.setText("Charlie");
        done.performClick();
        AppRunner.idleClick();
        // A name that another seat of the account already has is refused, and the editor stays
        // open.
        waitForToast(string(R.string.same_name_tip));
        assertFalse(rename.isFinishing());
        name.setText("Delta");
        done.performClick();
        // Delta is unique, so the save goes through and the editor closes itself.
        waitUntil("the rename", rename::isFinishing);
        waitForNames(main, "Alpha", "Charlie", "Delta");
        pull(main);
        // Waiting for the refresh indicator to stop means the name check below sees the server's
        // answer, which shows that the rename reached the server.
        waitUntil("the reload", () -> !((SwipeRefreshLayout) home(main).findViewById(R.id.swipeLayout)).isRefreshing());
        waitForNames(main, "Alpha", "Charlie", "Delta");
    }

    @Test
    public void menuDeletesAsUserAsLoneHostAndAsHostWithUsers() throws Exception {
        // 31 owns Mine and Shared, 32 joins Shared, and 33 owns Theirs, which 31 joins; so 31 is a
        // lone host, a host with a user, and a plain user.
        for (String phone : new String[]{"13800000031", "13800000032", "13800000033"}) {
            server.addAccount(phone, PASSWORD);
        }
        seat("13800000031", "did-31a", "nbgdck", "Mine");
        seat("13800000031", "did-31b", "nbgdck", "Shared");
        server.joinDevice("13800000032", "did-31b");
        seat("13800000033", "did-31c", "lxqaqh", "Theirs");
        server.joinDevice("13800000031", "did-31c");
        MainActivity main = loggedIn("13800000031");
        waitForNames(main, "Theirs", "Shared", "Mine");

        // Refused while the seat upgrades.
        Device shared = device("did-31b");
        // An upgrading seat must refuse deletion outright. The status is reset afterwards so that
        // the later delete of Shared can proceed.
        shared.setUpgradeStatus(Device.UpgradeStatus.UPGRADING);
        menu(main, "Shared", R.id.tv_delete);
        waitForToast(string(R.string.device_upgrading_can_not_delete));
        shared.setUpgradeStatus(Device.UpgradeStatus.NOT);

        // The users of the seat cannot be had: the wait ends with the reason.
        int port = java.net.URI.create(server.getBaseUrl()).getPort();
        // The port is kept so the server can come back at the address the app uses. With the
        // server down, deleting Mine must end in the server-unreachable toast, and the waiting
        // dialog must be closed, not left showing.
        server.stop();
        try {
            menu(main, "Mine", R.id.tv_delete);
            waitForToast(string(R.string.tip_server_unconnect));
            assertFalse("the wait ends", ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // The restart is in finally so the server is up again even if the checks above fail.
            server.start(port);
        }

        // A user of someone else's seat leaves it.
        menu(main, "Theirs", R.id.tv_delete);
        // As a plain user of Theirs, the confirm text is tip_del with the seat's name, and leaving
        // does not change the seat's host.
        assertEquals(string(R.string.tip_del, "Theirs"), confirm());
        waitForNames(main, "Shared", "Mine");
        assertEquals("13800000033", server.hostOf("did-31c"));

        // The host alone frees the seat.
        menu(main, "Mine", R.id.tv_delete);
        // As the only user of Mine, the host gets its own confirm text, and the seat is freed on
        // the server, which then reports no host for it.
        assertEquals(string(R.string.tip_host_delete), confirm());
        waitForNames(main, "Shared");
        assertNull(server.hostOf("did-31a"));
        // With one seat left, the list-type switcher is hidden as INVISIBLE, so it keeps its space
        // in the layout.
        assertEquals(View.INVISIBLE, home(main).findViewById(R.id.img_switch_list_type).getVisibility());

        // The host of a seat others use hands it on first.
        menu(main, "Shared", R.id.tv_delete);
        // Shared has one other user, so the host is warned and then asked to pick a successor from
        // a list holding exactly that user.
        assertEquals(string(R.string.host_delete_warn), confirm());
        ListView users = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
        assertEquals(1, users.getAdapter().getCount());
        // Picks the only user, at position 0, then confirms the handover.
        users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
        confirm();
        waitForToast(string(R.string.delete_success));
        waitForNames(main);
        // The user picked becomes the host.
        assertEquals("13800000032", server.hostOf("did-31b"));
    }

    @Test
    public void newsCardOpensItsLinkAndReportsOnlyTheFirstClick() throws Exception {
        server.addAccount("13800000041", PASSWORD);
        seat("13800000041", "did-41a", "nbgdck", "Seat A");
        // Two news items are added; the card is expected to show the one added later.
        int older = server.addNews("Car seat safety", "https://news.example/safety");
        int newest = server.addNews("Winter trips", "https://news.example/winter");
        MainActivity main = loggedIn("13800000041");
        View card = home(main).findViewById(R.id.bg_img_layout);
        // The wait needs the card both enabled and carrying the newest title.
        waitUntil("the news card", () -> card.isEnabled()
                && "Winter trips".equals(text(card, R.id.tv_device_list_footer_ad)));
        // A BitmapDrawable shows that the item's picture was loaded, not a placeholder resource.
        assertTrue(((ImageView) card.findViewById(R.id.img_device_list_footer_ad)).getDrawable() instanceof BitmapDrawable);

        // Both clicks must open the same link; only the reporting differs between them.
        for (int i = 0; i < 2; i++) {
            card.performClick();
            // getNextStartedActivity removes the intent it returns, so each round checks its own
            // click's intent.
            Intent opened = shadowOf(AppRunner.app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("https://news.example/winter", opened.getDataString());
        }
        // Waits until the first click's report has reached the server.
        waitUntil("the click report", () -> server.clicks(0, newest) == 1);
        // No event marks that a second report will never come, so the test lets a full second pass
        // before checking that the count is still one and that the older item got none.
        long later = System.currentTimeMillis() + 1000;
        waitUntil("a second", () -> System.currentTimeMillis() > later);
        assertEquals(1, server.clicks(0, newest));
        assertEquals(0, server.clicks(0, older));
    }
}
