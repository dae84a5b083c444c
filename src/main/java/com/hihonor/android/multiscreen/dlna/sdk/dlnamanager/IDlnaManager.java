package com.hihonor.android.multiscreen.dlna.sdk.dlnamanager;

import android.content.Context;

import com.hihonor.android.multiscreen.dlna.sdk.dmc.IDmcManager;
import com.hihonor.android.multiscreen.dlna.sdk.networkmanager.DlnaNetworkInfo;
import com.hihonor.android.multiscreen.dlna.sdk.networkmanager.DlnaNetworkPolicy;

/**
 * Start order: call initContext, then setCurrentActiveNetwork with non-null info, then startDlna.
 * Otherwise startDlna returns false or fails on the missing context. exitDlna returns true when
 * nothing is started and clears the init mode. Listener events are delivered on the thread that
 * starts or stops the stack. setLogLevel(null) is ignored.
 */
public interface IDlnaManager {
	/**
	 * addDlnaSystemEventListener(添加DLNA事件监听)
	 * void
	 * @param listener
	 */
	void addDlnaSystemEventListener(DlnaSystemEventListener listener);
	
	/**
	 * convertFilePathToDmsUrl(本地路径转HTTP路径)
	 * @param localPath
	 * @return   HTTP路径
	 */
	String convertFilePathToDmsUrl(String localPath);
	
	/**
	 * exitDlna(退出DLNA栈)
	 * @return   是否退出成功
	 */
	boolean exitDlna();
	
	/**
	 * getContext(获取Context)
	 * @return   返回Context
	 */
	Context getContext();
	
	/**
	 * getDlnaNetworkPolicy(获取dlna网络策略)
	 * @return   网络策略
	 */
	DlnaNetworkPolicy getDlnaNetworkPolicy();
	
	/**
	 * getDmcManager(获取controller)
	 * @return   controller
	 */
	IDmcManager getDmcManager();
	
	/**
	 * getStackInitMode(获取DLNA栈初始模式)
	 * @return   栈初始模式
	 */
	EDlnaInitMode getStackInitMode();
	
	/**
	 * getVersion(获取版本号)
	 * @return   版本号
	 */
	String getVersion();
	
	/**
	 * initContext(初始化Context)
	 * void
	 * @param context 传入Context
	 */
	void initContext(Context context);
	
	/**
	 * isDlnaOverLanStarted(是否基于网络的DLAN服务已启动)
	 * @return   基于网络的DLAN服务是否启动
	 */
	boolean isDlnaOverLanStarted();
	
	/**
	 * isDlnaOverP2pStarted(是否基于P2P的DLAN服务已启动)
	 * @return   基于P2P的DLAN服务是否启动
	 */
	boolean isDlnaOverP2pStarted();
	
	/**
	 * isStarted(DLAN服务是否已启动)
	 * @return   DLAN服务是否启动
	 */
	boolean isStarted();
	
	/**
	 * isStarting(DLAN服务是否正在启动中)
	 * @return   DLAN服务是否正在启动中
	 */
	boolean isStarting();
	
	/**
	 * removeDlnaSystemEventListener(移除一个DLAN事件监听)
	 * void
	 * @param l 事件监听
	 */
	void removeDlnaSystemEventListener(DlnaSystemEventListener l);
	
	/**
	 * setCurrentActiveNetwork(设置当前网络)
	 * void
	 * @param dlnaNetworkInfo 当前网络
	 */
	void setCurrentActiveNetwork(DlnaNetworkInfo dlnaNetworkInfo);
	
	/**
	 * setDlnaNetworkPolicy(设置dlan网路策略)
	 * @param policy 网路策略
	 */
	void setDlnaNetworkPolicy(DlnaNetworkPolicy policy);
	
	/**
	 * setLogLevel(设置Log级别)
	 * void
	 * @param logLevel 设置Log级别
	 * @see   com.hihonor.android.multiscreen.dlna.sdk.dlnamanager.ELogLevel
	 */
	void setLogLevel(ELogLevel logLevel);
	
	/**
	 * startDlna(启动DLAN服务)
	 * @param stackInitMode DLAN服务模式(DMS,DMC,DMR等)
	 * @return   是否启动成功
	 * @see      EDlnaInitMode
	 */
	boolean startDlna(EDlnaInitMode stackInitMode);
}
