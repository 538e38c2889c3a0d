package pl.peldelia.om.exceptions;

/**
 * A name that the interface library does not know.
 */
public class UnsupportedNameInInterfacesBase extends Exception {

	private static final long serialVersionUID = 1L;

	public UnsupportedNameInInterfacesBase(String message) {
		super(message);
	}
}
