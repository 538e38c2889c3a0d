package pl.peldelia.om.mediameasurement.sync.model;

import java.util.List;

/**
 * Object of the cloud measurement requests: the time of the last sync and the module bodies.
 */
public class SyncRequest extends BusinessObject {

    private long lastSync;
    // Declared with a plain element type: Gson writes each body by its runtime type only then.
    private List<SyncBody> bodies;

    @SuppressWarnings("unchecked")
    public SyncRequest(long lastSync, List<? extends SyncBody> bodies) {
        this.lastSync = lastSync;
        this.bodies = (List<SyncBody>) bodies;
    }

    @Override
    public BusinessObjectType getType() {
        return BusinessObjectType.SYNC_REQUEST;
    }
}
