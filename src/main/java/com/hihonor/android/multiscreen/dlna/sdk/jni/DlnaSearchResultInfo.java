/*
 * Mutable holder of one search result string and three int counters: a total, a result count and
 * an update id. Fields default to null and 0. The setters accept any value, so nothing checks the
 * counts against each other or against the string.
 */
package com.hihonor.android.multiscreen.dlna.sdk.jni;

public class DlnaSearchResultInfo
{
    private String searchResult;
    private int mediaTotalCount;
    private int resultCount;
    private int systemUpdateId;
    
    public String getSearchResult()
    {
        return searchResult;
    }
    
    public void setSearchResult(String result)
    {
        searchResult = result;
    }
    
    public int getMediaTotalCount()
    {
        return mediaTotalCount;
    }
    
    public void setMediaTotalCount(int mediatotalcount)
    {
        mediaTotalCount = mediatotalcount;
    }
    
    public int getResultCount()
    {
        return resultCount;
    }
    
    public void setResultCount(int count)
    {
        resultCount = count;
    }
    
    public int getSystemUpdateId()
    {
        return systemUpdateId;
    }
    
    public void setSystemUpdateId(int id)
    {
        systemUpdateId = id;
    }
}
