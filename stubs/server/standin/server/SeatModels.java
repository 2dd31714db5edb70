// Stand-in for the app's cloud server: the seat models it knows and what it serves per model, in
// their plainest working form: the H5 bundle (index.html / index_en.html driving window.cloud, with
// js/machtalk_ws_sdk.js, which index.html names from the root, as the app expects,
// config.txt = the seat's BLE protocol, written from the seat stand-in's standin.seat.SeatProfile,
// baidu_speech_config.txt = the spoken requests it takes),
// and the attribute description (Device.attrs).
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

    /** The forgotten-child attribute: made by the app, not the seat (whose attributes are SeatProfile's). */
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
            Map<String, byte[]> files = new LinkedHashMap<>();
            files.put("index.html", page(name));
            // The app rewrites the root path of the script only in index.html.
            files.put("index_en.html", new String(page(name), StandardCharsets.UTF_8)
                    .replace("\"/js/", "\"js/").getBytes(StandardCharsets.UTF_8));
            files.put("js/machtalk_ws_sdk.js", "function $(id) { return document.getElementById(id); }\n"
                    .getBytes(StandardCharsets.UTF_8));
            files.put("config.txt", config());
            files.put("baidu_speech_config.txt", speechConfig());
            bundle = Files.zip(files);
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
        int[][] described = {{SeatProfile.AID_BATTERY, 1, 5}, {SeatProfile.AID_SEATED, 0, 0},
                {SeatProfile.AID_TEMPERATURE, 1, 5}};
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

    /** The catalog's default alarm configs of a model: the forgotten-child alarm, the temperature alarm. */
    static JsonArray alarmConfig() {
        JsonArray configs = new JsonArray();
        // A switch (type 2): 1 alarms. Told by notification (1), sound (2) and dialog (3).
        configs.add(obj("deviceValueId", AID_FORGOT, "deviceTypeId", 2, "title", "Child left in the seat",
                "content", "A child is still in the seat", "enable", "1", "value", "1", "enableModify", 0,
                "diffModify", 0, "level", 1, "alarmLanTypes", new int[]{1, 2, 3}));
        configs.add(obj("deviceValueId", SeatProfile.AID_TEMPERATURE, "deviceTypeId", 1, "title", "Too warm",
                "content", "The seat is too warm", "enable", "1", "maxValue", "35", "enableModify", 1,
                "diffModify", 1, "level", 2, "alarmLanTypes", new int[]{1, 2}));
        return configs;
    }

    /** config.txt: the BLE protocol the app reads into Protocol, written from the seat's GATT profile. */
    private static byte[] config() {
        JsonArray bits = new JsonArray();
        for (SeatProfile.Characteristic c : SeatProfile.CHARACTERISTICS) {
            JsonObject bit = obj("uuid", c.uuid, "data_type", c.dataType, "operate_type", c.operateType, "aid", c.aid);
            if (c.fields != null) {
                JsonArray fields = new JsonArray();
                for (int[] field : c.fields) {
                    fields.add(obj("aid", field[0], "length", field[1]));
                }
                bit.add("config", fields);
            }
            bits.add(bit);
        }
        JsonArray sampling = new JsonArray();
        for (int aid : SeatProfile.SAMPLED) {
            sampling.add(obj("aid", aid, "length", 1));
        }
        JsonObject limit = obj(String.valueOf(SeatProfile.AID_SEATED), 1);
        // The temperature alarm: the app writes its switch and limit to the seat.
        JsonArray alarms = new JsonArray();
        alarms.add(obj("aid", SeatProfile.AID_TEMPERATURE, "type", 1, "enable", SeatProfile.AID_TEMP_ALARM,
                "max", SeatProfile.AID_TEMP_LIMIT));
        JsonObject protocol = obj("ble_service_uuid", SeatProfile.SERVICE, "battery_aid", SeatProfile.AID_BATTERY,
                "battery_limit", 0, "version", SeatProfile.AID_VERSION, "version_uuid", SeatProfile.VERSION,
                "sampling_uuid", SeatProfile.SAMPLING, "sampling_frequency", sampling,
                "forgot_aid", AID_FORGOT, "bit_config", bits,
                "alarm_rssi_value", -85, "alarm_rssi_value2", -75, "remove_rssi_value", -70, "special_bell", AID_FORGOT,
                "forgot_limit", limit, "alarm_config", alarms, "custom_bell_switch", AID_FORGOT);
        return CloudServer.GSON.toJson(protocol).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * baidu_speech_config.txt: the spoken requests the seat takes (intents of the speech bot's domain), the
     * attribute each writes and the value the seat then reports.
     */
    private static byte[] speechConfig() {
        JsonArray intents = new JsonArray();
        intents.add(obj("intent", "FAN_ON", "aid", SeatProfile.AID_FAN, "type", 1, "value", 1,
                "resp_aid", SeatProfile.AID_FAN, "resp_value", 1, "finish_tip", "The fan is on"));
        intents.add(obj("intent", "FAN_OFF", "aid", SeatProfile.AID_FAN, "type", 1, "value", 0,
                "resp_aid", SeatProfile.AID_FAN, "resp_value", 0, "finish_tip", "The fan is off"));
        JsonObject config = obj("bot_id", "seat", "domain", "seat", "config", intents);
        return CloudServer.GSON.toJson(config).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The seat's panel: shows the seat's values, state, alarms and messages as window.cloud and the
     * app's calls give them, and drives its settings and actions through window.cloud.
     */
    private static byte[] page(String title) {
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title>"
                + "<script src=\"/js/machtalk_ws_sdk.js\"></script></head>\n"
                + "<body style=\"font-family:sans-serif\">\n"
                + "<h2 id=\"name\">" + title + "</h2><p id=\"state\">Offline</p><p id=\"net\"></p>"
                + "<ul id=\"values\"></ul>\n"
                + "<p id=\"baby\"></p><p id=\"alarm\"></p><p id=\"msgs\"></p><p id=\"version\"></p>"
                + "<p id=\"answer\"></p>\n"
                + "<p><label><input type=\"checkbox\" id=\"light\" onchange=\"cloud.opt('" + SeatProfile.AID_LIGHT
                + "', this.checked ? '1' : '0')\">Night light</label> <label>Alarm volume <select id=\"volume\""
                + " onchange=\"cloud.opt('" + SeatProfile.AID_VOLUME + "', this.value)\"><option>0</option>"
                + "<option>1</option><option>2</option><option>3</option></select></label> <label><input"
                + " type=\"checkbox\" id=\"fan\" onchange=\"cloud.opt('" + SeatProfile.AID_FAN
                + "', this.checked ? '1' : '0')\">Fan</label> <button onclick=\"cloud.optArray(['"
                + SeatProfile.AID_LIGHT + "', '" + SeatProfile.AID_VOLUME + "'], ['1', '1'])\">Night mode</button>"
                + "</p>\n"
                + "<p><label><input type=\"checkbox\" id=\"hot\">Temperature alarm</label> above"
                + " <input id=\"limit\" size=\"4\"> &deg;C <button onclick=\"cloud.alarmConfig(JSON.stringify("
                + "{deviceValueId: " + SeatProfile.AID_TEMPERATURE + ", enable: $('hot').checked ? '1' : '0',"
                + " maxValue: $('limit').value}))\">Save</button></p>\n"
                + "<p><label><input type=\"checkbox\" id=\"bell\" onchange=\"cloud.bellSwitch(" + AID_FORGOT
                + ", this.checked ? 1 : 0)\">Alarm sound</label> <button onclick=\"cloud.clearAlarm(" + AID_FORGOT
                + ")\">Clear the alarm</button></p>\n"
                + "<p id=\"dialog\" style=\"display:none\">Alarm: look at the seat <button"
                + " onclick=\"cloud.dismissAlarmDialog(" + AID_FORGOT + ")\">OK</button></p>\n"
                + "<button onclick=\"cloud.editName()\">Rename</button>"
                + "<button onclick=\"cloud.babyInfo()\">Baby</button>"
                + "<button id=\"share\" onclick=\"cloud.shareDevice()\">Share</button>"
                + "<button onclick=\"cloud.deviceUsers()\">Users</button>"
                + "<button onclick=\"cloud.showMsg()\">Messages</button>"
                + "<button onclick=\"cloud.about('{&quot;showUpgrade&quot;:true,&quot;showReset&quot;:true}')\">About"
                + "</button><button onclick=\"cloud.upgradeDevice()\">Upgrade</button>"
                + "<button onclick=\"cloud.thirdShare(JSON.stringify({target: 'weixin', type: 'web_page',"
                + " url: 'https://seats.example/" + title.replace(' ', '-') + "', scene: 'scene_session', title: "
                + "cloud.getDeviceName(), description: '" + title + "'}))\">WeChat</button>"
                + "<button onclick=\"cloud.httpReq('detail', 'v1/device/detail', 'POST',"
                + " JSON.stringify({did: cloud.getDeviceId()}), true)\">Last values</button>"
                + "<button onclick=\"cloud.deleteDevice()\">Delete</button>"
                + "<button onclick=\"cloud.close()\">Close</button>\n"
                + "<script>\n"
                + "var values = {};\n"
                + "function show() { var ul = $('values'); ul.innerHTML = '';\n"
                + "  for (var k in values) { var li = document.createElement('li');"
                + " li.textContent = k + ': ' + values[k]; ul.appendChild(li); }\n"
                + "  $('light').checked = values['" + SeatProfile.AID_LIGHT + "'] == '1';"
                + " $('volume').value = values['" + SeatProfile.AID_VOLUME + "'];"
                + " $('fan').checked = values['" + SeatProfile.AID_FAN + "'] == '1'; }\n"
                + "function showAlarmConfig(configs) { for (var i = 0; i < configs.length; i++) {\n"
                + "  if (configs[i].deviceValueId == " + SeatProfile.AID_TEMPERATURE + ") {"
                + " $('hot').checked = configs[i].enable == '1'; $('limit').value = configs[i].maxValue || ''; } } }\n"
                + "function reQuery() { var s = cloud.query(); if (s) { var all = JSON.parse(s); values = all.as || {};"
                + " show(); if (all.alarm_config) { showAlarmConfig(JSON.parse(all.alarm_config)); } } }\n"
                + "function online() { $('state').textContent = 'Online'; reQuery(); }\n"
                + "function offline() { $('state').textContent = 'Offline'; }\n"
                + "function post(json) { var m = JSON.parse(json);"
                + " for (var k in m.as) { values[k] = m.as[k]; } show(); }\n"
                + "function updateDeviceName(n) { $('name').textContent = n; }\n"
                + "function updateBabyInfo(b) { $('baby').textContent = b ? 'Baby information set' : 'No baby yet'; }\n"
                + "function updateAlarmStatus(aid, on) { $('alarm').textContent = on ? 'Alarm ' + aid : ''; }\n"
                + "function updateAlarmDialog(aid, on) { $('dialog').style.display = on ? '' : 'none'; }\n"
                + "function updateUnreadMsgCount(n) { $('msgs').textContent = n + ' unread'; }\n"
                + "function updateNetworkState(b) { $('net').textContent = b ? '' : 'No network'; }\n"
                + "function updateBellSwitch(dvid, enable) { $('bell').checked = enable == 1; }\n"
                + "function updateShareShow(b) { $('share').style.display = b ? '' : 'none'; }\n"
                + "function updateUpgradeStatus(s, p) { }\n"
                + "function updateNewVersion(b) { $('version').textContent = b ? 'New version' : ''; }\n"
                + "function updateAlarmConfig(json) { var r = JSON.parse(json);\n"
                + "  if (r.code == 0) { showAlarmConfig([r.alarm_config]); } else { cloud.showToast(r.msg); } }\n"
                + "function httpReqResp(json) { $('answer').textContent = json; }\n"
                + "$('name').textContent = cloud.getDeviceName(); updateUnreadMsgCount(cloud.getUnreadMsgNum());"
                + " cloud.getBellSwitchStatus(" + AID_FORGOT + "); reQuery();\n"
                + "</script></body></html>\n";
        return html.getBytes(StandardCharsets.UTF_8);
    }
}
