/*
 * Relays playback commands from local caller processes to a remote player, and passes the player's
 * JSON status reports back to a single app listener. Callers first register a listener keyed by
 * their process id. castPlay makes one caller the owner: it stores that caller's pid in currentPid
 * and its listener in appListener. Every other cast command is accepted only from that owner, and
 * each one is sent as a timestamped JSON action through rtspController.sendEventChange. Incoming
 * data enters through processCastControlData, which routes on RESPONSE_ACTION_TYPE to a processor
 * that builds a NotificationInfo and calls the current listener. start must run before castPlay
 * for media URLs to be rewritten; stop clears ownership.
 */
package com.hihonor.android.zenravik.torrinia.playercontrol;

import app.sytatra.LocalUrlConverter;

import playback.PlayerListener;

import android.content.Context;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import app.logging.LogMessages;

import com.hihonor.android.zenravik.api.AidlMediaPlayerListener;
import com.hihonor.android.zenravik.api.CastVideoDefinition;
import com.hihonor.android.zenravik.api.EHwMediaInfoType;
import com.hihonor.android.zenravik.api.ERepeatMode;
import com.hihonor.android.zenravik.api.NotificationInfo;
import com.hihonor.android.zenravik.api.PlayInfo;
import com.hihonor.android.zenravik.api.PlayerCapability;

import app.rtcp.RtspSessionController;

import device.TorriNiaDevice;

