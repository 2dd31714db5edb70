/*
 * Runs voice control for the app's devices: Baidu speech recognition, with an offline grammar and
 * per-device intent configs, turns what the user says into VoiceOptBean lists, and Baidu
 * text-to-speech reads replies aloud. init must run once before any other call; it prepares the
 * resource directory, registers the recognition listener and EventBus, and starts TTS setup.
 * Recognition callbacks pass through handleAsrError, handleUnitResult and handlePartialResult into
 * matchIntent, which searches deviceConfigs and posts VoiceRelatedEvent messages. deviceConfigs,
 * botIds and the cached asrParams string are shared state: device sync and download events update
 * them, and each startAsr reads them. release undoes what init registered.
 */
package com.elnomex.seats.ble;

import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.elnomex.seats.speech.DeviceSpeechConfig;
import com.elnomex.seats.speech.SpeechIntentConfig;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.eventbus.DeviceResourceEvent;
import com.elnomex.seats.eventbus.UserRelatedEvent;
import com.elnomex.seats.eventbus.VoiceRelatedEvent;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.VoiceOptBean;
import com.elnomex.seats.util.FileUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.tts.OfflineResource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A process-wide singleton, so the recognition listener, the EventBus subscription and the TTS
 * engine are each set up once and shared by every caller.
 */
public class VoiceManager {
    private static final String LOG_TAG = VoiceManager.class.getSimpleName();

    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-built object.
     */
    private static volatile VoiceManager instance = null;
    private EventManager asrManager;
    private EventListener asrListener;
    /**
     * Holds one parsed config per device model. A copy-on-write list lets matchIntent iterate on
     * the recognition callback thread while EventBus background threads replace entries.
     */
    private List<DeviceSpeechConfig> deviceConfigs;
    private String resourceDir;
    private String asrParams;
    /**
     * Distinct bot ids gathered from loaded configs; each one becomes an entry of bot_session_list
     * in asrParams.
     */
    private List<String> botIds = new CopyOnWriteArrayList<>();
    /**
     * Set to false by startAsr and to true once a session ends with a reported error or a matched
     * intent. asr.exit reports RECOGNIZE_FAIL only while it is still false.
     */
    private boolean asrSessionEnded;

    private final String configFileName = "baidu_speech_config.txt";
    private final String grammarFileName = "baidu_speech_grammar.bsg";

    private final String subErrorKey = "sub_error";

    private final String errnoKey = "errno";
    private final String botSessionListKey = "bot_session_list";
    private final String botIdKey = "bot_id";
    private final String unitResponseKey = "unit_response";
    private final String responseKey = "response";
    private final String schemaKey = "schema";
    private final String intentKey = "intent";
    private final String aidKey = "aid";
    private final String valueKey = "value";

    private final String respAidKey = "resp_aid";
    private final String respValueKey = "resp_value";
    private final String typeKey = "type";
    private final String enumValueKey = "enum_value";
    private final String maxKey = "max";
    private final String minKey = "min";
    private final String finishTipKey = "finish_tip";

    private final String resultTypeKey = "result_type";
    private final String bestResultKey = "best_result";
    private final String originResultKey = "origin_result";
    private final String resultKey = "result";
    private final String wordKey = "word";
    private final String resultsNluKey = "results_nlu";
    private final String domainKey = "domain";
    private final String resultsKey = "results";
    private final String configKey = "config";

    /**
     * Splits an online intent such as "LIGHT_TURN_ON" at its first underscore, giving domain
     * "light" and intent "TURN_ON".
     */
    private final String separator = "_";

    /**
     * Values of an intent's "type" field in the device config file; they decide which extra fields
     * loadDeviceConfig reads.
     */
    private final int TYPE_VALUE = 1;
    private final int TYPE_RANGE = 2;
    private final int TYPE_ENUM = 3;

    private SpeechSynthesizer ttsSynthesizer;
    private OfflineResource offlineResource;

