/*
 * Wraps one IChannel as a user-facing session. Queries and sends are forwarded to the channel, and
 * channel-backed methods fall back to a sentinel value when no channel is set. Incoming data, send
 * results and close events flow back from channel callbacks to listeners. The session event
 * listener is preferred over the data listener. setChannel must come first, enableChannel starts
 * transfer, and closeSession or closeSessionTerminal release the channel. The close paths that
 * notify the event listener first turn a close not requested by the user into a route-specific
 * error code.
 */
package session;

import com.hihonor.hwddmp.servicebus.FileChannel;
import com.hihonor.hwddmp.servicebus.IChannel;
import com.hihonor.hwddmp.servicebus.MLCharacteristic;
import com.hihonor.hwddmp.servicebus.NstackxStubChannel;
import command.CommandFrame;
import app.keys.HwReflectUtil;
import app.logging.LogMessages;
import app.magiclink.MagicLinkListener;

import java.util.ArrayList;

/**
 * 功能描述： 1）用户面相创建的会话对象
 * 2）会话创建完毕，用户开始进行业务实现前时，需要对会话做Enable操作，启动数据传输
 * 3）会话结束、或业务结束后，需要对会话进行Disable和Close操作，释放会话对象
 *
 */
public final class SessionImpl implements BaseSession, Channel{
    private final String TAG = "SessionImpl";
    /**
     * 构造函数
     */
    public SessionImpl() {
        new ArrayList<String>();
        sessionType = 0;
        mChannel = null;
        dataListener = null;
    }

    /**
     * 会话名称
     */
    private String sessionName;
    
    private int sessionType;
    
    /**
     * Reported through getMode. It is set by setErrorCode and cleared by resetErrorCode. When a
     * session closes without a user request, it is raised to a route-based code.
     */
    private int errorCode;
    
    /**
     * Null until setChannel. Each channel-backed method checks it first, directly or through
     * instanceof, and falls back instead of dereferencing null.
     */
    private IChannel mChannel;
    
    /**
     * Cast to its concrete listener subtype at every use, so it must be an instance of that type.
     * When set, it takes priority over dataListener for received bytes and messages.
     */
    private SessionEventListener sessionListener;
    
    /**
     * Cleared at the end of closeSession, so later data callbacks find no listener.
     */
    private SessionListener dataListener;
    
    /**
     * Set by disconnect and never reset here. While it is true, both close paths leave errorCode
     * unchanged.
     */
    private boolean closedByUser;
    
    public final void setSessionName(String _sn)
    {
        this.sessionName = _sn;
    }
    
    public final void setChannel(IChannel _chn)
    {
        HwReflectUtil.logInfo(this.TAG, "set channel");
        this.mChannel = _chn;
    }
    
    public final void setErrorCode(int _code)
    {
        this.errorCode = _code;
    }
    
    public final void setSessionType(int _type)
    {
        this.sessionType = _type;
    }
    
    public final void setDataListener(SessionListener _listener)
    {
        this.dataListener = _listener;
    }
    
    public final void setSessionListener(SessionEventListener _listener)
    {
        this.sessionListener = _listener;
    }
    
    public final String getSessionName()
    {
        return this.sessionName;
    }
    
    public final IChannel getChannel()
    {
        return this.mChannel;
    }
    
    /**
     * Returns 0 instead of a channel type when no channel is set.
     */
    public final int getChannelType()
    {
        if (this.mChannel == null)
        {
            HwReflectUtil.logError(this.TAG, "getChannelType: channel is null");
            return 0;
        }
        return this.mChannel.getChannelType();
    }
    
    /**
     * Exposes errorCode, including any route-based code assigned when the session closed.
     */
    @Override
    public final int getMode()
    {
        return this.errorCode;
    }
    
    public final int getSessionType()
    {
        return this.sessionType;
    }

    /**
     * Only marks the close as user-requested. The channel stays open until a close method runs.
     */
    @Override
    public final void disconnect()
    {
        this.closedByUser = true;
    }
    
