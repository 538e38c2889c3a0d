/*
 * Describes one hardware and firmware combination to exclude, with each of its four identifiers
 * held as a hexadecimal string that FirmwareModel checks against a CLU.
 */
package pl.peldelia.om.model;

import org.apache.commons.lang3.StringUtils;

public class FirmwareExclusion {

    private String hwType;
    private String hwVersion;
    private String fwType;
    private String fwVersion;
    
    public FirmwareExclusion(String hwType, String hwVersion, String fwType, String fwVersion){
        // Null or empty identifiers become "0"; the setters apply no such default, and a null or
        // non-hex value later makes isExcluded throw NumberFormatException.
        this.hwType = StringUtils.isNotEmpty(hwType) ? hwType : "0";
        this.hwVersion = StringUtils.isNotEmpty(hwVersion) ? hwVersion : "0";
        this.fwType = StringUtils.isNotEmpty(fwType) ? fwType : "0";
        this.fwVersion = StringUtils.isNotEmpty(fwVersion) ? fwVersion : "0";
    }

    public String getHwType() {
        return hwType;
    }

    public void setHwType(String hwType) {
        this.hwType = hwType;
    }

    public String getHwVersion() {
        return hwVersion;
    }

    public void setHwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

    public String getFwType() {
        return fwType;
    }

    public void setFwType(String fwType) {
        this.fwType = fwType;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public boolean isExcluded(CLU clu){
        // Values are compared as hex numbers, so "1A" matches "001a"; a match on any single one of
        // the four fields is enough to exclude the CLU.
        if (Long.parseLong(clu.getFirmwareType(), 16) == Long.parseLong(fwType, 16)
                || Long.parseLong(clu.getFirmwareVersion(), 16) == Long.parseLong(fwVersion, 16)
                || Long.parseLong(clu.getHardwareVersion(), 16) == Long.parseLong(hwVersion, 16)
                || Long.parseLong(clu.getHardwareType(), 16) == Long.parseLong(hwType, 16)){
            return true;
        }
        return false;
    }
    
}
