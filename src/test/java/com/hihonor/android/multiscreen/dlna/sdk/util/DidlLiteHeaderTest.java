/*
 * Checks the DIDL-Lite helpers: taking the opening DIDL-Lite tag out of renderer metadata, the
 * per-device header store keyed by device id, and two string helpers.
 */
package com.hihonor.android.multiscreen.dlna.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DidlLiteHeaderTest
{
    @Test
    public void headerOfRendererMetadataIsKeptPerDevice()
    {
        String meta = "<?xml version=\"1.0\"?><DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\">"
                + "<item id=\"1\"/></DIDL-Lite>";
        // Only the opening tag is kept, without the XML declaration or the items; metadata without
        // a DIDL-Lite tag gives null.
        String header = StringUtil.getDIDLITEHeader(meta);
        assertEquals("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\">", header);
        assertNull(StringUtil.getDIDLITEHeader("<item/>"));

        DIDLiteHeaderManager manager = DIDLiteHeaderManager.getInstance();
        manager.setDeviceDIDLLiteHeader(7, header);
        // Setting null keeps the stored header; only removeDeviceDIDLLiteHeader clears it.
        manager.setDeviceDIDLLiteHeader(7, null);
        assertEquals(header, manager.getDeviceDIDLLITEHeaderMap().get(7));
        manager.removeDeviceDIDLLiteHeader(7);
        assertNull(manager.getDeviceDIDLLITEHeaderMap().get(7));
    }

    @Test
    public void findFirstNotOfSkipsLeadingSeparators()
    {
        // Gives the index of the first character not in the set: for "0012" that is 2, and -1 when
        // every character is in the set.
        assertEquals(2, StringUtil.findFirstNotOf("0012", "0"));
        assertEquals(-1, StringUtil.findFirstNotOf("000", "0"));
        assertEquals("/_", StringUtil.filterChar('_'));
    }
}