import app.flags.StreamParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import zenravik.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayerControlServer {
    private static Logger logger = Logger.getInstance();
    /**
     * Guards playerCapability, which handleCustomNegotiationParams writes and getPlayerCapability
     * reads; no other field is read or written under this lock.
     */
    private final Object lock = new Object();
    /**
     * Listener of the caller that owns playback. Only castPlay assigns it, so before the first
     * castPlay every inbound processor finds it null and returns false.
     */
    private AidlMediaPlayerListener appListener;
    private PlayerListener bitrateListener;
    private Context context;
    /**
     * Pid of the caller that owns playback; 0 means no owner. castPlay sets it and stop resets it
     * to 0, and isValidPid compares commands against it.
     */
    private int currentPid;
    /**
     * Created by start and released by stop; while it is null, castPlay sends media URLs
     * unchanged.
     */
    private LocalUrlConverter localUrlConverter;
    /**
     * Pid-to-listener registrations. castPlay looks up the caller's entry and copies it into
     * appListener.
     */
    private Map listenerMap;
    /**
     * Taken from the PlayInfo on each castPlay and logged there.
     */
    private EHwMediaInfoType playMediaType;
    /**
     * Starts as DEFAULT; stop sets STOPPED and setPlayState lets outside code store any value.
     */
    private PlayState playState;
    /**
     * Built from the last negotiation parameters that parsed successfully; null until
     * handleCustomNegotiationParams succeeds once.
     */
    private PlayerCapability playerCapability;
    private RtspSessionController rtspController;

    /**
     * Playback states stored in playState; this class itself only writes DEFAULT and STOPPED.
     */
    public static enum PlayState {
        DEFAULT,
        STOPPED,
        PLAYING,
        PAUSED;

        private PlayState() {
        }
    }

    /**
     * Every field is reset to its default first and the arguments are assigned last. A null
     * context or controller is only logged here; start later refuses to run when context,
     * controller or bitrateListener is null.
     */
    public PlayerControlServer(Context context, RtspSessionController rtspController, PlayerListener bitrateListener) {
        this.context = null;
        this.rtspController = null;
        this.bitrateListener = null;
        this.appListener = null;
        this.currentPid = 0;
        this.playMediaType = null;
        this.playState = PlayState.DEFAULT;
        this.playerCapability = null;
        this.localUrlConverter = null;
        // The wrapper makes each single put, get, containsKey or remove atomic. castPlay's
        // containsKey followed by get is still two separate calls on the map.
        this.listenerMap = Collections.synchronizedMap(new HashMap(16));
        if (context == null || rtspController == null) {
            logger.error("TorriNia-PlayerControlServer", "PlayerControlServer context or rtspContrl or listener is null");
        }
        this.context = context;
        this.rtspController = rtspController;
        this.bitrateListener = bitrateListener;
    }

    /**
     * Handles PLAYER_VIDEO_DEFINITION_CHANGED. The nested definition object is converted field by
     * field and sent to onTextInfo under the MEDIA_VIDEO_DEFINITION tag. This is the only
     * processor that also null-checks its JSON argument.
     */
    private boolean processPlayerDefinitionChanged(JSONObject jsonObj) {
        if (jsonObj == null || this.appListener == null) {
            logger.error("TorriNia-PlayerControlServer", "processPlayerDefinitionChanged failed because of json or listener is null");
            return false;
        }
        logger.info("TorriNia-PlayerControlServer", "processPlayerDefinitionChanged in, jsonObj: " + jsonObj.toString());
        // Fields missing from the object leave the definition's defaults, so a partial object
        // still produces a notification.
        CastVideoDefinition curDefinition = convertJsonToCastDefinition(jsonObj);
        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.setVideoDefinition(curDefinition);
        try {
            this.appListener.onTextInfo("MEDIA_VIDEO_DEFINITION", notificationInfo);
            return true;
        } catch (RemoteException e) {
            logger.error("TorriNia-PlayerControlServer", "processPlayerDefinitionChanged throw RemoteException");
            return false;
        }
    }

    /**
     * Handles PLAYER_ERROR by converting the whole response with the strict key converter and
     * passing the result to onInfoChanged. Any unrecognised key in the response makes the
     * converter return null, and nothing is sent.
     */
    private boolean processPlayerError(JSONObject responseInfo) {
        logger.info("TorriNia-PlayerControlServer", "processPlayerError in, responseInfo: " + responseInfo.toString());
        if (this.appListener == null) {
            logger.error("TorriNia-PlayerControlServer", "processPlayerError failed because of mCurrAppListener is null");
            return false;
        }
        NotificationInfo notificationInfo = transferJsonObjectToNotificationInfo(responseInfo);
        if (notificationInfo == null) {
            logger.error("TorriNia-PlayerControlServer", "notificationInfo is null");
            return false;
        }
        try {
            this.appListener.onInfoChanged(notificationInfo);
            return true;
        } catch (RemoteException e) {
            logger.error("TorriNia-PlayerControlServer", "processPlayerError throw RemoteException");
            return false;
        }
    }

    /**
     * Handles PLAYER_LOAD_STATUS_CHANGED by forwarding the load status to onTextInfo under the
     * PLAY_LOAD_STATUS tag.
     */
    private boolean processPlayerLoadStatusChanged(JSONObject jsonObj) {
        logger.info("TorriNia-PlayerControlServer", "processPlayerLoadStatusChanged in, jsonObj: " + jsonObj.toString());
        if (this.appListener == null) {
            logger.error("TorriNia-PlayerControlServer", "processPlayerLoadStatusChanged failed because of mCurrAppListener is null");
            return false;
        }
        // optInt yields 0 when the key is missing or unreadable, so a report without a status is
        // forwarded as status 0 rather than rejected.
        int loadStatus = jsonObj.optInt("RESPONSE_PARAMETER_LOAD_STATUS");
        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.setLoadStatus(loadStatus);
        try {
            this.appListener.onTextInfo("PLAY_LOAD_STATUS", notificationInfo);
            return true;
        } catch (RemoteException e) {
            logger.error("TorriNia-PlayerControlServer", "processPlayerLoadStatusChanged throw RemoteException");
            return false;
        }
    }

    /**
     * Forwards the index of the new playlist item to the listener's onInfo; the index arrives
     * already read from RESPONSE_PARAMETER_LIST_INDEX by processCastControlData.
     */
    private boolean processPlayerMediaItemChanged(int indexInList) {
        LogMessages.infoConcatInt("processPlayerMediaItemChanged in, indexInList: ", indexInList, logger, "TorriNia-PlayerControlServer");
        if (this.appListener == null) {
            logger.error("TorriNia-PlayerControlServer", "processPlayerMediaItemChanged failed because of mCurrAppListener is null");
            return false;
        }
        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.setIndexInList(indexInList);
        try {
            this.appListener.onInfo(notificationInfo);
            return true;
        } catch (RemoteException e) {
            logger.error("TorriNia-PlayerControlServer", "processPlayerMediaItemChanged throw RemoteException");
            return false;
        }
    }

    /**
     * Forwards the player's reported position to onSeekComplete. A RemoteException is logged at
     * warn level here, where the other processors log it as an error; in both cases the method
     * returns false.
     */
    private boolean processPlayerPositionChanged(int position) {
        LogMessages.infoConcatInt("processPlayerPositionChanged in, position: ", position, logger, "TorriNia-PlayerControlServer");
        if (this.appListener == null) {
            logger.error("TorriNia-PlayerControlServer", "processPlayerVolumeChanged failed because of mCurrAppListener is null");
            return false;
        }
        try {
            this.appListener.onSeekComplete(position);
            return true;
        } catch (RemoteException e) {
            logger.warn("TorriNia-PlayerControlServer", "processPlayerPositionChanged throw RemoteException");
            return false;
        }
    }

    /**
     * Passes the repeat-mode string exactly as the player sent it to onMessage, with no mapping to
     * ERepeatMode.
     */
    private boolean processPlayerRepeatModeChanged(String repeatMode) {
        logger.info("TorriNia-PlayerControlServer", "processPlayerRepeatModeChanged in, repeatMode: " + repeatMode);
        if (this.appListener == null) {
            logger.error("TorriNia-PlayerControlServer", "processPlayerRepeatModeChanged failed because of mCurrAppListener is null");
            return false;
        }
        try {
            this.appListener.onMessage(repeatMode);
            return true;
        } catch (RemoteException e) {
            logger.error("TorriNia-PlayerControlServer", "processPlayerRepeatModeChanged throw RemoteException");
            return false;
        }
    }

    /**
     * Handles PLAYER_SPEED_CHANGED. The rate travels as a string and is parsed into a float before
     * it is handed to onVolumeChanged2.
     */
    private boolean processPlayerSpeedChanged(JSONObject jsonObj) {
        logger.info("TorriNia-PlayerControlServer", "processPlayerSpeedChanged in, jsonObj: " + jsonObj.toString());
        if (this.appListener == null) {
            logger.error("TorriNia-PlayerControlServer", "processPlayerSpeedChanged failed because of mCurrAppListener is null");
            return false;
        }
        String playRateStr = jsonObj.optString("RESPONSE_PARAMETER_PLAYER_RATE");
        // An absent key and an empty string both fail here. Otherwise a value such as "1.5"
        // becomes 1.5f, while text like "fast" makes parseFloat throw and is caught below.
        if (TextUtils.isEmpty(playRateStr)) {
            logger.error("TorriNia-PlayerControlServer", "optString player rate failed");
            return false;
        }
        try {
            this.appListener.onVolumeChanged2(Float.parseFloat(playRateStr));
            return true;
        } catch (RemoteException e) {
            logger.error("TorriNia-PlayerControlServer", "processPlayerSpeedChanged throw RemoteException");
            return false;
        } catch (NumberFormatException e) {
            logger.error("TorriNia-PlayerControlServer", "processPlayerSpeedChanged player rate is not a number");
            return false;
        }
    }

    /**
     * Handles PLAYER_STATUS_CHANGED. It uses the same strict conversion as processPlayerError but
     * delivers the result through onNotification instead of onInfoChanged.
     */
    private boolean processPlayerStatusChanged(JSONObject responseInfo) {
        logger.info("TorriNia-PlayerControlServer", "processPlayerStatusChanged in, responseInfo: " + responseInfo.toString());
        if (this.appListener == null) {
            logger.error("TorriNia-PlayerControlServer", "processPlayerStatusChanged failed because of mCurrAppListener is null");
            return false;
        }
        NotificationInfo notificationInfo = transferJsonObjectToNotificationInfo(responseInfo);
        if (notificationInfo == null) {
            logger.error("TorriNia-PlayerControlServer", "notificationInfo is null");
            return false;
        }
        try {
            this.appListener.onNotification(notificationInfo);
            return true;
        } catch (RemoteException e) {
            logger.error("TorriNia-PlayerControlServer", "processPlayerStatusChanged throw RemoteException");
            return false;
        }
    }

    /**
     * Handles PLAYER_SUBTITLE_CHANGED. It rejects a missing or empty subtitle name and otherwise
     * sends the name under the MEDIA_SUBTITLE_LANGUAGE tag.
     */
    private boolean processPlayerSubtitleChanged(JSONObject jsonObj) {
        logger.info("TorriNia-PlayerControlServer", "processPlayerSubtitleChanged in, jsonObj: " + jsonObj.toString());
        if (this.appListener == null) {
            logger.error("TorriNia-PlayerControlServer", "processPlayerSubtitleChanged failed because of mCurrAppListener is null");
            return false;
        }
        String subtitle = jsonObj.optString("RESPONSE_PARAMETER_SUBTITLE");
        if (TextUtils.isEmpty(subtitle)) {
            logger.error("TorriNia-PlayerControlServer", "optString player subtitle failed because of empty");
            return false;
        }
        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.setSubtitleTrack(subtitle);
        try {
            this.appListener.onTextInfo("MEDIA_SUBTITLE_LANGUAGE", notificationInfo);
            return true;
        } catch (RemoteException e) {
            logger.error("TorriNia-PlayerControlServer", "processPlayerSubtitleChanged throw RemoteException");
            return false;
        }
    }

    /**
     * Forwards the player's reported volume as the argument of the listener's onPlayStateChanged.
     */
    private boolean processPlayerVolumeChanged(int volume) {
        LogMessages.infoConcatInt("processPlayerVolumeChanged in, volume: ", volume, logger, "TorriNia-PlayerControlServer");
        if (this.appListener == null) {
            logger.error("TorriNia-PlayerControlServer", "processPlayerVolumeChanged failed because of mCurrAppListener is null");
            return false;
        }
        try {
            this.appListener.onPlayStateChanged(volume);
            return true;
        } catch (RemoteException e) {
            logger.error("TorriNia-PlayerControlServer", "processPlayerVolumeChanged throw RemoteException");
            return false;
        }
    }

    /**
     * Forwards the player's mute flag to onMuteChanged; processCastControlData has already read it
     * as a boolean.
     */
    private boolean processPlayerVolumeMuteChanged(boolean isMute) {
        LogMessages.infoConcatBool("processPlayerVolumeMuteChanged in, isMute: ", isMute, logger, "TorriNia-PlayerControlServer");
        if (this.appListener == null) {
            logger.error("TorriNia-PlayerControlServer", "processPlayerVolumeMuteChanged failed because of mCurrAppListener is null");
            return false;
        }
        try {
            this.appListener.onMuteChanged(isMute);
            return true;
        } catch (RemoteException e) {
            logger.error("TorriNia-PlayerControlServer", "processPlayerVolumeMuteChanged throw RemoteException");
            return false;
        }
    }

    /**
     * Track names are the keys of the object; its values are ignored. For example,
     * {"eng":0,"fra":1} yields the list [eng, fra], in whatever order keys() returns them. A null
     * or empty object leaves the tracks unset, and the outer conversion still continues.
     */
    private static void processSubtitleTrackList(JSONObject subtitleTrackList, NotificationInfo notificationInfo) {
        logger.info("TorriNia-PlayerControlServer", "processSubtitleTrackList in, subtitleTrackList: " + subtitleTrackList);
        if (subtitleTrackList == null || subtitleTrackList.length() == 0) {
            logger.error("TorriNia-PlayerControlServer", "subtitle track list is empty");
            return;
        }
        ArrayList<String> subtitleTrackListArr = new ArrayList<>();
        Iterator<String> iterator2 = subtitleTrackList.keys();
        while (iterator2.hasNext()) {
            subtitleTrackListArr.add(iterator2.next());
        }
        notificationInfo.setSubtitleTracks(subtitleTrackListArr);
    }

    /**
     * Each of the four fields is read in its own try block, so one missing or mistyped field does
     * not stop the others. For example, {"width":1920,"name":"HD"} sets width and name and leaves
     * height and bitrate at the object's defaults.
     */
    private static CastVideoDefinition convertJsonToCastDefinition(JSONObject jsonObj) {
        CastVideoDefinition definition = new CastVideoDefinition();
        try {
            definition.setWidth(jsonObj.getInt("width"));
        } catch (JSONException e) {
            logger.debug("TorriNia-PlayerControlServer", "convertJsonToCastDefinition width is not set");
        }
        try {
            definition.setHeight(jsonObj.getInt("height"));
        } catch (JSONException e2) {
            logger.debug("TorriNia-PlayerControlServer", "convertJsonToCastDefinition height is not set");
        }
        try {
            definition.setBitrate(jsonObj.getInt("bitrate"));
        } catch (JSONException e3) {
            logger.debug("TorriNia-PlayerControlServer", "convertJsonToCastDefinition bitrate is not set");
        }
        try {
            definition.setName(jsonObj.getString("name"));
        } catch (JSONException e4) {
            logger.debug("TorriNia-PlayerControlServer", "convertJsonToCastDefinition name is not set");
        }
        return definition;
    }

    /**
     * Builds a NotificationInfo from a status or error report, one key at a time. Known keys are
     * copied with typed getters. The method returns null as soon as a value has the wrong type or
     * a key is unknown, so no partial result escapes. For example,
     * {"RESPONSE_ACTION_TYPE":"PLAYER_STATUS_CHANGED","RESPONSE_PARAMETER_DURATION":60000} yields
     * a duration of 60000, but adding "extra":1 yields null.
     */
    private static NotificationInfo transferJsonObjectToNotificationInfo(JSONObject jsonObj) {
        logger.info("TorriNia-PlayerControlServer", "transferJsonObjectToNotificationInfo in");
        NotificationInfo notificationInfo = new NotificationInfo();
        Iterator<String> iterator = jsonObj.keys();
        while (iterator.hasNext()) {
            String jsonKey = iterator.next();
            logger.info("TorriNia-PlayerControlServer", "jsonKey: " + jsonKey);
            // Keys are handled in two groups; a key unknown to both makes the whole conversion fail.
            boolean supportPartOne;
            try {
                switch (jsonKey) {
                    case "CONTROLER_ACTION_CREATE_TIME":
                    // The creation time and action type are accepted but not copied; without these
                    // cases, every report would be rejected for carrying its own envelope keys.
                    case "RESPONSE_ACTION_TYPE":
                        supportPartOne = true;
                        break;
                    case "RESPONSE_PARAMETER_PLAYER_STATE":
                        notificationInfo.setPlayerState(jsonObj.getInt("RESPONSE_PARAMETER_PLAYER_STATE"));
                        supportPartOne = true;
                        break;
                    case "RESPONSE_PARAMETER_DURATION":
                        notificationInfo.setDuration(jsonObj.getInt("RESPONSE_PARAMETER_DURATION"));
                        supportPartOne = true;
                        break;
                    case "RESPONSE_PARAMETER_SYSTEM_MIN_VOLUME":
                        notificationInfo.setMinSystemVolume(jsonObj.getInt("RESPONSE_PARAMETER_SYSTEM_MIN_VOLUME"));
                        supportPartOne = true;
                        break;
                    case "RESPONSE_PARAMETER_SYSTEM_MAX_VOLUME":
                        notificationInfo.setMaxSystemVolume(jsonObj.getInt("RESPONSE_PARAMETER_SYSTEM_MAX_VOLUME"));
                        supportPartOne = true;
                        break;
                    case "RESPONSE_PARAMETER_SYSTEM_CURRENT_VOLUME":
                        notificationInfo.setCurrentSystemVolume(jsonObj.getInt("RESPONSE_PARAMETER_SYSTEM_CURRENT_VOLUME"));
                        supportPartOne = true;
                        break;
                    case "RESPONSE_PARAMETER_ERROR_CODE":
                        notificationInfo.setErrorCode(jsonObj.getInt("RESPONSE_PARAMETER_ERROR_CODE"));
                        supportPartOne = true;
                        break;
                    case "RESPONSE_PARAMETER_ERROR_DESC":
                        notificationInfo.setErrorDescription(jsonObj.getString("RESPONSE_PARAMETER_ERROR_DESC"));
                        supportPartOne = true;
                        break;
                    case "RESPONSE_PARAMETER_VOLUME_MUTE":
                        notificationInfo.setIsMute(jsonObj.getBoolean("RESPONSE_PARAMETER_VOLUME_MUTE"));
                        supportPartOne = true;
                        break;
                    case "RESPONSE_PARAMETER_PLAYER_RATE": {
                        String playRateStr = jsonObj.getString("RESPONSE_PARAMETER_PLAYER_RATE");
                        // An empty rate string is accepted and leaves the play rate unset. A
                        // non-numeric string throws NumberFormatException, which the catch below
                        // turns into a null result.
                        if (!TextUtils.isEmpty(playRateStr)) {
                            notificationInfo.setPlayRate(Float.parseFloat(playRateStr));
                        }
                        supportPartOne = true;
                        break;
                    }
                    case "RESPONSE_PARAMETER_REPEAT_MODE":
                        notificationInfo.setRepeatMode(jsonObj.getString("RESPONSE_PARAMETER_REPEAT_MODE"));
                        supportPartOne = true;
                        break;
                    default:
                        supportPartOne = false;
                        break;
                }
            } catch (JSONException | NumberFormatException e) {
                // The first group can fail in two ways: a typed getter throws JSONException, or
                // parsing the rate throws NumberFormatException. Either makes the whole conversion
                // null.
                logger.error("TorriNia-PlayerControlServer", "PartOne throw " + e.getClass().getSimpleName() + ", jsonKey: " + jsonKey);
                return null;
            }
            // Keys matched in the first group skip the second switch; only keys that group did not
            // recognise are tried there.
            if (supportPartOne) {
                continue;
            } else {
                boolean supportPartTwo;
                try {
                    switch (jsonKey) {
                        case "RESPONSE_PARAMETER_CURRENT_POSITION":
                            notificationInfo.setCurrPosition(jsonObj.getInt("RESPONSE_PARAMETER_CURRENT_POSITION"));
                            supportPartTwo = true;
                            break;
                        case "RESPONSE_PARAMETER_AUDIO_TRACK_LIST":
                            // Nested list objects go to helpers that return nothing. An empty
                            // audio or subtitle object, or a definition list with a bad element,
                            // leaves that field unset and does not make the conversion fail.
                            processAudioTrackList(jsonObj.getJSONObject("RESPONSE_PARAMETER_AUDIO_TRACK_LIST"), notificationInfo);
                            supportPartTwo = true;
                            break;
                        case "RESPONSE_PARAMETER_SUBTITLE_TRACK_LIST":
                            processSubtitleTrackList(jsonObj.getJSONObject("RESPONSE_PARAMETER_SUBTITLE_TRACK_LIST"), notificationInfo);
                            supportPartTwo = true;
                            break;
                        case "RESPONSE_PARAMETER_AUDIOTRACK":
                            notificationInfo.setAudioTrack(jsonObj.getString("RESPONSE_PARAMETER_AUDIOTRACK"));
                            supportPartTwo = true;
                            break;
                        case "RESPONSE_PARAMETER_SUBTITLE":
                            notificationInfo.setSubtitleTrack(jsonObj.getString("RESPONSE_PARAMETER_SUBTITLE"));
                            supportPartTwo = true;
                            break;
                        case "RESPONSE_PARAMETER_VIDEO_DEFINITION":
                            notificationInfo.setVideoDefinition(convertJsonToCastDefinition(jsonObj.getJSONObject("RESPONSE_PARAMETER_VIDEO_DEFINITION")));
                            supportPartTwo = true;
                            break;
                        case "RESPONSE_PARAMETER_VIDEO_DEFINITION_LIST":
                            processDefinitionList(jsonObj.getJSONArray("RESPONSE_PARAMETER_VIDEO_DEFINITION_LIST"), notificationInfo);
                            supportPartTwo = true;
                            break;
                        case "RESPONSE_PARAMETER_BRIGHTNESS":
                            notificationInfo.setBrightness(jsonObj.getInt("RESPONSE_PARAMETER_BRIGHTNESS"));
                            supportPartTwo = true;
                            break;
                        default:
                            supportPartTwo = false;
                            break;
                    }
                } catch (JSONException e2) {
                    // The second group catches only JSONException. No parsing here can throw
                    // NumberFormatException.
                    logger.error("TorriNia-PlayerControlServer", "PartTwo throw JSONException, jsonKey: " + jsonKey);
                    return null;
                }
                if (supportPartTwo) {
                    continue;
                } else {
                    // A key that neither group recognises ends the conversion with null, even if
                    // every earlier key was copied successfully.
                    logger.error("TorriNia-PlayerControlServer", "transferJsonObjectToNotificationInfo unsupport jsonKey: " + jsonKey);
                    return null;
                }
            }
        }
        return notificationInfo;
    }

    /**
     * Returns true only when someone owns playback and the caller is that owner. Because 0 is the
     * "no owner" value, every command except castPlay fails before the first castPlay and after
     * stop.
     */
    private boolean isValidPid(int callingPid) {
        if (this.currentPid == 0 || callingPid != this.currentPid) {
            return false;
        }
        return true;
    }

    /**
     * Handles PLAYER_AUDIOTRACK_CHANGED. It rejects a missing or empty track name and otherwise
     * sends the name under the MEDIA_AUDIO_TRACK tag.
     */
    private boolean processPlayerAudioTrackChanged(JSONObject jsonObj) {
        logger.info("TorriNia-PlayerControlServer", "processPlayerAudioTrackChanged in, jsonObj: " + jsonObj.toString());
        if (this.appListener == null) {
            logger.error("TorriNia-PlayerControlServer", "processPlayerAudioTrackChanged failed because of mCurrAppListener is null");
            return false;
        }
        String audioTrack = jsonObj.optString("RESPONSE_PARAMETER_AUDIOTRACK");
        if (TextUtils.isEmpty(audioTrack)) {
            logger.error("TorriNia-PlayerControlServer", "optString player audio track failed because of empty");
            return false;
        }
        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.setAudioTrack(audioTrack);
        try {
            this.appListener.onTextInfo("MEDIA_AUDIO_TRACK", notificationInfo);
            return true;
        } catch (RemoteException e) {
            logger.error("TorriNia-PlayerControlServer", "processPlayerAudioTrackChanged throw RemoteException");
            return false;
        }
    }

    /**
     * Forwards the brightness reported by the player to onTextInfo under the PLAY_BRIGHTNESS tag.
     */
    private boolean processPlayerBrightnessChanged(int brightness) {
        LogMessages.infoConcatInt("processPlayerBrightnessChanged in, brightness: ", brightness, logger, "TorriNia-PlayerControlServer");
        if (this.appListener == null) {
            logger.error("TorriNia-PlayerControlServer", "processPlayerBrightnessChanged failed because of mCurrAppListener is null");
            return false;
        }
        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.setBrightness(brightness);
        try {
            this.appListener.onTextInfo("PLAY_BRIGHTNESS", notificationInfo);
            return true;
        } catch (RemoteException e) {
            logger.error("TorriNia-PlayerControlServer", "processPlayerBrightnessChanged throw RemoteException");
            return false;
        }
    }

    /**
     * Forwards the player's custom data string under the PLAY_CUSTOM tag. Unlike the other
     * processors, it does not log the JSON content.
     */
    private boolean processPlayerCustomDataChanged(JSONObject jsonObj) {
        logger.info("TorriNia-PlayerControlServer", "processPlayerCustomDataChanged in");
        if (this.appListener == null) {
            logger.error("TorriNia-PlayerControlServer", "processPlayerCustomDataChanged failed because of mCurrAppListener is null");
            return false;
        }
        String custom = jsonObj.optString("RESPONSE_PARAMETER_CUSTOM_DATA");
        if (TextUtils.isEmpty(custom)) {
            logger.error("TorriNia-PlayerControlServer", "optString customData failed because of empty");
            return false;
        }
        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.setCustomData(custom);
        try {
            this.appListener.onTextInfo("PLAY_CUSTOM", notificationInfo);
            return true;
        } catch (RemoteException e) {
            logger.error("TorriNia-PlayerControlServer", "processPlayerCustomDataChanged throw RemoteException");
            return false;
        }
    }

    /**
     * Stores the listener under the caller's pid. A second registration from the same pid replaces
     * the first; the owner's appListener changes only at that caller's next castPlay.
     */
    public final void registerMediaPlayerListener(int callingPid, AidlMediaPlayerListener listener) {
        LogMessages.infoConcatInt("registerMediaPlayerListener in, callingPid :", callingPid, logger, "TorriNia-PlayerControlServer");
        this.listenerMap.put(Integer.valueOf(callingPid), listener);
        logger.info("TorriNia-PlayerControlServer", "registerMediaPlayerListener out");
    }

    /**
     * Rejects the call when any constructor argument was null. Otherwise it creates the URL
     * converter for the given device and stream, which castPlay then uses to rewrite media URLs.
     */
    public final boolean start(TorriNiaDevice device, StreamParams streamParams) {
        logger.info("TorriNia-PlayerControlServer", "start in");
        // This is where a null bitrateListener is finally refused; the constructor only logs
        // nulls.
        if (this.context == null || this.rtspController == null || this.bitrateListener == null) {
            logger.error("TorriNia-PlayerControlServer", "PlayerControlServer start failed because of Construction parameters null");
            return false;
        }
        this.localUrlConverter = new LocalUrlConverter(device, streamParams);
        return true;
    }

    /**
     * Ends the session. It marks playback STOPPED, drops ownership so later commands fail
     * isValidPid, and releases the URL converter. appListener and listenerMap are left as they
     * are.
     */
    public final void stop() {
        logger.info("TorriNia-PlayerControlServer", "stop in");
        if (this.playState != PlayState.STOPPED) {
            this.playState = PlayState.STOPPED;
        }
        this.currentPid = 0;
        if (this.localUrlConverter != null) {
            this.localUrlConverter.stop();
            this.localUrlConverter = null;
        }
        logger.info("TorriNia-PlayerControlServer", "stop out");
    }

    /**
     * Removes only the map entry. appListener and currentPid are not touched, so an owner that
     * unregisters still receives notifications and can still send commands until another castPlay
     * or stop.
     */
    public final void unregisterMediaPlayerListener(int callingPid) {
        LogMessages.infoConcatInt("unregisterMediaPlayerListener in, callingPid: ", callingPid, logger, "TorriNia-PlayerControlServer");
        if (this.listenerMap.containsKey(Integer.valueOf(callingPid))) {
            this.listenerMap.remove(Integer.valueOf(callingPid));
        }
        logger.info("TorriNia-PlayerControlServer", "unregisterMediaPlayerListener out");
    }

    /**
     * Asks the player to move to the next item. Like every command below, it checks ownership,
     * builds the action JSON, and returns whatever sendEventChange reports.
     */
    public final boolean castNext(int callingPid) {
        LogMessages.infoConcatInt("castNext in, callingPid: ", callingPid, logger, "TorriNia-PlayerControlServer");
        if (!isValidPid(callingPid)) {
            logger.error("TorriNia-PlayerControlServer", "callingPid is invalid");
            return false;
        }
        try {
            JSONObject actionJson = createActionJson();
            actionJson.put("CONTROLER_ACTION_TYPE", "CAST_NEXT");
            logger.info("TorriNia-PlayerControlServer", "castNext Json: " + actionJson.toString());
            // Every command uses event 1003 with 0 as the second argument; only the JSON payload
            // differs.
            return this.rtspController.sendEventChange(1003, 0, actionJson.toString());
        } catch (JSONException e) {
            logger.error("TorriNia-PlayerControlServer", "castNext failed throw JSONException");
            return false;
        }
    }

    /**
     * Sends CAST_PAUSE for the owner; any other pid gets false with nothing sent.
     */
    public final boolean castPause(int callingPid) {
        LogMessages.infoConcatInt("castPause in, callingPid: ", callingPid, logger, "TorriNia-PlayerControlServer");
        if (!isValidPid(callingPid)) {
            logger.error("TorriNia-PlayerControlServer", "callingPid is invalid");
            return false;
        }
        try {
            JSONObject actionJson = createActionJson();
            actionJson.put("CONTROLER_ACTION_TYPE", "CAST_PAUSE");
            logger.info("TorriNia-PlayerControlServer", "castPause Json: " + actionJson.toString());
            return this.rtspController.sendEventChange(1003, 0, actionJson.toString());
        } catch (JSONException e) {
            logger.error("TorriNia-PlayerControlServer", "castPause failed throw JSONException");
            return false;
        }
    }

    /**
     * Starts casting for a caller and takes ownership from any earlier caller. Unlike the other
     * commands, it requires a registered listener rather than current ownership, so it is the only
     * way to set currentPid.
     */
    public final boolean castPlay(int callingPid, PlayInfo playInfo) {
        LogMessages.infoConcatInt("castPlay in, callingPid: ", callingPid, logger, "TorriNia-PlayerControlServer");
        if (!this.listenerMap.containsKey(Integer.valueOf(callingPid))) {
            logger.error("TorriNia-PlayerControlServer", "castPlay failed because caller has not register listener");
            // An unregistered caller is reported through bitrateListener.onError with its pid
            // before false is returned.
            this.bitrateListener.onError(callingPid);
            return false;
        }
        // Another caller currently owns the projection: tell it that it has been preempted.
        if (!(this.currentPid == 0 || this.currentPid == callingPid)) {
            logger.info("TorriNia-PlayerControlServer", "notifyProjectionPreempted in, currPid: " + this.currentPid + ", callingPid: " + callingPid);
            // At this point appListener still belongs to the previous owner, because it is
            // reassigned only further down. That ordering is what sends the preemption notice to
            // the old caller instead of the new one.
            if (this.appListener == null) {
                logger.error("TorriNia-PlayerControlServer", "notifyProjectionPreempted failed because of mCurrAppListener is null");
            } else {
                NotificationInfo notificationInfo = new NotificationInfo();
                // Error code 201 with a fixed description goes to the previous owner through
                // onInfoChanged. A delivery failure is only logged, and the takeover continues.
                notificationInfo.setErrorCode(201);
                notificationInfo.setErrorDescription("projection server has been preempted.");
                try {
                    this.appListener.onInfoChanged(notificationInfo);
                } catch (RemoteException e) {
                    logger.error("TorriNia-PlayerControlServer", "notifyProjectionPreempted throw RemoteException");
                }
            }
        }
        this.playMediaType = playInfo.getPlayMediaType();
        logger.info("TorriNia-PlayerControlServer", "mPlayMediaType: " + this.playMediaType.toString());
        // Ownership changes before the command is sent. If building the JSON fails below, the new
        // caller still owns playback even though false is returned.
        this.appListener = (AidlMediaPlayerListener) this.listenerMap.get(Integer.valueOf(callingPid));
        this.currentPid = callingPid;
        try {
            JSONObject actionJson = createActionJson();
            actionJson.put("CONTROLER_ACTION_TYPE", "CAST_PLAY");
            actionJson.put("CONTROLER_ACTION_HEAD", playInfo.getPlayerSettings());
            // The body carries the metadata list after convertMediaUrls has rewritten each
            // MEDIA_URL through the local converter.
            actionJson.put("CONTROLER_ACTION_BODY", convertMediaUrls(callingPid, playInfo.getMediaMetadataArray()));
            logger.info("TorriNia-PlayerControlServer", "castPlay Json head: " + playInfo.getPlayerSettings().toString());
            return this.rtspController.sendEventChange(1003, 0, actionJson.toString());
        } catch (JSONException e2) {
            logger.error("TorriNia-PlayerControlServer", "castPlay failed throw JSONException");
            return false;
        }
    }

    /**
     * Asks the player to jump to the item at indexInList. The index is sent as given, with no
     * range check here.
     */
    public final boolean castPlayMediaItem(int callingPid, int indexInList) {
        logger.info("TorriNia-PlayerControlServer", "castPlayMediaItem in, callingPid: " + callingPid + ", index: " + indexInList);
        if (!isValidPid(callingPid)) {
            logger.error("TorriNia-PlayerControlServer", "callingPid is invalid");
            return false;
        }
        try {
            JSONObject actionJson = createActionJson();
            actionJson.put("CONTROLER_ACTION_TYPE", "CAST_PLAY_MEDIA_ITEM");
            actionJson.put("CONTROLER_ACTION_PARAMETER_MEDIA_ITEM", indexInList);
            logger.info("TorriNia-PlayerControlServer", "castPlayMediaItem Json: " + actionJson.toString());
            return this.rtspController.sendEventChange(1003, 0, actionJson.toString());
        } catch (JSONException e) {
            logger.error("TorriNia-PlayerControlServer", "castPlayMediaItem failed throw JSONException");
            return false;
        }
    }

    /**
     * Sends CAST_PREVIOUS for the owner; any other pid gets false with nothing sent.
     */
    public final boolean castPrevious(int callingPid) {
        LogMessages.infoConcatInt("castPrevious in, callingPid: ", callingPid, logger, "TorriNia-PlayerControlServer");
        if (!isValidPid(callingPid)) {
            logger.error("TorriNia-PlayerControlServer", "callingPid is invalid");
            return false;
        }
        try {
            JSONObject actionJson = createActionJson();
            actionJson.put("CONTROLER_ACTION_TYPE", "CAST_PREVIOUS");
            logger.info("TorriNia-PlayerControlServer", "castPrevious Json: " + actionJson.toString());
            return this.rtspController.sendEventChange(1003, 0, actionJson.toString());
        } catch (JSONException e) {
            logger.error("TorriNia-PlayerControlServer", "castPrevious failed throw JSONException");
            return false;
        }
    }

    /**
     * Sends CAST_RESUME for the owner; any other pid gets false with nothing sent.
     */
    public final boolean castResume(int callingPid) {
        LogMessages.infoConcatInt("castResume in, callingPid: ", callingPid, logger, "TorriNia-PlayerControlServer");
        if (!isValidPid(callingPid)) {
            logger.error("TorriNia-PlayerControlServer", "callingPid is invalid");
            return false;
        }
        try {
            JSONObject actionJson = createActionJson();
            actionJson.put("CONTROLER_ACTION_TYPE", "CAST_RESUME");
            logger.info("TorriNia-PlayerControlServer", "castResume Json: " + actionJson.toString());
            return this.rtspController.sendEventChange(1003, 0, actionJson.toString());
        } catch (JSONException e) {
            logger.error("TorriNia-PlayerControlServer", "castResume failed throw JSONException");
            return false;
        }
    }

    /**
     * Sends a seek to targetPosition. The player later confirms the new position through
     * PLAYER_POSITION_CHANGED, which reaches onSeekComplete.
     */
    public final boolean castSeekTo(int callingPid, int targetPosition) {
        logger.info("TorriNia-PlayerControlServer", "castSeekTo in, callingPid: " + callingPid + ", targetPosition: " + targetPosition);
        if (!isValidPid(callingPid)) {
            logger.error("TorriNia-PlayerControlServer", "callingPid is invalid");
            return false;
        }
        try {
            JSONObject actionJson = createActionJson();
            actionJson.put("CONTROLER_ACTION_TYPE", "CAST_SEEK");
            actionJson.put("CONTROLER_ACTION_PARAMETER_SEEK_POSITION", targetPosition);
            logger.info("TorriNia-PlayerControlServer", "castSeekTo Json: " + actionJson.toString());
            return this.rtspController.sendEventChange(1003, 0, actionJson.toString());
        } catch (JSONException e) {
            logger.error("TorriNia-PlayerControlServer", "castSeek failed throw JSONException");
            return false;
        }
    }

    /**
     * The repeat mode is sent as its toString() text.
     */
    public final boolean castSetRepeatMode(int callingPid, ERepeatMode repeatMode) {
        logger.info("TorriNia-PlayerControlServer", "castSetRepeatMode in, callingPid: " + callingPid + ", repeatMode: " + repeatMode.toString());
        if (!isValidPid(callingPid)) {
            logger.error("TorriNia-PlayerControlServer", "callingPid is invalid");
            return false;
        }
        try {
            JSONObject actionJson = createActionJson();
            actionJson.put("CONTROLER_ACTION_TYPE", "CAST_SET_REPEAT_MODE");
            actionJson.put("CONTROLER_ACTION_PARAMETER_REPEAT_MODE", repeatMode.toString());
            logger.info("TorriNia-PlayerControlServer", "castSetRepeatMode Json: " + actionJson.toString());
            return this.rtspController.sendEventChange(1003, 0, actionJson.toString());
        } catch (JSONException e) {
            logger.error("TorriNia-PlayerControlServer", "castSetRepeatMode failed throw JSONException");
            return false;
        }
    }

    /**
     * Sends the requested volume unchanged; no range is checked before it reaches the player.
     */
    public final boolean castSetVolume(int callingPid, int volume) {
        logger.info("TorriNia-PlayerControlServer", "castSetVolume in, callingPid: " + callingPid + ", volume: " + volume);
        if (!isValidPid(callingPid)) {
            logger.error("TorriNia-PlayerControlServer", "callingPid is invalid");
            return false;
        }
        try {
            JSONObject actionJson = createActionJson();
            actionJson.put("CONTROLER_ACTION_TYPE", "CAST_SET_VOLUME");
            actionJson.put("CONTROLER_ACTION_PARAMETER_VOLUME", volume);
            logger.info("TorriNia-PlayerControlServer", "castSetVolume Json: " + actionJson.toString());
            return this.rtspController.sendEventChange(1003, 0, actionJson.toString());
        } catch (JSONException e) {
            logger.error("TorriNia-PlayerControlServer", "castSetVolume failed throw JSONException");
            return false;
        }
    }

    /**
     * Sends the mute flag as a JSON boolean under CONTROLER_ACTION_PARAMETER_VOLUME_MUTE.
     */
    public final boolean castSetVolumeMute(int callingPid, boolean isMute) {
        logger.info("TorriNia-PlayerControlServer", "castSetVolumeMute in, callingPid: " + callingPid + ", isMute: " + isMute);
        if (!isValidPid(callingPid)) {
            logger.error("TorriNia-PlayerControlServer", "callingPid is invalid");
            return false;
        }
        try {
            JSONObject actionJson = createActionJson();
            actionJson.put("CONTROLER_ACTION_TYPE", "CAST_SET_VOLUME_MUTE");
            actionJson.put("CONTROLER_ACTION_PARAMETER_VOLUME_MUTE", isMute);
            logger.info("TorriNia-PlayerControlServer", "castSetVolumeMute Json: " + actionJson.toString());
            return this.rtspController.sendEventChange(1003, 0, actionJson.toString());
        } catch (JSONException e) {
            logger.error("TorriNia-PlayerControlServer", "castSetVolumeMute failed throw JSONException");
            return false;
        }
    }

    /**
     * Asks the player to stop. It does not clear currentPid or playState; only stop() does that.
     */
    public final boolean castStop(int callingPid) {
        LogMessages.infoConcatInt("castStop in, callingPid: ", callingPid, logger, "TorriNia-PlayerControlServer");
        if (!isValidPid(callingPid)) {
            logger.error("TorriNia-PlayerControlServer", "callingPid is invalid");
            return false;
        }
        try {
            JSONObject actionJson = createActionJson();
            actionJson.put("CONTROLER_ACTION_TYPE", "CAST_STOP");
            logger.info("TorriNia-PlayerControlServer", "castStop Json: " + actionJson.toString());
            return this.rtspController.sendEventChange(1003, 0, actionJson.toString());
        } catch (JSONException e) {
            logger.error("TorriNia-PlayerControlServer", "castStop failed throw JSONException");
            return false;
        }
    }

    /**
     * Sends new player settings and metadata to the current owner's session using the same head
     * and body keys as castPlay.
     */
    public final boolean castUpdatePlayInfo(int callingPid, PlayInfo playInfo) {
        LogMessages.infoConcatInt("castUpdatePlayInfo in, callingPid: ", callingPid, logger, "TorriNia-PlayerControlServer");
        if (!isValidPid(callingPid)) {
            logger.error("TorriNia-PlayerControlServer", "callingPid is invalid");
            return false;
        }
        try {
            JSONObject actionJson = createActionJson();
            actionJson.put("CONTROLER_ACTION_TYPE", "CAST_UPDATE_PLAY_INFO");
            actionJson.put("CONTROLER_ACTION_HEAD", playInfo.getPlayerSettings());
            // Unlike castPlay, the metadata array is sent without passing its MEDIA_URL values
            // through the local converter.
            actionJson.put("CONTROLER_ACTION_BODY", playInfo.getMediaMetadataArray());
            logger.info("TorriNia-PlayerControlServer", "castUpdatePlayInfo Json head: " + playInfo.getPlayerSettings().toString());
            return this.rtspController.sendEventChange(1003, 0, actionJson.toString());
        } catch (JSONException e) {
            logger.error("TorriNia-PlayerControlServer", "castUpdatePlayInfo failed throw JSONException");
            return false;
        }
    }

    /**
     * Only stores the value; nothing in this class reacts to the change.
     */
    public final void setPlayState(PlayState playState) {
        this.playState = playState;
    }

    /**
     * Reads under the lock so callers see a capability object that handleCustomNegotiationParams
     * has fully built. The result is null until negotiation first succeeds.
     */
    public final PlayerCapability getPlayerCapability() {
        PlayerCapability capability;
        synchronized (this.lock) {
            capability = this.playerCapability;
        }
        return capability;
    }

    /**
     * Reads capability maps from the negotiation text and returns that text unchanged when it
     * parses. AUDIO and VIDEO values must themselves be JSON objects of integer values; other
     * top-level keys are skipped. For example, {"AUDIO":"{\"rate\":48000}"} stores audio
     * {rate=48000} and an empty video map. A null input is returned as is, and top-level text that
     * does not parse returns null; in both cases the stored capability is not changed.
     */
    public final String handleCustomNegotiationParams(String extInfo) {
        logger.debug("TorriNia-PlayerControlServer", "Handle custom negotiation parameters : " + extInfo);
        if (extInfo == null) {
            return extInfo;
        }
        try {
            JSONObject jsonMap = new JSONObject(extInfo);
            Iterator<String> iterator = jsonMap.keys();
            HashMap audioMsg = new HashMap();
            HashMap videoMsg = new HashMap();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    if (key.equals("AUDIO")) {
                        transferJsonStringToHashMap(jsonMap.getString(key), audioMsg);
                    } else if (key.equals("VIDEO")) {
                        transferJsonStringToHashMap(jsonMap.getString(key), videoMsg);
                    } else {
                        logger.debug("TorriNia-PlayerControlServer", "Handle custom negotiation parameters，json key not found：" + key);
                    }
                } catch (JSONException e) {
                    // A bad AUDIO or VIDEO entry is logged and skipped, so the other one can still
                    // be filled in.
                    logger.error("TorriNia-PlayerControlServer", "transferJsonStringToHashMap throw JSONException, key: " + key);
                }
            }
            // The capability is replaced even when both maps end up empty, for example when the
            // text holds only unknown keys.
            PlayerCapability capability = new PlayerCapability(audioMsg, videoMsg);
            synchronized (this.lock) {
                this.playerCapability = capability;
            }
            return extInfo;
        } catch (JSONException e2) {
            logger.error("TorriNia-PlayerControlServer", "ERROR : handleCustomNegotiationParams, JSONException : " + e2.toString());
            return null;
        }
    }

    /**
     * Entry point for reports from the player. It parses the text, reads RESPONSE_ACTION_TYPE and
     * hands the report to the matching processor, returning that processor's result. For simple
     * actions the required value is read here. For example, PLAYER_VOLUME_CHANGED without
     * RESPONSE_PARAMETER_VOLUME throws in getInt and ends in the catch below with false.
     */
    public final boolean processCastControlData(String castData) {
        logger.info("TorriNia-PlayerControlServer", "processCastControlData in.");
        try {
            JSONObject jsonObj = new JSONObject(castData);
            String action = jsonObj.getString("RESPONSE_ACTION_TYPE");
            switch (action) {
                case "PLAYER_STATUS_CHANGED":
                    return processPlayerStatusChanged(jsonObj);
                case "PLAYER_ERROR":
                    return processPlayerError(jsonObj);
                case "PLAYER_POSITION_CHANGED":
                    return processPlayerPositionChanged(jsonObj.getInt("RESPONSE_PARAMETER_POSITION"));
                case "PLAYER_VOLUME_CHANGED":
                    return processPlayerVolumeChanged(jsonObj.getInt("RESPONSE_PARAMETER_VOLUME"));
                case "PLAYER_VOLUME_MUTE_CHANGED":
                    return processPlayerVolumeMuteChanged(jsonObj.getBoolean("RESPONSE_PARAMETER_VOLUME_MUTE"));
                case "PLAYER_REPEAT_MODE_CHANGED":
                    return processPlayerRepeatModeChanged(jsonObj.getString("RESPONSE_PARAMETER_REPEAT_MODE"));
                case "PLAYER_MEDIA_ITEM_CHANGED":
                    return processPlayerMediaItemChanged(jsonObj.getInt("RESPONSE_PARAMETER_LIST_INDEX"));
                case "CMD_EXEC_RESULT":
                    return processCmdExecResult(jsonObj);
                case "PLAYER_SPEED_CHANGED":
                    return processPlayerSpeedChanged(jsonObj);
                case "PLAYER_CUSTOM_DATA_CHANGED":
                    return processPlayerCustomDataChanged(jsonObj);
                case "PLAYER_BRIGHTNESS_CHANGED":
                    return processPlayerBrightnessChanged(jsonObj.getInt("RESPONSE_PARAMETER_BRIGHTNESS"));
                case "PLAYER_SUBTITLE_CHANGED":
                    return processPlayerSubtitleChanged(jsonObj);
                case "PLAYER_AUDIOTRACK_CHANGED":
                    return processPlayerAudioTrackChanged(jsonObj);
                case "PLAYER_VIDEO_DEFINITION_CHANGED":
                    return processPlayerDefinitionChanged(jsonObj.getJSONObject("RESPONSE_PARAMETER_VIDEO_DEFINITION"));
                case "PLAYER_LOAD_STATUS_CHANGED":
                    return processPlayerLoadStatusChanged(jsonObj);
                default:
                    logger.error("TorriNia-PlayerControlServer", "unknown action type");
                    break;
            }
            // An action type without a matching case is logged and reported as unhandled.
            return false;
        } catch (JSONException jsonException) {
            logger.error("TorriNia-PlayerControlServer", "processCastControlData throw JSONException ");
            return false;
        }
    }

    /**
     * Converts each array element into a CastVideoDefinition and stores the whole list only if
     * every element is a JSON object. A null or empty array leaves the list unset.
     */
    private static void processDefinitionList(JSONArray list, NotificationInfo notificationInfo) {
        if (list == null || list.length() == 0) {
            logger.error("TorriNia-PlayerControlServer", "video quality list is empty");
            return;
        }
        logger.info("TorriNia-PlayerControlServer", "processDefinitionList in, list: " + list);
        ArrayList<CastVideoDefinition> definitionListArr = new ArrayList<>();
        int i = 0;
        while (i < list.length()) {
            try {
                definitionListArr.add(convertJsonToCastDefinition(list.getJSONObject(i)));
                i++;
            } catch (JSONException e) {
                logger.debug("TorriNia-PlayerControlServer", "processDefinitionList encounter JSONException");
                return;
            }
        }
        notificationInfo.setVideoDefinitionList(definitionListArr);
    }

    /**
     * Same approach as the subtitle helper: the audio track names are the keys of the object. A
     * null or empty object leaves the tracks unset.
     */
    private static void processAudioTrackList(JSONObject audioTrackList, NotificationInfo notificationInfo) {
        logger.info("TorriNia-PlayerControlServer", "processAudioTrackList in, audioTrackList: " + audioTrackList);
        if (audioTrackList == null || audioTrackList.length() == 0) {
            logger.error("TorriNia-PlayerControlServer", "audio track list is empty");
            return;
        }
        ArrayList<String> audioTrackListArr = new ArrayList<>();
        Iterator<String> iterator1 = audioTrackList.keys();
        while (iterator1.hasNext()) {
            audioTrackListArr.add(iterator1.next());
        }
        notificationInfo.setAudioTracks(audioTrackListArr);
    }

    /**
     * Handles CMD_EXEC_RESULT. Any report with a result code outside the internal set is forwarded
     * to onInfoChanged as an error code and description. The listener check comes first, so even
     * internal codes return false while no caller owns playback.
     */
    private boolean processCmdExecResult(JSONObject jsonObj) {
        logger.info("TorriNia-PlayerControlServer", "processCmdExecResult in: " + jsonObj.toString());
        if (this.appListener == null) {
            logger.error("TorriNia-PlayerControlServer", "processCmdExecResult failed because of mCurrAppListener is null");
            return false;
        }
        try {
            int resultCode = jsonObj.getInt("RESPONSE_PARAMETER_RESULT_CODE");
            // These result codes are handled internally and not reported to the app listener.
            if (!(resultCode == 1000 || resultCode == 1001 || resultCode == 203 || resultCode == 204 || resultCode == 205 || resultCode == 206)) {
                NotificationInfo notificationInfo = new NotificationInfo();
                String jsonKey = null;
                // Every key must be one of the five accepted below; any other key, or a value of
                // the wrong type, returns false without notifying. For example, code 500 with
                // description "busy" sends errorCode 500 and errorDescription "busy".
                Iterator<String> iterator = jsonObj.keys();
                while (iterator.hasNext()) {
                    try {
                        jsonKey = iterator.next();
                        switch (jsonKey) {
                            // The creation time, action type and command timestamp are read only
                            // to check their types. Their values are thrown away.
                            case "CONTROLER_ACTION_CREATE_TIME":
                                jsonObj.getLong("CONTROLER_ACTION_CREATE_TIME");
                                break;
                            case "RESPONSE_ACTION_TYPE":
                                jsonObj.getString("RESPONSE_ACTION_TYPE");
                                break;
                            case "RESPONSE_PARAMETER_CMD_TIMESTAMP":
                                jsonObj.getLong("RESPONSE_PARAMETER_CMD_TIMESTAMP");
                                break;
                            case "RESPONSE_PARAMETER_RESULT_CODE":
                                notificationInfo.setErrorCode(jsonObj.getInt("RESPONSE_PARAMETER_RESULT_CODE"));
                                break;
                            case "RESPONSE_PARAMETER_ERROR_DESC":
                                notificationInfo.setErrorDescription(jsonObj.getString("RESPONSE_PARAMETER_ERROR_DESC"));
                                break;
                            default:
                                logger.error("TorriNia-PlayerControlServer", "processCmdExecResult unsupport key: " + jsonKey);
                                return false;
                        }
                    } catch (JSONException e) {
                        logger.error("TorriNia-PlayerControlServer", "processCmdExecResult throw JSONException, key:" + jsonKey);
                        return false;
                    }
                }
                try {
                    this.appListener.onInfoChanged(notificationInfo);
                    return true;
                } catch (RemoteException e2) {
                    // jsonKey here holds the last key read by the loop, not a key tied to the
                    // failure.
                    logger.error("TorriNia-PlayerControlServer", "processCmdExecResult throw RemoteException, key: " + jsonKey);
                    return false;
                }
            }
        } catch (JSONException e3) {
            logger.error("TorriNia-PlayerControlServer", "processCmdExecResult throw JSONException, key:RESPONSE_PARAMETER_RESULT_CODE");
            return false;
        }
        // Reached only for the internal result codes: the report is logged and true is returned
        // without any listener call.
        logger.info("TorriNia-PlayerControlServer", "processingCmdExecResultInternal in: " + jsonObj.toString());
        return true;
    }

    /**
     * Copies each integer member of the given JSON text into hashmap. A member that getInt cannot
     * read is skipped. Text that is not a JSON object leaves the map unchanged.
     */
    private static void transferJsonStringToHashMap(String capability, HashMap hashmap) {
        logger.info("TorriNia-PlayerControlServer", "transferJsonStringToHashMap in, capability: " + capability);
        try {
            JSONObject jsonParam = new JSONObject(capability);
            Iterator<String> jsonIter = jsonParam.keys();
            while (jsonIter.hasNext()) {
                String key = jsonIter.next();
                try {
                    hashmap.put(key, Integer.valueOf(jsonParam.getInt(key)));
                } catch (JSONException e) {
                    logger.error("TorriNia-PlayerControlServer", "transferJsonStringToHashMap throw JSONException, key: " + key);
                }
            }
        } catch (JSONException e2) {
            logger.error("TorriNia-PlayerControlServer", "new json object failed");
        }
    }

    /**
     * Returns a new list in which each entry's MEDIA_URL has been passed through the local
     * converter. Only the first entry that has a URL is converted with isFirstOne set to true. For
     * example, with items [no URL, A, B], A gets true and B gets false. Entries without MEDIA_URL
     * are kept unchanged; elements that are not JSON objects are dropped.
     */
    private JSONArray convertMediaUrls(int callingPid, JSONArray mediaMetadataList) {
        JSONArray newList = new JSONArray();
        boolean isFirstOne = true;
        for (int i = 0; i < mediaMetadataList.length(); i++) {
            try {
                JSONObject jsonMediaInfo = mediaMetadataList.getJSONObject(i);
                try {
                    String mediaUrl = jsonMediaInfo.getString("MEDIA_URL");
                    if (this.localUrlConverter != null) {
                        mediaUrl = this.localUrlConverter.convertUrl(mediaUrl, isFirstOne);
                    } else {
                        logger.debug("TorriNia-PlayerControlServer", "Cast server is null");
                    }
                    // putOpt does nothing when the value is null, so a null result from the
                    // converter leaves the original URL in place.
                    jsonMediaInfo.putOpt("MEDIA_URL", mediaUrl);
                    // Cleared only after a URL was read, so items without a URL do not use up the
                    // first-item flag.
                    isFirstOne = false;
                } catch (JSONException e) {
                    logger.debug("TorriNia-PlayerControlServer", "convertMediaUrl url not found");
                }
                newList.put(jsonMediaInfo);
            } catch (JSONException e2) {
                logger.debug("TorriNia-PlayerControlServer", "convertMediaUrl encounter JSONException");
            }
        }
        return newList;
    }

    /**
     * Starts every outgoing command with its creation time, taken from SystemClock.uptimeMillis
     * (milliseconds since boot, not counting deep sleep). If the put fails, the object is returned
     * without a timestamp and the command still goes out.
     */
    private static JSONObject createActionJson() {
        JSONObject actionJson = new JSONObject();
        long time = SystemClock.uptimeMillis();
        try {
            actionJson.put("CONTROLER_ACTION_CREATE_TIME", time);
        } catch (JSONException e) {
            logger.error("TorriNia-PlayerControlServer", "getJsonObject failed throw JSONException");
        }
        return actionJson;
    }
}
