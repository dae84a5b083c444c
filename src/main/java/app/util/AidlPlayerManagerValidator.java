package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.hihonor.android.zenravik.api.AuthenticationInfo;
import com.hihonor.android.zenravik.api.ConfigInfo;
import com.hihonor.android.zenravik.api.ConnectInfo;
import com.hihonor.android.zenravik.api.ERepeatMode;
import com.hihonor.android.zenravik.api.HwMediaInfo;
import com.hihonor.android.zenravik.api.PlayInfo;
import com.hihonor.android.zenravik.api.ProjectionDevice;
import com.hihonor.android.zenravik.torrinia.TorriNiaManager;
import com.hihonor.android.zenravik.player.PlayerSourceManager;

import zenravik.util.CastUtils;
import zenravik.util.Logger;

import java.util.HashSet;

import org.json.JSONArray;

/**
 * Validates the parameters of AIDL player manager calls.
 */
public final class AidlPlayerManagerValidator {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile AidlPlayerManagerValidator instance = null;
    private static Logger logger = Logger.getInstance();

    /**
     * Both sets are filled once in the constructor and only read afterwards, through contains
     * lookups.
     */
    private HashSet<Integer> scanTypes = new HashSet<>();
    private HashSet<Integer> projectionModes = new HashSet<>();

    /**
     * Private so that the only instance comes from getInstance.
     */
    private AidlPlayerManagerValidator() {
        // Static setting support scanTypes
        scanTypes.add(0);
        scanTypes.add(32);
        scanTypes.add(16);
        scanTypes.add(48);

        // Static setting support projectionModes
        projectionModes.add(45);
        projectionModes.add(13);
        projectionModes.add(48);
        projectionModes.add(32);
        projectionModes.add(16);
    }

    /**
     * castPlayValidate
     *
     * @param resolver Context
     * @param callingPid pid of the calling process
     * @param playInfo PlayInfo
     * @return boolean
     */
    public static boolean validateCastPlay(Context resolver, int callingPid, PlayInfo playInfo) {
        // A null play info, a null player settings or a null metadata array rejects the call
        // before any permission lookup.
        boolean isValid = playInfo != null &&
            playInfo.getPlayerSettings() != null &&
            playInfo.getMediaMetadataArray() != null;
        if (!isValid) {
            logger.debug("AidlPlayerManagerValidate", "castPlayValidate failed because playInfo is null");
            return false;
        }

        // app stream casting checks every media item, otherwise only the start item is checked
        boolean isAppStream = PlayerSourceManager.getInstance().isCastPlusAppStreamConnected(
                callingPid);
        if (isAppStream) {
            boolean allMediaDataCheckPass = checkCastPlayInfo(resolver,
                callingPid, playInfo);
            if (!allMediaDataCheckPass) {
                // Only the app stream path reports the failure back to the calling process through
                // TorriNiaManager; the other path just returns false.
                TorriNiaManager.getInstance().notifyErrorInfo(callingPid,
                    104,
                    "access violation of local resource.");
                logger.debug("AidlPlayerManagerValidate", "castPlayValidate failed, because checkAllMediaData failed");
                return false;
            }
        } else {
            // Only the item at PLAY_START_INDEX is checked here, not the whole array.
            String pkgName = UtilTools.getPackageNameByPid(resolver, callingPid);
            isValid = UtilTools.checkMediaMetadataPermission(resolver,
                pkgName,
                playInfo.getMediaMetadataArray(),
                playInfo.getInt("PLAY_START_INDEX"));
            if (!isValid) {
                return false;
            }
        }

        return true;
    }

    /**
     * Checks the file/url permission of every media metadata item of the play info.
     *
     * @param resolver Context
     * @param callingPid pid of the calling process
     * @param playInfo PlayInfo
     * @return true if every item passes the check
     */
    private static boolean checkCastPlayInfo(Context resolver, int callingPid, PlayInfo playInfo) {
        boolean isDesktopMode = CastUtils.isDesktopMode;
        String pkgName = UtilTools.getPackageNameByPid(resolver, callingPid);
        boolean isValid;

        JSONArray jsonArray = playInfo.getMediaMetadataArray();
        // An empty metadata array runs no checks and passes. Checking stops at the first item that
        // fails.
        for (int i = 0; i < jsonArray.length(); i++) {
            // check the file/url permission
            isValid = UtilTools.checkMediaMetadataPermission(resolver, pkgName, jsonArray, i);
            if (!isValid) {
                logger.debug("AidlPlayerManagerValidate", "checkCastPlayInfo file/url permission check failed");
                return false;
            }
        }
        return true;
    }

