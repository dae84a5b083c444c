/*
 * Time text helpers: formatTime renders a millisecond count as HH:MM:SS, and parseSeconds turns
 * colon-separated text back into seconds. parseSeconds uses findFirstUnmatched to find parts made
 * only of '0' or '-' characters and normalizes them before parsing.
 */
package zenravik.util;

import android.util.Log;

import app.logging.LogMessages;

public final class TimeUtils {
    /**
     * Returns the index of the first character of expectIpStr that equals none of pattern's
     * characters. It returns -1 when every character matches one of them or the string is null;
     * for example, "005" with "0" gives 2 and "000" gives -1.
     */
    public static final int findFirstUnmatched(String expectIpStr, String pattern) {
        if (expectIpStr == null) {
            return -1;
        }
        int patternLen = pattern.length();
        int mismatchedIndex = -1;

        for (int i = 0; expectIpStr.length() - 1 >= i; ++i) {
            char currentChar = expectIpStr.charAt(i);
            int failCount = 0;
            char[] charArray = pattern.toCharArray();
            int patternCurLen = charArray.length;

            for (int j = 0; j < patternCurLen; ++j) {
                char patternChar = charArray[j];
                if (currentChar != patternChar) {
                    ++failCount;
                }

                // failCount reaches patternLen only after every pattern character has been
                // compared without a match; an empty pattern never reaches this check, so it
                // yields -1.
                if (failCount == patternLen) {
                    mismatchedIndex = i;
                    break;
                }
            }

            if (mismatchedIndex != -1) {
                break;
            }
        }

        return mismatchedIndex;
    }

    public static String formatTime(int seconds) {
        if (seconds <= 0) {
            return "00:00:00";
        }

        String formattedTime = "";

        // The argument is divided by 1000, so it is treated as milliseconds, and inputs from 1 to
        // 999 print 00:00:00. Example: 3725000 gives 3725 s and 62 min, which become hours 1,
        // minutes 2 and seconds 5, so "01:02:05".
        int totalSeconds = seconds / 1000;
        int minutes = totalSeconds / 60;
        if (totalSeconds < 60) {
            formattedTime = "00:00:" + padTwoDigits(totalSeconds);
        } else if (minutes < 60) {
            int sec = totalSeconds % 60;
            formattedTime = "00:" + padTwoDigits(minutes) + ":" + padTwoDigits(sec);
        } else {
            int hours = minutes / 60;
            minutes %= 60;
            int sec = totalSeconds - hours * 3600 - minutes * 60;
            // Hours are not wrapped or capped, so 100 hours or more print three or more digits.
            formattedTime = padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(sec);
        }

        return formattedTime;
    }

    private static String padTwoDigits(int value) {
        // Single digits 0 to 9 get a "0" prefix, while negatives and larger values get an empty
        // prefix.
        return (value >= 0 && value < 10) ? LogMessages.concatWithInt("0", value) : LogMessages.concatWithInt("", value);
    }

    public static int parseSeconds(String timeString) {
        int seconds = 0;
        if (timeString == null || "".equals(timeString.trim())) {
            return seconds;
        }
        // Everything from the first '.' onward is dropped, so "01:02:05.7" keeps "01:02:05".
        String cleanTimeString = timeString.contains(".") ? timeString.substring(0, timeString.indexOf(".")) : timeString;
        String[] timeParts = cleanTimeString.split(":");
        int length = timeParts.length;

        for (int i = 0; i < length; ++i) {
            // A part made only of '0' characters is cleared
            if (findFirstUnmatched(timeParts[i], "0") == -1) {
                timeParts[i] = "";
            }
            // A non-empty part made only of '-' characters is cleared
            if (!"".equals(timeParts[i].trim()) && findFirstUnmatched(timeParts[i], "-") == -1) {
                timeParts[i] = "";
            }
            // If part is empty, set it to "0"
            if ("".equals(timeParts[i].trim())) {
                timeParts[i] = "0";
            }
        }
        try {
            // Parse based on the length of parts
            if (length > 2) {
                // Pre-decrement reads from the end, so the last part is seconds, the one before is
                // minutes and the third from last is hours; earlier parts are ignored. "01:02:05"
                // gives 5 + 2*60 + 1*3600 = 3725.
                seconds = Integer.parseInt(timeParts[--length]) + Integer.parseInt(timeParts[--length]) * 60 + Integer.parseInt(timeParts[--length]) * 60 * 60;
            } else if (length == 2) {
                seconds = Integer.parseInt(timeParts[--length]) + Integer.parseInt(timeParts[--length]) * 60;
            } else if (length == 1) {
                seconds = Integer.parseInt(timeParts[--length]);
            }
        } catch (NumberFormatException e) {
            // A part such as "1a" aborts the parse before any assignment, so 0 is returned. A part
            // such as "-5" is not cleared and parses as negative.
            Log.e("ZenraVikPublic_Util", "numberformat exception");
        }
        Log.i("ZenraVikPublic_Util", " second = " + seconds);
        return seconds;
    }
}