    /**
     * 0 until initTts first reaches the engine's initTts call, then 1 on success and 2 on failure.
     * Only state 2 triggers the retry paths.
     */
    private int ttsInitState = 0;
    private String appId = "YOUR_APP_ID";
    private String apiKey = "YOUR_API_KEY";
    private String secretKey = "YOUR_SECRET_KEY";
    private TtsMode ttsMode = TtsMode.MIX;
    private String offlineVoiceName = "F";


    private VoiceManager() {
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads from both creating one.
     */
    public static VoiceManager getInstance() {
        if (instance == null) {
            synchronized (VoiceManager.class) {
                if (instance == null) {
                    instance = new VoiceManager();
                }
            }
        }
        return instance;
    }

    public void init() {
        // Must be set first, because the grammar copy, buildAsrParams and every device config path
        // are built on this directory.
        resourceDir = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "deviceH5").getAbsolutePath();
        try {
            // A failed copy is only logged; init goes on and the later grammar load points at
            // whatever file is at that path.
            FileUtils.copyAsset(SeatsApp.getInstance().getAssets(), grammarFileName, resourceDir + File.separator + grammarFileName, true);
            LogUtils.logError(LOG_TAG, "init copy offline bsg file success");
        } catch (Exception e) {
            LogUtils.logError(LOG_TAG, "init error:" + e.getMessage());
        }
        asrManager = EventManagerFactory.create(SeatsApp.getInstance(), "asr");
        deviceConfigs = new CopyOnWriteArrayList<>();
        // Dispatches recognizer events by name: asr.finish carries error codes, unit.finish the
        // online semantic result, asr.partial the local recognition and NLU result, and asr.exit
        // the end of the session. Other names are only logged.
        asrListener = new EventListener() {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                LogUtils.logError(LOG_TAG, "name,params:" + name + "," + params);
                if (name.equals("asr.finish")) {
                    handleAsrError(params);
                } else if (name.equals("unit.finish")) {
                    handleUnitResult(params);
                } else if (name.equals("asr.partial")) {
                    handlePartialResult(params);
                } else if (name.equals("asr.exit")) {
                    // When an error or a matched intent has already ended the session, the exit is
                    // ignored, so each session posts at most one RECOGNIZE_FAIL from this path.
                    if (!asrSessionEnded) {
                        handleUnrecognized();
                    }
                }
            }
        };
        asrManager.registerListener(asrListener);
        // Loads the grammar into the recognizer now, before any startAsr, using the file copied
        // just above.
        loadOfflineGrammar();
        // Builds asrParams with an empty bot list, since no device config is loaded yet.
        // addDeviceConfig rebuilds it as bots are added.
        buildAsrParams();
        // Registers this object for DeviceResourceEvent and UserRelatedEvent. release unregisters
        // it, so calling init twice without release would register twice.
        EventBus.getDefault().register(this);
        initTts();
    }

    /**
     * Rebuilds deviceConfigs to follow the current device list: a config already cached for a
     * device's model is reused, models not cached yet are loaded from disk, and configs whose
     * model no longer has a device are dropped. For example, with cached models A and B and
     * devices A and C, the result is A (reused) followed by C (newly loaded).
     */
    public void syncDeviceConfigs() {
        List<Device> devices = DeviceManager.getInstance().getDevices();
        // Keeps a snapshot of the old configs because the list is cleared and refilled in device
        // order below.
        List<DeviceSpeechConfig> temp = new ArrayList<>(deviceConfigs);
        deviceConfigs.clear();
        for (Device device : devices) {
            boolean found = false;
            for (DeviceSpeechConfig config : temp) {
                if (device.getModelId().equals(config.getModelId())) {
                    boolean isExist = false;
                    // Several devices can share one model; this check keeps only one cached config
                    // per model in the rebuilt list.
                    for (DeviceSpeechConfig config1 : deviceConfigs) {
                        if (config1.getModelId().equals(config.getModelId())) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        deviceConfigs.add(config);
                    }
                    found = true;
                    break;
                }
            }
            // A model with no cached config is read from disk. If loading fails, the model simply
            // has no config and its commands cannot match.
            if (!found) {
                addDeviceConfig(device.getModelId());
            }
        }
        temp.clear();
    }

    /**
     * A null model is ignored. An existing config is replaced by a freshly loaded one, which
     * leaves botIds and asrParams untouched.
     */
    private void refreshDeviceConfig(String model) {
        if (model != null) {
            DeviceSpeechConfig config = null;
            for (DeviceSpeechConfig temp : deviceConfigs) {
                if (model.equals(temp.getModelId())) {
                    config = temp;
                    break;
                }
            }
            if (config == null) {
                addDeviceConfig(model);
            } else {
                DeviceSpeechConfig fresh = new DeviceSpeechConfig();
                // Loading into a separate instance means a failed or partial load leaves the
                // existing config in the list untouched.
                if (loadDeviceConfig(fresh, model)) {
                    int index = deviceConfigs.indexOf(config);
                    if (index >= 0) {
                        deviceConfigs.set(index, fresh);
                    }
                }
            }
        }
    }

    /**
     * On a successful load the config is appended. A bot id not seen before is recorded and
     * asrParams rebuilt, so the bot is sent from the next startAsr on.
     */
    private void addDeviceConfig(String model) {
        DeviceSpeechConfig config = new DeviceSpeechConfig();
        if (loadDeviceConfig(config, model)) {
            deviceConfigs.add(config);
            // Several models can share a bot id; the contains check keeps bot_session_list free of
            // duplicates.
            if (!botIds.contains(config.getBotId())) {
                botIds.add(config.getBotId());
                buildAsrParams();
            }
        }
    }

    /**
     * Fills config from the model's config file in its own subdirectory of resourceDir and returns
     * whether that worked. It returns false when the file cannot be read, when there is no
     * "config" array, or when parsing throws; a null config is treated like a missing file.
     */
    private boolean loadDeviceConfig(DeviceSpeechConfig config, String model) {
        // The path is resourceDir, then the model id as a subdirectory, then the fixed config file
        // name.
        String content = FileUtils.readTextFile(resourceDir + File.separator + model, configFileName);
        if (content != null && config != null) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                JSONArray jsonArray = jsonObject.optJSONArray(configKey);
                // bot_id and domain are read from the top level of the file, but only when the
                // "config" array is present.
                if (jsonArray != null) {
                    config.setBotId(jsonObject.optString(botIdKey));
                    config.setDomain(jsonObject.optString(domainKey));
                    config.setModelId(model);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A null element here makes the next line throw; the catch below then
                        // rejects the whole file.
                        JSONObject object = jsonArray.optJSONObject(i);
                        SpeechIntentConfig intentConfig = new SpeechIntentConfig();
                        intentConfig.setIntent(object.optString(intentKey));
                        intentConfig.setAid(object.optString(aidKey));
                        // optInt yields 0 when "type" is missing, which matches none of the three
                        // types, so only the common fields are kept.
                        intentConfig.setType(object.optInt(typeKey));
                        if (TYPE_VALUE == intentConfig.getType()) {
                            intentConfig.setValue(object.optString(valueKey));
                        } else if (TYPE_RANGE == intentConfig.getType()) {
                            intentConfig.setMax(object.optInt(maxKey));
                            intentConfig.setMin(object.optInt(minKey));
                        } else if (TYPE_ENUM == intentConfig.getType()) {
                            intentConfig.setEnumValue(object.optJSONObject(enumValueKey));
                        }
                        intentConfig.setRespAid(object.optString(respAidKey));
                        intentConfig.setRespValue(object.optString(respValueKey));
                        intentConfig.setFinishTip(object.optString(finishTipKey));
                        config.addIntentConfig(intentConfig);
                    }
                    // Reaching this point means every element was parsed; an exception part-way
                    // through returns false instead.
                    return true;
                } else {
                    LogUtils.logWarning(LOG_TAG, "device speech config array is null");
                    return false;
                }
            } catch (Exception e) {
                LogUtils.logWarning(LOG_TAG, "loadDeviceSpeechConfig : " + model + ", " + e.getMessage());
                return false;
            }
        } else {
            LogUtils.logWarning(LOG_TAG, "can not found device speech config file : " + model);
            return false;
        }
    }

    /**
     * Serializes the options that startAsr sends. The result is cached as a string, so changes to
     * botIds apply only after a rebuild and the next startAsr.
     */
    private void buildAsrParams() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("decoder", 2);
        params.put("accept-audio-volume", false);
        params.put("vad", "dnn");
        params.put("vad.endpoint-timeout", 1000);
        params.put("pid", 15364);
        params.put("nlu", "enable");
        params.put("grammar", resourceDir + File.separator + grammarFileName);
        // Lists every known bot with empty session fields, so the online semantic service answers
        // for all loaded device bots.
        params.put(botSessionListKey, buildBotSessionList());
        asrParams = (new JSONObject(params)).toString();
    }

    /**
     * Returns an empty array when botIds is empty. If a JSONException occurs part-way, the entries
     * added so far are still returned.
     */
    private JSONArray buildBotSessionList() {
        JSONArray array = new JSONArray();
        try {
            for (String id : botIds) {
                JSONObject object = new JSONObject();
                object.put(botIdKey, id);
                object.put("bot_session_id", "");
                object.put("bot_session", "");
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * 加载离线资源
     */
    private void loadOfflineGrammar() {
        // Uses the same decoder and grammar path as buildAsrParams, so keyword loading and
        // recognition read the same file.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("decoder", 2);
        params.put("grammar", resourceDir + File.separator + grammarFileName);
        JSONObject json = new JSONObject(params);
        asrManager.send("asr.kws.load", json.toString(), null, 0, 0);
    }

    /**
     * 释放离线资源
     */
    private void unloadOfflineGrammar() {
        asrManager.send("asr.kws.unload", null, null, 0, 0);
    }

    /**
     * Clears the session flag before starting so that this session's asr.exit is judged on its own
     * results.
     */
    public void startAsr() {
        asrSessionEnded = false;
        // Sends the cached params string; init must have run first, or asrManager and asrParams
        // are still null.
        asrManager.send("asr.start", asrParams, null, 0, 0);
    }

    public void stopAsr() {
        asrManager.send("asr.stop", null, null, 0, 0);
    }

    public void cancelAsr() {
        asrManager.send("asr.cancel", null, null, 0, 0);
    }

    /**
     * Reads sub_error from an asr.finish payload and groups known codes into four outcomes: no
     * voice, no permission, recognition error and offline recognition error. Each group ends the
     * session and posts its event. Any other code leaves the session open, so asr.exit later
     * reports RECOGNIZE_FAIL.
     */
    private void handleAsrError(String params) {
        try {
            JSONObject object = new JSONObject(params);
            int subErrorCode = object.getInt(subErrorKey);
            LogUtils.logError(LOG_TAG, "handleASRError subError: " + subErrorCode);
            // getInt throws when sub_error is absent; the catch below logs that and posts nothing.
            if (subErrorCode == 3101 || subErrorCode == 3102 || subErrorCode == 7001) {
                asrSessionEnded = true;
                EventBus.getDefault().post(new VoiceRelatedEvent(VoiceRelatedEvent.MessageId.RECOGNIZE_NO_VOICE));
            } else if (subErrorCode == 3001 || subErrorCode == 9001) {
                asrSessionEnded = true;
                EventBus.getDefault().post(new VoiceRelatedEvent(VoiceRelatedEvent.MessageId.NO_PERMISSION));
            } else if (subErrorCode == 10005 || subErrorCode == 10009) {
                asrSessionEnded = true;
                EventBus.getDefault().post(new VoiceRelatedEvent(VoiceRelatedEvent.MessageId.RECOGNIZE_ERROR));
            } else if (subErrorCode == 10012) {
                asrSessionEnded = true;
                EventBus.getDefault().post(new VoiceRelatedEvent(VoiceRelatedEvent.MessageId.OFFLINE_RECOGNIZE_ERROR));
            }
        } catch (Exception e) {
            LogUtils.logError(LOG_TAG, "handleASRError : " + e.getMessage());
        }
    }

    /**
     * Reads the online semantic result. For each unit response with a schema intent, it splits the
     * intent into domain and intent and tries matchIntent, stopping at the first match. A non-zero
     * errno is ignored, which leaves the session flag as it was.
     */
    private void handleUnitResult(String params) {
        try {
            JSONObject object = new JSONObject(params);
            int errno = object.optInt(errnoKey);
            if (errno == 0) {
                JSONArray array = object.optJSONArray(unitResponseKey);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // A missing response object makes the next line throw; the catch logs it
                        // and the remaining responses are skipped.
                        JSONObject content = array.optJSONObject(i).optJSONObject(responseKey);
                        JSONObject schema = content.optJSONObject(schemaKey);
                        if (schema != null) {
                            String intent = schema.optString(intentKey);
                            if (!TextUtils.isEmpty(intent)) {
                                // Splits at the first underscore only: "AIR_SET_TEMP" gives domain
                                // "air" (lower-cased) and intent "SET_TEMP".
                                int index = intent.indexOf(separator);
                                String _domain = intent.substring(0, index).toLowerCase();
                                String _intent = intent.substring(index + 1, intent.length());
                                LogUtils.logError(LOG_TAG, "在线返回 domain，intent:" + _domain + "," + _intent);
                                // The session counts as ended only when a device intent matched;
                                // otherwise asr.exit will report RECOGNIZE_FAIL.
                                asrSessionEnded = matchIntent(_domain, _intent);
                                if (asrSessionEnded) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logWarning(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Handles only final results. It first posts the recognized words, then tries each local NLU
     * result in order through matchIntent, stopping at the first match.
     */
    private void handlePartialResult(String params) {
        try {
            JSONObject object = new JSONObject(params);
            String resultType = object.optString(resultTypeKey);
            // Intermediate partial results are ignored, so the words and intent matching run once
            // per utterance.
            if ("final_result".equals(resultType)) {
                String oriText = null;
                // best_result is the fallback text; the first entry of origin_result.result.word
                // takes its place when that path exists.
                String origin = object.optString(bestResultKey);
                JSONObject oriObj = object.optJSONObject(originResultKey);
                if (oriObj != null) {
                    JSONObject result = oriObj.optJSONObject(resultKey);
                    if (result != null) {
                        JSONArray words = result.optJSONArray(wordKey);
                        if (words != null) {
                            oriText = words.optString(0);
                        }
                    }
                }
                // optString never returns null, so any word entry that is found takes the place of
                // best_result.
                if (oriText != null) {
                    origin = oriText;
                }
                EventBus.getDefault().post(new VoiceRelatedEvent(VoiceRelatedEvent.MessageId.RECOGNIZE_ORIGIN_WORDS, origin));

                // getString throws when results_nlu is missing; the catch then skips NLU matching,
                // but the words event has already been posted.
                String nlu = object.getString(resultsNluKey);
                if (!TextUtils.isEmpty(nlu)) {
                    JSONArray nluResults = new JSONObject(nlu).optJSONArray(resultsKey);
                    if (nluResults != null) {
                        for (int i = 0; i < nluResults.length(); i++) {
                            JSONObject obj = nluResults.optJSONObject(i);
                            if (obj != null) {
                                String _domain = obj.optString(domainKey);
                                String _intent = obj.optString(intentKey);
                                // Unlike handleUnitResult, the domain and intent are used exactly
                                // as given here; both comparisons in matchIntent ignore case
                                // anyway.
                                asrSessionEnded = matchIntent(_domain, _intent);
                                if (asrSessionEnded) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logWarning(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Builds one VoiceOptBean for each device config whose domain matches, using the first intent
     * entry that matches in that config, and posts them all in a single RECOGNIZE_SUCCESS event.
     * Two models sharing a domain therefore both act on one command. It returns whether anything
     * matched.
     */
    private boolean matchIntent(String domain, String intent) {
        List<VoiceOptBean> result = new ArrayList<>();
        for (DeviceSpeechConfig config : deviceConfigs) {
            // A config loaded without a domain field has an empty domain, which matches only an
            // empty domain string.
            if (config.getDomain().equalsIgnoreCase(domain)) {
                LogUtils.logError(LOG_TAG, "识别到设备model:" + config.getModelId());
                for (SpeechIntentConfig intentConfig : config.getIntentConfigs()) {
                    // The break below keeps only the first matching intent entry of each config.
                    if (intent.equalsIgnoreCase(intentConfig.getIntent())) {
                        LogUtils.logError(LOG_TAG, "识别到intent,aid,value,respAid,respValue,tip:" + intentConfig.getIntent() + "," + intentConfig.getAid() + "," + intentConfig.getValue()
                                + intentConfig.getEnumValue() + "," + intentConfig.getRespValue() + "," + intentConfig.getRespAid());
                        result.add(new VoiceOptBean(config.getModelId(), intentConfig.getAid(), intentConfig.getValue(), intentConfig.getRespAid(),
                                intentConfig.getRespValue(), intentConfig.getFinishTip()));
                        break;
                    }
                }
            }
        }

        // Nothing is posted when no config matched; the caller's flag then lets asr.exit report
        // the failure.
        if (!result.isEmpty()) {
            EventBus.getDefault().post(new VoiceRelatedEvent(VoiceRelatedEvent.MessageId.RECOGNIZE_SUCCESS, result));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called only from the asr.exit branch, when neither an error nor a match ended the session.
     */
    private void handleUnrecognized() {
        LogUtils.logError(LOG_TAG, "语义未识别");
        EventBus.getDefault().post(new VoiceRelatedEvent(VoiceRelatedEvent.MessageId.RECOGNIZE_FAIL));
    }


    /**
     * 初始化TTS引擎
     */
    private void initTts() {
        // Runs from init and again after a failed initTts. SYNTHETISE_INIT_SUCCESS is posted
        // only when initTts returns 0, otherwise SYNTHETISE_INIT_FAIL; the outcome is also kept in ttsInitState.
        LoggerProxy.printable(true); // 日志打印在logcat中
        EventBus.getDefault().post(new VoiceRelatedEvent(VoiceRelatedEvent.MessageId.SYNTHETISE_INIT_START));
        boolean isMix = ttsMode.equals(TtsMode.MIX);
        // 获取语音合成对象实例
        ttsSynthesizer = SpeechSynthesizer.getInstance();
        // 设置context
        ttsSynthesizer.setContext(SeatsApp.getInstance());
        // 设置语音合成状态监听器
        ttsSynthesizer.setSpeechSynthesizerListener(ttsListener);
        // 设置在线appId,appKey,appSecret
        int result = ttsSynthesizer.setAppId(appId);
        checkTtsResult(result, "setAppId");
        result = ttsSynthesizer.setApiKey(apiKey, secretKey);
        checkTtsResult(result, "setApiKey");
        // In MIX mode the offline license and model files must be ready before the engine
        // initializes. These early returns post SYNTHETISE_INIT_FAIL but leave ttsInitState as it
        // was, so the retry paths act only if it was already 2.
        if (isMix) {
            // 检查离线授权文件
            if (!checkAuth()) {
                EventBus.getDefault().post(new VoiceRelatedEvent(VoiceRelatedEvent.MessageId.SYNTHETISE_INIT_FAIL));
                return;
            }
            // The voice name picks which offline model files OfflineResource supplies; an
            // IOException there gives null and stops setup here.
            offlineResource = createOfflineResource(offlineVoiceName);
            if (offlineResource == null) {
                EventBus.getDefault().post(new VoiceRelatedEvent(VoiceRelatedEvent.MessageId.SYNTHETISE_INIT_FAIL));
                return;
            }
            // Points the engine at the offline text and speech model files before initTts, which
            // reads them.
            ttsSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, offlineResource.getTextModelFile());
            ttsSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, offlineResource.getSpeechModelFile());
        }

        // 设置合成的参数
        ttsSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        ttsSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
        ttsSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5");
        ttsSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");
        ttsSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);

        // Speech plays on the ring stream, so its loudness follows the ringer volume rather than
        // the media volume.
        ttsSynthesizer.setAudioStreamType(AudioManager.STREAM_RING);
        // 初始化tts
        result = ttsSynthesizer.initTts(ttsMode);
        checkTtsResult(result, "initTts");
        // Records the outcome so that a later login or retryTtsInit can tell that a rebuild is
        // needed.
        if (result == 0) {
            ttsInitState = 1;
        } else {
            ttsInitState = 2;
        }
        if (result == 0) {
            EventBus.getDefault().post(new VoiceRelatedEvent(VoiceRelatedEvent.MessageId.SYNTHETISE_INIT_SUCCESS));
        } else {
            EventBus.getDefault().post(new VoiceRelatedEvent(VoiceRelatedEvent.MessageId.SYNTHETISE_INIT_FAIL));
        }
    }

    /**
     * 加载离线资源
     *
     * @return OfflineResource
     */
    protected OfflineResource createOfflineResource(String voiceName) {
        // Returns null instead of throwing when the resource files cannot be prepared; initTts
        // treats null as a failed setup.
        OfflineResource offlineResource = null;
        try {
            offlineResource = new OfflineResource(SeatsApp.getInstance(), voiceName);
        } catch (IOException e) {
            LogUtils.logWarning(LOG_TAG, "createOfflineResource : " + e.getMessage());
        }
        return offlineResource;
    }

    /**
     * Engine calls report 0 on success. Other codes are only logged, and the caller carries on.
     */
    private void checkTtsResult(int result, String method) {
        if (result != 0) {
            LogUtils.logError(LOG_TAG, "checkResult error code:" + result + " method:" + method);
        }
    }

    /**
     * Asks the engine whether the current mode is licensed. A failure is logged with the engine's
     * error detail.
     */
    private boolean checkAuth() {
        AuthInfo authInfo = ttsSynthesizer.auth(ttsMode);
        if (!authInfo.isSuccess()) {
            String errorMsg = authInfo.getTtsError().getDetailMessage();
            LogUtils.logError(LOG_TAG, "checkAuth 鉴权失败" + "errorMsg=" + errorMsg);
            return false;
        } else {
            LogUtils.logError(LOG_TAG, "验证通过，离线正式授权文件存在");
            return true;
        }
    }

    /**
     * Forwards playback start, finish and error to EventBus as SYNTHETISE_* events carrying the
     * utterance id, so listeners can match them to speakBatch ids. Synthesis progress callbacks
     * are ignored.
     */
    SpeechSynthesizerListener ttsListener = new SpeechSynthesizerListener() {
        @Override
        public void onSynthesizeStart(String utteranceId) {
        }

        @Override
        public void onSynthesizeDataArrived(String utteranceId, byte[] bytes, int progress) {
        }

        @Override
        public void onSynthesizeFinish(String utteranceId) {
        }

        @Override
        public void onSpeechStart(String utteranceId) {
            EventBus.getDefault().post(new VoiceRelatedEvent(VoiceRelatedEvent.MessageId.SYNTHETISE_START, utteranceId));
        }

        @Override
        public void onSpeechProgressChanged(String utteranceId, int i) {
        }

        @Override
        public void onSpeechFinish(String utteranceId) {
            EventBus.getDefault().post(new VoiceRelatedEvent(VoiceRelatedEvent.MessageId.SYNTHETISE_SUCCESS, utteranceId));
        }

        @Override
        public void onError(String utteranceId, SpeechError speechError) {
            EventBus.getDefault().post(new VoiceRelatedEvent(VoiceRelatedEvent.MessageId.SYNTHETISE_FAIL, utteranceId));
        }
    };

    /**
     * Queues text on the engine. When the engine is missing, because release ran or a re-init is
     * under way, it posts SYNTHETISE_INIT_FAIL instead.
     */
    public void speak(String text) {
        if (ttsSynthesizer == null) {
            LogUtils.logError(LOG_TAG, "初始化失败 mSpeechSynthesizer null");
            EventBus.getDefault().post(new VoiceRelatedEvent(VoiceRelatedEvent.MessageId.SYNTHETISE_INIT_FAIL));
            return;
        }
        int result = ttsSynthesizer.speak(text);
        checkTtsResult(result, "speak");
    }

    /**
     * Each pair gives the text first and an optional utterance id second; the id comes back in the
     * SYNTHETISE_* events for that text. A null batch does nothing.
     */
    public void speakBatch(List<Pair<String, String>> batch) {
        if (ttsSynthesizer == null) {
            LogUtils.logError(LOG_TAG, "初始化失败 mSpeechSynthesizer null");
            EventBus.getDefault().post(new VoiceRelatedEvent(VoiceRelatedEvent.MessageId.SYNTHETISE_INIT_FAIL));
            return;
        }
        if (batch != null) {
            List<SpeechSynthesizeBag> bags = new ArrayList<>();
            for (Pair<String, String> pair : batch) {
                SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
                bag.setText(pair.first);
                // Without an id the bag keeps the engine's default id.
                if (pair.second != null) {
                    bag.setUtteranceId(pair.second);
                }
                bags.add(bag);
            }
            int result = ttsSynthesizer.batchSpeak(bags);
            checkTtsResult(result, "batchSpeak");
        }
    }

    /**
     * Safe to call before setup or after release: it does nothing while the engine reference is
     * null.
     */
    public void stopSpeaking() {
        if (ttsSynthesizer != null) {
            int result = ttsSynthesizer.stop();
            checkTtsResult(result, "stop");
        }
    }

    /**
     * Undoes init: it cancels recognition, unloads the grammar, removes the listener, leaves
     * EventBus and frees the engine. The engine is set to null so that later speak calls report
     * failure instead of using a freed engine.
     */
    public void release() {
        // Cancels any running session first, so no more events reach the listener while it is
        // being removed.
        asrManager.send("asr.cancel", "{}", null, 0, 0);
        unloadOfflineGrammar();
        asrManager.unregisterListener(asrListener);
        EventBus.getDefault().unregister(this);
        if (ttsSynthesizer != null) {
            ttsSynthesizer.stop();
            ttsSynthesizer.release();
            ttsSynthesizer = null;
        }
    }

    /**
     * Returns the live copy-on-write list, not a copy, so callers see later changes made by sync
     * and refresh.
     */
    public List<DeviceSpeechConfig> getDeviceConfigs() {
        return deviceConfigs;
    }

    /**
     * A finished download for a model may bring a new config file; the payload is taken to be the
     * model id as a String.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDeviceResourceEvent(DeviceResourceEvent event) {
        if (event.getId() == DeviceResourceEvent.MessageId.DOWNLOAD_FINISH) {
            LogUtils.logError(LOG_TAG, "receive device resource download finish : " + event.getPayload());
            refreshDeviceConfig((String) event.getPayload());
        }
    }

    /**
     * On login, rebuilds TTS only after a failed engine init, which allows another attempt once
     * the user is signed in. It runs on an EventBus background thread because initTts blocks.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUserRelatedEvent(UserRelatedEvent event) {
        if (event.getId() == UserRelatedEvent.MessageId.LOGIN_SUCCESS && ttsInitState == 2) {
            LogUtils.logError(LOG_TAG, "need reinit TTS");
            if (ttsSynthesizer != null) {
                ttsSynthesizer.stop();
                ttsSynthesizer.release();
                ttsSynthesizer = null;
            }
            initTts();
        }
    }

    /**
     * Same rebuild as the login handler, but run on a pooled thread and only after a failed engine
     * init; when state is 0 or 1 it does nothing.
     */
    public void retryTtsInit() {
        if (ttsInitState == 2) {
            ThreadManager.getCacheExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    LogUtils.logError(LOG_TAG, "防止第一次无网络加载失败。need reinit TTS");
                    if (ttsSynthesizer != null) {
                        ttsSynthesizer.stop();
                        ttsSynthesizer.release();
                        ttsSynthesizer = null;
                    }
                    initTts();
                }
            });
        }
    }
}
