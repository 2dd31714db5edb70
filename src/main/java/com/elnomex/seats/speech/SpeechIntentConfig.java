package com.elnomex.seats.speech;

import org.json.JSONObject;

/**
 * What one recognised intent does: write a value to an attribute (aid) of the seat, then answer
 * with resp_aid/resp_value and a finish tip. Type 1 writes a fixed value, type 2 a value within
 * min..max, type 3 a value picked from enum_value.
 */
public class SpeechIntentConfig {
    private String intent;
    private String aid;
    private int type;
    private String value;
    private int max;
    private int min;
    private JSONObject enumValue;
    private String respAid;
    private String respValue;
    private String finishTip;

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    /**
     * The enum_value object as JSON text, or null when none was set.
     */
    public String getEnumValue() {
        return enumValue == null ? null : enumValue.toString();
    }

    public void setEnumValue(JSONObject enumValue) {
        this.enumValue = enumValue;
    }

    public String getRespAid() {
        return respAid;
    }

    public void setRespAid(String respAid) {
        this.respAid = respAid;
    }

    public String getRespValue() {
        return respValue;
    }

    public void setRespValue(String respValue) {
        this.respValue = respValue;
    }

    public String getFinishTip() {
        return finishTip;
    }

    public void setFinishTip(String finishTip) {
        this.finishTip = finishTip;
    }
}
