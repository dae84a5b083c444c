/*
 * Mutable holder of two ints, a current mute value and a result code, each 0 until set; the
 * setters store any value with no range check.
 */
package com.hihonor.android.multiscreen.dlna.sdk.jni;

public class DLNAMuteInfo
{
    private int currentMute;
    private int returnValue;
    
    public int getCurrentMute()
    {
        return currentMute;
    }
    
    public void setCurrentMute(int argInt)
    {
        currentMute = argInt;
    }
    
    public int getReturnValue()
    {
        return returnValue;
    }
    
    public void setReturnValue(int argInt)
    {
        returnValue = argInt;
    }
    
}
