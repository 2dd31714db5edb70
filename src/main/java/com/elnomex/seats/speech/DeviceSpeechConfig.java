package com.elnomex.seats.speech;

import java.util.ArrayList;
import java.util.List;

/**
 * Voice control of one seat model, read from the model's baidu_speech_config.txt: the speech bot
 * and domain that recognise its commands, and one SpeechIntentConfig per recognised intent.
 */
public class DeviceSpeechConfig {
    private String modelId;
    private String botId;
    private String domain;
    private List<SpeechIntentConfig> intentConfigs = new ArrayList<>();

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getBotId() {
        return botId;
    }

    public void setBotId(String botId) {
        this.botId = botId;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Appends; intents keep the order of the file, and an earlier one wins when two share a name.
     */
    public void addIntentConfig(SpeechIntentConfig intentConfig) {
        intentConfigs.add(intentConfig);
    }

    public List<SpeechIntentConfig> getIntentConfigs() {
        return intentConfigs;
    }
}
