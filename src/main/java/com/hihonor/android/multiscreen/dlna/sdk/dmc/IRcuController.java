package com.hihonor.android.multiscreen.dlna.sdk.dmc;

import com.hihonor.android.multiscreen.dlna.sdk.common.ECursorStatus;
import com.hihonor.android.multiscreen.dlna.sdk.common.ESendTextType;

/**
 * Title: IRcuController<br>
 * Description: 远程控制接口类<br>
 * 
 */
public interface IRcuController {
    /**
     * 获取远端游标状态
     * 
     * @return 游标状态
     */
    public ECursorStatus getRemoteCursorStatus();

    /**
     * Description: 获取远端文本<br>
     * 
     * @return 远端文本
     */
    public String getRemoteText();

    /**
     * Description: 发送键入值<br>
     * 
     * @param value
     *            共享屏幕时以EVENTTYPE_为格式 发送键值时以KEYCODE_为格式
     * @return 发送键入值是否成功
     */
    public boolean sendKey(String value);

    /**
     * Description: 发送键入文本<br>
     * 
     * @param textType
     *            文本类型
     * @param text
     *            文本
     * @return 发送键入文本是否成功
     */
    public boolean sendText(ESendTextType textType, String text);
}
