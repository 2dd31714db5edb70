// Stand-in for the app's cloud server: accounts (passwords kept salted and hashed), SMS codes,
// sessions, WeChat/QQ links, the user's profile and emergency contacts.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import standin.server.CloudServer.ApiError;
import standin.server.CloudServer.Call;

import static standin.server.CloudServer.obj;

final class Accounts {

    static final long SESSION_MILLIS = 7L * 24 * 3600 * 1000;

    static final class Account {
        final String openId;
        String phone;
        /** The MD5 the app sent; v1/user/info gives it back for the app's auto-login. */
        String passwordMd5;
        String salt;
        String passwordHash;
        String nickname;
        String surname;
        String avatar;
        String provinceName;
        String cityName;
        String districtName;
        String locale;
        String lon;
        String lat;
        /** "wechat" / "qq" -> the linked openId. */
        final Map<String, String> thirdIds = new HashMap<>();
        final List<JsonObject> contacts = new ArrayList<>();

        Account(String openId) {
            this.openId = openId;
        }

        /** The name others see: nickname, else the phone number. */
        String shownName() {
            return nickname != null ? nickname : phone;
        }
    }

    private static final class Session {
        final Account account;
        long expiredAt;

        Session(Account account) {
            this.account = account;
            expiredAt = System.currentTimeMillis() + SESSION_MILLIS;
        }
    }

    private final CloudServer server;
    final Map<String, Account> byPhone = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    /** Codes and tokens handed out by WeChat / QQ: value {type, openId}. */
    private final Map<String, String[]> grants = new HashMap<>();
    /** "type:openId" -> the nickname WeChat / QQ gives for it. */
    private final Map<String, String> thirdNicknames = new HashMap<>();
    private int nextContactId = 1;

    Accounts(CloudServer server) {
        this.server = server;
        server.post("v1/user/login", false, this::login);
        server.act("v1/user/code/send", false, this::sendCode);
        server.act("v1/user/code/verify", false, c -> checkCode(c.num("type"), c.need("phone"), c.need("code"), false));
        server.act("v1/user/exists", false, c -> account(c.need("phone")));
        server.act("v1/user/register", false, this::register);
        server.post("v1/user/login/wechat", false, c -> thirdLogin("wechat", c.need("code"), null));
        server.post("v1/user/login/qq", false, c -> thirdLogin("qq", c.need("accessToken"), c.need("openId")));
        server.act("v1/user/third/bind-phone", false, c -> {
            Account account = account(c.need("phone"));
            checkPassword(account, c.need("password"));
            link(account, c.opt("wechatOpenId"), c.opt("qqOpenId"));
        });
        server.act("v1/user/third/bind", true, c -> link(c.user, c.opt("wechatOpenId"), c.opt("qqOpenId")));
        server.act("v1/user/third/unbind", true, c -> {
            if (!c.need("openId").equals(c.user.thirdIds.get(c.need("type")))) {
                throw new ApiError(Codes.THIRD_NOT_LINKED);
            }
            c.user.thirdIds.remove(c.need("type"));
        });
        server.get("v1/user/third/info", true, c -> obj(
                "wechatOpenId", c.user.thirdIds.get("wechat"), "wechatNickname", nickname("wechat", c.user),
                "qqOpenId", c.user.thirdIds.get("qq"), "qqNickname", nickname("qq", c.user)));
        server.act("v1/user/password/reset", false, c -> {
            Account account = account(c.need("phone"));
            checkCode(3, account.phone, c.need("code"), true);
            setPassword(account, c.need("password"));
        });
        server.act("v1/user/password/change", true, c -> {
            checkPassword(c.user, c.need("oldPassword"));
            setPassword(c.user, c.need("password"));
        });
        server.act("v1/user/password/verify", true, c -> checkPassword(c.user, c.need("password")));
        server.act("v1/user/phone/change", true, this::changePhone);
        server.get("v1/user/info", true, this::info);
        server.post("v1/user/token/refresh", true, c -> {
            Session session = sessions.get(c.openKey);
            session.expiredAt = System.currentTimeMillis() + SESSION_MILLIS;
            return obj("expiredAt", session.expiredAt);
        });
        server.act("v1/user/locale/update", true, c -> c.user.locale = c.locale);
        server.act("v1/user/location/update", true, c -> {
            c.user.lon = c.need("lon");
            c.user.lat = c.need("lat");
        });
        server.act("v1/user/name/update", true, c -> {
            if ("nickname".equals(c.need("name"))) {
                c.user.nickname = c.need("value");
            } else if ("surname".equals(c.need("name"))) {
                c.user.surname = c.need("value");
            } else {
                throw new ApiError(Codes.BAD_REQUEST);
            }
        });
        server.act("v1/user/avatar/upload", true, this::uploadAvatar);
        server.act("v1/user/region/update", true, c -> {
            String[] names = server.content.regionNames(c.num("provinceId"), c.num("cityId"), c.num("districtId"));
            c.user.provinceName = names[0];
            c.user.cityName = names[1];
            c.user.districtName = names[2];
        });
        server.act("v1/user/logout", true, c -> sessions.remove(c.openKey));
        server.act("v1/user/cancel", true, this::cancel);
        server.get("v1/contact/list", true, c -> {
            JsonArray list = new JsonArray();
            for (JsonObject contact : c.user.contacts) {
                JsonObject copy = contact.deepCopy();
                copy.addProperty("self", c.user.phone.equals(contact.get("telephone").getAsString()));
                list.add(copy);
            }
            return list;
        });
        server.act("v1/contact/add", true, c -> c.user.contacts.add(fillContact(obj("id", nextContactId++), c)));
        server.act("v1/contact/update", true, c -> fillContact(contact(c), c));
        server.act("v1/contact/delete", true, c -> c.user.contacts.remove(contact(c)));
    }

