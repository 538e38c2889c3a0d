package pl.peldelia.om.model;

/**
 * Holds one Wi-Fi network scan result as an immutable SSID, signal strength and security type, and
 * formats it for display. The nested enum carries a display text for each security type;
 * fromString maps a raw scan value to one of them.
 */
public class WiFiNetwork {

	private final String SSID;
	private final float signalStrength;
	private final NetworkSecurityType securityType;

	public WiFiNetwork(String SSID, float signalStrength, NetworkSecurityType type) {
		this.SSID = SSID;
		this.signalStrength = signalStrength;
		this.securityType = type;
	}

	public String getSSID() {
		return SSID;
	}

	public float getSignalStrength() {
		return signalStrength;
	}

	public NetworkSecurityType getSecurityType() {
		return securityType;
	}

	@Override
	public String toString() {
		// The signal strength is printed followed by a percent sign, then the security type's
		// display text.
		return "SSID:" + SSID + " " + signalStrength + "% [" + securityType + "]";
	}

	public enum NetworkSecurityType {
		NO_PASSWORD("Brak zabezpieczenia"),
		WEP("Zabezpieczenie: WEP"),
		WPA("Zabezpieczenie: WPA"),
		UNKNOWN("Zabezpieczenie: Nieznane");

		private final String text;

		private NetworkSecurityType(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}

		/**
		 * Only the exact string WEP maps to a named type; every other input, including null, gives
		 * UNKNOWN.
		 */
		public static NetworkSecurityType fromString(String rawSecurityString) {
			if ("WEP".equals(rawSecurityString))
				return NetworkSecurityType.WEP;
			return UNKNOWN;
		}

	}
}