    /**
     * Disables the channel and then closes it, passing _isPass to close. A non-zero disable result
     * is logged but does not stop the close, and neither listener is notified here.
     */
    protected final void closeSessionTerminal(boolean _isPass)
    {
        HwReflectUtil.logDebug(this.TAG, "close super terminal");
        if (this.mChannel == null)
        {
            HwReflectUtil.logError(this.TAG, "closeST: channel is null");
            return;
        }
        int ret = this.mChannel.disable();
        if (0 != ret)
        {
            HwReflectUtil.logError(this.TAG, LogMessages.concatWithInt("closeST: channel disable ret=", ret));
        }
        ret = this.mChannel.close(_isPass);
        if (0 != ret)
        {
            HwReflectUtil.logError(this.TAG, LogMessages.concatWithInt("closeST: close channel ret=", ret));
        }
    }
    
    /**
     * Returns an empty string both without a channel and for any other IChannel type, because
     * instanceof is false for null.
     */
    public final String getQoEInfo()
    {
        if (!(this.mChannel instanceof NstackxStubChannel))
        {
            HwReflectUtil.logError(this.TAG, "not a NstackxStubChannel obj return empty");
            return "";
        }
        
        return ((NstackxStubChannel)this.mChannel).getQoEInfo();
    }
    
    /**
     * Returns -1 without a channel. Otherwise it returns the channel's result of setting the lease
     * time to 10.
     */
    @Override
    public final int applyLease()
    {
        if (this.mChannel == null)
        {
            HwReflectUtil.logError(this.TAG, "leaseSession: channel is null");
            return -1;
        }
        return this.mChannel.setChannelLeaseTime(10);
    }
    
    /**
     * Returns null without a channel, so NameSessionFilter's equals check gives false for such a
     * session.
     */
    @Override
    public final String getBusName()
    {
        if (this.mChannel == null)
        {
            HwReflectUtil.logError(this.TAG, "getMySessionName: channel is null");
            return null;
        }
        return this.mChannel.getMyBusName();
    }
    
    public final String getGroupId()
    {
        if (this.mChannel == null)
        {
            HwReflectUtil.logError(this.TAG, "getGroupId: channel is null");
            return null;
        }
        return this.mChannel.getGroupId();
    }
    
    public final String getPeerDeviceId()
    {
        if (this.mChannel == null)
        {
            HwReflectUtil.logError(this.TAG, "getPeerDeviceId: channel is null");
            return null;
        }
        
        return this.mChannel.getPeerDeviceId();
    }
    
    public final String getPeerSessionName()
    {
        if (this.mChannel == null)
        {
            HwReflectUtil.logError(this.TAG, "getPeerSessionName: channel is null");
            return null;
        }
        return this.mChannel.getPeerBusName();
    }
    
    /**
     * Starts transfer on the channel. It returns -1 when no channel is set, and otherwise the
     * channel's own result.
     */
    protected final int enableChannel()
    {
        if (this.mChannel == null)
        {
            HwReflectUtil.logError(this.TAG, "enable: channel is null");
            return -1;
        }
        return this.mChannel.enable();
    }
    
    @Override
    public final boolean isAlive()
    {
        if (this.mChannel == null)
        {
            HwReflectUtil.logError(this.TAG, "isAlive: channel is null");
            return false;
        }
        return this.mChannel.isAlive();
    }
    
    @Override
    public final boolean isServerSide()
    {
        if (this.mChannel == null)
        {
            HwReflectUtil.logError(this.TAG, "isServerSide: channel is null");
            return false;
        }
        return this.mChannel.isServerSide();
    }
    
    public final int getRouteType()
    {
        if (this.mChannel == null)
        {
            HwReflectUtil.logError(this.TAG, "getRouteType: channel is null");
            return -1;
        }
        return this.mChannel.getRouteType();
    }
    
    /**
     * Unlike the other guards, this one returns false without logging.
     */
    public final boolean isForSTChannel()
    {
        if (this.mChannel == null)
        {
            return false;
        }
        return this.mChannel.isForST();
    }
    
    @Override
    public final long getChannelId()
    {
        if (this.mChannel == null)
        {
            HwReflectUtil.logError(this.TAG, "getChannelId: channel is null");
            return -1L;
        }
        return this.mChannel.getChannelId();
    }
    