    /**
     * Param check of updatePlayInfo
     *
     * @param resolver Context
     * @param callingPid pid of the calling process
     * @param playInfo an updated object of play info
     * @return true if app stream casting is active and all media metadata pass the permission check
     */
    public static boolean validateUpdatePlayInfo(Context resolver, int callingPid, PlayInfo playInfo) {
        // Per-item checks run only while app stream casting is active for this pid. A null play info
        // or a null metadata array rejects the call.
        boolean isTorriNiaConnected = PlayerSourceManager.getInstance()
            .isCastPlusAppStreamConnected(callingPid);
        if (!isTorriNiaConnected) {
            logger.debug("AidlPlayerManagerValidate", "updatePlayInfoValidate failed for torrinia is not connected");
            return false;
        }

        if (playInfo == null || playInfo.getMediaMetadataArray() == null) {
            logger.debug("AidlPlayerManagerValidate", "updatePlayInfoValidate failed because playInfo is null");
            return false;
        }

        // check the file/url permission
        return checkCastPlayInfo(resolver, callingPid, playInfo);
    }

    /**
     * AuthenticationInfo param check of setAuthenticationInfo function
     *
     * @param authenticationInfo an updated object of AuthenticationInfo
     * @return true if authenticationInfo is not null and
     * its trimmed AuthCode has a length of 6, otherwise false.
     */
    public static boolean validateAuthenticationInfo(AuthenticationInfo authenticationInfo) {
        if (authenticationInfo == null) {
            logger.debug("AidlPlayerManagerValidate", "info is null");
            return false;
        }

        // Length is counted after trimming, so " 123456 " passes, while six spaces trim to zero
        // and fail.
        if (TextUtils.isEmpty(authenticationInfo.getAuthCode())
                || authenticationInfo.getAuthCode().trim().length() != 6) {
            logger.debug("AidlPlayerManagerValidate", "setAuthenticationInfoValidate AuthCode is empty");
            return false;
        }

        return true;
    }

    /**
    * setRepeatMode param valid check
    *
    * @param repeatMode the repeat mode
    * @return whether the repeat mode is valid
    */
    public static boolean validateRepeatMode(ERepeatMode repeatMode){
        // Null is rejected here; every other value is judged by its own isValid.
        if (repeatMode == null) {
            logger.debug("AidlPlayerManagerValidate", "setRepeatMode failed repeatMode is null");
            return false;
        }
        return repeatMode.isValid();
    }

    /**
    * Connect device param valid check
    *
    * @param resolver Context
    * @param processId pid of the calling process
    * @param connectInfo ConnectInfo
    * @return whether the connect info is valid
    */
    public static boolean validateCastConnect(Context resolver,
        int processId, ConnectInfo connectInfo) {
        // The connect info, its device and its projection mode must all be non-null.
        if (connectInfo == null
                || connectInfo.getProjectionDevice() == null
                || connectInfo.getProjectionMode() == null) {
            logger.debug("AidlPlayerManagerValidate",
                     "castConnectDeviceValidate check failed for connInfo == null");
            return false;
        }

        // Calls UtilTools directly, so the pid > 0 check of the private isProjectionDeviceValid
        // does not apply on this path.
        return UtilTools.isProjectionDeviceValid(processId, resolver, connectInfo.getProjectionDevice())
                    && connectInfo.getProjectionMode().isProjectionModeValid();
    }

    /**
    * Projection device param valid check
    *
    * @param callingPpid ID
    * @param resolver Context
    * @param projectionDevice ProjectionDevice
    * @return whether the device is valid
    */
    private static boolean isProjectionDeviceValid(int callingPpid, Context resolver, ProjectionDevice projectionDevice) {
        // Pid 0 is rejected here, while validatePlayMedia and isProjectionModeValid2 accept it.
        if (callingPpid <= 0 || projectionDevice == null) {
            logger.debug("AidlPlayerManagerValidate", "isProjectionDeviceValid (callingPid <= 0) || (device == null)");
            return false;
        }

        return UtilTools.isProjectionDeviceValid(callingPpid, resolver, projectionDevice);
    }

