package pl.peldelia.om.mediameasurement.sync.model;

/**
 * One element of the bodies of a {@link SyncRequest}.
 */
public abstract class SyncBody {
}
