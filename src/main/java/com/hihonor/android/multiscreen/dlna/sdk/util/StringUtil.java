/*
 * Static string helpers: parsing a yyyy-MM-dd date, escaping single characters, scanning for
 * characters inside or outside a set, and cutting the opening DIDL-Lite tag out of a document.
 * findFirstNotOf is a forward, whole-string call into the general findOf scanner.
 */
package com.hihonor.android.multiscreen.dlna.sdk.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class StringUtil
{
    public static Date convertStringToDate(String date) throws ParseException
    {
        // A new formatter is built on each call; text that does not begin with a parsable date
        // throws ParseException.
        SimpleDateFormat dateParse = new SimpleDateFormat("yyyy-MM-dd");
        return dateParse.parse(date);
    }
    
    /**
     * Doubles a single quote, prefixes each of % & ( ) _ [ ] / with a slash (so '%' gives "/%" and
     * '/' gives "//"), and returns any other character on its own.
     */
    public static String filterChar(char c)
    {
        String result = "";
        switch (c)
        {
            case '\'':
                result += "''";
                break;
            
            case '%':
            case '&':
            case '(':
            case ')':
            case '_':
            case '[':
            case ']':
            case '/':
                result += "/" + c;
                break;
            
            default:
                result += c;
                break;
        }
        
        return result;
    }
    
    public static final int findFirstNotOf(String str, String sep)
    {
        if (null == str)
        {
            return -1;
        }
        // Scans index 0 to the last index; an empty str gives end -1, so the loop never runs and
        // -1 comes back. findFirstNotOf("007", "0") returns 2.
        return findOf(str, sep, 0, str.length() - 1, 1, false);
    }
    
    /**
     * 返回搜索项的第一个符合或者不符合的对象
     * @param bEqual true 表示搜索第一个与sep中的元素相等的索引 false表示第一个与sep中所有元素都不等的索引
     */
    public static final int findOf(String src, String sep, int offset,
            int end, int step, boolean bEqual)
    {
        // A zero step would never advance k, so it is refused up front.
        if (0 == step)
        {
            return -1;
        }
        if ((null == sep) || (null == src))
        {
            return -1;
        }
        int sLen = sep.length();
        boolean judge = false;
        if (step > 0)
        {
            judge = true;
        }
        // A positive step walks up while k <= end, a negative one walks down while k >= end;
        // offset and end must be valid indexes of src or charAt throws.
        for (int k = offset; (judge ? (k <= end)
                : k >= end); k += step)
        {
            char c = src.charAt(k);
            int num = 0;
            for (int i = 0; i < sLen; i++)
            {
                char c1 = sep.charAt(i);
                if (bEqual)
                {
                    if (c == c1)
                    {
                        return k;
                    }
                }
                else
                {
                    if (c != c1)
                    {
                        num++;
                    }
                    // Reached once c has differed from every sep character; an empty sep never
                    // gets here, giving -1.
                    if (num == sLen)
                    {
                        return k;
                    }
                }
            }
            
        }
        
        return -1;
    }
    
    /**
     * 获取DIDLITE头部
     */
    public static final String getDIDLITEHeader(String didllite)
    {
        
        if (TextUtils.isEmpty(didllite))
        {
            return null;
        }
        
        int index = didllite.indexOf("<DIDL-Lite");
        if (index == -1)
        {
            return null;
        }

        int end = 0;
        // Keeps from "<DIDL-Lite" onward, then through the first '>', so "x<DIDL-Lite
        // a=\"1\"><item/>" yields "<DIDL-Lite a=\"1\">".
        didllite = didllite.substring(index, didllite.length());
        end = didllite.indexOf(">");
        if (end == -1)
        {
            return null;
        }
        
        didllite = didllite.substring(0, end + 1);
        
        return didllite;
    }
}