    /**
     * Rejects null, empty and oversized arrays with -1 before looking at the channel. An array of
     * 4194305 bytes returns -1, while exactly 4194304 bytes is forwarded.
     */
    @Override
    public final int sendBytes(byte[] _bytes)
    {
        if ((null == _bytes) || (0 == _bytes.length) || (_bytes.length > 4194304))
        {
            HwReflectUtil.logError(this.TAG, "sendBytes: invalid param");
            return -1;
        }
        if (this.mChannel == null)
        {
            HwReflectUtil.logError(this.TAG, "sendBytes: channel is null");
            return -1;
        }
        return this.mChannel.sendBytes(_bytes);
    }
    
    /**
     * Applies the same length range as sendBytes, 1 to 4194304 bytes, then forwards to the
     * channel's video send.
     */
    @Override
    public final int sendVideo(byte[] _video)
    {
        if ((0 == _video.length) || (_video.length > 4194304))
        {
            HwReflectUtil.logError(this.TAG, "sendVideo: invalid param");
            return -1;
        }
        if (this.mChannel == null)
        {
            HwReflectUtil.logError(this.TAG, "sendVideo: channel is null");
            return -1;
        }
        return this.mChannel.sendVideo(_video);
    }
    
    /**
     * Resetting to 0 lets the close paths assign a route-based code again, since they only do so
     * while errorCode is below 700000.
     */
    public final void resetErrorCode()
    {
        this.errorCode = 0;
    }
    
    /**
     * Disables the channel. Only when the close is not silent (_isPass false) and disable returned
     * 0 does it notify the event listener and then the data listener. The channel is closed with
     * _isClose whatever disable returned. dataListener is cleared even when no channel was set.
     */
    protected final void closeSession(boolean _isPass, boolean _isClose)
    {
        int disableResult;
        HwReflectUtil.logInfo(this.TAG, LogMessages.appendObject(this, new StringBuilder("close silent=").append(_isPass)));
        if (this.mChannel != null)
        {
            disableResult = this.mChannel.disable();
            if ((!_isPass) && (0 == disableResult))
            {
                if (this.sessionListener != null)
                {
                    HwReflectUtil.logInfo(this.TAG, "onSessionClosed: " + this.toString() + "getRouteType : " + this.getRouteType() + " isClosedByUser : " + this.closedByUser);
                    // Applies only to a close not requested through disconnect while errorCode is
                    // still below 700000. Route 3 or 4 gives 720000, route 2 gives 730000 and
                    // route 1 gives 710000; any other route keeps the code. So errorCode 0 on
                    // route 2 becomes 730000, while an existing 710000 is kept.
                    if ((!this.closedByUser) && (this.errorCode < 700000))
                    {
                        if ((4 == this.getRouteType()) || (3 == this.getRouteType()))
                        {
                            this.errorCode = 720000;
                        }
                        else if (2 == this.getRouteType())
                        {
                            this.errorCode = 730000;
                        }
                        else if (1 == this.getRouteType())
                        {
                            this.errorCode = 710000;
                        }
                    }
                    ((MagicLinkListener)this.sessionListener).onSessionClosed(this);
                }
                // The data listener is told independently of the event listener, so both can
                // receive the close.
                if (this.dataListener == null)
                {
                    HwReflectUtil.logError(this.TAG, LogMessages.appendObject(this, new StringBuilder("onSessionClosed: no listener")));
                }
                else
                {
                    HwReflectUtil.logInfo(this.TAG, LogMessages.appendObject(this, new StringBuilder("onSessionClosed: ")));
                    this.dataListener.onSessionClosed();
                }
            }
            // Runs even when disable failed or the close is silent, so the channel is always
            // closed once it exists.
            this.mChannel.close(_isClose);
        }
        this.dataListener = null;
    }
    
    /**
     * Acts only when the channel is a FileChannel. Otherwise, including with no channel, it logs
     * and returns.
     */
    public final void cancelUriPermission2(String _file)
    {
        if (!(this.mChannel instanceof FileChannel))
        {
            HwReflectUtil.logError(this.TAG, "sendFile: channel is null");
            return;
        }
        ((FileChannel)this.mChannel).cancelUriPermission(_file);
    }
    
