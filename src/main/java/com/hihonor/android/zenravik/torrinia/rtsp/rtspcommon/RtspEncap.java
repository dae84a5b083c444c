package com.hihonor.android.zenravik.torrinia.rtsp.rtspcommon;

import app.logging.LogMessages;

import app.flags.RtspMessage;

import app.flags.StreamParams;

import zenravik.util.CastUtils;
import zenravik.util.Logger;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public final class RtspEncap {
    private static Logger logger = Logger.getInstance();

    /**
     * Gives the date line and then the CSeq line, each ending in CRLF, so the caller can append
     * its next header directly after them. The responses below write "Cseq" instead of "CSeq".
     */
    private static String buildDateAndCseq(int cseq) {
        String date = formatCurrentDate();
        int status = RtspMessage.STATUS_NONE;
        return "Date: " + date + "\r\nCSeq: " + cseq + "\r\n";
    }

    /**
     * Builds the action SET_PARAMETER, whose body is one his_trigger_method line naming the
     * action's string. Content-Length is measured on that body before the extra CRLF that follows
     * it is appended.
     */
    public static String encapActionRequest(ActionType actionType, double version, int cseq) {
        logger.info("TorriNia-RTSP-Encap", "Encapsulate action method in.");
        StringBuilder request = new StringBuilder(16);
        request.append("SET_PARAMETER rtsp://localhost/torrinia");
        // The double is printed by Java's default formatting, so version 1.0 yields "torrinia1.0"
        // in the URL.
        request.append(version);
        request.append(" RTSP/1.0\r\n");
        int status = RtspMessage.STATUS_NONE;
        request.append(buildDateAndCseq(cseq));
        request.append("Content-Type: text/parameters\r\nContent-Length: ");
        String body = LogMessages.appendAll(new StringBuilder("his_trigger_method: "), actionType.action, "\r\n");
        request.append(body.length());
        request.append("\r\n\r\n");
        request.append(body);
        request.append("\r\n");
        logger.info("TorriNia-RTSP-Encap", "Sending M5 " + request);
        return request.toString();
    }

    /**
     * Builds an ANNOUNCE with the request target "*" that carries the encryption list and the
     * trace id in the body. Unlike the SET_PARAMETER builders it adds nothing after the body, so
     * the message ends with the body's own last CRLF.
     */
    public static String encapAnnounceRequest(int cseq, String encryptList, String traceId) {
        StringBuilder body = new StringBuilder(16);
        body.append("encrypt_description: encrypt_list=");
        body.append(encryptList);
        body.append(";version=1\r\ntraceid:");
        int status = RtspMessage.STATUS_NONE;
        body.append(traceId);
        body.append("\r\n");
        StringBuilder request = new StringBuilder(16);
        request.append("ANNOUNCE * RTSP/1.0\r\n");
        request.append(buildDateAndCseq(cseq));
        request.append("Content-Type: text/parameters\r\nContent-Length: ");
        request.append(body.length());
        request.append("\r\n\r\n");
        request.append(body);
        logger.info("TorriNia-RTSP-Encap", "Send announce option request.");
        return request.toString();
    }

    /**
     * Builds a bare 200 OK that echoes the request's sequence number. The header is looked up
     * under the lowercase key "cseq". When that header is missing, cseq becomes -1 and the Cseq
     * line is dropped, but the blank line that ends the headers is still written.
     */
    public static String encapCommonResponse(RtspMessage rtspMessage) {
        String cseqValue = rtspMessage.getHeaders().get("cseq");
        int cseq = cseqValue != null ? RtspMessage.parseIntValue(cseqValue.trim()) : -1;
        StringBuilder response = new StringBuilder(16);
        response.append("RTSP/1.0 200 OK\r\nDate: ");
        int status = RtspMessage.STATUS_NONE;
        response.append(formatCurrentDate());
        response.append("\r\nServer: localhost\r\n");
        response.append(cseq >= 0 ? "Cseq: " + cseq + "\r\n" : "");
        response.append("\r\n");
        logger.info("TorriNia-RTSP-Encap", "Encapsulate common response " + response);
        return response.toString();
    }

    /**
     * Builds a SET_PARAMETER whose trigger is SEND_EVENT_CHANGE and which carries the module id,
     * the event and a free-text param. For example, moduleId 3, event 1 and param "x" give a body
     * of 20+17+2, 14, 10 and 10 characters, so Content-Length is 73.
     */
    public static String encapEventChangeRequest(int moduleId, int event, String param, double version, int cseq) {
        logger.info("TorriNia-RTSP-Encap", "Encapsulate event change request method in.");
        StringBuilder request = new StringBuilder(16);
        request.append("SET_PARAMETER rtsp://localhost/torrinia");
        request.append(version);
        request.append(" RTSP/1.0\r\n");
        int status = RtspMessage.STATUS_NONE;
        request.append(buildDateAndCseq(cseq));
        request.append("Content-Type: text/parameters\r\nContent-Length: ");
        StringBuilder body = new StringBuilder(16);
        body.append("his_trigger_method: ");
        body.append(ActionType.SEND_EVENT_CHANGE.action);
        body.append("\r\n");
        body.append("module_id: ");
        body.append(moduleId);
        body.append("\r\n");
        body.append("event: ");
        body.append(event);
        body.append("\r\n");
        body.append("param: ");
        body.append(param);
        body.append("\r\n");
        request.append(body.length());
        request.append("\r\n\r\n");
        request.append(body);
        request.append("\r\n");
        logger.info("TorriNia-RTSP-Encap", LogMessages.concatIntPair("Sending event change request, module id ", moduleId, " event ", event));
        return request.toString();
    }

    /**
     * Builds a plain GET_PARAMETER with no body and no Content-Length. The extra CRLF after the
     * CSeq line is the blank line that closes the header block.
     */
    public static String encapGetParameterRequest(int cseq, double version) {
        StringBuilder request = new StringBuilder(16);
        request.append("GET_PARAMETER rtsp://localhost/torrinia");
        request.append(version);
        request.append(" RTSP/1.0\r\n");
        int status = RtspMessage.STATUS_NONE;
        request.append(buildDateAndCseq(cseq));
        request.append("\r\n");
        return request.toString();
    }

    /**
     * The body lists the parameter names to query, one per line. his_uibc_capability, his_feature
     * and his_vtp are asked for only when the matching stream option is on. hn_magic_audio_enabled
     * is added only when CastUtils.isDcsEnabled is set, and hn_magic_data_contains_time_info only
     * when the parameters say the data carries time info. The other seven names are always sent.
     */
    public static String encapCapabilityGetParameterRequest(StreamParams streamParams, int cseq) {
        StringBuilder body = new StringBuilder(16);
        body.append("his_version\r\nhis_video_formats\r\nhis_audio_codecs\r\n");
        int status = RtspMessage.STATUS_NONE;
        if (streamParams.isUibcEnabled()) {
            body.append("his_uibc_capability\r\n");
        }
        if (!streamParams.getCapabilities().isEmpty()) {
            body.append("his_feature\r\n");
        }
        if (streamParams.isVtpSupported()) {
            body.append("his_vtp\r\n");
        }
        body.append("his_device_type\r\nhis_network_config\r\nhis_player_controller_capability\r\nhis_media_capability\r\n");
        if (CastUtils.isDcsEnabled) {
            logger.info("TorriNia-RTSP-Encap", "encapRequestGetParameter in,and append hn_magic_audio_enabled.");
            body.append("hn_magic_audio_enabled\r\n");
        }
        if (streamParams.isDataContainsTimeInfo()) {
            logger.info("TorriNia-RTSP-Encap", "encapRequestGetParameter in, and append hn_magic_data_contains_time_info.");
            body.append("hn_magic_data_contains_time_info\r\n");
        }
        StringBuilder request = new StringBuilder(16);
        request.append("GET_PARAMETER rtsp://localhost/torrinia");
        // The URL suffix here comes from streamParams.getVersion(), not from a version argument.
        request.append(streamParams.getVersion());
        request.append(" RTSP/1.0\r\n");
        request.append(buildDateAndCseq(cseq));
        request.append("Content-Type: text/parameters\r\nContent-Length: ");
        request.append(body.length());
        request.append("\r\n\r\n");
        request.append(body);
        logger.info("TorriNia-RTSP-Encap", "Send M3 GET_PARAMETER request " + request);
        return request.toString();
    }

    /**
     * Builds an OPTIONS request with the target "*" and no body. The request line, the Date and
     * CSeq lines and a closing CRLF are handed to appendAll in that order.
     */
    public static String encapOptionRequest(int cseq) {
        String requestLine = new StringBuilder("OPTIONS * RTSP/1.0\r\n").toString();
        int status = RtspMessage.STATUS_NONE;
        String request = LogMessages.appendAll(new StringBuilder(requestLine), buildDateAndCseq(cseq), "\r\n");
        logger.info("TorriNia-RTSP-Encap", "Send M1 option request " + request);
        return request;
    }

    /**
     * Builds the SET_PARAMETER that tells the peer the chosen stream settings. The body opens with
     * one his_video_formats line that holds codec, frame rate, size, GOP, bitrates, dpi and screen
     * size as space-separated key and value pairs split by semicolons. Optional audio and feature
     * lines follow, then the presentation URL and version, an optional UIBC line, device type,
     * projection mode, optional vtp, media and player capabilities, and the time-info and audio
     * flags.
     */
    public static String encapSetParameterRequest(StreamParams streamParams, double version, String address, int cseq) {
        Iterator<Integer> iterator;
        logger.info("TorriNia-RTSP-Encap", "Send set parampter M4.");
        StringBuilder body = new StringBuilder(16);
        body.append("his_video_formats: codecs ");
        body.append(streamParams.getCodecs());
        body.append(";fps ");
        body.append(streamParams.getFps());
        body.append(";width ");
        body.append(streamParams.getWidth());
        body.append(";height ");
        body.append(streamParams.getHeight());
        body.append(";gop ");
        body.append(streamParams.getGop());
        body.append(";bitrate ");
        body.append(streamParams.getBitrate());
        body.append(";vbr-min ");
        body.append(streamParams.getMinBitrate());
        body.append(";vbr-max ");
        body.append(streamParams.getMaxBitrate());
        body.append(";dpi ");
        body.append(streamParams.getDpi());
        body.append(";scr-w ");
        body.append(streamParams.getScreenWidth());
        body.append(";scr-h ");
        body.append(streamParams.getScreenHeight());
        int status = RtspMessage.STATUS_NONE;
        body.append("\r\n");
        logger.info("TorriNia-RTSP-Encap", "Set video format, width " + streamParams.getWidth() + ", height " + streamParams.getHeight());
        // Audio codecs are sent only when the value is positive. Zero or a negative value leaves
        // the his_audio_codecs line out.
        if (streamParams.getAudioCodecs() > 0) {
            body.append("his_audio_codecs: ");
            body.append(streamParams.getAudioCodecs());
            body.append("\r\n");
            logger.info("TorriNia-RTSP-Encap", "Set audio format " + streamParams.getAudioCodecs());
        }
        if (TextUtils.isEmpty(body.toString())) {
            return "";
        }
        // Feature ids are joined with ", " and closed by ";", in the collection's iteration order,
        // so capabilities 1 and 2 give "his_feature: input_feature_set=1, 2;".
        if (!streamParams.getCapabilities().isEmpty()) {
            body.append("his_feature: input_feature_set=");
            iterator = streamParams.getCapabilities().iterator();
            while (iterator.hasNext()) {
                String feature = iterator.next().toString();
                logger.info("TorriNia-RTSP-Encap", "Encapsulate feature set " + feature);
                body.append(feature);
                body.append(iterator.hasNext() ? ", " : "");
            }
            body.append(";\r\n");
            int featureStatus = RtspMessage.STATUS_NONE;
        }
        // The presentation URL uses the address supplied by the caller, not localhost, followed by
        // the same torrinia version suffix as the request line and a fixed stream id of 0.
        body.append("his_presentation_URL: rtsp://");
        body.append(address);
        body.append("/torrinia");
        body.append(version);
        body.append("/streamid=0 none\r\nhis_version: ");
        body.append(version);
        body.append("\r\n");
        logger.info("TorriNia-RTSP-Encap", "Support Uibc " + streamParams.isUibcEnabled() + ", support Vtp " + streamParams.isVtpSupported());
        // The UIBC line is written only when UIBC is enabled and at least one of isPaused or
        // isSecure is true. When both are false, only an error is logged and the line is skipped.
        if (streamParams.isUibcEnabled()) {
            if (!streamParams.isPaused() && !streamParams.isSecure()) {
                logger.error("TorriNia-RTSP-Encap", "encapUibc inner error.");
            } else {
                // isPaused selects the GENERIC category with its list from getStreams, and
                // isSecure selects HIDC with its list from getOutputs. When both are set the
                // category is "GENERIC/HIDC". For example, paused only with the streams Mouse and
                // Keyboard yields "input_category_list=GENERIC;generic_cap_list=Mouse, Keyboard;".
                body.append("his_uibc_capability: input_category_list=");
                if (streamParams.isPaused() && streamParams.isSecure()) {
                    body.append("GENERIC/HIDC");
                } else if (streamParams.isPaused()) {
                    body.append("GENERIC");
                } else if (streamParams.isSecure()) {
                    body.append("HIDC");
                } else {
                    logger.info("TorriNia-RTSP-Encap", "don't support generic and hidc");
                }
                body.append(";");
                if (streamParams.isPaused()) {
                    body.append("generic_cap_list=");
                    int genericSize = streamParams.getStreams().size();
                    for (int index = 0; index < genericSize; index++) {
                        String genericCap = streamParams.getStreams().get(index);
                        logger.debug("TorriNia-RTSP-Encap", "Encap generic str is " + genericCap);
                        body.append(genericCap);
                        body.append(index != genericSize - 1 ? ", " : "");
                    }
                    body.append(";");
                }
                if (streamParams.isSecure()) {
                    body.append("hidc_cap_list=");
                    int hidcSize = streamParams.getOutputs().size();
                    for (int index = 0; index < hidcSize; index++) {
                        String hidcCap = streamParams.getOutputs().get(index);
                        logger.info("TorriNia-RTSP-Encap", "Encap hidc str is " + hidcCap);
                        body.append(hidcCap);
                        body.append(index != hidcSize - 1 ? ", " : "");
                    }
                    body.append(";");
                }
                // The vendor list from getTracks appears only inside the UIBC line, and only when
                // isEncrypted is true.
                if (streamParams.isEncrypted()) {
                    body.append("vendor_cap_list=");
                    int vendorSize = streamParams.getTracks().size();
                    for (int index = 0; index < vendorSize; index++) {
                        body.append(streamParams.getTracks().get(index));
                        body.append(index != vendorSize - 1 ? ", " : "");
                    }
                    body.append(";");
                }
                int uibcStatus = RtspMessage.STATUS_NONE;
                body.append("\r\n");
            }
        }
        body.append("his_device_type: device_type ");
        body.append(streamParams.getDeviceType());
        body.append(";subtype ");
        body.append(streamParams.getDeviceSubtype());
        body.append(";\r\n");
        body.append("his_extended_field: projection_mode ");
        body.append(streamParams.getProjectionMode());
        body.append(";\r\n");
        if (streamParams.isVtpSupported()) {
            body.append("his_vtp: ");
            // Vtp mode 1 maps to "supported". Any other value maps to "supportAV".
            body.append(streamParams.getVtpMode() == 1 ? "supported" : "supportAV");
            body.append("\r\n");
        }
        body.append("his_media_capability: ");
        body.append(streamParams.getMediaCapability());
        body.append("\r\n");
        body.append("his_player_controller_capability: ");
        body.append(streamParams.getPlayerControllerCapability());
        body.append("\r\n");
        logger.info("TorriNia-RTSP-Encap", "encapSetParameterM4Request in, negParam.getDataContainsTimeInfo=" + streamParams.isDataContainsTimeInfo());
        // Time info is sent only when it is true. The audio flag line is always sent, as either
        // "supported" or "notsupport".
        if (streamParams.isDataContainsTimeInfo()) {
            body.append("hn_magic_data_contains_time_info: supported\r\n");
        }
        logger.info("TorriNia-RTSP-Encap", "encapSetParameterM4Request in, negParam.isSupportAudio=" + streamParams.isAudioSupported());
        body.append("hn_magic_audio_enabled: ");
        body.append(streamParams.isAudioSupported() ? "supported" : "notsupport");
        body.append("\r\n");
        logger.info("TorriNia-RTSP-Encap", "encapSetParameterM4Request in, after append hn_magic_audio_enabled body is " + body);
        // The request is built last because Content-Length needs the length of the finished body.
        StringBuilder request = new StringBuilder(16);
        request.append("SET_PARAMETER rtsp://localhost/torrinia");
        request.append(version);
        request.append(" RTSP/1.0\r\n");
        request.append(buildDateAndCseq(cseq));
        request.append("Content-Type: text/parameters\r\nContent-Length: ");
        request.append(body.length());
        request.append("\r\n\r\n");
        request.append(body);
        request.append("\r\n");
        logger.info("TorriNia-RTSP-Encap", "Send M4 request projection mode " + streamParams.getProjectionMode());
        return request.toString();
    }

    /**
     * Returns an empty string instead of a response when cseq is zero or negative. Otherwise the
     * body is a single Transport line that carries the RTCP, server and remote-control ports.
     * Content-Length is that line's length, including its CRLF.
     */
    public static String encapSetupResponse(int cseq, int serverPort, int remoteControlPort, int rtcpPort) {
        if (cseq <= 0) {
            return "";
        }
        StringBuilder transportBuilder = LogMessages.buildWithInts("Transport: RTP/AVP/TCP;unicast;rtcp_port=", rtcpPort, ";server_port=", serverPort, ";remotectl_port=");
        transportBuilder.append(remoteControlPort);
        int status = RtspMessage.STATUS_NONE;
        transportBuilder.append("\r\n");
        String transport = transportBuilder.toString();
        int length = transport.length();
        String response = "RTSP/1.0 200 OK\r\nDate: " + formatCurrentDate() + "\r\nServer: localhost\r\nCseq: " + cseq
                + "\r\nContent-Type: text/parameters\r\nContent-Length: " + length + "\r\n\r\n" + transport;
        logger.info("TorriNia-RTSP-Encap", "Sending setup response.");
        return response;
    }

    /**
     * Replies 200 OK and places the caller's options text as headers right after Cseq. The Cseq
     * line is dropped when the parsed value is negative. Unlike encapCommonResponse, this reply
     * has no Date header.
     */
    public static String encapSinkOptionResponse(RtspMessage rtspMessage, String options) {
        int cseq = RtspMessage.parseIntValue(rtspMessage.getHeaders().get("cseq"));
        logger.info("TorriNia-RTSP-Encap", "Encapsulate sink option response sequence id: " + cseq);
        StringBuilder response = new StringBuilder("RTSP/1.0 200 OK\r\n");
        response.append("Server: localhost\r\n");
        response.append(cseq >= 0 ? "Cseq: " + cseq + "\r\n" : "");
        response.append(options);
        response.append("\r\n");
        response.append("");
        response.append("");
        response.append("\r\n");
        response.append("");
        String result = response.toString();
        logger.info("TorriNia-RTSP-Encap", "Sending defaultResponse: " + result + "--------------");
        return result;
    }

    /**
     * A new SimpleDateFormat on each call keeps formatter instances from being shared between
     * threads. The pattern gives 24-hour time followed by an AM/PM marker and the short weekday
     * name, in English whatever the device locale is.
     */
    private static String formatCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss aa EE", Locale.ENGLISH).format(new Date());
    }

    /**
     * Trigger names written into his_trigger_method lines. Each constant's string is the same as
     * its own name.
     */
    public enum ActionType {
        SETUP("SETUP"),
        PLAY("PLAY"),
        PAUSE("PAUSE"),
        TEARDOWN("TEARDOWN"),
        VIDEO_START("VIDEO_START"),
        VIDEO_STOP("VIDEO_STOP"),
        SEND_EVENT_CHANGE("SEND_EVENT_CHANGE");

        private String action;

        ActionType(String action) {
            this.action = action;
        }
    }
}
