package com.hihonor.android.multiscreen.dlna.sdk.util;

import android.util.Log;

import com.hihonor.android.os.SystemPropertiesEx;

/**
 * Wraps android.util.Log, prefixing every tag with "DLNA_SDK_" and gating output on two checks:
 * the device user type, read once from the system property ro.logsystem.usertype, and a priority
 * threshold shared by all callers through setLogLevel. Each v, d, w and e overload logs only when
 * isPrintLog is true and its own priority is at or above the threshold, returning -1 when
 * suppressed and Log's result otherwise. The i overloads skip both checks and always log.
 */
public final class DebugLog
{
    public static final int VERBOSE = 2;
    
    public static final int DEBUG = 3;
    
    public static final int INFO = 4;
    
    public static final int WARN = 5;
    
    public static final int ERROR = 6;
    
    private static final String DLNA_TAG = "DLNA_SDK_";

    /**
     * Read once when the class loads; a missing property gives 0, which makes isPrintLog false so
     * only the i overloads produce output.
     */
    private static final int USERTYPE = SystemPropertiesEx
    		.getInt("ro.logsystem.usertype", 0);
    
    private static final int OVERSEA_BETA = 5;
    
    private static final int DOMESTIC_BETA = 3;
    
    /**
     * Minimum priority that passes, defaulting to VERBOSE so every priority passes; after
     * setLogLevel(WARN), v and d return -1 while w and e still log.
     */
    private static int level = VERBOSE;

    public static int d(String tag, String msg)
    {
    	int result = -1;
    	
    	if (isPrintLog() && (DEBUG >= level))
        {
            result = Log.i(DLNA_TAG + tag, msg);
        }
    	
        return result;
    }
    
    public static int e(String tag, String msg)
    {
    	int result = -1;
    	
        if (isPrintLog() && (ERROR >= level))
        {
        	result = Log.e(DLNA_TAG + tag, msg);
        }
        
        return result;
    }
    
    public static int getLogLevel()
    {
        return level;
    }
    
    public static int i(String tag, String msg)
    {
        return Log.i(DLNA_TAG + tag, msg);
    }
    
    /**
     * True only for the user-type values 3 and 5; the answer cannot change after class loading
     * because USERTYPE is final.
     */
    public static boolean isPrintLog()
    {
        if ((USERTYPE == DOMESTIC_BETA) || (USERTYPE == OVERSEA_BETA))
        {
            return true;
        }
        return false;
    }
    
    public static void setLogLevel(int newLevel)
    {
        level = newLevel;
    }

    public static int v(String tag, String msg)
    {
    	int result = -1;
    	
        if (isPrintLog() && (VERBOSE >= level))
        {
            result = Log.v(DLNA_TAG + tag, msg);
        }
        
        return result;
    }
    
    public static int w(String tag, String msg)
    {
        int result = -1;
        
        if (isPrintLog() && (WARN >= level))
        {
            result = Log.w(DLNA_TAG + tag, msg);
        }
        
        return result;
    }
    
    public static int i(String tag, String msg, Throwable tr)
    {
    	return Log.i(DLNA_TAG + tag, msg, tr);
    }
    
    public static int d(String tag, String msg, Throwable tr)
    {
    	int result = -1;

    	if (isPrintLog() && (DEBUG >= level))
        {
            result = Log.i(DLNA_TAG + tag, msg, tr);
        }
    	
        return result;
    }
    
    public static int e(String tag, String msg, Throwable tr)
    {
    	int result = -1;
    	
        if (isPrintLog() && (ERROR >= level))
        {
        	result = Log.e(DLNA_TAG + tag, msg, tr);
        }
        
        return result;
    }

    public static int v(String tag, String msg, Throwable tr)
    {
    	int result = -1;
    	
        if (isPrintLog() && (VERBOSE >= level))
        {
            result = Log.v(DLNA_TAG + tag, msg, tr);
        }
        
        return result;
    }

    /**
     * Logs only the throwable's stack trace under the prefixed tag, with no message text.
     */
    public static int w(String tag, Throwable tr)
    {
        int result = -1;
        
        if (isPrintLog() && (WARN >= level))
        {
            result = Log.w(DLNA_TAG + tag, tr);
        }
        
        return result;
    }
    
    public static int w(String tag, String msg, Throwable tr)
    {
        int result = -1;
        
        if (isPrintLog() && (WARN >= level))
        {
            result = Log.w(DLNA_TAG + tag, msg, tr);
        }
        
        return result;
    }
}