    /**
     * Same FileChannel check as cancelUriPermission2, applied to several files in one call.
     */
    public final void cancelFileUriPermissions(String[] _files)
    {
        if (!(this.mChannel instanceof FileChannel))
        {
            HwReflectUtil.logError(this.TAG, "onReceiveFileFinished: channel is null");
            return;
        }
        ((FileChannel)this.mChannel).cancelUrisPermission(_files);
    }
    
    public final String createFileWithUri(String _sourceFile, String _targetFile)
    {
        // Any channel other than an NstackxStubChannel, or no channel, yields an empty string.
        if (!(this.mChannel instanceof NstackxStubChannel))
        {
            HwReflectUtil.logError(this.TAG, "createFileWithUri: channel is null");
            return "";
        }
        return ((NstackxStubChannel)this.mChannel).createFileUri(_sourceFile, _targetFile);
    }
    
    /**
     * Forwards the QoE string to the event listener. Without one, it only logs.
     */
    public final void notifyQoeEvent(String _qoe)
    {
        SessionEventListener listener = this.sessionListener;
        if (listener == null)
        {
            HwReflectUtil.logError(this.TAG, LogMessages.appendObject(this, new StringBuilder("onQoeEvent: no listener ")));
            return;
        }
        HwReflectUtil.logDebug(this.TAG, LogMessages.appendObject(this, new StringBuilder("onQoeEvent: qoeEvent=").append(_qoe)));
        ((MagicLinkListener)listener).onQoeEvent(this, _qoe);
    }
    
    /**
     * A non-zero result becomes 801000 plus its absolute value, so -5 and 5 both become 801005,
     * and 0 is passed as 0. Without an event listener nothing is forwarded.
     */
    public final void reportBytesSendResult(int _bytesId, int _resultCode)
    {
        int sendResult = _resultCode;
        if (this.sessionListener == null)
        {
            HwReflectUtil.logError(this.TAG, LogMessages.appendObject(this, new StringBuilder("onSendBytesResult: no listener ")));
        }
        else
        {
            HwReflectUtil.logDebug(this.TAG, LogMessages.concatWithInt("onSendBytesResult: bytesId=", _bytesId));
            if (0 != _resultCode)
            {
                _resultCode = Math.abs(_resultCode);
                sendResult = _resultCode + 801000;
            }
            ((MagicLinkListener)this.sessionListener).logSendResult(_bytesId, sendResult);
        }
    }
    
    /**
     * Only logs: the command id at debug level when an event listener is set, an error otherwise.
     * The result code is not passed on to any listener.
     */
    public final void reportCommandResult(int _cmdId, int _resultCode)
    {
        if (this.sessionListener == null)
        {
            HwReflectUtil.logError(this.TAG, LogMessages.appendObject(this, new StringBuilder("onSendCommandResult: no listener ")));
        }
        else
        {
            HwReflectUtil.logDebug(this.TAG, LogMessages.concatWithInt("onSendCommandResult: cmdId=", _cmdId));
            if (0 != _resultCode)
            {
                Math.abs(_resultCode);
            }
        }
    }
    
    /**
     * Same logging as reportCommandResult, labelled with an audio id.
     */
    public final void reportCommandSendResult(int _audioId, int _resultCode)
    {
        if (this.sessionListener == null)
        {
            HwReflectUtil.logError(this.TAG, LogMessages.appendObject(this, new StringBuilder("onSendCommandResult: no listener ")));
        }
        else
        {
            HwReflectUtil.logDebug(this.TAG, LogMessages.concatWithInt("onSendCommandResult: audioId=", _audioId));
            if (0 != _resultCode)
            {
                Math.abs(_resultCode);
            }
        }
    }
    
    /**
     * Same logging as reportCommandResult, but it returns early when no listener is set.
     */
    public final void reportMessageSendResult(int _msgId, int _resultCode)
    {
        if (this.sessionListener == null)
        {
            HwReflectUtil.logError(this.TAG, LogMessages.appendObject(this, new StringBuilder("onSendMessageResult: no listener ")));
            return;
        }
        HwReflectUtil.logDebug(this.TAG, LogMessages.concatWithInt("onSendMessageResult: msgId=", _msgId));
        if (0 != _resultCode)
        {
            Math.abs(_resultCode);
        }
    }
    
   
    
