package com.hihonor.android.multiscreen.dlna.sdk.networkmanager;

/**
 * Decides whether sharing may go on by comparing a network under test against the rule network.
 */
public interface DlnaNetworkPolicy
{
    /**
     * 判断是否为合法网络
     * @param ruleNetworkInfo 规则网络
     * @param testNetworkInfo 待测试网络
     * @return true:合法网络，false：非法网络
     */
    public boolean isContinueShare(DlnaNetworkInfo ruleNetworkInfo,
            DlnaNetworkInfo testNetworkInfo);
    
}
