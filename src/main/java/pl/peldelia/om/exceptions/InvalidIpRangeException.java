package pl.peldelia.om.exceptions;

/**
 * A badly set IP address range.
 */
public class InvalidIpRangeException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidIpRangeException(String message) {
		super(message);
	}
}
