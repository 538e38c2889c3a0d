package pl.peldelia.om.exceptions;

/**
 * Wraps a failure while reading the configuration (om.lua) of a CLU.
 */
public class CLUConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public CLUConfigurationException(Exception cause) {
		super(cause);
	}
}