    /**
    * Play param valid check
    *
    * @param resolver Context
    * @param processId pid of the calling process
    * @param mediaInfo HwMediaInfo
    * @return whether the media info is valid
    */
    public static boolean validatePlayMedia(Context resolver, int processId, HwMediaInfo mediaInfo) {
        boolean permissionResult;
        if (mediaInfo == null) {
            logger.debug("AidlPlayerManagerValidate", "mediaInfo is null");
            return false;
        }

        // Only negative pids are rejected, so pid 0 passes. A null or empty url fails.
        if (processId < 0 || TextUtils.isEmpty(mediaInfo.getUrl())) {
            logger.debug("AidlPlayerManagerValidate", "playMedia validate failed ");
            return false;
        }

        String url = mediaInfo.getUrl();
        // A leading slash marks a local file. Only the file permission decides the result, and the
        // web pattern is not applied.
        if (url.startsWith("/")) {
            boolean isDesktop = CastUtils.isDesktopMode;
            String pkgName = UtilTools.getPackageNameByPid(resolver, processId);
            permissionResult = UtilTools.checkPermissionByFileName(resolver, pkgName, mediaInfo.getUrl());
            return permissionResult;
        }
        // Any other url must match Patterns.WEB_URL, and the caller then also needs internet
        // permission.
        if (!Patterns.WEB_URL.matcher(mediaInfo.getUrl()).matches()) {
            logger.debug("AidlPlayerManagerValidate", "invalid url");
            return false;
        }
        return UtilTools.hasInternetPermission(resolver, processId);
    }

    /**
     * The outer null test skips the lock once the instance exists. The inner test stops two racing
     * threads from each creating one.
     */
    public static AidlPlayerManagerValidator getInstance() {
        if (instance == null) {
            synchronized (AidlPlayerManagerValidator.class) {
                if (instance == null) {
                    instance = new AidlPlayerManagerValidator();
                }
            }
        }
        return instance;
    }

    /**
     * Checks whether the scan type of the config is supported.
     */
    public boolean isScanTypeValid(ConfigInfo configInfo) {
        // configInfo must be non-null.
        return scanTypes.contains(configInfo.getScanType());
    }

    public boolean isScanTypeSupported(int scanType) {
        return scanTypes.contains(scanType);
    }

    /**
     * Pid 0 is accepted; only negative pids fail.
     */
    public boolean isProjectionModeValid2(int callingPid, int projectionMode) {
        return callingPid >= 0 && projectionModes.contains(projectionMode);
    }

    /**
    * play param validate
    *
    * @param resolver Context
    * @param callingPid pid of the calling process
    * @param mediaInfo HwMediaInfo
    * @param device the ProjectionDevice to check
    * @return boolean is valid or not
    */
    public static boolean validatePlay(Context resolver,
        int callingPid, HwMediaInfo mediaInfo,
        ProjectionDevice device) {
        boolean isDesktopMode;
        String pkgName;
        boolean isValid;
        boolean isLocal;
        if (mediaInfo == null) {
            logger.debug("AidlPlayerManagerValidate", "Play failed\uff0c mediaInfo is null");
            return false;
        }

        // Local versus remote is decided by UtilTools.isAbsolutePath, not by the leading-slash
        // test in validatePlayMedia. Remote urls are not matched against a web pattern here.
        isLocal = UtilTools.isAbsolutePath(mediaInfo.getUrl());
        if (isLocal) {
            // check the file permission
            isDesktopMode = CastUtils.isDesktopMode;
            pkgName = UtilTools.getPackageNameByPid(resolver, callingPid);
            isValid = UtilTools.checkPermissionByFileName(resolver, pkgName, mediaInfo.getUrl());
            if (!isValid) {
                logger.debug("AidlPlayerManagerValidate", "playValidate function local file permission check failed");
                return false;
            }
        } else {
            // check internet permission of the calling pid
            isValid = UtilTools.hasInternetPermission(resolver, callingPid);
            if (!isValid) {
                logger.debug("AidlPlayerManagerValidate", "playValidate function internet permission check failed");
                return false;
            }
        }

        // check registered ProjectionDevice
        isValid = isProjectionDeviceValid(callingPid, resolver, device);
        if (!isValid) {
            logger.debug("AidlPlayerManagerValidate", "playValidate function ProjectionDevice check failed");
            return false;
        }

        return true;
    }

    /**
    * Validate device for casting
    *
    * @param callingPid pid of the calling process
    * @param resolver Context
    * @param device ProjectionDevice
    * @return whether the device is valid
    */
    public static boolean validateDeviceForCast(int callingPid, Context resolver, ProjectionDevice device) {
        // This and the two methods below share the same private device check and give the same
        // result for the same input.
        return isProjectionDeviceValid(callingPid, resolver, device);
    }

    /**
     * Projection device param valid check
     *
     * @param callingPid pid of the calling process
     * @param resolver Context
     * @param device ProjectionDevice
     * @return whether the device is valid
     */
    public static boolean validateDeviceForProjection(int callingPid, Context resolver, ProjectionDevice device) {
        return isProjectionDeviceValid(callingPid, resolver, device);
    }

    /**
     * Projection device param valid check
     *
     * @param callingPid pid of the calling process
     * @param resolver Context
     * @param device ProjectionDevice
     * @return whether the device is valid
     */
    public static boolean validateDeviceForPlay(int callingPid, Context resolver, ProjectionDevice device) {
        return isProjectionDeviceValid(callingPid, resolver, device);
    }
}
