package pl.peldelia.om.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import pl.peldelia.Messages;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.exceptions.InvalidIpRangeException;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;

/**
 * It contains helper method for network stuff.
 */
public class NetworkUtils {

	private static final String checkIpUrl = "http://checkip.amazonaws.com";

	private static long lastLocalIpTime = 0L;
	private static long lastRemoteIpTime = 0L;

	private static String cachedLocalIp = "";
	private static String cachedRemoteIp = "";

	private static Logger log = Logger.getLogger(NetworkUtils.class);

	/**
	 * Convert dotted IP address to integer
	 * 
	 * @param ipAddress
	 * @return
	 * @throws NumberFormatException
	 */
	public static int ipToInt(String ipAddress) {

		int result = 0;
		String[] atoms = ipAddress.split("\\.");

		if (atoms.length != 4) {
			throw new NumberFormatException("Invalid IP address: " + ipAddress);
		}

		for (int i = 0, j = 24; i < atoms.length; i++, j -= 8) {
			int val = Integer.parseInt(atoms[i]);
			// Rejects anything outside 0..255, including negative atoms such as "-1", because
			// masking would change them.
			if (val != (val & 0xff)) {
				throw new NumberFormatException("Invalid IP address: " + ipAddress);
			}
			result += val << j;
		}
		return result;
	}

	/**
	 * Convert integer to dotted IP address
	 * 
	 * @param ipValue
	 * @return
	 */
	public static String intToIp(final Integer ipValue) {

		int octet;
		StringBuffer ipAddress = new StringBuffer(15);

		for (int i = 24; i > 0; i -= 8) {
			octet = ipValue >>> i & 0xff;
			ipAddress.append(Integer.toString(octet));
			ipAddress.append('.');
		}
		// The last octet is appended without a trailing dot.
		ipAddress.append(Integer.toString(ipValue & 0xff));
		return ipAddress.toString();
	}

	/**
	 * Return list of address in given IP address range.
	 * 
	 * @param fromAddress
	 * @param toAddress
	 * @return list of address in range or null if problem occurred.
	 */
	private static List<String> listAddressRange(String fromAddress, String toAddress, int maxAddress) {

		List<String> addresses = new ArrayList<>();
		int i, from = ipToInt(fromAddress);
		int to = ipToInt(toAddress);

		// This is an inclusive count. Null is returned when to is below from in signed comparison.
		int howMuchAddresses = to - from + 1;
		if (howMuchAddresses > 0) {
			// A positive maxAddress below the count replaces it. Zero or negative lists the whole
			// range, starting at fromAddress.
			if (maxAddress > 0 && maxAddress < howMuchAddresses) {
				howMuchAddresses = maxAddress;
			}
			for (i = 0; i < howMuchAddresses; i++)
				addresses.add(intToIp(from + i));
			return addresses;
		}
		return null;
	}

	/**
	 * Returns the first address in given range that does not respond within 2 seconds.
	 * 
	 * @param fromAddress
	 * @param toAddress
	 * @return first not responding address or null if every address responds.
	 */
	public static String findReachableAddress(String fromAddress, String toAddress) throws InvalidIpRangeException, IOException {

		// A gap of -1 with no exclusions lists the whole range.
		List<String> addresses = listAddressesExcluding(fromAddress, toAddress, -1, null);

		// Each responding address can take up to 2 seconds, so the total wait grows with the range
		// size.
		for (String address : addresses)
			if (!InetAddress.getByName(address).isReachable(2000))
				return address;

		addresses.clear();
		return null;
	}

