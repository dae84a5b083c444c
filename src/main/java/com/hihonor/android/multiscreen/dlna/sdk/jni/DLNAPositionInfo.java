/*
 * Holder for an AVTransport position reply: returnValue carries the call's result code and the
 * strings hold what the renderer sent. Nothing is parsed or checked here, so callers turn the time
 * strings into numbers themselves. Each setter simply overwrites its field.
 */
package com.hihonor.android.multiscreen.dlna.sdk.jni;

/**
 * AVTransport position of a renderer; times are "H:MM:SS" strings as the renderer sent them.
 */
public class DLNAPositionInfo
{
    /**
     * Stays 0 until setReturnValue is called.
     */
    private int returnValue;
    private String relTime;
    private String trackDur;
    private String trackMetaData;
    private String trackURI;
    
    public int getReturnValue()
    {
        return returnValue;
    }
    
    public void setReturnValue(int argInt)
    {
        returnValue = argInt;
    }
    
    public String getRelTime()
    {
        return relTime;
    }
    
    public void setRelTime(String argStr)
    {
        relTime = argStr;
    }
    
    public String getTrackDur()
    {
        return trackDur;
    }
    
    public void setTrackDur(String argStr)
    {
        trackDur = argStr;
    }
    
    public String getTrackMetaData()
    {
        return trackMetaData;
    }
    
    public void setTrackMetaData(String argStr)
    {
        trackMetaData = argStr;
    }
    
    public String getTrackURI()
    {
        return trackURI;
    }
    
    public void setTrackURI(String argStr)
    {
        trackURI = argStr;
    }
}
