// Stand-in for the app's cloud server: the reply codes and their messages. The same table is
// served to the app as errorcodes_<locale>.properties. Texts are English for both locales.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

final class Codes {

    static final int OK = 0;
    static final int BAD_REQUEST = 10001;
    static final int SESSION_EXPIRED = 10006;
    static final int USER_NOT_FOUND = 10008;
    static final int NOT_FOUND = 10009;
    static final int NO_BABY = 10011;
    static final int NOT_REGISTERED = 10060;
    static final int ALREADY_REGISTERED = 10061;
    static final int WRONG_PASSWORD = 10062;
    static final int WRONG_CODE = 10063;
    static final int THIRD_LINKED = 10065;
    static final int THIRD_NOT_LINKED = 10066;
    static final int AUTH_FAILED = 10067;
    static final int DEVICE_NOT_FOUND = 10070;
    static final int MAC_MISMATCH = 10071;
    static final int NOT_DEVICE_USER = 10072;
    static final int NOT_HOST = 10073;
    static final int NEED_HEIR = 10074;
    static final int BAD_SHARE_CODE = 10075;
    static final int ALREADY_USER = 10076;
    static final int BABY_EXISTS = 10077;

    private static final Map<Integer, String> TEXT = new TreeMap<>();

    static {
        TEXT.put(OK, "OK");
        TEXT.put(BAD_REQUEST, "A required field is missing or invalid");
        TEXT.put(SESSION_EXPIRED, "Your login has expired, please log in again");
        TEXT.put(USER_NOT_FOUND, "User does not exist");
        TEXT.put(NOT_FOUND, "Not found");
        TEXT.put(NO_BABY, "No baby information for this device");
        TEXT.put(NOT_REGISTERED, "Phone number not registered");
        TEXT.put(ALREADY_REGISTERED, "Phone number already registered");
        TEXT.put(WRONG_PASSWORD, "Wrong password");
        TEXT.put(WRONG_CODE, "Wrong verification code");
        TEXT.put(THIRD_LINKED, "This account is already linked");
        TEXT.put(THIRD_NOT_LINKED, "This account is not linked");
        TEXT.put(AUTH_FAILED, "Authorization failed");
        TEXT.put(DEVICE_NOT_FOUND, "Device not found");
        TEXT.put(MAC_MISMATCH, "Device ID and MAC address do not match");
        TEXT.put(NOT_DEVICE_USER, "You are not a user of this device");
        TEXT.put(NOT_HOST, "Only the host of the device can do this");
        TEXT.put(NEED_HEIR, "Choose a new host before leaving the device");
        TEXT.put(BAD_SHARE_CODE, "Invalid share code");
        TEXT.put(ALREADY_USER, "You already use this device");
        TEXT.put(BABY_EXISTS, "Baby information already exists");
    }

    private Codes() {
    }

    static String text(int code) {
        return TEXT.get(code);
    }

    /** The error-code file: code=message lines, the messages as raw UTF-8 bytes. */
    static byte[] properties() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, String> entry : TEXT.entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }
}
