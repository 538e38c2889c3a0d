package pl.peldelia.om.utils;

/**
 * An IPv4 address block written "address/prefix", e.g. "192.168.1.10/24".
 */
public class CidrBlock {

	private final String address;
	private final int prefix;

	public CidrBlock(String cidr) {
		String[] parts = cidr.split("/");
		this.address = parts[0];
		this.prefix = Integer.parseInt(parts[1]);
	}

	public String getAddress() {
		return address;
	}

	/**
	 * @return the block with the host bits of the address zeroed, e.g. "192.168.1.10/24" gives
	 *         "192.168.1.0/24".
	 */
	public CidrBlock normalize() {
		int mask = prefix == 0 ? 0 : -1 << (32 - prefix);
		return new CidrBlock(NetworkUtils.intToIp(NetworkUtils.ipToInt(address) & mask) + "/" + prefix);
	}
}
