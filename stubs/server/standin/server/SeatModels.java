// Stand-in for the app's cloud server: the seat models it knows and what it serves per model, in
// their plainest working form: the H5 bundle (index.html / index_en.html driving window.cloud,
// config.txt = the seat's BLE protocol), the attribute description (Device.attrs) and a firmware
// image. The seat stand-in's author refines the protocol and pages here.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import static standin.server.CloudServer.obj;

final class SeatModels {

    static final String BRAND = "Elnomex";
    static final String BRAND_ID = "1";

    /** Attribute ids of the plain protocol: battery %, child seated 0/1, temperature, forgotten child (app-made). */
    static final int AID_BATTERY = 101;
    static final int AID_SEATED = 102;
    static final int AID_TEMPERATURE = 103;
    static final int AID_FORGOT = 120;

    static final class Model {
        final String modelId;
        final String name;
        final int productId;
        final int color;
        final String bundleVersion = "1";
        final byte[] bundle;
        final String bundleMd5;

        Model(String modelId, String name, int productId, int color) {
            this.modelId = modelId;
            this.name = name;
            this.productId = productId;
            this.color = color;
            bundle = Files.zip(new String[]{"index.html", "index_en.html", "config.txt"},
                    new byte[][]{page(name), page(name), config()});
            bundleMd5 = CloudServer.md5(bundle);
        }
    }

    static final Map<String, Model> MODELS = new LinkedHashMap<>();

    static {
        MODELS.put("nbgdck", new Model("nbgdck", "Smart Seat N1", 11, 0x2e7d9a));
        MODELS.put("lxqaqh", new Model("lxqaqh", "Smart Seat L1", 12, 0x8e5aa8));
    }

    private SeatModels() {
    }

    /** Device.attrs: how each attribute is reported, with the last uploaded value. */
    static JsonArray attrs(String modelId, Map<Integer, JsonObject> values) {
        JsonArray attrs = new JsonArray();
        int[][] described = {{AID_BATTERY, 1, 5}, {AID_SEATED, 0, 0}, {AID_TEMPERATURE, 1, 5}};
        for (int[] d : described) {
            JsonObject attr = obj("aid", d[0], "type", d[1], "diff", d[2], "control", 0);
            if (values.containsKey(d[0])) {
                attr.add("value", values.get(d[0]).get("value"));
                attr.add("ts", values.get(d[0]).get("ts"));
            }
            attrs.add(attr);
        }
        return attrs;
    }

    /** The catalog's default alarm configs of a model: the forgotten-child alarm. */
    static JsonArray alarmConfig() {
        JsonArray configs = new JsonArray();
        configs.add(obj("deviceValueId", AID_FORGOT, "deviceTypeId", 1, "title", "Child left in the seat",
                "content", "A child is still in the seat", "enable", "1", "value", "1", "enableModify", 0,
                "diffModify", 0, "level", 1));
        return configs;
    }

    /** A firmware image: a 16-byte header (magic, version, length) and a counting body, 4096 bytes in all. */
    static byte[] firmware(String modelId, String version) {
        byte[] image = new byte[4096];
        byte[] head = ("FW" + modelId + version).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(head, 0, image, 0, Math.min(16, head.length));
        for (int i = 16; i < image.length; i++) {
            image[i] = (byte) i;
        }
        return image;
    }

    /** config.txt: the BLE protocol the app reads into Protocol. */
    private static byte[] config() {
        JsonArray bits = new JsonArray();
        bits.add(obj("uuid", "ffe1", "data_type", "unsigned char", "operate_type", 0, "aid", AID_BATTERY));
        bits.add(obj("uuid", "ffe2", "data_type", "unsigned char", "operate_type", 0, "aid", AID_SEATED));
        bits.add(obj("uuid", "ffe3", "data_type", "short", "operate_type", 1, "aid", AID_TEMPERATURE));
        bits.add(obj("uuid", "ffe4", "data_type", "unsigned int", "operate_type", 0, "aid", 104));
        JsonObject limit = obj(String.valueOf(AID_SEATED), 1);
        JsonObject protocol = obj("ble_service_uuid", "ffe0", "battery_aid", AID_BATTERY, "battery_limit", 0,
                "version", 104, "version_uuid", "ffe4", "forgot_aid", AID_FORGOT, "bit_config", bits,
                "alarm_rssi_value", -85, "alarm_rssi_value2", -75, "remove_rssi_value", -95,
                "forgot_limit", limit, "alarm_config", new JsonArray(), "custom_bell_switch", 0);
        return CloudServer.GSON.toJson(protocol).getBytes(StandardCharsets.UTF_8);
    }

    /** The seat's panel: shows the values window.cloud gives and calls its actions. */
    private static byte[] page(String title) {
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head>\n"
                + "<body style=\"font-family:sans-serif\">\n"
                + "<h2 id=\"name\">" + title + "</h2><p id=\"state\">Offline</p><ul id=\"values\"></ul>\n"
                + "<p id=\"baby\"></p><p id=\"alarm\"></p>\n"
                + "<button onclick=\"cloud.editName()\">Rename</button>"
                + "<button onclick=\"cloud.babyInfo()\">Baby</button>"
                + "<button onclick=\"cloud.shareDevice()\">Share</button>"
                + "<button onclick=\"cloud.deviceUsers()\">Users</button>"
                + "<button onclick=\"cloud.showMsg()\">Messages</button>"
                + "<button onclick=\"cloud.about('{&quot;showReset&quot;:true}')\">About</button>"
                + "<button onclick=\"cloud.deleteDevice()\">Delete</button>"
                + "<button onclick=\"cloud.close()\">Close</button>\n"
                + "<script>\n"
                + "function $(id) { return document.getElementById(id); }\n"
                + "function show(as) { var ul = $('values'); ul.innerHTML = '';\n"
                + "  for (var k in as) { var li = document.createElement('li'); li.textContent = k + ': ' + as[k];"
                + " ul.appendChild(li); } }\n"
                + "function reQuery() { var s = cloud.query(); if (s) { show(JSON.parse(s).as || {}); } }\n"
                + "function online() { $('state').textContent = 'Online'; reQuery(); }\n"
                + "function offline() { $('state').textContent = 'Offline'; }\n"
                + "function post(json) { var m = JSON.parse(json); if (m.as) { reQuery(); } }\n"
                + "function updateDeviceName(n) { $('name').textContent = n; }\n"
                + "function updateBabyInfo(b) { $('baby').textContent = b ? 'Baby information set' : ''; }\n"
                + "function updateAlarmStatus(aid, on) { $('alarm').textContent = on ? 'Alarm ' + aid : ''; }\n"
                + "function updateAlarmDialog(aid, on) { updateAlarmStatus(aid, on); }\n"
                + "function updateShareShow(b) {} function updateUnreadMsgCount(n) {}\n"
                + "function updateNetworkState(b) {} function updateBellSwitch(dvid, enable) {}\n"
                + "function updateUpgradeStatus(s, p) {} function updateNewVersion(b) {}\n"
                + "function updateAlarmConfig(json) {} function httpReqResp(json) {}\n"
                + "$('name').textContent = cloud.getDeviceName(); reQuery();\n"
                + "</script></body></html>\n";
        return html.getBytes(StandardCharsets.UTF_8);
    }
}
