package com.hihonor.android.multiscreen.dlna.sdk.jni;

/**
 * ConnectionManager protocol info of a renderer; sink is the comma-separated list it can play.
 */
public class DLNAProtocolInfo
{
    private int returnValue;
    private String source;
    private String sink;
    
    public int getReturnValue()
    {
        return returnValue;
    }
    
    public void setReturnValue(int argInt)
    {
        returnValue = argInt;
    }
    
    public String getSource()
    {
        return source;
    }
    
    public void setSource(String argStr)
    {
        source = argStr;
    }
    
    public String getSink()
    {
        return sink;
    }
    
    public void setSink(String argStr)
    {
        sink = argStr;
    }
}
