/*
 * Mutable holder pairing an int result code with a string; both keep Java defaults, 0 and null,
 * until their setters run.
 */
package com.hihonor.android.multiscreen.dlna.sdk.jni;

public class DLNAHonorIdInfo
{
    private int returnValue;
    private String honorId;
    
    public int getReturnValue()
    {
        return returnValue;
    }
    
    public void setReturnValue(int argInt)
    {
        returnValue = argInt;
    }
    
    public String getHonorId()
    {
        return honorId;
    }
    
    public void setHonorId(String argStr)
    {
        honorId = argStr;
    }
}