	/**
	 * Return list of address in given IP address range. Maximum is gap!
	 * 
	 * @param fromAddress
	 * @param toAddress
	 * @param gap
	 * @return list of address in range or null if problem occurred.
	 */
	public static List<String> listAddressesExcluding(String fromAddress, String toAddress, int gap, Set<String> excludeAddresses) throws InvalidIpRangeException {

		if (!isValidRange(fromAddress, toAddress))
			throw new InvalidIpRangeException("Incorrectly set the IP address range!");

		List<String> finalAddresses = new ArrayList<>();
		int from = ipToInt(fromAddress);
		int to = ipToInt(toAddress);

		// This is one less than the number of addresses, so zero means a single address.
		int howMuchAddresses = to - from;

		if (howMuchAddresses > 0) {

			// Without exclusions gap is passed through unchanged, so a gap of zero or less lists
			// the whole range.
			if (excludeAddresses == null)
				return listAddressRange(fromAddress, toAddress, gap);

			// Adds headroom equal to the excluded set size, so gap addresses can remain after
			// filtering when the excluded ones come first. With gap 5 and 3 excluded, 8 addresses
			// are listed and the non-excluded ones are kept. Zero means the whole range.
			int maxAddressess = 0;
			if (gap > 0 && gap + excludeAddresses.size() < howMuchAddresses) {
				maxAddressess = gap + excludeAddresses.size();
			}

			for (String address : listAddressRange(fromAddress, toAddress, maxAddressess))
				if (!excludeAddresses.contains(address))
					finalAddresses.add(address);

			return finalAddresses;
		}
		else if (howMuchAddresses == 0) {
			finalAddresses.add(fromAddress);
			return finalAddresses;
		}
		return null;
	}

	public static boolean isValidRange(String fromAddress, String toAddress) {

		if (fromAddress == null || fromAddress.isEmpty() || toAddress == null || toAddress.isEmpty())
			return false;

		int from = 0, to = 0;
		try {
			from = ipToInt(fromAddress);
			to = ipToInt(toAddress);
		} catch (NumberFormatException ex) {
			return false;
		}
		// This compares the signed ints produced by ipToInt.
		return (from <= to) ? true : false;
	}

	public static boolean isAddressInRange(String fromAddress, String toAddress, String checkAddress) {
		if (fromAddress == null || fromAddress.isEmpty() || toAddress == null || toAddress.isEmpty() || checkAddress == null || checkAddress.isEmpty())
			return false;

		int from = 0, to = 0, current = 0;
		try {
			from = ipToInt(fromAddress);
			to = ipToInt(toAddress);
			current = ipToInt(checkAddress);
		} catch (NumberFormatException ex) {
			return false;
		}
		// Both ends of the range are inclusive.
		return (current >= from && current <= to) ? true : false;
	}

