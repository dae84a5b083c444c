/*
 * Helpers for DLNA media metadata and view matrices: XML entity unescaping, mapping a UPnP class
 * to a media kind, reading scale and translation from an android Matrix, and converting between
 * milliseconds, "hh:mm:ss" strings and seconds. parseMediaInfoFromXml ties several together: it
 * parses a DIDL-Lite document, reads its first item, derives the media type with
 * getMediaTypeFromUpnpClass and unescapes the resource URL with escapeString before returning a
 * DmsMediaInfo.
 */
package com.hihonor.android.multiscreen.dlna.sdk.util;

import android.graphics.Matrix;
import android.util.Log;

import com.hihonor.android.multiscreen.dlna.sdk.common.DmsMediaInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.hihonor.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.hihonor.android.multiscreen.dlna.sdk.constant.DLNAXMLConst;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Util
{
    private static final String TAG = "Util";
    
    /**
     * Returns null for null or empty input, otherwise the text with the five predefined XML
     * entities turned back into characters.
     */
    public static String escapeString(String source)
    {
        if ((source == null) || (source.length() <= 0))
        {
            return null;
        }
        // Repeats while any of the five entities remains, so doubly escaped text unwinds in
        // passes: "&amp;lt;" becomes "&lt;", then "<".
        while (isNeedEscape(source))
        {
            source = source.replaceAll("&lt;", "<").replaceAll("&gt;", ">")
                    .replaceAll("&apos;", "'").replaceAll("&quot;", "\"")
                    .replaceAll("&amp;", "&");
        }
        return source;
    }
    
    /**
     * Checks the image, audio and video constants in that order, so the first one that contains
     * upnpClass decides; a class matching none becomes FOLDER.
     */
    public static EMediaInfoType getMediaTypeFromUpnpClass(String upnpClass)
    {
        EMediaInfoType type;
        if (DLNAXMLConst.IMAGE_CLASS.contains(upnpClass))
        {
            type = EMediaInfoType.IMAGE;
        }
        else if (DLNAXMLConst.AUDIO_CLASS.contains(upnpClass))
        {
            type = EMediaInfoType.AUDIO;
        }
        else if (DLNAXMLConst.VIDEO_CLASS.contains(upnpClass))
        {
            type = EMediaInfoType.VIDEO;
        }
        else
        {
            type = EMediaInfoType.FOLDER;
        }
        return type;
    }
    
    /**
     * getValues fills all nine matrix entries; only the x scale entry is returned, and getX and
     * getY below read the translation entries the same way.
     */
    public static float getScale(Matrix m)
    {
        float[] values = new float[9];
        m.getValues(values);
        return values[Matrix.MSCALE_X];
    }
    
    public static float getX(Matrix m)
    {
        float[] values = new float[9];
        m.getValues(values);
        return values[Matrix.MTRANS_X];
        
    }
    
    public static float getY(Matrix m)
    {
        float[] values = new float[9];
        m.getValues(values);
        return values[Matrix.MTRANS_Y];
    }
    
    public static boolean isNeedEscape(String source)
    {
        boolean isContainsEscape = false;
        if ((source != null) && (source.length() > 0))
        {
            // The non-short-circuit | runs all five contains calls, but the result equals an
            // ordinary OR: true when any entity appears.
            isContainsEscape = source.contains("&lt;") | source.contains("&gt;")
                    | source.contains("&apos;") | source.contains("&quot;")
                    | source.contains("&amp;");
        }
        return isContainsEscape;
    }
    
    public static MediaInfo parseMediaInfoFromXml(String xml)
    {
        DocumentBuilderFactory docBuilderFactory;
        Document doc;
        
        DmsMediaInfo mInfo = null;
        if ((xml == null) || (xml.length() == 0))
        {
            return null;
        }
        ByteArrayInputStream bais = null;
        
        try
        {
            bais = new ByteArrayInputStream(xml.getBytes("utf-8"));
        }
        catch (UnsupportedEncodingException e1)
        {
            DebugLog.e(TAG, "parseMediaInfoFromXml UnsupportedEncodingException");
        }
        try
        {
            docBuilderFactory = DocumentBuilderFactory.newInstance();
            // Where the parser supports it, DOCTYPE declarations are disallowed, so any document
            // that has one fails with SAXException and no DTD or external entity is loaded.
            // XInclude and entity expansion are also turned off.
            try
            {
                docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            }
            catch (ParserConfigurationException e)
            {
                DebugLog.e(TAG, "parseMediaInfoFromXml disallow-doctype-decl feature not supported");
            }
			docBuilderFactory.setXIncludeAware(false);
            docBuilderFactory.setExpandEntityReferences(false);
            docBuilderFactory.setValidating(false);
            
            // A malformed document, or one with a DOCTYPE, ends in the SAXException handler below
            // and the method returns null.
            doc = docBuilderFactory.newDocumentBuilder().parse(bais);
            if (doc == null)
            {
                return null;
            }
            Element didlEle = doc.getDocumentElement();
            // Searches all descendants of the root; only the first item found is read and later
            // ones are ignored.
            NodeList itemNodes = didlEle.getElementsByTagName("item");
            if ((itemNodes != null) && (itemNodes.getLength() > 0))
            {
                Element item = (Element)itemNodes.item(0);
                mInfo = new DmsMediaInfo();
                mInfo.setMetaData(xml);
                mInfo.setItemId(item.getAttribute("id"));
                mInfo.setItemParentId(item.getAttribute("parentID"));
                NodeList nodelist = item.getChildNodes();
                for (int i = 0, size = nodelist.getLength(); i < size; i++)
                {
                    Node node = nodelist.item(i);
                    // The factory is not namespace aware, so names match with their prefixes
                    // exactly as written. A later matching child overwrites an earlier one, so
                    // with several res elements the last one's URL and protocolInfo win.
                    if ("dc:title".equals(node.getNodeName()))
                    {
                        mInfo.setTitle(node.getTextContent());
                    }
                    else if ("upnp:class".equals(node.getNodeName()))
                    {
                        mInfo.setUpnpClass(node.getTextContent());
                        mInfo.setMediaInfoType(getMediaTypeFromUpnpClass(mInfo.getUpnpClass()));
                    }
                    else if ("res".equals(node.getNodeName()))
                    {
                        // The whole protocolInfo attribute is stored as the MIME type, and the
                        // element text is unescaped before becoming the URL.
                        mInfo.setMimeType(((Element)node)
                                .getAttribute("protocolInfo"));
                        mInfo.setUrl(escapeString(node.getTextContent()));
                    }
                    
                }
            }
        }
        catch (SAXException e)
        {
            DebugLog.e(TAG,"parseMediaInfoFromXml hanppened SAXException");
        }
        catch (IOException e)
        {
            DebugLog.e(TAG, "parseMediaInfoFromXml hanppened IOException");
        }
        catch (ParserConfigurationException e)
        {
            DebugLog.e(TAG,"parseMediaInfoFromXml hanppened ParserConfigurationException");
        }
        finally
        {
        	if (bais != null)
        	{
        		try
                {
        			bais.close();
                }
                catch (IOException e)
                {
                	DebugLog.e(TAG, "parseMediaInfoFromXml hanppened IOException");
                }
        	}
        }
        // Null for empty input, a parse failure or a document without any item.
        return mInfo;
    }
    
    /**
     * Truncates to whole seconds and always writes .000; hours do not wrap, so 3723500 gives
     * "01:02:03.000" and 90000000 gives "25:00:00.000".
     */
    public static String timeMs2TimeStr(int time)
    {
        int s = time / 1000;
        int hour = s / 60 / 60;
        int minute = s / 60 % 60;
        int second = s % 60;
        return String.format("%02d:%02d:%02d.000", hour, minute, second);
    }
    
    public static long timeStr2TimeSecond(String time)
    {
        String tmpTime = time;
        if ((tmpTime == null) || "".equals(tmpTime.trim()))
        {
            return 0;
        }
        
        int seconds = 0;
        // Everything from the first '.' is dropped, so "01:02:03.500" becomes "01:02:03".
        if (tmpTime.contains("."))
        {
            tmpTime = tmpTime.substring(0, tmpTime.indexOf("."));
        }
        
        String[] times = tmpTime.split(":");
        int len = times.length;
        // Each field is normalised before parsing: an all-zero field, an all-dash field such as
        // "--", and a blank field all become "0"; the empty field left by a leading colon does
        // too, so ":05" reads as 0 and 5.
        for (int i = 0; i < len; i++)
        {
            if (StringUtil.findFirstNotOf(times[i], "0") == -1)
            {
                times[i] = "";
            }
            if (!"".equals(times[i].trim())
                    && (StringUtil.findFirstNotOf(times[i], "-") == -1))
            {
                times[i] = "";
            }
            if ("".equals(times[i].trim()))
            {
                times[i] = "0";
            }
        }
        
        try
        {
            // Only the last three fields count, as seconds, minutes and hours, so leading extra
            // fields are ignored and "01:02:03" gives 3 + 2*60 + 1*3600 = 3723.
            if (len > 2)
            {
                seconds = Integer.parseInt(times[len - 1])
                        + (Integer.parseInt(times[len - 2]) * 60)
                        + (Integer.parseInt(times[len - 3]) * 60 * 60);
            }
            else if (len == 2)
            {
                seconds = Integer.parseInt(times[len - 1])
                        + (Integer.parseInt(times[len - 2]) * 60);
            }
            else if (len == 1)
            {
                seconds = Integer.parseInt(times[len - 1]);
            }
        }
        catch (NumberFormatException e)
        {
            Log.e(TAG, "numberformat exception");
        }
        return seconds;
    }
}
