// Stand-in for the app's cloud server: what it keeps about the app itself: the latest version,
// news, official messages, feedback, click counts, the region table and the weather service; and
// the user's monthly and yearly report pages with their data.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Accounts.Account;
import standin.server.CloudServer.ApiError;
import standin.server.CloudServer.Call;

import static standin.server.CloudServer.obj;
import static standin.server.CloudServer.record;

final class AppContent {

    /** {provinceId, cityId, districtId, name, lat, lon}; cityId 0 = a province, districtId 0 = a city. */
    private static final Object[][] REGIONS = {
            {1, 0, 0, "Beijing", 39.9, 116.4},
            {1, 101, 0, "Beijing", 39.9, 116.4},
            {1, 101, 10101, "Dongcheng", 39.93, 116.42},
            {1, 101, 10102, "Haidian", 39.96, 116.3},
            {2, 0, 0, "Guangdong", 23.1, 113.3},
            {2, 201, 0, "Guangzhou", 23.13, 113.26},
            {2, 201, 20101, "Tianhe", 23.12, 113.36},
            {2, 202, 0, "Shenzhen", 22.54, 114.06},
            {2, 202, 20201, "Nanshan", 22.53, 113.93},
            {3, 0, 0, "Zhejiang", 30.3, 120.2},
            {3, 301, 0, "Hangzhou", 30.27, 120.15},
            {3, 301, 30101, "Xihu", 30.26, 120.13},
    };

    /** The weather service's status words (the app's own vocabulary): sunny, cloudy, overcast, light rain. */
    private static final String[] WEATHER = {"\u6674", "\u591a\u4e91", "\u9634", "\u5c0f\u96e8"};

    /** The version of the privacy policy in force. */
    private static final String PRIVACY_VERSION = "1";

    private final CloudServer server;
    private JsonObject version;
    private final List<JsonObject> news = new ArrayList<>();
    private final Map<Integer, JsonObject> messages = new LinkedHashMap<>();
    /** Official message id -> when it was sent. */
    private final Map<Integer, Long> messageTimes = new HashMap<>();
    final List<Map<String, String>> feedback = new ArrayList<>();
    private final Map<String, Integer> clicks = new HashMap<>();
    private int nextNewsId = 1;
    private int nextMessageId = 1;

    AppContent(CloudServer server) {
        this.server = server;
        setLatestVersion("1.0.0", 1, false, "");
        for (int i = 0; i < WEATHER.length; i++) {
            server.files.put("weather-" + i + ".png", "image/png", Files.png(64, 64, 0xdfeaf2, 0xf0b429 - i * 0x302010));
        }
        server.files.put("questionnaire.html", "text/html; charset=utf-8",
                "<html><body><h3>Questionnaire</h3></body></html>".getBytes(StandardCharsets.UTF_8));
        server.get("v1/app/privacy", false, c -> obj("version", PRIVACY_VERSION));
        server.post("v1/app/info", false, c -> {
            JsonObject info = version.deepCopy();
            info.addProperty("url", server.getBaseUrl() + "files/" + info.get("apk").getAsString());
            info.remove("apk");
            info.addProperty("errorMd5", server.files.get(Files.errorCodesName(c.locale)).md5);
            if ("2".equals(c.opt("cid"))) {
                info.addProperty("catalogMd5", server.files.get(Files.catalogName(c.locale)).md5);
            }
            return info;
        });
        server.post("v1/app/news", false, c -> {
            JsonArray list = new JsonArray();
            for (int i = news.size() - 1; i >= 0; i--) {
                JsonObject item = news.get(i).deepCopy();
                if (item.remove("type").getAsInt() == c.num("type")) {
                    // A full address, so the picture is saved under its own name.
                    item.addProperty("fileUrl", server.getBaseUrl() + "files/" + item.get("fileUrl").getAsString());
                    list.add(item);
                }
            }
            return list;
        });
        server.get("v1/app/questionnaire", false, c -> obj("url", server.getBaseUrl() + "files/questionnaire.html"));
        server.act("v1/stat/click", false, c -> clicks.merge(c.num("type") + ":" + c.num("id"), 1, Integer::sum));
        server.act("v1/feedback/submit", false, c -> feedback.add(record(
                "openId", c.user == null ? null : c.user.openId, "type", String.valueOf(c.num("type")),
                "modelId", c.opt("modelId"), "did", c.opt("did"), "content", c.need("content"),
                "time", String.valueOf(System.currentTimeMillis()))));
        server.post("v1/message/detail", false, c -> {
            JsonObject message = null;
            try {
                message = messages.get(Integer.parseInt(c.need("id")));
            } catch (NumberFormatException e) {
                // no such message
            }
            if (message == null) {
                throw new ApiError(Codes.NOT_FOUND);
            }
            return message;
        });
        // The report pages, at the paths the app opens them under; their data comes through the app.
        server.files.put("report-month.html", "text/html; charset=utf-8", reportPage("Monthly report",
                "cloud.httpReq('report', 'v1/report/month?year=' + last.getFullYear() + '&month=' + (last.getMonth() + 1), 'GET', '', true);"));
        server.files.put("report-year.html", "text/html; charset=utf-8", reportPage("Yearly report",
                "cloud.httpReq('report', 'v1/report/year', 'POST', JSON.stringify({year: new Date().getFullYear() - 1}), true);"));
        server.file("html/monthReport/index.html", c -> server.files.get("report-month.html"));
        server.file("html/yearReport/index.html", c -> server.files.get("report-year.html"));
        server.get("v1/report/month", true, c -> {
            int month = c.num("month");
            if (month < 1 || month > 12) {
                throw new ApiError(Codes.BAD_REQUEST);
            }
            return report(c.user, c.num("year"), month);
        });
        server.post("v1/report/year", true, c -> report(c.user, c.num("year"), 0));
        server.raw("v1/weather/location", c -> {
            try {
                return weather(Double.parseDouble(c.need("lat")), Double.parseDouble(c.need("lon")));
            } catch (NumberFormatException e) {
                throw new ApiError(Codes.BAD_REQUEST);
            }
        });
        server.raw("v1/weather/area", c -> {
            String area = c.need("area");
            for (Object[] region : REGIONS) {
                if (area.contains((String) region[3])) {
                    return weather((Double) region[4], (Double) region[5]);
                }
            }
            return noReading();
        });
        server.get("v1/region/provinces", false, c -> regions(-1, 0, 0));
        server.post("v1/region/cities", false, c -> regions(c.num("provinceId"), -1, 0));
        server.post("v1/region/districts", false, c -> regions(c.num("provinceId"), c.num("cityId"), -1));
    }

