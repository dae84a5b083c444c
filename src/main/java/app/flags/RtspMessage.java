/*
 * Parses text RTSP messages into a start line, a status code and a map of headers, and adds static
 * helpers that cut text between two markers and turn strings into numbers, using -1 for failure.
 * parseMessage is the only place that fills an instance; the getters then expose what it found,
 * with getCseq reading the "cseq" header through parseIntValue. Header names are stored
 * lowercased, so lookups must use lowercase keys.
 */
package app.flags;

import app.logging.LogMessages;

import zenravik.util.Logger;

import java.util.HashMap;
import java.util.Locale;

public final class RtspMessage {
    /**
     * Any start line without "200 OK" gets this value, which covers requests as well as error
     * responses.
     */
    public static final int STATUS_NONE = 0;
    private static final int STATUS_OK = 200;
    private static final String RTSP_PARSE = "TorriNia-RTSP-Parse";
    /**
     * Logger
     */
    private static Logger logger = Logger.getInstance();
    /**
     * Keys are trimmed, lowercased header names and values are trimmed; a repeated name keeps only
     * its last value.
     */
    private HashMap<String, String> headers = new HashMap<>(1);
    private String startLine;
    /**
     * Collects the trimmed lines that have no colon, joined with no separator.
     */
    private String unmatched;
    private int statusCode;

    /**
     * 获取左右字符串之间的字符串，传起始字符串，和中止字符串，如果传null，直接就到结尾了
     * @param source source string
     * @param startString start string
     * @param endString  end sting, if this params is null that return from start string to end.
     * @return sub string
     */
    public static String extractBetween(String source, String startString, String endString) {
        // Only the first occurrence of startString counts.
        int startIndex = source.indexOf(startString);
        if (startIndex == -1) {
            logger.error(RTSP_PARSE, LogMessages.concatFour("GetTargetStr [", startString, "] not find ", startString));
            return null;
        }

        // Example: source "Session: 1234;timeout=60", start "Session:" and end ";" leave "
        // 1234;timeout=60" here, then " 1234", which trims to "1234".
        String subSrc = source.substring(startString.length() + startIndex);
        if (subSrc.length() == 0) {
            logger.error(RTSP_PARSE, "GetStr [" + startString + "] error, left string not enough.");
            return null;
        }

        if (endString == null) {
            return subSrc.trim();
        }

        int subIndex = subSrc.indexOf(endString);
        if (subIndex == -1) {
            logger.error(RTSP_PARSE,
                    LogMessages.concatFour("GetTarget [", startString, "] error, left string not have endStr ", endString));
            return null;
        }
        String result = subSrc.substring(0, subIndex);
        // The empty check runs before trimming, so a result of only spaces returns "" instead of
        // null.
        if (result.length() == 0) {
            logger.error(RTSP_PARSE,
                    LogMessages.concatFour("GetTargetStr [", startString, "] error, target string len is 0. ", startString));
            return null;
        }

        return result.trim();
    }

    /**
     * Parse double data type.
     * @param src double string.
     * @return double type data.
     */
    public static double parseDoubleValue(String src) {
        double value;
        try {
            value = Double.parseDouble(src);
        } catch (NumberFormatException unused) {
            logger.error(RTSP_PARSE, "Parse double data type, NumberFormatException, string to parse is " + src);
            // -1 cannot be told apart from a source that really was "-1".
            return -1.0;
        }
        return value;
    }

    /**
     * Parse int data type.
     * @param str int string params
     * @return int data type.
     */
    public static int parseIntValue(String str) {
        int value;

        try {
            // Integer.parseInt throws NumberFormatException on null, so a missing value also
            // yields -1.
            value = Integer.parseInt(str);
        } catch (NumberFormatException unused) {
            logger.error(RTSP_PARSE, "Parse int data type,  NumberFormatException, string to parse is " + str);
            return -1;
        }

        return value;
    }

    /**
     * Parse received rtsp message.
     * @param src message source.
     * @return rtsp message type.
     */
    public static RtspMessage parseMessage(String src) {
        int rtspCodeIndex = 1;
        StringBuilder unmatchedStr = new StringBuilder(1);
        // split drops trailing empty strings, so text with no CRLF gives one line and is rejected
        // below.
        String[] rtspLines = src.split("\r\n");
        if (rtspLines.length <= 1) {
            logger.error(RTSP_PARSE, "Invalid request msg " + rtspLines.length);
            return null;
        }
        RtspMessage message = new RtspMessage();
        message.startLine = rtspLines[0];
        // The match can fall anywhere in the start line, not only at the status position.
        if (rtspLines[0].contains("200 OK")) {
            message.statusCode = STATUS_OK;
        } else {
            message.statusCode = STATUS_NONE;
        }

        for (rtspCodeIndex = 1; rtspCodeIndex < rtspLines.length; rtspCodeIndex++) {
            // Lines of three characters or fewer are skipped, including the blank line before a
            // body. Every other line after the first, body lines included, is treated as a header
            // candidate.
            if (rtspLines[rtspCodeIndex].length() > 3) {
                // The split is at the first colon, so "Session: 12:34" gives key "session" and
                // value "12:34".
                int firstIndex = rtspLines[rtspCodeIndex].indexOf(":");
                if (firstIndex == -1) {
                    unmatchedStr.append(rtspLines[rtspCodeIndex].trim());
                } else {
                    String subStrFirst = rtspLines[rtspCodeIndex].substring(0, firstIndex);
                    String subStrSecond = rtspLines[rtspCodeIndex].substring(firstIndex + 1);
                    // Lengths are checked before trimming, so "Name: " passes with a one-space
                    // value and is stored as "".
                    if (subStrFirst.length() == 0 || subStrSecond.length() == 0) {
                        logger.error(RTSP_PARSE, "Parsed length error " + subStrFirst.length());
                    } else {
                        message.headers.put(subStrFirst.toLowerCase(Locale.ENGLISH).trim(), subStrSecond.trim());
                    }
                }
            }
        }

        message.unmatched = unmatchedStr.toString();
        if (message.unmatched.length() > 0) {
            logger.info(RTSP_PARSE, "Parsed header's unmatched str=" + message.unmatched);
        }
        return message;
    }

    public final int getCseq() {
        // A missing or non-numeric cseq gives 0, and so does a literal "-1".
        return parseIntValue((String) this.headers.get("cseq")) == -1 ? 0
                : parseIntValue((String) this.headers.get("cseq"));
    }

    public final String getStartLine() {
        return this.startLine;
    }

    /**
     * Returns the live map, so changes made by a caller show up in this message.
     */
    public final HashMap<String, String> getHeaders() {
        return this.headers;
    }

    public final int getStatusCode() {
        return this.statusCode;
    }
}
