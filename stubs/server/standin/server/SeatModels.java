// Stand-in for the app's cloud server: the seat models it knows and what it serves per model, in
// their plainest working form: the H5 bundle (index.html / index_en.html driving window.cloud,
// config.txt = the seat's BLE protocol, written from the seat stand-in's standin.seat.SeatProfile),
// the attribute description (Device.attrs) and a firmware image.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.seat.SeatProfile;

import static standin.server.CloudServer.obj;

final class SeatModels {

    static final String BRAND = "Elnomex";
    static final String BRAND_ID = "1";

    /** Attribute ids of the plain protocol (the seat's, SeatProfile): battery %, child seated 0/1, temperature; forgotten child (app-made). */
    static final int AID_BATTERY = SeatProfile.AID_BATTERY;
    static final int AID_SEATED = SeatProfile.AID_SEATED;
    static final int AID_TEMPERATURE = SeatProfile.AID_TEMPERATURE;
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

    /** config.txt: the BLE protocol the app reads into Protocol, written from the seat's GATT profile. */
    private static byte[] config() {
        JsonArray bits = new JsonArray();
        for (SeatProfile.Characteristic c : SeatProfile.CHARACTERISTICS) {
            bits.add(obj("uuid", c.uuid, "data_type", c.dataType, "operate_type", c.operateType, "aid", c.aid));
        }
        JsonArray sampling = new JsonArray();
        for (int aid : SeatProfile.SAMPLED) {
            sampling.add(obj("aid", aid, "length", 1));
        }
        JsonObject limit = obj(String.valueOf(AID_SEATED), 1);
        JsonObject protocol = obj("ble_service_uuid", SeatProfile.SERVICE, "battery_aid", AID_BATTERY, "battery_limit", 0,
                "version", SeatProfile.AID_VERSION, "version_uuid", SeatProfile.VERSION,
                "sampling_uuid", SeatProfile.SAMPLING, "sampling_frequency", sampling,
                "forgot_aid", AID_FORGOT, "bit_config", bits,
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
