package com.elnomex.seats.errorcode;

import com.elnomex.seats.AppRunner;
import com.elnomex.seats.R;
import com.elnomex.seats.app.TestSeatsApp;
import com.elnomex.seats.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The error-code table: fetched from the server stand-in when the locale's file is missing or its
 * MD5 differs from the server's, then asked for a code's message.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorCodeManagerTest {

    private final ErrorCodeManager manager = ErrorCodeManager.getInstance();

    @Test
    public void appStartFetchesTheMissingTableThenAChangedChecksumOrLocaleFetchesItAgain() {
        MainActivity main = AppRunner.startApp();
        waitForMessage(10062, "Wrong password");
        assertTrue(new File(ErrorCodeManager.fileDir, "errorcodes_en_US.properties").exists());
        assertEquals("Your login has expired, please log in again", manager.getMessage("10006"));
        assertEquals("Device not found", manager.getMessageByCode(10070));
        // A code the table lacks gets the general text; no code gets none.
        String general = AppRunner.app().getString(R.string.tip_server_unconnect);
        assertEquals(general, manager.getMessageByCode(10099));
        assertNull(manager.getMessage(""));
        assertNull(manager.getMessage(null));

        // The maker adds a code; the app's next start sees the new MD5 and fetches the file again.
        TestSeatsApp.server.publishErrorCode("en_US", 10099, "Seat battery low");
        AppRunner.restart(main);
        waitForMessage(10099, "Seat battery low");
        assertEquals("Wrong password", manager.getMessageByCode(10062));

        // Chinese: its own file, fetched when missing; messages are raw UTF-8 in it.
        TestSeatsApp.server.publishErrorCode("zh_CN", 10062, "\u5bc6\u7801\u9519\u8bef");
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals("errorcodes_zh_CN.properties", manager.getFileName());
        manager.refresh();
        waitForMessage(10062, "\u5bc6\u7801\u9519\u8bef");
        assertEquals(general, manager.getMessageByCode(10099));

        // A language without a table of its own uses the English one, already here.
        Locale.setDefault(Locale.FRANCE);
        assertEquals("errorcodes_en_US.properties", manager.getFileName());
        manager.refresh();
        assertEquals("Seat battery low", manager.getMessageByCode(10099));
        assertEquals("Wrong password", manager.getMessageByCode(10062));
    }

    /**
     * Waits until the code's message holds on two polls in a row: the table is loaded on a
     * computation thread, and the end of its download reaches the main thread just after.
     */
    private void waitForMessage(int code, String message) {
        boolean[] seen = {false};
        AppRunner.waitUntil(code + " = " + message, () -> {
            boolean now = message.equals(manager.getMessageByCode(code));
            boolean twice = now && seen[0];
            seen[0] = now;
            return twice;
        });
    }
}