    // ---- hooks ----

    void setLatestVersion(String name, int code, boolean force, String note) {
        String apk = "seats-" + name + ".apk";
        server.files.put(apk, "application/vnd.android.package-archive",
                ("Seats app " + name + " (" + code + ")\n").getBytes(StandardCharsets.UTF_8));
        version = obj("version", name, "versionCode", String.valueOf(code), "force", force ? 1 : 0, "note", note,
                "apk", apk, "versionMd5", server.files.get(apk).md5, "versionUserPrivacy", PRIVACY_VERSION);
    }

    int addNews(String title, String linkUrl) {
        int id = nextNewsId++;
        String picture = "news-" + id + ".png";
        server.files.put(picture, "image/png", Files.png(720, 300, 0xeef4f7, 0x2e7d9a + id * 0x101010));
        news.add(obj("id", String.valueOf(id), "title", title, "fileUrl", picture, "linkUrl", linkUrl, "type", 1));
        return id;
    }

    int addMessage(String title, String content) {
        int id = nextMessageId++;
        messages.put(id, obj("title", title, "content", content));
        messageTimes.put(id, System.currentTimeMillis());
        return id;
    }

    int clicks(int type, int id) {
        return clicks.getOrDefault(type + ":" + id, 0);
    }

    // ---- reports ----

    /**
     * The user's report of one month (1-12), or of the whole year for month 0: the seats the user
     * uses with their reported online time, the official messages sent and the feedback the user
     * sent in that time.
     */
    private JsonObject report(Account user, int year, int month) {
        Calendar from = Calendar.getInstance();
        from.clear();
        from.set(year, month == 0 ? 0 : month - 1, 1);
        Calendar to = (Calendar) from.clone();
        to.add(month == 0 ? Calendar.YEAR : Calendar.MONTH, 1);
        long start = from.getTimeInMillis();
        long end = to.getTimeInMillis();
        JsonArray seats = new JsonArray();
        for (Devices.Seat seat : server.devices.seatsOf(user)) {
            seats.add(obj("did", seat.did, "name", seat.name, "onlineHours", seat.onlineSeconds / 3600));
        }
        int sent = 0;
        for (long time : messageTimes.values()) {
            if (time >= start && time < end) {
                sent++;
            }
        }
        int written = 0;
        for (Map<String, String> entry : feedback) {
            long time = Long.parseLong(entry.get("time"));
            if (user.openId.equals(entry.get("openId")) && time >= start && time < end) {
                written++;
            }
        }
        return obj("year", year, "month", month == 0 ? null : month, "seats", seats, "messages", sent,
                "feedback", written);
    }

