/*
 * Bridges control-centre commands from the DccAarApi library to the projection player client. init
 * registers a ControlCenterCallbackImpl under the business id "DccPhoneOrPadCastPlus" and creates
 * the handler. The connect and disConnect callbacks, and operate with code 101, record the remote
 * device id and whether to connect, then rebind the PlayerClient through initCast. The
 * eventListener registered on that client turns events 2010, 3100 and 3102 into handler messages.
 * The handler then connects or disconnects a ProjectionDevice, or tears the client down and
 * replies or stops the service. The callbacks and the handler share cmd, remoteDeviceId,
 * isForConDevice and the static sPlayerClient.
 */
package com.hihonor.android.zenravik.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.util.UtilTools;
import app.logging.LogMessages;
import zenravik.util.CastUtils;
import zenravik.util.Logger;

import com.hihonor.android.zenravik.api.Event;
import com.hihonor.android.zenravik.api.ProjectionCallback;
import com.hihonor.android.zenravik.api.ProjectionDevice;
import com.hihonor.android.zenravik.client.PlayerClient;
import com.hihonor.android.zenravik.service.PlayerService;
import com.hihonor.controlcenter_aar.ControlCenterCallBack;
import com.hihonor.controlcenter_aar.DccAarApi;
import com.hihonor.controlcenter_aar.DccAarCallBack;
import com.hihonor.controlcenter_aar.bean.CallBusinessCmd;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class ControlCenterAdapter {

	private static Logger logger = Logger.getInstance();

	private static final String TAG = "Zenravik_ControlCenterAdapter";

	/**
	 * Volatile so the instance built inside the lock in getInstance is fully visible to threads
	 * that read it without locking.
	 */
	private static volatile ControlCenterAdapter sInstance;

	private static final Object sLock = new Object();

	/**
	 * Shared bound client: initCast sets it, and deInitCast or a failed bind clears it; while it
	 * is null, connectDevice and disconnectDevice do nothing.
	 */
	private static PlayerClient sPlayerClient = null;

	private Context context;

	private ProjectionDevice device = null;

	/**
	 * True after connect or operate 101, false after disConnect; the handler reads it on event
	 * 2010 to choose between connecting and disconnecting the same device.
	 */
	private boolean isForConDevice = false;

	/**
	 * Last command given to connect; the reply methods need its timestamp and only log when it is
	 * still null.
	 */
	private CallBusinessCmd cmd;

	private String remoteDeviceId;

	/**
	 * Created in init with the no-argument Handler constructor, so messages run on the looper of
	 * the thread that called init.
	 */
	private Handler handler;

	/**
	 * Registered on the client by initCast; it posts events to handler instead of acting on the
	 * caller's thread.
	 */
	private ProjectionCallback eventListener = new ProjectionCallback()
	{

		@Override
		public boolean onRequest(int eventId, String type){
			logger.info(TAG, "IEventListener onEvent called, eventId=" + eventId + " type=" + type);
			// Only event 2010 is forwarded, and only with the subscribe-success type; any other
			// type for 2010 just logs a failure, and every call returns true.
			if (eventId == 2010) {
				if (!"EVENT_TYPE_PLAYER_SUBSCRIBE_SUCCESS".equals(type)){
					logger.error(TAG, "bind service fail.");
				} else {
					Message msg = Message.obtain();
					msg.what = eventId;
					handler.sendMessage(msg);
				}
			}
			return true;
		}


		@Override
		public void onEvent(Event event){
			if (event == null){
				logger.error(TAG, "IEventListener onEventHandle called, event is null.");
				return;
			}
			int eventId = event.getEventId();
			LogMessages.infoConcatInt("IEventListener onEventHandle called, eventId = ", eventId, logger, TAG);
			// Events other than 3100 and 3102 are only logged.
			if (eventId == 3100 || eventId == 3102) {
				Message msg = Message.obtain();
				msg.what = eventId;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onDeviceChanged(int eventId, ProjectionDevice projectionDevice){
			logger.info(TAG, "IEventListener onProjectionDeviceUpdate called, eventId=" + eventId
					+ " projectionDevice=" + projectionDevice);
		}

	};

	public static ControlCenterAdapter getInstance(){
		if (sInstance == null){
			synchronized (sLock){
				if (sInstance == null){
					sInstance = new ControlCenterAdapter();
				}
			}
		}
		return sInstance;
	}

	private ControlCenterAdapter(){
		// do nothing
	}

	/**
	 * A null context leaves the adapter without context or handler; the callback is registered
	 * before the handler exists.
	 */
	public void init(Context ctx){
		if (ctx == null){
			logger.error(TAG, "init failed, context is null");
			return;
		}
		context = ctx;
		DccAarApi.init(context, "DccPhoneOrPadCastPlus", new ControlCenterCallbackImpl());
		handler = new ControlCenterHandler();
		logger.info(TAG, "init finish.");
	}

	/**
	 * The stored command's timestamp ties this failure reply to the pending request; 111 and 4 are
	 * passed through unchanged.
	 */
	public void replyFailResult(String errorMsg){
		logger.info(TAG, "replyFailResult in");
		if (cmd == null){
			logger.error(TAG, "mCmd is null");
			return;
		}
		DccAarApi
		.replyFailResult(cmd.getTimestamp(), "DccPhoneOrPadCastPlus",
				111, 4,
				errorMsg);
	}

	public void replySuccessResult(){
		logger.info(TAG, "replySuccessResult in");
		if (cmd == null){
			logger.error(TAG, "mCmd is null");
			return;
		}
		DccAarApi.replySuccessResult(cmd.getTimestamp(), "DccPhoneOrPadCastPlus");
	}

	/**
	 * Returns null when SuperDeviceManager is not usable, so callers must handle null; otherwise
	 * it queries one device for the single business "DccPhoneOrPadMiracast".
	 */
	public static List queryServiceInfo(Context ctx, String deviceId){
		if (!SuperDeviceManager.getInstance().isSuperDeviceManagerUsable()){
			logger.info(TAG, "query service information is unavailable, return null");
			return null;
		}
		logger.info(TAG,
				"queryServiceInfo in,target deviceId is " + CastUtils.maskDeviceId(deviceId)
				+ ",businessId isDccPhoneOrPadMiracast");
		List<String> targetDeviceId = new ArrayList<String>();
		List<String> businessId = new ArrayList<String>();
		targetDeviceId.add(deviceId);
		businessId.add("DccPhoneOrPadMiracast");
		return DccAarApi.queryServiceInfo(ctx, true,
				targetDeviceId, businessId);
	}

	/**
	 * Also returns null when SuperDeviceManager is unusable; otherwise it checks conflicts with
	 * connectType fixed at 2.
	 */
	public static Set checkConflictServiceInfo(Context ctx, String targetDeviceId, String businessId){
		if (!SuperDeviceManager.getInstance().isSuperDeviceManagerUsable()){
			logger.info(TAG, "check conflict is unavailable, return null");
			return null;
		}
		int connectType = 2;
		String interestedBusinessId = businessId;
		logger.info(TAG, "checkConflictServiceInfo in,targetDeviceId is " + CastUtils.maskDeviceId(targetDeviceId)
				+ ",target businessId is " + interestedBusinessId + ",connectType is " + connectType);

		return DccAarApi.checkConflictServiceInfo(ctx, targetDeviceId, interestedBusinessId, connectType);
	}

	private void connectDevice(ProjectionDevice projectionDevice){
		if (projectionDevice == null){
			logger.error(TAG, "Tried to connect a null device.");
		} else {
			logger.info(TAG, "Connect device. device.getCapability() is " + projectionDevice.getCapability());
			if (sPlayerClient != null){
				// Marks the connection as coming from the control centre before handing the device
				// to the client.
				UtilTools.setIsFromCtlCenter(true);
				sPlayerClient.connectDevice(projectionDevice);
			}
		}
	}

	private void disconnectDevice(){
		logger.info(TAG, "Disconnect device.");
		if (sPlayerClient != null){
			sPlayerClient.disconnectDevice();
		}
	}

	private void stopDccService(){
		DccAarApi.stopDccAarService();
		logger.info(TAG, "stop finish.");
	}

	/**
	 * True only when a client exists but reports it is not bound; a null client yields false,
	 * because initCast replaces it anyway.
	 */
	private boolean isCastServiceNotBinded(){
		boolean isNotBinded = false;
		if (sPlayerClient == null){
			logger.info(TAG, "isCastServiceBinded, sPlayerClient is null.");
		} else if (!sPlayerClient.isServiceBinded()){
			isNotBinded = true;
		}
		return isNotBinded;
	}

	private void deInitCast(){
		logger.info(TAG, "deInitCast.");
		if (sPlayerClient == null) {
			logger.info(TAG, "deInitCast failed for sPlayerClient is null.");
		} else {
			// Unregisters the listener before unbinding, then clears the static so later calls see
			// no client.
			sPlayerClient.unregisterEventListener();
			sPlayerClient.unbindService();
			sPlayerClient = null;
		}
	}

	/**
	 * On bind failure it sets sPlayerClient to null, which connect checks to reply failure at
	 * once; on success the listener's later event 2010 continues the flow in the handler.
	 */
	private void initCast(Context context) {
		logger.info(TAG, "initCast.");
		sPlayerClient = PlayerClient.getInstance();
		if (sPlayerClient == null){
			logger.error(TAG, "initCast failed for sPlayerClient is null.");
		} else {
			if (!sPlayerClient.bindService(context)){
				logger.error(TAG, "initCast, bind service fail.");
				sPlayerClient = null;
			} else {
				logger.info(TAG, "initCast in, eventListener:" + eventListener);
				sPlayerClient.registerEventListener(eventListener);
			}
		}
	}

	private final class ControlCenterHandler extends Handler{

		@Override
		public void handleMessage(Message msg){
			LogMessages.debugAppendInt(new StringBuilder("what = "), msg.what, logger, TAG);
			switch (msg.what) {
			case 2010: {
				logger.info(TAG, "bind service success, mIsForConDevice is " + isForConDevice);
				// The name lookup falls back to an empty string; the id is whatever the last
				// command stored.
				String deviceName = SuperDeviceManager.getInstance().getDeviceNameByUdid(remoteDeviceId);
				if (TextUtils.isEmpty(deviceName)){
					logger.info(TAG, "connecting device's name is null, use default.");
					deviceName = "";
				}
				// 48 is 0x30, the two bits that RemoteDeviceInfo.getProtocol tests for CastPlus
				// mirror (0x20) and media (0x10).
				int deviceCapability = 48;
				device = new ProjectionDevice(deviceName, remoteDeviceId, -1, deviceCapability,
						101);
				if (isForConDevice){
					connectDevice(device);
				} else {
					disconnectDevice();
				}
				break;
			}
			// Both events tear down the client; 3102 also stops the Dcc service, 3100 (connected)
			// answers the control centre's connect with success.
			case 3100:
			case 3102: {
				deInitCast();
				if (msg.what == 3102){
					stopDccService();
				} else {
					replySuccessResult();
				}
				break;
			}
			default:
				break;
			}
		}

	}

	/**
	 * Each callback returns false only for a null command and true otherwise, even when the bind
	 * fails.
	 */
	public final class ControlCenterCallbackImpl implements ControlCenterCallBack{

		@Override
		public boolean connect(CallBusinessCmd cmd){
			if (cmd == null){
				logger.error(TAG, "connect, invalid cmd.");
				return false;
			} else {
				logger.info(TAG, "connect : " + cmd.toString());
				// Kept so replyFailResult and, after event 3100, replySuccessResult can answer
				// this request.
				ControlCenterAdapter.this.cmd = cmd;
				remoteDeviceId = cmd.getRemoteDeviceId();
				isForConDevice = true;

				// An existing but unbound client is released first; initCast then binds, and a
				// null client afterwards means the bind failed, so failure is replied at once
				// while success waits for event 3100.
				if (isCastServiceNotBinded()){
					deInitCast();
				}
				initCast(context);
				if (sPlayerClient == null){
					replyFailResult("bind service fail.");
				}
				return true;
			}
		}

		@Override
		public boolean disConnect(CallBusinessCmd cmd){
			if (cmd == null){
				logger.error(TAG, "disConnect, invalid cmd.");
				return false;
			} else {
				logger.info(TAG, "disConnect : " + cmd.toString());
				// With no business 4 in process, only the CastPlus profile status is reset, and
				// the Miracast status too when business 0 is also absent. Otherwise the client is
				// rebound with isForConDevice false, so event 2010 disconnects.
				boolean isServiceInCastPlusBusi = PlayerService.isSpecificBusinessInProcess(4);
				if (!isServiceInCastPlusBusi){
					SuperDeviceManager.getInstance().updateProfileStatus(context, "DccPhoneOrPadCastPlus",
							0, "", 2);
					boolean isServiceNotInIdle = PlayerService.isSpecificBusinessInProcess(0);
					if (!isServiceNotInIdle){
						SuperDeviceManager.getInstance().updateProfileStatus(context,
								"DccPhoneOrPadMiracast", 0, "",
								2);
					}
				} else {
					remoteDeviceId = cmd.getRemoteDeviceId();
					isForConDevice = false;
					if (isCastServiceNotBinded()){
						deInitCast();
					}
					initCast(context);
				}
				return true;
			}
		}

		@Override
		public boolean operate(CallBusinessCmd cmd){
			if (cmd == null){
				logger.error(TAG, "operate, invalid cmd.");
				return false;
			}
			// May be null; operations 101 and 102 check it before replying 21.
			DccAarCallBack dccAarCallBack = cmd.getDccAarCallBack();
			switch (cmd.getOperation()) {
			case 2:
				logger.info(TAG, "operate : changeMode, " + cmd.toString());
				break;
			case 101:
				logger.info(TAG, "operate: app transfer connect, " + cmd.toString());
				if (dccAarCallBack != null){
					dccAarCallBack.replyOperationResult(cmd, 21);
				} else {
					logger.info(TAG, "app transfer inquire, dccAarCallBack is null");
				}

				// Same rebind as connect, but cmd is not stored here, so a later success reply
				// uses the command from the last connect, if any.
				remoteDeviceId = cmd.getRemoteDeviceId();
				isForConDevice = true;
				if (isCastServiceNotBinded()){
					deInitCast();
				}
				initCast(context);
				break;
			case 102:
				logger.info(TAG, "operate: app transfer inquire, " + cmd.toString());
				if (dccAarCallBack != null){
					dccAarCallBack.replyOperationResult(cmd, 21);
				} else {
					logger.info(TAG, "app transfer inquire, dccAarCallBack is null");
				}
				break;
			case 10000:
				logger.info(TAG, "operate: app transfer check, " + cmd.toString());
				// Unlike disConnect, the Miracast status check here runs whatever the CastPlus
				// check found.
				boolean isServiceInCastPlusBusi = PlayerService.isSpecificBusinessInProcess(4);
				if (!isServiceInCastPlusBusi){
					SuperDeviceManager.getInstance().updateProfileStatus(context, "DccPhoneOrPadCastPlus",
							0, "", 2);
				}
				boolean isServiceNotInIdle = PlayerService.isSpecificBusinessInProcess(0);
				if (!isServiceNotInIdle){
					SuperDeviceManager.getInstance().updateProfileStatus(context,
							"DccPhoneOrPadMiracast", 0, "",
							2);
				}
				break;
			default:
				break;
			}

			return true;
		}

		@Override
		public boolean checkBeforeOperation(CallBusinessCmd cmd){
			if (cmd == null){
				logger.error(TAG, "checkBeforeOperation, invalid cmd.");
				return false;
			} else {
				logger.info(TAG, "checkBeforeOperation : " + cmd.toString());
				return true;
			}
		}

	}

}
