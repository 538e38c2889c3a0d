/*
 * Carries one module's identity (name, index, type, measurement type id) and its values as one
 * element of a cloud sync request; only header and body can be replaced after construction.
 */
package pl.peldelia.om.mediameasurement.sync.model;

import java.util.List;

/**
 * Values of one module from a start time: header is a Base64 bitmap of 15-minute slots from
 * timestamp on, body holds one value per set bit.
 */
public class SyncModel extends SyncBody {

    private String name;
    private int index;
    private int type;
    private int measurementType;
    private long timestamp;
    private String header;
    private List<Float> body;

    /**
     * Leaves every field at its default: null strings and list, zero numbers.
     */
    public SyncModel() {
    }

    /**
     * Arguments come in a different order from the fields, with timestamp before type and
     * measurementType; those two ints sit side by side, so swapping them still compiles.
     */
    public SyncModel(String name, int index, String header, List<Float> body, long timestamp, int type,
            int measurementType) {
        this.name = name;
        this.index = index;
        this.header = header;
        // The caller's list is kept by reference.
        this.body = body;
        this.timestamp = timestamp;
        this.type = type;
        this.measurementType = measurementType;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public int getType() {
        return type;
    }

    /**
     * Id of the module's measurement type.
     */
    public int getMeasurementType() {
        return measurementType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getHeader() {
        return header;
    }

    /**
     * Change together with setBody so the body keeps one value per set bit of the header.
     */
    public void setHeader(String header) {
        this.header = header;
    }

    public List<Float> getBody() {
        return body;
    }

    public void setBody(List<Float> body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "SyncModel [name=" + name + ", index=" + index + ", type=" + type + ", measurementType="
                + measurementType + ", timestamp=" + timestamp + ", header=" + header + ", body=" + body + "]";
    }
}