    /**
     * A plain report page. The page has no server address of its own: it asks the app for its data
     * through the app's bridge (window.cloud.httpReq with a path the app resolves against its server
     * address) and gets it back in httpReqResp; it shares itself through cloud.thirdShare.
     */
    private static byte[] reportPage(String title, String request) {
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + title
                + "</title></head>\n<body><h3>" + title + " <span id=\"period\"></span></h3>\n"
                + "<ul id=\"seats\"></ul>\n<p>Official messages: <span id=\"messages\"></span></p>\n"
                + "<p>Feedback sent: <span id=\"feedback\"></span></p>\n"
                + "<button onclick=\"share('scene_session')\">WeChat</button>\n"
                + "<button onclick=\"share('scene_moments')\">Moments</button>\n<script>\n"
                + "var last = new Date(); last.setDate(1); last.setMonth(last.getMonth() - 1);\n"
                + "function httpReqResp(text) {\n"
                + "  var reply = JSON.parse(text);\n"
                + "  if (reply.flag != 'report') return;\n"
                + "  var period = document.getElementById('period');\n"
                + "  if (reply.data.code != 0) { period.textContent = reply.data.msg; return; }\n"
                + "  var r = reply.data.data;\n"
                + "  period.textContent = r.year + (r.month ? '-' + r.month : '');\n"
                + "  r.seats.forEach(function (s) {\n"
                + "    var item = document.createElement('li');\n"
                + "    item.textContent = s.name + ': ' + s.onlineHours + ' h online';\n"
                + "    document.getElementById('seats').appendChild(item);\n"
                + "  });\n"
                + "  document.getElementById('messages').textContent = r.messages;\n"
                + "  document.getElementById('feedback').textContent = r.feedback;\n"
                + "}\n"
                + "function share(scene) {\n"
                + "  cloud.thirdShare(JSON.stringify({target: 'weixin', type: 'web_page', scene: scene, url: location.href,\n"
                + "      title: document.title, description: document.getElementById('period').textContent}));\n"
                + "}\n"
                + request + "\n</script></body></html>\n";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    // ---- regions and weather ----

    /** Names of province, city and district; a wrong or mismatched id is NOT_FOUND. */
    String[] regionNames(int provinceId, int cityId, int districtId) {
        String[] names = new String[3];
        for (Object[] r : REGIONS) {
            if (r[0].equals(provinceId) && (r[1].equals(0) || r[1].equals(cityId))
                    && (r[2].equals(0) || r[2].equals(districtId))) {
                names[r[1].equals(0) ? 0 : r[2].equals(0) ? 1 : 2] = (String) r[3];
            }
        }
        if (names[0] == null || names[1] == null || names[2] == null) {
            throw new ApiError(Codes.NOT_FOUND);
        }
        return names;
    }

    /** The regions under a parent: -1 marks the level wanted (provinces, cities or districts). */
    private JsonArray regions(int provinceId, int cityId, int districtId) {
        JsonArray list = new JsonArray();
        for (Object[] r : REGIONS) {
            boolean province = provinceId == -1 && r[1].equals(0);
            boolean city = cityId == -1 && r[0].equals(provinceId) && !r[1].equals(0) && r[2].equals(0);
            boolean district = districtId == -1 && r[0].equals(provinceId) && r[1].equals(cityId) && !r[2].equals(0);
            if (province) {
                list.add(obj("provinceId", r[0], "provinceName", r[3]));
            } else if (city) {
                list.add(obj("provinceId", r[0], "cityId", r[1], "cityName", r[3]));
            } else if (district) {
                list.add(obj("provinceId", r[0], "cityId", r[1], "districtId", r[2], "districtName", r[3]));
            }
        }
        return list;
    }

    /** The service's reply for a place it has no reading of: a body without "now". */
    private static JsonObject noReading() {
        return obj("showapi_res_body", obj("ret_code", -1, "remark", "No weather for this place"));
    }

    /**
     * A reading worked out from latitude, season and the hour: no outside service. The service
     * covers the mainland only (latitude 18 to 54, longitude 73 to 135).
     */
    private JsonObject weather(double lat, double lon) {
        if (lat < 18 || lat > 54 || lon < 73 || lon > 135) {
            return noReading();
        }
        Calendar now = Calendar.getInstance();
        double season = Math.cos(2 * Math.PI * (now.get(Calendar.DAY_OF_YEAR) - 200) / 365.0) * Math.signum(lat);
        double daily = -Math.cos(2 * Math.PI * (now.get(Calendar.HOUR_OF_DAY) - 3) / 24.0);
        long temperature = Math.round(30 - 0.5 * Math.abs(lat) + 10 * season * Math.abs(lat) / 45 + 4 * daily);
        int seed = Math.floorMod((int) (lat * 10) * 31 + (int) (lon * 10) + now.get(Calendar.DAY_OF_YEAR), 1000);
        int kind = seed % WEATHER.length;
        int pm25 = 10 + seed % 90;
        JsonObject reading = obj("temperature", String.valueOf(temperature), "weather", WEATHER[kind],
                "sd", (40 + seed % 50) + "%", "weather_pic", "weather-" + kind + ".png",
                "aqiDetail", obj("pm2_5", String.valueOf(pm25), "quality", pm25 < 35 ? "Good" : "Moderate"));
        return obj("showapi_res_body", obj("now", reading));
    }
}
