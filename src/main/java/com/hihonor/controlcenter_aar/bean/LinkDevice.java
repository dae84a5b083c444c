/*
 * Holds one linked device's identity and a registry of its businesses, keyed by business id, and
 * answers queries about which businesses are running or connecting. Businesses are added through
 * the two put methods, setBusinessMap and refresh, all of which write into the map created by the
 * constructor. Some queries walk the live map directly. getBusinessList and getBusinessListCopy
 * instead read a cached list that is rebuilt lazily when the needRefreshBusinessList flag is set.
 * Equality and hashing use deviceId alone, and refresh copies another instance's state onto this
 * one only when the ids match.
 */
package com.hihonor.controlcenter_aar.bean;

import android.text.TextUtils;

import zenravik.util.Logger;
import com.hihonor.controlcenter_aar.common.ShapeFeatureValues;
import com.hihonor.controlcenter_aar.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class LinkDevice {
    private static final Logger LOG = Logger.getInstance();
    /**
     * These are positions in the outer list returned by getRunningAndConnectingBusinessLists, so
     * callers can read its running sublist at 0 and its connecting sublist at 1.
     */
    public static final int CONNECTING_INDEX = 1;

    public static final int RUNNING_INDEX = 0;

    private static final String TAG = LinkDevice.class.getSimpleName();

    /**
     * Cached snapshot of businessMap's values, null until the first getBusinessListCopy call. The
     * same instance is handed to every caller until the next rebuild, so changing it changes what
     * later readers see.
     */
    private List businessListCopy;

    /**
     * Defaults to 99 and changes only through setConnectDevMaxCount, which does no range check;
     * connectSvcMaxCount below follows the same rule.
     */
    private int connectDevMaxCount = 99;

    private int connectSvcMaxCount = 99;

    /**
     * The only field used by equals and hashCode, and refresh accepts a source device only when
     * its id matches this one.
     */
    private final String deviceId;

    private String deviceName;

    private String deviceNodeId;

    private HnDeviceProductType hnDeviceType;

    /**
     * Marks businessListCopy stale. The constructor, setBusinessMap and both
     * putIntoOrUpdateBusinessMap variants set it; getBusinessListCopy clears it after rebuilding the
     * snapshot.
     */
    private volatile boolean needRefreshBusinessList = true;

    /**
     * Set to the current time at construction and again on each successful refresh; toString
     * formats it as a date.
     */
    private Long onlineTimeStamp;

    private int shapeFeature;

    /**
     * Copied into a CopyOnWriteArrayList so later changes to the caller's list are not seen here.
     * The constructor argument must not be null, because that copy constructor throws
     * NullPointerException on null.
     */
    private List hnOnLineTypeList;

    /**
     * Created once in the constructor as a ConcurrentHashMap and never reassigned afterwards,
     * since setBusinessMap only assigns when the field is null. Iterating its values therefore
     * never throws ConcurrentModificationException, but null keys or values are rejected.
     */
    private volatile Map businessMap;

    /**
     * The getter hands out this internal HashMap itself, and setBusinessIdToManagementLevelMap
     * refills it in place.
     */
    private HashMap businessIdToManagementLevelMap;

    private String ipAddress;

    private boolean isSelfDevice;

    private String macAddress;

    private String productName;

    private String productVersion;

    private String osVersion;

    private String profileParseVersion;

    /**
     * 构造
     *
     * @param deviceId deviceId
     * @param deviceName deviceName
     * @param hnDeviceType type
     * @param deviceNodeId nodeId
     * @param isSelfDevice isSelfDevice
     * @param hnOnLineTypeList hnOnLineTypeList
     */
    public LinkDevice(String deviceId, String deviceName,
        HnDeviceProductType hnDeviceType, String deviceNodeId,
        boolean isSelfDevice, List hnOnLineTypeList) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.hnDeviceType = hnDeviceType;
        this.deviceNodeId = deviceNodeId;
        this.isSelfDevice = isSelfDevice;
        this.hnOnLineTypeList = new CopyOnWriteArrayList(hnOnLineTypeList);
        this.businessMap = new ConcurrentHashMap();
        this.businessIdToManagementLevelMap = new HashMap();
        needRefreshBusinessList = true;
        shapeFeature = ShapeFeatureValues.DEFAULT_TYPE;
        // The online time starts at creation; refresh later resets it to the refresh time instead
        // of copying the source's value.
        onlineTimeStamp = System.currentTimeMillis();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (obj instanceof LinkDevice) {
            LinkDevice bean = (LinkDevice) obj;
            // Subclasses were already rejected by the getClass comparison, so only deviceId
            // decides equality, which keeps equals consistent with hashCode.
            return deviceId.equals(bean.deviceId);
        }
        return false;
    }

    public HashMap getBusinessIdToManagementLevelMap() {
        return businessIdToManagementLevelMap;
    }

    /**
     * 接口
     */
    public interface IBusinessFilter {
        /**
         * 过滤接口
         *
         * @param info HnBusinessInfo
         * @return boolean
         */
        boolean filter(HnBusinessInfo info);
    }

    /**
     * 筛选业务
     *
     * @param filter filter
     * @return List
     */
    public List getBusinessList(IBusinessFilter filter) {
        List businessList = new ArrayList();
        // Reads the cached snapshot, not the live map. The snapshot is rebuilt after any change that
        // marks it stale. A null filter keeps every business, and the returned list is new, so the
        // caller may modify it.
        for (HnBusinessInfo info : (List<HnBusinessInfo>) getBusinessListCopy()) {
            if (filter != null && !filter.filter(info)) {
                continue;
            }
            businessList.add(info);
        }
        return businessList;
    }

    /**
     * getBusinessListCopy
     *
     * @return List
     */
    public List getBusinessListCopy() {
        // The list is rebuilt only when a change has flagged it stale. For example, after putting
        // A, a call returns a new list [A] and clears the flag; putting B sets it again, so the
        // next call builds [A, B]. Element order follows the map's iteration order, not insertion
        // order.
        if (needRefreshBusinessList) {
            businessListCopy = new ArrayList(businessMap.values());
            needRefreshBusinessList = false;
        }
        return businessListCopy;
    }

    /**
     * 获取冲突运行的list
     *
     * @param runningBs runningBs
     * @return List
     */
    public List getConflictRunningBsList(Set runningBs) {
        List conflictRunningBsList = new ArrayList();
        // A null set yields an empty list, never null.
        if (runningBs == null) {
            return conflictRunningBsList;
        }
        for (HnBusinessInfo hnBusinessInfo : (Collection<HnBusinessInfo>) businessMap.values()) {
            if (!hnBusinessInfo.isRunning()) {
                continue;
            }
            // Only running businesses are checked, and membership is decided by the set's contains
            // on the HnBusinessInfo objects themselves.
            if (runningBs.contains(hnBusinessInfo)) {
                conflictRunningBsList.add(hnBusinessInfo);
            }
        }
        return conflictRunningBsList;
    }

    /**
     * 接口
     */
    public interface IBusinessIterate {
        /**
         * 运行业务
         *
         * @param hnBusinessInfo HnBusinessInfo
         */
        void execute(HnBusinessInfo hnBusinessInfo);
    }

    /**
     * getConflictingBusinessList
     *
     * @return List
     */
    public List getConflictingBusinessList() {
        // Mixes running and connecting businesses into one list with no caller filter. The
        // predicate may run on several threads because the stream is parallel.
        return ((Collection<HnBusinessInfo>) businessMap.values()).parallelStream().filter((info) -> {
            return info.isRunning() || info.isConnecting();
        }).collect(Collectors.toList());
    }

    public int getConnectDevMaxCount() {
        return connectDevMaxCount;
    }

    public int getConnectSvcMaxCount() {
        return connectSvcMaxCount;
    }

    /**
     * getConnectingHnBusinessInfoList
     *
     * @return List
     */
    public List getConnectingHnBusinessInfoList() {
        List connectingHnBusinessInfoList = new ArrayList();
        // Reads the live map rather than the cached snapshot, so a put is visible here
        // immediately.
        for (HnBusinessInfo hnBusinessInfo : (Collection<HnBusinessInfo>) businessMap.values()) {
            if (hnBusinessInfo.isConnecting()) {
                connectingHnBusinessInfoList.add(hnBusinessInfo);
            }
        }
        return connectingHnBusinessInfoList;
    }

    /**
     * getDeviceId
     *
     * @return String
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * getDeviceName
     *
     * @return String
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * getDeviceNodeId
     *
     * @return String
     */
    public String getDeviceNodeId() {
        return deviceNodeId;
    }

    /**
     * getDeviceType
     *
     * @return HnDeviceProductType
     */
    public HnDeviceProductType getDeviceType() {
        return hnDeviceType;
    }

    /**
     * getHnBusinessInfo
     *
     * @param businessId businessId
     * @return HnBusinessInfo
     */
    public HnBusinessInfo getHnBusinessInfo(String businessId) {
        // TextUtils.isEmpty catches both null and "", which also keeps a null key away from
        // ConcurrentHashMap.get, which would throw.
        if (businessMap == null || TextUtils.isEmpty(businessId)) {
            return null;
        }
        HnBusinessInfo hnBusinessInfo = (HnBusinessInfo) businessMap.get(businessId);
        return hnBusinessInfo;
    }

    /**
     * getBsInfos
     *
     * @param bsIdList bsIdList
     * @return List
     */
    public List getHnBusinessInfos(List bsIdList) {
        // Returns null for a null or empty id list, but an empty list when no id matches. For
        // ["a", "", "b"] where only "a" is stored, the result is [infoA]: "" is skipped silently
        // and "b" logs one warning.
        if (businessMap == null || bsIdList == null || bsIdList.isEmpty()) {
            return null;
        }
        List hnBusinessInfoList = new ArrayList();
        for (String businessId : (List<String>) bsIdList) {
            if (TextUtils.isEmpty(businessId)) {
                continue;
            }
            HnBusinessInfo businessInfo = (HnBusinessInfo) businessMap.get(businessId);
            if (businessInfo != null) {
                hnBusinessInfoList.add(businessInfo);
                continue;
            }
            LOG.warn(TAG, "getBsInfos, info not exist.");
        }
        return hnBusinessInfoList;
    }

    /**
     * getHnOnLineTypeList
     *
     * @return List
     */
    public List getHnOnLineTypeList() {
        return hnOnLineTypeList;
    }

    /**
     * getIpAddress
     *
     * @return String
     */
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * getMacAddress
     *
     * @return String
     */
    public String getMacAddress() {
        return macAddress;
    }

    public Long getOnlineTimeStamp() {
        return onlineTimeStamp;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getProfileParseVersion() {
        return profileParseVersion;
    }

    /**
     * getRunningAndConnectingBusinessLists
     *
     * @param filter filter
     * @return List
     */
    public List getRunningAndConnectingBusinessLists(IBusinessFilter filter) {
        List runningHnBusinessInfoList = new ArrayList();
        List connectingHnBusinessInfoList = new ArrayList();
        List hnBusinessInfoList = new ArrayList();
        for (HnBusinessInfo hnBusinessInfo : (Collection<HnBusinessInfo>) businessMap.values()) {
            // Running wins: a business that is both running and connecting lands only in the
            // running sublist. If the filter rejects such a business, the else branch consults the
            // filter a second time.
            if (hnBusinessInfo.isRunning()
                && (filter == null || filter.filter(hnBusinessInfo))) {
                runningHnBusinessInfoList.add(hnBusinessInfo);
            } else if (hnBusinessInfo.isConnecting()
                && (filter == null || filter.filter(hnBusinessInfo))) {
                connectingHnBusinessInfoList.add(hnBusinessInfo);
            }
        }
        // The sublists must be added in this order, because adding at index 1 of an empty
        // ArrayList throws IndexOutOfBoundsException.
        hnBusinessInfoList.add(RUNNING_INDEX, runningHnBusinessInfoList);

        hnBusinessInfoList.add(CONNECTING_INDEX, connectingHnBusinessInfoList);
        return hnBusinessInfoList;
    }

    /**
     * getRunningBusinessString
     *
     * @return String
     */
    public String getRunningBusinessString() {
        StringBuilder stringBuilder = new StringBuilder();
        for (HnBusinessInfo hnBusinessInfo : (Collection<HnBusinessInfo>) businessMap.values()) {
            if (hnBusinessInfo.isRunning()) {
                stringBuilder.append(hnBusinessInfo.getBusinessId()).append(",");
            }
        }
        String builderStr = stringBuilder.toString();
        // Each running id is followed by a comma, and the last one is trimmed. Ids "a" and "b"
        // build "a,b," and return "a,b"; with nothing running the method returns "".
        if (TextUtils.isEmpty(builderStr)) {
            return builderStr;
        }
        return builderStr.substring(0, builderStr.length() - 1);
    }

    /**
     * getRunningHnBusinessInfoList
     *
     * @return List
     */
    public List getRunningHnBusinessInfoList() {
        List runningHnBusinessInfoList = new ArrayList();
        for (HnBusinessInfo hnBusinessInfo : (Collection<HnBusinessInfo>) businessMap.values()) {
            if (hnBusinessInfo.isRunning()) {
                runningHnBusinessInfoList.add(hnBusinessInfo);
            }
        }
        return runningHnBusinessInfoList;
    }

    public int getShapeFeature() {
        return shapeFeature;
    }

    @Override
    public int hashCode() {
        // Hashes deviceId alone, to match equals.
        return Objects.hash(deviceId);
    }

    /**
     * isBusinessMapEmpty
     *
     * @return boolean
     */
    public boolean isBusinessMapEmpty() {
        return businessMap == null || businessMap.isEmpty();
    }

    /**
     * isSameDeviceType
     *
     * @param linkDevice linkDevice
     * @param isFold isFold
     * @return boolean
     */
    public boolean isSameDeviceType(LinkDevice linkDevice, boolean isFold) {
        // A missing device or a null type on either side is reported as different, never as the
        // same.
        if (linkDevice == null || getDeviceType() == null
            || linkDevice.getDeviceType() == null) {
            return false;
        }
        // With isFold, Phone and FoldPhone count as the same type in either direction; otherwise
        // only exact equality counts. A Phone compared with a FoldPhone gives true with isFold and
        // false without it.
        if (isFold) {
            if (getDeviceType().equals(linkDevice.getDeviceType())
                || (getDeviceType().equals(HnDeviceProductType.Phone)
                && linkDevice.getDeviceType()
                .equals(HnDeviceProductType.FoldPhone))
                || (getDeviceType().equals(HnDeviceProductType.FoldPhone)
                && linkDevice.getDeviceType()
                .equals(HnDeviceProductType.Phone))) {
                return true;
            }
            return false;
        }
        return getDeviceType().equals(linkDevice.getDeviceType());
    }

    public boolean isSelfDevice() {
        return isSelfDevice;
    }

    /**
     * iterateBusinessMap
     *
     * @param iterate iterate
     */
    public void iterateBusinessMap(IBusinessIterate iterate) {
        // Visits the live map in its iteration order. The callback is dereferenced only when the
        // map has at least one entry.
        for (HnBusinessInfo hnBusinessInfo : (Collection<HnBusinessInfo>) businessMap.values()) {
            iterate.execute(hnBusinessInfo);
        }
    }

    /**
     * putIntoOrUpdateBusinessMapLocked
     *
     * @param info info
     */
    public void putIntoOrUpdateBusinessMapLocked(HnBusinessInfo info) {
        // The body holds no lock of its own and is identical to putIntoOrUpdateBusinessMapNoLock.
        // An entry with the same business id is replaced, and a null business id makes
        // ConcurrentHashMap.put throw NullPointerException.
        if (info == null) {
            LOG.error(TAG, "putIntoOrUpdateBusinessMapLocked, null");
            return;
        }
        // This put marks the cached snapshot stale, so getBusinessListCopy and getBusinessList
        // include the new or updated business.
        businessMap.put(info.getBusinessId(), info);
        needRefreshBusinessList = true;
    }

    /**
     * putIntoOrUpdateBusinessMapNoLock
     *
     * @param info info
     */
    public void putIntoOrUpdateBusinessMapNoLock(HnBusinessInfo info) {
        // A null info is logged and ignored rather than thrown.
        if (info == null) {
            LOG.error(TAG, "putIntoOrUpdateBusinessMapNoLock, null");
            return;
        }
        // Same replace-by-id rule as the locked variant, and it likewise marks the cached
        // snapshot stale.
        businessMap.put(info.getBusinessId(), info);
        needRefreshBusinessList = true;
    }

    /**
     * refresh
     *
     * @param linkDevice linkDevice
     * @return boolean
     */
    public boolean refresh(LinkDevice linkDevice) {
        // linkDevice must be non-null, because it is dereferenced before any check. On an id
        // mismatch nothing changes, an error is logged and false is returned.
        String refreshDeviceId = linkDevice.getDeviceId();
        if (deviceId != null && deviceId.equals(refreshDeviceId)) {
            // Only the fields assigned here are taken from the source. shapeFeature, both max
            // counts and profileParseVersion keep their current values.
            this.deviceName = linkDevice.deviceName;
            this.hnDeviceType = linkDevice.hnDeviceType;
            this.isSelfDevice = linkDevice.isSelfDevice;
            this.macAddress = linkDevice.macAddress;
            this.ipAddress = linkDevice.ipAddress;
            setHnOnLineTypeList(linkDevice.hnOnLineTypeList);
            // The source's business and management-level entries are copied into this instance's
            // existing maps rather than shared, and setBusinessMap also marks the cached snapshot
            // stale.
            setBusinessMap(linkDevice.businessMap);
            setBusinessIdToManagementLevelMap(
                linkDevice.businessIdToManagementLevelMap);
            this.deviceNodeId = linkDevice.deviceNodeId;
            onlineTimeStamp = System.currentTimeMillis();
            productName = linkDevice.getProductName();
            productVersion = linkDevice.getProductVersion();
            osVersion = linkDevice.getOsVersion();
            return true;
        }
        // Both ids pass through AppUtils.getPrivacyPrint before being logged.
        LOG.error(TAG, "deviceId null or not equal," +
            " original deviceId : " +
            AppUtils.getPrivacyPrint(deviceId) +
            " , new deviceId : " + AppUtils
            .getPrivacyPrint(linkDevice.getDeviceId()));
        return false;
    }

    /**
     * setBusinessIdToManagementLevelMap
     *
     * @param businessIdToManagementLevelMap businessIdToManagementLevelMap
     */
    public void setBusinessIdToManagementLevelMap(
        HashMap businessIdToManagementLevelMap) {
        // The constructor always creates the map, so after construction the else branch runs: the
        // existing map is cleared and refilled from the argument, and the argument object itself
        // is not kept.
        if (this.businessIdToManagementLevelMap == null) {
            this.businessIdToManagementLevelMap
                = businessIdToManagementLevelMap;
        } else {
            this.businessIdToManagementLevelMap.clear();
            if (this.businessIdToManagementLevelMap != null) {
                this.businessIdToManagementLevelMap
                    .putAll(businessIdToManagementLevelMap);
            }
        }
    }

    /**
     * setBusinessMap
     *
     * @param map map
     */
    public void setBusinessMap(Map map) {
        // The else branch is the one taken in practice, so entries are copied into this instance's
        // ConcurrentHashMap. Later changes to the argument are not seen, and a null key or value
        // in it makes putAll throw NullPointerException.
        if (this.businessMap == null) {
            this.businessMap = map;
        } else {
            this.businessMap.clear();
            this.businessMap.putAll(map);
        }
        // Flagging the snapshot stale makes the next getBusinessListCopy rebuild from the replaced
        // contents.
        needRefreshBusinessList = true;
    }

    public void setConnectDevMaxCount(int connectDevMaxCount) {
        this.connectDevMaxCount = connectDevMaxCount;
    }

    public void setConnectSvcMaxCount(int connectSvcMaxCount) {
        this.connectSvcMaxCount = connectSvcMaxCount;
    }

    /**
     * setDeviceName
     *
     * @param deviceName deviceName
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * setDeviceNodeId
     *
     * @param deviceNodeId deviceNodeId
     */
    public void setDeviceNodeId(String deviceNodeId) {
        this.deviceNodeId = deviceNodeId;
    }

    /**
     * setDeviceType
     *
     * @param deviceType deviceType
     */
    public void setDeviceType(HnDeviceProductType deviceType) {
        this.hnDeviceType = deviceType;
    }

    /**
     * setHnOnLineTypeList
     *
     * @param list list
     */
    public void setHnOnLineTypeList(List list) {
        // The field is non-null after construction, so a null argument simply clears the list and
        // any other argument replaces its contents in place.
        if (this.hnOnLineTypeList == null) {
            this.hnOnLineTypeList = new CopyOnWriteArrayList(list);
        } else {
            this.hnOnLineTypeList.clear();
            if (list != null) {
                this.hnOnLineTypeList.addAll(list);
            }
        }
    }

    /**
     * setIpAddress
     *
     * @param ipAddress ipAddress
     */
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * setMacAddress
     *
     * @param macAddress macAddress
     */
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * setOsVersion
     *
     * @param osVersion osVersion
     */
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * setProductName
     *
     * @param productName productName
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * setProductVersion
     *
     * @param productVersion productVersion
     */
    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public void setProfileParseVersion(String profileParseVersion) {
        this.profileParseVersion = profileParseVersion;
    }

    public void setSelfDevice(boolean selfDevice) {
        isSelfDevice = selfDevice;
    }

    public void setShapeFeature(int shapeFeature) {
        this.shapeFeature = shapeFeature;
    }

    @Override
    public String toString() {
        // Each online type's name loses its "_ONLINE" part and is followed by ", ", including the
        // last one, so a name "X_ONLINE" alone renders as "[X, ]". An empty or null list renders
        // as nothing.
        StringBuilder onlinetype = new StringBuilder();
        if (hnOnLineTypeList != null && !hnOnLineTypeList.isEmpty()) {
            onlinetype.append('[');
            for (HnOnlineType type : (List<HnOnlineType>) this.hnOnLineTypeList) {
                onlinetype.append(type.name().replace("_ONLINE", ""));
                onlinetype.append(", ");
            }
            onlinetype.append(']');
        }
        // A fresh formatter is built on each call, since SimpleDateFormat is not thread-safe and
        // would be unsafe to share.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd_HH:mm:ss.SSS");
        // hnDeviceType.name() requires a non-null device type. The name, id and node id pass
        // through AppUtils.getPrivacyPrint before being added.
        StringBuilder connectList = new StringBuilder("{devName=")
            .append(AppUtils.getPrivacyPrint(deviceName))
            .append(", devType=").append(hnDeviceType.name())
            .append(", devId=").append(AppUtils.getPrivacyPrint(deviceId))
            .append(", nodeId=")
            .append(AppUtils.getPrivacyPrint(deviceNodeId))
            .append(", onlineType=").append(onlinetype)
            .append(", onlineTime=").append(simpleDateFormat
                .format(onlineTimeStamp));
        // The version appears only when it is non-empty, and both branches close the brace.
        if (!TextUtils.isEmpty(productVersion)) {
            connectList.append(", version=").append(productVersion)
                .append('}');
        } else {
            connectList.append('}');
        }
        return connectList.toString();
    }
}
