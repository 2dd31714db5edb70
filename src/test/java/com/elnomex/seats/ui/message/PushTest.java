/*
 * Sends pushes to a logged-in user and checks what each one leaves behind. Each of three notice
 * types must be stored as an unread message carrying its content and seat name. It must then show
 * as a dialog whose confirm button closes it and marks the message read. Every check reads index 0
 * of Push.mine(), so the newest message must come first. Finally, a notice addressed to another
 * user and a push of another kind must add neither a message nor a dialog.
 */
package com.elnomex.seats.ui.message;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.elnomex.seats.AppRunner;
import com.elnomex.seats.Push;
import com.elnomex.seats.R;
import com.elnomex.seats.model.bean.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes reaching the app's receiver while the user is logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void seatNoticesAreStoredAndShownByMain() {
        AppRunner.startLoggedIn("13800000101", "secret101");
        String me = Push.me();
        String[][] notices = {{"bind", "Tom now uses Seat A"}, {"unbind", "Tom no longer uses Seat A"},
                {"transfer", "Tom made you the host of Seat A"}};
        for (String[] notice : notices) {
            Push.arrive("Seats", notice[1], "notify",
                    Push.data("type", notice[0], "did", "D1", "nick", "Tom", "to", me, "dname", "Seat A"));
            Message stored = Push.mine().get(0);
            assertEquals(notice[1], stored.getContent());
            assertEquals("Seat A", stored.getDeviceName());
            assertFalse(stored.isRead());

            // Main shows it as a dialog a second later; "got it" marks it read.
            Dialog dialog = AppRunner.dialog("the notice dialog");
            assertEquals(notice[1], ((TextView) dialog.findViewById(R.id.content)).getText().toString());
            dialog.findViewById(R.id.confirm).performClick();
            assertFalse(dialog.isShowing());
            assertTrue(Push.mine().get(0).isRead());
        }

        // A notice for another user is not this user's, and a push of an unknown kind is dropped.
        Push.arrive("Seats", "Ann now uses Seat B", "notify",
                Push.data("type", "bind", "did", "D2", "nick", "Ann", "to", "another-user", "dname", "Seat B"));
        Push.arrive("Seats", "Something new", "upgrade", Push.data("did", "D1", "uid", me));
        // Captured before idling, so any dialog either push raised would replace it as the latest.
        Dialog last = ShadowDialog.getLatestDialog();
        // Two seconds outlast the one-second delay before Main shows a notice, so a dialog would
        // already be up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowDialog.getLatestDialog() == last && !last.isShowing());
        // Three is the count the loop left; storing either dropped push would make it four or
        // five.
        assertEquals(3, Push.mine().size());
    }
}
