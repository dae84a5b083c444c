/*
 * Mutable holder pairing a current volume int with a result code int; both default to 0, and the
 * setters store any value without range checks.
 */
package com.hihonor.android.multiscreen.dlna.sdk.jni;

public class DLNAVolumeInfo
{
    private int currentVolume;
    private int returnValue;
    
    public int getCurrentVolume()
    {
    	return currentVolume;
    }
    
    public void setCurrentVolume(int argInt)
    {
    	currentVolume = argInt;
    }
    
    public  int getReturnValue()
    {
    	return returnValue;
    }
    
    public void setReturnValue(int argInt)
    {
    	returnValue = argInt;
    }
    
}
