/*
 * Keeps one process-wide map from device id to that device's DIDL-Lite header text, which callers
 * add to, remove from and read through the single shared instance.
 */
package com.hihonor.android.multiscreen.dlna.sdk.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DIDLiteHeaderManager
{
    private static DIDLiteHeaderManager instance;
    
    private Map deviceDIDLLiteHeaderMap;
    
    private DIDLiteHeaderManager()
    {
        // ConcurrentHashMap rejects null values, which is why setDeviceDIDLLiteHeader returns
        // early on a null header instead of putting it.
        deviceDIDLLiteHeaderMap = new ConcurrentHashMap();
    }
    
    public static synchronized DIDLiteHeaderManager getInstance()
    {
        if (instance == null)
        {
            instance = new DIDLiteHeaderManager();
        }
        return instance;
    }
    
    /**
     * Returns the map field itself, so changes made through it are seen by every other user of the
     * instance.
     */
    public Map getDeviceDIDLLITEHeaderMap()
    {
        return deviceDIDLLiteHeaderMap;
    }
    
    public void removeDeviceDIDLLiteHeader(int deviceId)
	{
		if (deviceDIDLLiteHeaderMap.containsKey(deviceId))
		{
			deviceDIDLLiteHeaderMap.remove(deviceId);
		}
	}
    
    public void setDeviceDIDLLiteHeader(int deviceId, String didlLiteHeader)
	{
		if (didlLiteHeader == null)
		{
			return;
		}
		deviceDIDLLiteHeaderMap.put(deviceId, didlLiteHeader);
	}
}