    // ---- hooks ----

    String lastCode(int type, String phone) {
        return codes.get(type + ":" + phone);
    }

    String authorize(String type, String openId, String nickname) {
        String grant = CloudServer.randomHex(16);
        grants.put(grant, new String[]{type, openId});
        thirdNicknames.put(type + ":" + openId, nickname);
        return grant;
    }

    void expireSessions(String phone) {
        for (Session session : sessions.values()) {
            if (session.account.phone.equals(phone)) {
                session.expiredAt = 0;
            }
        }
    }

    // ---- sessions and checks ----

    /** The account of a live session, or null. */
    Account sessionUser(String openId, String openKey) {
        Session session = openKey == null ? null : sessions.get(openKey);
        if (session == null || !session.account.openId.equals(openId)
                || session.expiredAt < System.currentTimeMillis()) {
            return null;
        }
        return session.account;
    }

    Account byOpenId(String openId) {
        for (Account account : byPhone.values()) {
            if (account.openId.equals(openId)) {
                return account;
            }
        }
        return null;
    }

    private Account account(String phone) {
        Account account = byPhone.get(phone);
        if (account == null) {
            throw new ApiError(Codes.NOT_REGISTERED);
        }
        return account;
    }

    private JsonObject newSession(Account account) {
        String openKey = CloudServer.randomHex(16);
        Session session = new Session(account);
        sessions.put(openKey, session);
        return obj("openId", account.openId, "openKey", openKey, "expiredAt", session.expiredAt);
    }

    private static String saltedHash(String salt, String md5) {
        return CloudServer.hash("SHA-256", (salt + md5).getBytes(StandardCharsets.UTF_8));
    }

    private void checkPassword(Account account, String md5) {
        if (!saltedHash(account.salt, md5).equals(account.passwordHash)) {
            throw new ApiError(Codes.WRONG_PASSWORD);
        }
    }

    private static void setPassword(Account account, String md5) {
        account.passwordMd5 = md5;
        account.salt = CloudServer.randomHex(16);
        account.passwordHash = saltedHash(account.salt, md5);
    }

    /** A new account of phone with that password, not yet listed. */
    private static Account newAccount(String phone, String passwordMd5) {
        Account account = new Account(CloudServer.randomHex(8));
        account.phone = phone;
        setPassword(account, passwordMd5);
        return account;
    }

    /** Checks the SMS code; use=true spends it. */
    private void checkCode(int type, String phone, String code, boolean use) {
        String key = type + ":" + phone;
        if (!code.equals(codes.get(key))) {
            throw new ApiError(Codes.WRONG_CODE);
        }
        if (use) {
            codes.remove(key);
        }
    }

    // ---- endpoints ----

    private Object login(Call c) {
        Account account = account(c.need("account"));
        if (c.num("type") == 2) {
            checkCode(2, account.phone, c.need("secret"), true);
        } else {
            checkPassword(account, c.need("secret"));
        }
        return newSession(account);
    }

    private void sendCode(Call c) {
        int type = c.num("type");
        String phone = c.need("phone");
        if (type < 1 || type > 4) {
            throw new ApiError(Codes.BAD_REQUEST);
        }
        boolean registered = byPhone.containsKey(phone);
        if ((type == 1 || type == 4) && registered) {
            throw new ApiError(Codes.ALREADY_REGISTERED);
        }
        if ((type == 2 || type == 3) && !registered) {
            throw new ApiError(Codes.NOT_REGISTERED);
        }
        codes.put(type + ":" + phone, String.format("%06d", CloudServer.RANDOM.nextInt(1000000)));
    }

