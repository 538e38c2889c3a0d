/*
 * Checked exception with no fields of its own; CloudSyncJob catches it from the manager's map
 * fetch and upload.
 */
package pl.peldelia.om.mediameasurement.sync.exception;

public class CloudException extends Exception {
    private static final long serialVersionUID = 9023232111946116459L;
    
}