	/**
	 * Return IP address of currently used network interface that is connected with LAN.
	 * 
	 * @return an IP address of connected local network
	 */
	public static String getLocalIp() {

		long now = System.currentTimeMillis();
		// The timestamp is set before the lookup. For 5 seconds after any call, even one that
		// found nothing or failed, the previously found address is returned.
		if (now - lastLocalIpTime < 5000L) {
			// return cached IP address if requested limit is not exceeded.
			return cachedLocalIp;
		}
		lastLocalIpTime = now;

		try {
			// Interfaces are checked in enumeration order. The first IPv4 address of the first
			// qualifying interface wins, and later ones are never examined.
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {

				// do not use test or virtual interfaces
				if (networkInterface.getName().startsWith("vmnet") || networkInterface.getName().startsWith("vboxnet"))
					continue;

				if (networkInterface.isUp()) {
					if (!networkInterface.isLoopback()) {
						if (!networkInterface.isVirtual()) {
							if (networkInterface.getHardwareAddress() != null) {
								// Working with MAC addresses - excluding VMWare network interfaces.
								byte[] mac = networkInterface.getHardwareAddress();
								if (!isVirtualMac(mac)) {
									// iterating over all interfaces IP addresses assigned to currently iterating NetworkInterface
									for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
										if (interfaceAddress.getAddress() instanceof Inet6Address)
											// ignore IPv6 addresses
											continue;
										// It find first IPv4 address which is network interface that is working and has
										// real connection.
										cachedLocalIp = interfaceAddress.getAddress().getHostAddress();
										return cachedLocalIp;
									}
								}
							}
						}
					}
				}
			}
		} catch (SocketException ex) {
			log.error("Error while downloading IP address of the computer.", ex);
			// Besides logging, a socket failure shows an error dialog. The method then returns an
			// empty string.
			MessageDialogs.showError(WorkbenchUtils.getWorkbenchWindow().getShell(), Messages.common_lblError, Messages.message_errordownloadingip_lblMessage);
		}
		// This is also reached when no interface qualifies.
		return "";
	}

	/**
	 * Chcecking is given MAC address is from the VMWare.
	 * 
	 * @param mac
	 * @return true if address is from virtual software
	 */
	private static boolean isVirtualMac(byte[] mac) {

		byte vmw[][] = new byte[4][];
		vmw[0] = new byte[] { 0x00, 0x05, 0x69 }; // VMWare
		vmw[1] = new byte[] { 0x00, 0x1C, 0x14 }; // VMWare
		vmw[2] = new byte[] { 0x00, 0x0C, 0x29 }; // VMWare
		vmw[3] = new byte[] { 0x00, 0x50, 0x56 }; // VMWare

		// Only the first three bytes are compared, so mac must hold at least three bytes.
		for (byte[] vm : vmw)
			if (vm[0] == mac[0] && vm[1] == mac[1] && vm[2] == mac[2])
				return true;

		return false;
	}

	public static List<String> getBroadcastAddresses() {

		List<String> list = new LinkedList<>();

		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (networkInterface.isUp() && !networkInterface.isLoopback()) {
					for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
						if (interfaceAddress.getAddress() instanceof Inet6Address)
							// ignore IPv6 addresses
							continue;
						short prefix = interfaceAddress.getNetworkPrefixLength();
						// A prefix of -1 or above 32 is unusable for IPv4, so every prefix from 16
						// to 31 is tried instead.
						if (prefix == -1 || prefix > 32) {
							for (int i = 16; i < 32; i++) {
								CidrBlock block = new CidrBlock(interfaceAddress.getAddress().getHostAddress() + "/" + i);
								String address = block.normalize().getAddress();
								// The contains checks keep out duplicates while preserving
								// insertion order.
								if (!list.contains(address))
									list.add(address);
							}
						}
						else {
							CidrBlock block = new CidrBlock(interfaceAddress.getAddress().getHostAddress() + "/" + prefix);
							String address = block.normalize().getAddress();
							if (!list.contains(address))
								list.add(address);
						}
					}
				}
			}

			// These fixed entries follow all interface-derived ones and are added only if not
			// already present.
			String broadcastAddress1 = "255.255.255.255";
			if (!list.contains(broadcastAddress1))
				list.add(broadcastAddress1);
			String broadcastAddress2 = "255.255.0.0";
			if (!list.contains(broadcastAddress2))
				list.add(broadcastAddress2);
			String broadcastAddress3 = "255.0.0.0";
			if (!list.contains(broadcastAddress3))
				list.add(broadcastAddress3);
		} catch (Exception e) {
			// Any failure returns what was collected so far, which may lack the fixed entries.
			log.warn("Error while getting broadcast addresses for network interfaces.", e);
		}
		return list;
	}

	public static String getRemoteIp() {

		long now = System.currentTimeMillis();
		// An empty cache always triggers a new request. A non-empty one is reused for 60 seconds.
		if (!cachedRemoteIp.isEmpty() && now - lastRemoteIpTime < 60000L) {
			// return cached IP address if requested limit is not exceeded.
			return cachedRemoteIp;
		}

		// The timestamp is set before the request, so a failed request that leaves a non-empty
		// fallback also starts the 60-second window.
		lastRemoteIpTime = now;
		try {

			URL url = new URL(checkIpUrl);
			URLConnection connection = url.openConnection();
			// Only connecting is limited to 1 second. Reading uses the connection's default.
			connection.setConnectTimeout(1000);
			try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {

				// Only the first line of the response is used.
				cachedRemoteIp = in.readLine();
				if (!IpValidator.isValidIp(cachedRemoteIp)) {
					log.warn("Grabbed invalid remote address IP: " + cachedRemoteIp);
					// This falls back to the cached local address, which stays empty until getLocalIp
					// finds one. An empty value is retried on the next call.
					cachedRemoteIp = cachedLocalIp;
				}
				return cachedRemoteIp;
			}
		} catch (Exception ex) {
			log.warn("Error while downloading remote IP address for the computer.", ex);
			cachedRemoteIp = cachedLocalIp;
		}
		return cachedRemoteIp;
	}

}
