/*
 * Holds six strings set once by the constructor: a model id, an aid and value, a response aid and
 * value, and a finish tip.
 */
package com.elnomex.seats.model.bean;

public class VoiceOptBean {
    private String modelId;
    private String aid;
    private String value;
    private String finishTip;
    private String respAid;
    private String respValue;

    /**
     * finishTip comes last, after respAid and respValue. There are no
     * setters, so all fields are fixed at construction.
     */
    public VoiceOptBean(String modelId, String aid, String value, String respAid, String respValue, String finishTip){
        this.modelId = modelId;
        this.aid = aid;
        this.value = value;
        this.respAid = respAid;
        this.respValue = respValue;
        this.finishTip = finishTip;
    }

    public String getModelId() {
        return modelId;
    }

    public String getAid() {
        return aid;
    }

    public String getValue() {
        return value;
    }

    public String getFinishTip() {
        return finishTip;
    }

    public String getRespAid() {
        return respAid;
    }

    public String getRespValue() {
        return respValue;
    }

    @Override
    public String toString() {
        // Prints the fields in constructor-argument order rather than declaration order, after a
        // header that names that order.
        return "modelId,aid,value,respAid,respValue,finishTip:" + modelId
                + "," + aid + "," + value + "," + respAid + "," + respValue + "," + finishTip;
    }
}
