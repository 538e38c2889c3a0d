/*
 * Generic envelope pairing a Header with one BusinessObject; the object field carries its own
 * "type" property, so Jackson can tell from the JSON which subclass to build, SYNC_REQUEST giving
 * a SyncRequest.
 */
package pl.peldelia.om.mediameasurement.sync.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

public class Request<T extends BusinessObject> {

    private Header header;

    @JsonTypeInfo(
            use = JsonTypeInfo.Id.NAME,
            include = JsonTypeInfo.As.PROPERTY,
            property = "type"
    )
    @JsonSubTypes({
            @JsonSubTypes.Type(value = SyncRequest.class, name = "SYNC_REQUEST")
    })
    private T object;

    /**
     * Needed by Jackson, which builds the envelope empty and then fills it through the setters.
     */
    public Request() {
    }

    public Request(Header header, T object) {
        this.header = header;
        this.object = object;
    }

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;

    }

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }
}