    /**
     * Same logging as reportCommandResult, for a stream id.
     */
    public final void reportStreamSendResult(int _streamId, int _resultCode)
    {
        if (this.sessionListener == null)
        {
            HwReflectUtil.logError(this.TAG, LogMessages.appendObject(this, new StringBuilder("onSendStreamResult: no listener ")));
        }
        else
        {
            HwReflectUtil.logDebug(this.TAG, LogMessages.concatWithInt("onSendStreamResult: streamId=", _streamId));
            if (0 != _resultCode)
            {
                Math.abs(_resultCode);
            }
        }
    }
    
    /**
     * Same logging as reportCommandResult, for a video id.
     */
    public final void reportVideoSendResult(int _videoId, int _resultCode)
    {
        if (this.sessionListener == null)
        {
            HwReflectUtil.logError(this.TAG, LogMessages.appendObject(this, new StringBuilder("onSendVideoResult: no listener ")));
        }
        else
        {
            HwReflectUtil.logDebug(this.TAG, LogMessages.concatWithInt("onSendVideoResult: videoId=", _videoId));
            if (0 != _resultCode)
            {
                Math.abs(_resultCode);
            }
        }
    }
    
    
    /**
     * Checks for data and an event listener, then only logs the length. The bytes are not
     * delivered anywhere.
     */
    public final void onAudioReceived(byte[] _data)
    {
        if ((null == _data) || (0 == _data.length))
        {
            HwReflectUtil.logError(this.TAG, "onAudioReceived: empty data");
            return;
        }
        if (this.sessionListener == null)
        {
            HwReflectUtil.logError(this.TAG, LogMessages.appendObject(this, new StringBuilder("onAudioReceived: no listener")));
            return;
        }
        HwReflectUtil.logDebug(this.TAG, "onAudioReceived: length=" + _data.length);
    }
    
    /**
     * Same checks and logging as onAudioReceived.
     */
    public final void onVideoReceived(byte[] _data)
    {
        if ((null == _data) || (0 == _data.length))
        {
            HwReflectUtil.logError(this.TAG, "onVideoReceived: empty data");
            return;
        }
        if (this.sessionListener == null)
        {
            HwReflectUtil.logError(this.TAG, LogMessages.appendObject(this, new StringBuilder("onVideoReceived: no listener")));
            return;
        }
        HwReflectUtil.logDebug(this.TAG, "onVideoReceived: length=" + _data.length);
    }
    
    /**
     * Same checks as onAudioReceived; the log line also includes toString.
     */
    public final void onStreamReceived(byte[] _data)
    {
        if ((null == _data) || (0 == _data.length))
        {
            HwReflectUtil.logError(this.TAG, "onStreamReceived: empty data");
            return;
        }
        if (this.sessionListener == null)
        {
            HwReflectUtil.logError(this.TAG, LogMessages.appendObject(this, new StringBuilder("onStreamReceived: no listener")));
            return;
        }
        HwReflectUtil.logDebug(this.TAG, "onStreamReceived: length=" + _data.length + this.toString());
    }
    
    /**
     * Needs data, an event listener and at least 16 bytes. Empty data and a missing listener are
     * logged only at debug level. For a 20-byte buffer the frame is bytes 4 to 19 and the payload
     * is bytes 0 to 3, while exactly 16 bytes gives an empty payload. The payload length is only
     * logged through the frame.
     */
    public final void onCommandReceived(byte[] _data)
    {
        if (_data == null || (0 == _data.length))
        {
            HwReflectUtil.logDebug(this.TAG, "onCommandReceived: empty data");
            return;
        }
        if (this.sessionListener == null)
        {
            HwReflectUtil.logDebug(this.TAG, LogMessages.appendObject(this, new StringBuilder("onCommandReceived: no listener")));
            return;
        }
        
        HwReflectUtil.logDebug(this.TAG, "onCommandReceived: length=" + _data.length);
        if (_data.length < 16)
        {
            HwReflectUtil.logError(this.TAG, "onCommandReceived: invalid length");
            return;
        }
        // the last 16 bytes form the frame, the rest is the payload
        byte[] frameBytes = new byte[16];
        byte[] payload = new byte[_data.length - 16];
        System.arraycopy((_data), (_data.length - 16), frameBytes, 0, 16);
        System.arraycopy((_data), 0, payload, 0, _data.length - 16);
        CommandFrame frame = new CommandFrame(frameBytes);
        frame.parse();
        frame.log(3, "onCommandReceived: length=%d", payload.length);
        frame.log(2, "onCommandReceived: send length=%d", payload.length);
    }
    
