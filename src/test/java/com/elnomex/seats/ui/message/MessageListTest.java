/*
 * Drives the "my messages" list screen and the ways into it, on a fresh install with simulated
 * pushes. The helpers find a row by scrolling to it, letting the UI settle, then picking the child
 * view relative to the first visible position. One scenario fills the list past one page and
 * checks paging, read and unread icons, multiple selection and deletion. The other reaches the
 * list from home's banner and from a seat's web panel, where the list is narrowed to one device,
 * and checks the empty state.
 */
package com.elnomex.seats.ui.message;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnomex.seats.AppRunner;
import com.elnomex.seats.Push;
import com.elnomex.seats.R;
import com.elnomex.seats.app.TestSeatsApp;
import com.elnomex.seats.ble.DeviceManager;
import com.elnomex.seats.ui.device.operate.DeviceActivity;
import com.elnomex.seats.ui.main.MainActivity;
import com.elnomex.seats.util.DeviceWebBridge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.elnomex.seats.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My messages: the list screen and the ways to it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest {

    @Rule
    public final AppRunner.FreshInstall fresh = new AppRunner.FreshInstall();

    /**
     * Each alarm's title ends with n, so rows can be told apart by title; it returns the id
     * Push.arrive gives back, used later to check whether its notification still shows.
     */
    private static String alarm(String seat, String did, int n) {
        return Push.arrive("Seats", seat, "alarm",
                Push.data("did", did, "title", seat + " alarm " + n, "content", "Child left in " + seat, "uid", Push.me()));
    }

    private static int rows(ListView list) {
        // The list can carry footer views, such as the one used when paging; subtracting them
        // counts only messages.
        return list.getCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int position) {
        // Rows exist as child views only while visible, so the list is scrolled and the UI run
        // idle before the child is read.
        list.setSelection(position);
        AppRunner.idleClick();
        // Child indexes count from the first visible row: with position 19 and first visible 12,
        // this returns child 7.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String title(ListView list, int position) {
        return text(row(list, position), R.id.txt_title);
    }

    private static int icon(ListView list, int position) {
        ImageView icon = (ImageView) row(list, position).findViewById(R.id.img_msg_icon);
        // Compares the drawable by the resource id it was created from, which tells read icons
        // from unread ones.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fromMeInPagesOfTwentyWithUnreadMarksAndMultiDelete() {
        MainActivity main = AppRunner.startLoggedIn("13800000301", "secret301");
        List<String> pushes = new ArrayList<>();
        // 22 alarms and one official message give 23 messages: a first page of 20 and a second
        // page of 3.
        for (int i = 0; i < 22; i++) {
            pushes.add(alarm("Seat A", "D1", i));
        }
        pushes.add(Push.arrive("Seats", "Safety week", "message",
                Push.data("id", "7", "title", "Safety week", "note", "Check the straps", "uid", Push.me())));

        AppRunner.tab(main, 3).findViewById(R.id.my_message_layout).performClick();
        MessageListActivity screen = AppRunner.next(MessageListActivity.class);
        assertEquals(screen.getString(R.string.my_message), text(screen, R.id.tv_title));
        ListView list = (ListView) screen.findViewById(R.id.msg_list);

        // Newest first, twenty at a time; the rest comes at the bottom.
        assertEquals(20, rows(list));
        assertEquals("Safety week", title(list, 0));
        assertEquals("Seat A alarm 21", title(list, 1));
        // Bringing the last row of the first page into view is what loads the next page.
        row(list, 19);
        AppRunner.waitUntil("the next page", () -> rows(list) == 23);
        assertEquals(R.mipmap.icon_msg_official_unread, icon(list, 0));
        assertEquals(R.mipmap.icon_msg_alarm_unread, icon(list, 1));

        // A message read shows as read when the list is back.
        list.performItemClick(row(list, 0), 0, 0);
        MessageDetailActivity detail = AppRunner.next(MessageDetailActivity.class);
        detail.finish();
        // The icon changes only after the list reloads when it comes back to the front, so the
        // test waits for it.
        AppRunner.waitUntil("the list refreshed", () -> icon(list, 0) == R.mipmap.icon_msg_official_read);
        assertEquals(R.mipmap.icon_msg_alarm_unread, icon(list, 1));

        // A long press selects, a tap adds; deleting removes them and their notifications.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
        list.performItemClick(row(list, 2), 2, 2);
        AppRunner.tap(screen.findViewById(R.id.btn_msg_delete));
        // 23 messages less the 2 deleted leaves 21, and alarm 19 moves up to row 1.
        assertEquals(21, Push.mine().size());
        assertFalse(Push.showing(pushes.get(21)));
        assertFalse(Push.showing(pushes.get(20)));
        assertTrue(Push.showing(pushes.get(19)));
        assertEquals("Seat A alarm 19", title(list, 1));
    }

    @Test
    public void fromHomesBannerAndForOneSeat() {
        MainActivity main = AppRunner.startLoggedIn("13800000302", "secret302");
        alarm("Seat A", "D1", 1);
        alarm("Seat B", "D2", 2);
        // This alarm is for another user, so it is not among the user's messages and must not
        // appear on the banner or in the list.
        Push.arrive("Seats", "Seat C", "alarm",
                Push.data("did", "D3", "title", "Seat C alarm", "content", "Child left in Seat C", "uid", "another-user"));

        // Home's banner shows the user's newest message and leads to all of them.
        TextView banner = (TextView) main.findViewById(R.id.tv_header_alarm);
        // The banner shows the content of the user's newest message, so Seat B's wins over Seat
        // A's.
        AppRunner.waitUntil("the banner", () -> "Child left in Seat B".equals(banner.getText().toString()));
        main.findViewById(R.id.alarming_header_layout).performClick();
        ListView all = (ListView) AppRunner.next(MessageListActivity.class).findViewById(R.id.msg_list);
        assertEquals(2, rows(all));

        // A seat's panel lists that seat's messages only.
        TestSeatsApp.server.addDevice("13800000302", "D1", "AA:BB:CC:00:03:02", "nbgdck", "Seat A");
        // The device is added on the server after login, so the app is restarted to load it before
        // its panel can be opened.
        AppRunner.restart(main);
        AppRunner.waitUntil("the seat", () -> DeviceManager.getInstance().getDeviceById("D1") != null);
        DeviceActivity panel = AppRunner.start(new Intent(AppRunner.app(), DeviceActivity.class)
                .putExtra("intent_device_id", "D1"));
        ((DeviceWebBridge) shadowOf((WebView) panel.findViewById(R.id.web_device)).getJavascriptInterface("cloud")).showMsg();
        MessageListActivity seatA = AppRunner.next(MessageListActivity.class);
        // The intent is kept so the same screen can be started again for another device.
        Intent forSeat = seatA.getIntent();
        assertEquals(seatA.getString(R.string.device_message), text(seatA, R.id.tv_title));
        ListView list = (ListView) seatA.findViewById(R.id.msg_list);
        assertEquals(1, rows(list));
        assertEquals("Seat A alarm 1", title(list, 0));
        assertFalse(seatA.findViewById(R.id.no_msg_txt).isShown());

        // Deleting them all leaves the list empty; a seat without messages shows it empty too.
        AppRunner.tap(seatA.findViewById(R.id.btn_edit));
        AppRunner.tap(seatA.findViewById(R.id.tv_sel_all));
        AppRunner.tap(seatA.findViewById(R.id.btn_msg_delete));
        assertEquals(0, rows(list));
        assertTrue(seatA.findViewById(R.id.no_msg_txt).isShown());
        // Only Seat B's alarm is left among the user's messages.
        assertEquals(1, Push.mine().size());
        // D3's only message belongs to another user, so the list is empty and the edit button is
        // not shown.
        MessageListActivity seatC = AppRunner.start(forSeat.putExtra("intent_device_id", "D3"));
        assertTrue(seatC.findViewById(R.id.no_msg_txt).isShown());
        assertFalse(seatC.findViewById(R.id.btn_edit).isShown());
    }
}
