package pl.peldelia.om.utils;

/**
 * Checks of IP addresses.
 */
public class IpValidator {

	private IpValidator() {
	}

	/**
	 * @return true for a dotted IPv4 address, four numbers 0-255 such as "192.168.1.10".
	 */
	public static boolean isValidIp(String ip) {
		if (ip == null || !ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			return false;
		}
		for (String atom : ip.split("\\.")) {
			if (Integer.parseInt(atom) > 255) {
				return false;
			}
		}
		return true;
	}
}
