/*
 * Sends remote-control keys and text to a device through the native DlnaUniswitch singleton,
 * passing 0 as the second argument on every call, and reads back the remote cursor state and text.
 * When input text is blank, a "&nbsp" marker is appended before sending, and reads strip that
 * marker so a blank value survives the round trip. A native return code of 0 means success.
 */
package com.hihonor.android.multiscreen.dlna.sdk.dmc;

import com.hihonor.android.multiscreen.dlna.sdk.common.ECursorStatus;
import com.hihonor.android.multiscreen.dlna.sdk.common.ESendTextType;
import com.hihonor.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;

/**
 * Title: RcuController<br>
 * Description: 远程控制类<br>
 * 
 */
public class RcuController implements IRcuController {
    /** 非输入 **/
    public static final int cursor_non_input = 0;
    /** 输入 **/
    public static final int cursor_input = 1;
    /** 空格 **/
    public static final String white_space = "&nbsp";

    // 获取唯一的实例
    private DlnaUniswitch instance = DlnaUniswitch.getInstance();

    /** 目标设备id **/
    private int deviceId;

    /**
     * 构造方法
     * 
     * @param deviceId
     *            设备id
     */
    public RcuController(int deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public ECursorStatus getRemoteCursorStatus() {
        // The native status maps 0 to NONETEXT, 1 to TEXT and any other value, such as -1, to
        // INVALID.
        int cursorStatusValue = instance.ruiRcuCPApiGetRemoteCursorStatus(deviceId, 0);
        switch (cursorStatusValue) {
            case cursor_non_input:
                return ECursorStatus.NONETEXT;
            case cursor_input:
                return ECursorStatus.TEXT;
            default:
                return ECursorStatus.INVALID;
        }
    }

    @Override
    public String getRemoteText() {
        // A null from the native side is returned as null; otherwise at most one trailing marker
        // is removed.
        String text = instance.ruiRcuCPApiGetRemoteText(deviceId, 0);
        if (null != text) {
            // 找到空格
            if (text.endsWith(white_space)) {

                // Cuts the final five characters, which is the length of the marker that sendText
                // appends. Example: "ab&nbsp" becomes "ab".
                text = text.substring(0, text.length() - 5);

            }
        } else {
            return null;
        }
        return text;
    }

    @Override
    public boolean sendKey(String value) {
        // Null, empty and whitespace-only keys are rejected without a native call, so "  " returns
        // false.
        if (null == value) {
            return false;
        } else if (value.length() > 0 && value.trim().isEmpty()) {
            return false;
        } else if (value.length() == 0) {
            return false;
        }

        // Only a native result of exactly 0 counts as success; any other code returns false.
        int nRet = instance.ruiRcuCPApiSendKey(deviceId, 0, value);
        if (0 == nRet) {
            return true;
        }

        return false;

    }

    @Override
    public boolean sendText(ESendTextType sendTextType, String value) {
        // Null is treated as empty text, so it is sent as the marker alone.
        if (null == value) {
            value = "";
        }

        // 空白或空文本时追加空格标记
        if ((value.length() > 0 && value.trim().isEmpty()) || value.length() == 0) {
            // Example: "  " is sent as "  &nbsp", and getRemoteText removes the trailing marker on
            // read.
            value += white_space;

        }

        // sendTextType is dereferenced here, so it must be non-null.
        int nRet = instance.ruiRcuCPApiSendText(deviceId, 0, sendTextType.getValue(), value);

        if (nRet == 0)
            return true;
        return false;
    }

}
