/*
 * Holder for an AVTransport state reply: a result code plus the state, which starts as INVALID so
 * an instance that was never filled does not read as STOPPED.
 */
package com.hihonor.android.multiscreen.dlna.sdk.jni;

/**
 * AVTransport transport state of a renderer; INVALID until set.
 */
public class DLNATransportInfo
{
    /**
     * The constants are not in the order of ETransportState: ordinal 3 is PAUSED_RECODING here but
     * PAUSED_PLAYBACK there, and TRANSITIONING sits where BUFFERING does. Mapping between the two
     * enums by ordinal or by name therefore gives the wrong state.
     */
    public enum DlnaTransportStateEnum
    {
        INVALID, STOPPED, PLAYING, PAUSED_RECODING, PAUSED_PLAYBACK, TRANSITIONING, NO_MEDIA_PRESENT
    }
    
    private int returnValue;
    private DlnaTransportStateEnum tranState = DlnaTransportStateEnum.INVALID;
    
    public int getReturnValue()
    {
        return returnValue;
    }
    
    public void setReturnValue(int argInt)
    {
        returnValue = argInt;
    }
    
    public DlnaTransportStateEnum getTranState()
    {
        return tranState;
    }
    
    public void setTranState(DlnaTransportStateEnum state)
    {
        tranState = state;
    }
}
