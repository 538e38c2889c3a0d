package pl.peldelia.om.mediameasurement.sync.model;

/**
 * The "error" object of a cloud reply; the client only tests whether it is present, so its content
 * is not mapped.
 */
public class ErrorWrapper {
}
