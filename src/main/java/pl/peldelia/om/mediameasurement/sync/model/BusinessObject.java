/*
 * Base class for polymorphic JSON payloads: Jackson writes and reads a "type" property whose value
 * picks the subclass, with SYNC_REQUEST mapped to SyncRequest, and unknown properties are skipped
 * when reading.
 */
package pl.peldelia.om.mediameasurement.sync.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSubTypes({
        @JsonSubTypes.Type(value = SyncRequest.class, name = "SYNC_REQUEST")
})
public abstract class BusinessObject {

    // Set from the subclass's getType() while the base constructor runs.
    private String type = String.valueOf(getType());

    @JsonIgnore
    public abstract BusinessObjectType getType();

    public void setType(String type) {
        this.type = type;
    }

    public enum BusinessObjectType {
        SYNC_REQUEST
    }
}
