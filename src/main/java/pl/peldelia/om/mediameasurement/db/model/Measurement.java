package pl.peldelia.om.mediameasurement.db.model;

/**
 * One stored value of a module: timestamp (epoch ms on a 15-minute boundary), value, module id and
 * whether it was sent to the cloud (0/1).
 */
public class Measurement {

    private final long timestamp;
    private final float value;
    private final long moduleId;
    private int sent;

    public Measurement(long timestamp, float value, long moduleId) {
        this.timestamp = timestamp;
        this.value = value;
        this.moduleId = moduleId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Float getValue() {
        return value;
    }

    public long getModuleId() {
        return moduleId;
    }

    public int getSent() {
        return sent;
    }

    public void setSent(int sent) {
        this.sent = sent;
    }
}