    /**
     * Branches on the channel's bus version, taken as -1 without a channel. On version 1 the
     * status goes to the data listener's onSessionError, and -1 is returned even for status 0.
     * Otherwise a non-zero status returns -1, and only status 0 with a channel reaches the
     * channel's onDataAvailable.
     */
    public final int onDataAvailableStatus(int _status)
    {
        int result = -1;
        int busVersion;
        if (this.mChannel == null)
        {
            HwReflectUtil.logError(this.TAG, "getBusVersion: channel is null");
            busVersion = -1;
        }
        else
        {
            busVersion = this.mChannel.getBusVersion();
        }
        if (1 == busVersion)
        {
            if (this.dataListener == null)
            {
                HwReflectUtil.logError(this.TAG, LogMessages.appendObject(this, new StringBuilder("onDataAvailable: no listener")));
                return result;
            }
            this.dataListener.onSessionError(_status);
            HwReflectUtil.logError(this.TAG, LogMessages.appendObject(this, new StringBuilder("onDataAvailable: failed")));
            return result;
        }
        if (0 != _status)
        {
            HwReflectUtil.logError(this.TAG, LogMessages.appendObject(this, new StringBuilder("onDataAvailable: status=").append(_status)));
            return result;
        }
        // Reached only when no channel is set, since busVersion was then -1 and skipped the
        // version-1 branch.
        if (this.mChannel == null)
        {
            HwReflectUtil.logError(this.TAG, LogMessages.appendObject(this, new StringBuilder("onDataAvailable: channel is null")));
            return result;
        }
        return this.mChannel.onDataAvailable(this);
    }
    
    /**
     * Returns -1 for empty data or no channel, but 0 when the channel reports the session not
     * alive. Only a live session passes the bytes to the channel.
     */
    public final int onDataAvailable(byte[] _data)
    {
        int result = -1;
        if (null == _data || 0 == _data.length)
        {
            HwReflectUtil.logError(this.TAG, "onDataAvailable: empty data");
            return result;
        }
        if (this.mChannel == null)
        {
            HwReflectUtil.logError(this.TAG, LogMessages.appendObject(this, new StringBuilder("onDataAvailable: channel is null")));
            return result;
        }
        if (!this.isAlive())
        {
            HwReflectUtil.logDebug(this.TAG, LogMessages.appendObject(this, new StringBuilder("onDataAvailable: session not Alive")));
            return 0;
        }
        return this.mChannel.onDataAvailable(this, _data);
    }
    
    
    /**
     * Returns 0 after notifying the data listener. It returns -1 for null or empty bytes or when
     * there is no data listener. If the characteristic has a non-null getSUUID, the listener must
     * also be an ExBleListener or -1 is returned. Neither path hands the bytes over; only their
     * length is logged.
     */
    public final int onBytesReceivedExBle(MLCharacteristic _exBle, byte[] _bytes)
    {
        int ret= 0;
        if (null == _bytes)
        {
            HwReflectUtil.logError(this.TAG, "onBytesReceivedExBle: empty data");
            return -1;
        }
        if (0 == _bytes.length)
        {
            HwReflectUtil.logError(this.TAG, "onBytesReceivedExBle: empty data");
            return  -1;
        }
    
        if (this.dataListener == null)
        {
            HwReflectUtil.logError(this.TAG, LogMessages.appendObject(this, new StringBuilder("onBytesReceivedExBle: no listener")));
            return -1;
        }
        if ((_exBle != null) && (_exBle.getSUUID() != null))
        {
            if (!ExBleListener.class.isAssignableFrom(this.dataListener.getClass()))
            {
                HwReflectUtil.logError(this.TAG, "onBytesReceivedExBle: listener not ListenerExBle");
                return -1;
            }
            ExBleListener exBleListener = (ExBleListener)this.dataListener;
            HwReflectUtil.logDebug(this.TAG, "onBytesReceivedExBle: Transparent length=" + _bytes.length + this.toString());
            exBleListener.onMessageReceived();
            return ret;
        }
        
        this.dataListener.onMessageReceived();
        HwReflectUtil.logDebug(this.TAG, "onBytesReceivedExBle: TLV length=" + _bytes.length + this.toString());
        
        return ret;
    }
    
