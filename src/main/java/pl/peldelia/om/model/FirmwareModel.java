/*
 * Describes a firmware image by version and file, and decides whether it suits a CLU. A CLU is
 * compatible when its firmware type, firmware version, hardware type and hardware version each
 * fall inside the matching inclusive range and no registered exclusion matches it. Ranges are
 * pairs of hexadecimal strings in which "*" or an empty string leaves that end open. All four
 * ranges start fully open.
 */
package pl.peldelia.om.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class FirmwareModel {

    private String firmwareVersion;
    private String firmwareFile;
    private Pair<String, String> firmwareTypeRange = new ImmutablePair<String, String>("*", "*");
    private Pair<String, String> firmwareVersionRange = new ImmutablePair<String, String>("*", "*");
    private Pair<String, String> hardwareTypeRange = new ImmutablePair<String, String>("*", "*");
    private Pair<String, String> hardwareVersionRange = new ImmutablePair<String, String>("*", "*");
   
    /**
     * Filled through addExclusion; getExclusions hands out this same list.
     */
    private final List<FirmwareExclusion> exclusions = new ArrayList<FirmwareExclusion>();

    public FirmwareModel() {
        
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getFirmwareFile() {
        return firmwareFile;
    }

    public void setFirmwareFile(String firmwareFile) {
        this.firmwareFile = firmwareFile;
    }

    public Pair<String, String> getFirmwareTypeRange() {
        return firmwareTypeRange;
    }

    public void setFirmwareTypeRange(Pair<String, String> firmwareTypeRange) {
        this.firmwareTypeRange = firmwareTypeRange;
    }

    public Pair<String, String> getFirmwareVersionRange() {
        return firmwareVersionRange;
    }

    public void setFirmwareVersionRange(Pair<String, String> firmwareVersionRange) {
        this.firmwareVersionRange = firmwareVersionRange;
    }

    public Pair<String, String> getHardwareTypeRange() {
        return hardwareTypeRange;
    }

    public void setHardwareTypeRange(Pair<String, String> hardwareTypeRange) {
        this.hardwareTypeRange = hardwareTypeRange;
    }

    public Pair<String, String> getHardwareVersionRange() {
        return hardwareVersionRange;
    }

    public void setHardwareVersionRange(Pair<String, String> hardwareVersionRange) {
        this.hardwareVersionRange = hardwareVersionRange;
    }

    public List<FirmwareExclusion> getExclusions() {
        return exclusions;
    }
    
    public void addExclusion(FirmwareExclusion ex){
        exclusions.add(ex);
    }
    
    public boolean isCompatible(CLU clu){
        if (isInRange(firmwareTypeRange, clu.getFirmwareType())
                && isInRange(firmwareVersionRange, clu.getFirmwareVersion())
                && isInRange(hardwareTypeRange, clu.getHardwareType())
                && isInRange(hardwareVersionRange, clu.getHardwareVersion())){
            // Exclusions are consulted only after all four ranges pass, and the first matching
            // exclusion rejects the CLU.
            for (FirmwareExclusion ex: exclusions){
                if (ex.isExcluded(clu)) return false;
            }
            return true;
        }
        return false;
    }
    
    private boolean isInRange(Pair<String, String> range, String input){
        String sLeft = range.getLeft();
        String sRight = range.getRight();
        
        // The CLU value must be a hex string, and both range ends must be non-null, since a null
        // end fails at isEmpty.
        long inputVal = Long.parseLong(input, 16);
        
        if ("*".equals(sLeft) || sLeft.isEmpty()){
            sLeft = "0";
        }
        if ("*".equals(sRight) || sRight.isEmpty()){
            // An open upper end becomes input + 1 written in decimal and then read as hex, which
            // is never below the input, e.g. input "1F" (31) gives "32", read as 50, so the check
            // passes.
            sRight = String.valueOf(inputVal + 1);
        }
        
        long left = Long.parseLong(sLeft, 16);
        long right = Long.parseLong(sRight, 16);
        
        // Both ends are inclusive, so range ("10", "20") accepts 16 through 32.
        if (inputVal >= left && inputVal <= right){
            return true;
        }
        
        return false;
    }
}