    /** An account made outside the app (the addAccount hook); an existing one is kept. */
    void add(String phone, String passwordMd5) {
        if (!byPhone.containsKey(phone)) {
            byPhone.put(phone, newAccount(phone, passwordMd5));
        }
    }

    private void register(Call c) {
        String phone = c.need("phone");
        if (byPhone.containsKey(phone)) {
            throw new ApiError(Codes.ALREADY_REGISTERED);
        }
        String password = c.need("password");
        checkCode(1, phone, c.need("code"), false);
        Account account = newAccount(phone, password);
        account.lon = c.opt("lon");
        account.lat = c.opt("lat");
        link(account, c.opt("wechatOpenId"), c.opt("qqOpenId"));
        codes.remove("1:" + phone);
        byPhone.put(phone, account);
    }

    private Object thirdLogin(String type, String grant, String openId) {
        String[] granted = grants.get(grant);
        if (granted == null || !granted[0].equals(type) || (openId != null && !openId.equals(granted[1]))) {
            throw new ApiError(Codes.AUTH_FAILED);
        }
        if ("wechat".equals(type)) {
            grants.remove(grant);
        }
        for (Account account : byPhone.values()) {
            if (granted[1].equals(account.thirdIds.get(type))) {
                JsonObject result = newSession(account);
                result.addProperty("needBind", 0);
                result.addProperty(type, granted[1]);
                return result;
            }
        }
        return obj("needBind", 1, type, granted[1]);
    }

    /** Links the given WeChat and/or QQ id to the account. */
    private void link(Account account, String wechatOpenId, String qqOpenId) {
        String[][] links = {{"wechat", wechatOpenId}, {"qq", qqOpenId}};
        for (String[] pair : links) {
            if (pair[1] == null) {
                continue;
            }
            for (Account other : byPhone.values()) {
                if (other != account && pair[1].equals(other.thirdIds.get(pair[0]))) {
                    throw new ApiError(Codes.THIRD_LINKED);
                }
            }
            String current = account.thirdIds.get(pair[0]);
            if (current != null && !current.equals(pair[1])) {
                throw new ApiError(Codes.THIRD_LINKED);
            }
        }
        for (String[] pair : links) {
            if (pair[1] != null) {
                account.thirdIds.put(pair[0], pair[1]);
            }
        }
    }

    private String nickname(String type, Account account) {
        return thirdNicknames.get(type + ":" + account.thirdIds.get(type));
    }

    private void changePhone(Call c) {
        String phone = c.need("phone");
        if (byPhone.containsKey(phone)) {
            throw new ApiError(Codes.ALREADY_REGISTERED);
        }
        checkCode(4, phone, c.need("code"), true);
        byPhone.remove(c.user.phone);
        c.user.phone = phone;
        byPhone.put(phone, c.user);
    }

    private Object info(Call c) {
        Account u = c.user;
        return obj("openId", u.openId, "telephone", u.phone, "nickname", u.nickname, "password", u.passwordMd5,
                "avatar", u.avatar, "surname", u.surname, "provinceName", u.provinceName, "cityName", u.cityName,
                "districtName", u.districtName, "expiredAt", sessions.get(c.openKey).expiredAt);
    }

    private void uploadAvatar(Call c) {
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(c.need("image"));
        } catch (IllegalArgumentException e) {
            throw new ApiError(Codes.BAD_REQUEST);
        }
        boolean png = image.length > 1 && image[0] == (byte) 0x89 && image[1] == 'P';
        String id = "avatar-" + CloudServer.randomHex(8) + (png ? ".png" : ".jpg");
        server.files.put(id, png ? "image/png" : "image/jpeg", image);
        c.user.avatar = id;
    }

    private void cancel(Call c) {
        server.devices.leaveAll(c.user);
        byPhone.remove(c.user.phone);
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
            if (it.next().account == c.user) {
                it.remove();
            }
        }
    }

    private JsonObject contact(Call c) {
        String id = c.need("id");
        for (JsonObject contact : c.user.contacts) {
            if (contact.get("id").getAsString().equals(id)) {
                return contact;
            }
        }
        throw new ApiError(Codes.NOT_FOUND);
    }

    private JsonObject fillContact(JsonObject contact, Call c) {
        contact.addProperty("name", c.opt("name"));
        contact.addProperty("telephone", c.need("telephone"));
        contact.addProperty("enable", Boolean.parseBoolean(c.opt("enable")));
        return contact;
    }
}
