package pl.peldelia.om.mediameasurement.db.model;

/**
 * Czas ostatniej synchronizacji CLU
 *
 */
public class CluSyncTime {
    
    private String serial;
    private Long lastSync;
    public CluSyncTime(String serial, Long lastSync) {
        super();
        this.serial = serial;
        this.lastSync = lastSync;
    }
    
    /**
     * Leaves serial and lastSync null. lastSync is a boxed Long, so it must be set before anything
     * unboxes it.
     */
    public CluSyncTime() {
        super();
    }

    /**
     * @return the serial of the CLU
     */
    public String getSerial() {
        return serial;
    }
    
    /**
     * @param serial the serial of the CLU
     */
    public void setSerial(String serial) {
        this.serial = serial;
    }
    
    /**
     * @return the timestamp of the last sync
     */
    public Long getLastSync() {
        return lastSync;
    }
    
    /**
     * @param lastSync the timestamp of the last sync
     */
    public void setLastSync(Long lastSync) {
        this.lastSync = lastSync;
    }
}
