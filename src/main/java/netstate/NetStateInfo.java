package netstate;

/**
 * What NetworkMgr hands its listeners on a network change: the address before and after and
 * the type of the active network.
 */
public class NetStateInfo {
    private String oldIpAddress;
    private String newIpAddress;
    private int netType;

    public String getOldIpAddress() {
        return oldIpAddress;
    }

    public void setOldIpAddress(String oldIpAddress) {
        this.oldIpAddress = oldIpAddress;
    }

    public String getNewIpAddress() {
        return newIpAddress;
    }

    public void setNewIpAddress(String newIpAddress) {
        this.newIpAddress = newIpAddress;
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }
}
