package pl.peldelia.om.exceptions;

/**
 * No CLU definition of the interface library matches the CLU's firmware and hardware.
 */
public class UnsupportedCLUException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnsupportedCLUException(String firmwareType, String firmwareVersion, String hardwareType, String hardwareVersion) {
		super("Unsupported CLU: firmware " + firmwareType + " " + firmwareVersion + ", hardware " + hardwareType + " "
				+ hardwareVersion);
	}
}