    /**
     * The event listener gets the bytes when set, and then the data listener is skipped. Only
     * without an event listener does the data listener receive them. Null or empty input reaches
     * neither.
     */
    public final void onBytesReceived(byte[] _bytes)
    {
        if ((null != _bytes) && (0 != _bytes.length))
        {
            if (this.sessionListener != null)
            {
                HwReflectUtil.logDebug(this.TAG, "onBytesReceived: length=" + _bytes.length);
                ((MagicLinkListener)this.sessionListener).onBytesReceived(this, _bytes);
                return;
            }
            if (this.dataListener == null)
            {
                HwReflectUtil.logError(this.TAG, LogMessages.appendObject(this, new StringBuilder("onBytesReceived: no listener")));
            }
            else
            {
                HwReflectUtil.logDebug(this.TAG, "onBytesReceived: length=" + _bytes.length);
                this.dataListener.onBytesReceived(_bytes);
            }
            return;
        }
        HwReflectUtil.logError(this.TAG, "onBytesReceived: empty data");
    }
    
    /**
     * Returns 0 once a listener was notified, and -1 for empty input or no listener. The event
     * listener receives the message bytes, while the data listener gets only a call without
     * arguments.
     */
    public final int onMessageReceived(byte[] _msg)
    {
        int result = -1;
        if ((null == _msg) || (0 == _msg.length))
        {
            HwReflectUtil.logError(this.TAG, "onMessageReceived: empty data");
            return result;
        }
        if (this.sessionListener != null)
        {
            HwReflectUtil.logDebug(this.TAG, "onMessageReceived: length=" + _msg.length + this.toString());
            ((MagicLinkListener)this.sessionListener).onMessageReceived(this, _msg);
            return 0;
        }
        if (this.dataListener == null)
        {
            HwReflectUtil.logError(this.TAG, LogMessages.appendObject(this, new StringBuilder("onMessageReceived: no listener")));
            return result;
        }
        HwReflectUtil.logDebug(this.TAG, "onMessageReceived: length=" + _msg.length);
        this.dataListener.onMessageReceived();
        return 0;
    }
    
    /**
     * Runs only when an event listener is set; otherwise the channel is not closed. It applies the
     * same route-based code rule as closeSession, and closes the channel before notifying, so the
     * listener sees the final errorCode. Unlike closeSession, dataListener is neither notified nor
     * cleared.
     */
    public final void onSessionClosedByChannel()
    {
        if (this.sessionListener != null)
        {
            HwReflectUtil.logInfo(this.TAG, "onSessionSTClosed: " + this.toString() + " isClosedByUser : " + this.closedByUser);
            if ((!this.closedByUser) && (this.errorCode < 700000))
            {
                if ((4 == this.getRouteType()) || (3 == this.getRouteType()))
                {
                    this.errorCode = 720000;
                }
                else if (2 == this.getRouteType())
                {
                    this.errorCode = 730000;
                }
                else if (1 == this.getRouteType())
                {
                    this.errorCode = 710000;
                }
            }
            
            this.closeSessionTerminal(false);
            ((MagicLinkListener)this.sessionListener).onSessionClosed(this);
        }
    }
    
    /**
     * Used in log lines. It shows the channel's text and the current errorCode, or a fixed marker
     * without a channel.
     */
    @Override
    public final String toString()
    {
        if (this.mChannel == null)
        {
            return "[Session]null";
        }
        return this.mChannel.toString() + ",err: " + Integer.toString(this.errorCode);
    }
}
