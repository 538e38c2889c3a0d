package pl.peldelia.om.communication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import org.apache.log4j.Logger;

import pl.peldelia.om.cipher.CipherKey;
import pl.peldelia.om.cipher.KeyCipher;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.CLUCommand;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.utils.NetworkUtils;

/**
 * The CLU link: one datagram per command to the CLU's address and port, the reply read within the
 * timeout. On an encrypted link both are encrypted with the project key.
 */
public class CluConnection {

	public static final int DEFAULT_PORT = 1234;
	public static final int DEFAULT_TIMEOUT = 10000;

	private static final int MAX_DATAGRAM = 65507;

	private static Logger log = Logger.getLogger(CluConnection.class);

	private final KeyCipher cipher;

	private InetAddress address;
	private int port = DEFAULT_PORT;
	private int timeout = DEFAULT_TIMEOUT;
	private boolean encrypted;

	private DatagramSocket socket;

	public CluConnection(KeyCipher cipher) {
		this.cipher = cipher;
	}

	/**
	 * A link to the CLU's address, encrypted with the key when the project marks the CLU so.
	 */
	static CluConnection forClu(CipherKey key, CLU clu) throws IOException {
		CluConnection connection = new CluConnection(new KeyCipher(key));
		connection.setAddress(InetAddress.getByName(clu.getIpAddress()));
		connection.setEncrypted(TreeModel.getInstance().getProjectProperties().isEncyptedClu(clu.getIpAddress()));
		return connection;
	}

	/**
	 * Joins the parts (String or byte[]) of a command into its bytes.
	 */
	public static byte[] buildCommand(Object... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object part : parts) {
			byte[] bytes = part instanceof byte[] ? (byte[]) part : String.valueOf(part).getBytes();
			out.write(bytes, 0, bytes.length);
		}
		return out.toByteArray();
	}

	public void setAddress(InetAddress address) {
		this.address = address;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public void sendCommand(CLUCommand command) throws IOException {
		if (socket == null) {
			socket = new DatagramSocket();
			socket.setBroadcast(true);
		}
		log.debug("To " + address + ":" + port + " " + command);
		byte[] data = encrypted ? crypt(true, command.getCommand()) : command.getCommand();
		socket.send(new DatagramPacket(data, data.length, address, port));
	}

	/**
	 * @return the text of the next reply
	 * @throws java.net.SocketTimeoutException
	 *             when none comes within the timeout
	 */
	public String readResponse() throws IOException {
		if (socket == null) {
			throw new IOException("No command sent");
		}
		DatagramPacket packet = new DatagramPacket(new byte[MAX_DATAGRAM], MAX_DATAGRAM);
		socket.setSoTimeout(timeout);
		socket.receive(packet);
		byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
		String response = new String(encrypted ? crypt(false, data) : data);
		log.debug("From " + packet.getAddress() + " " + response);
		return response;
	}

	/**
	 * Sends {@code <name>:<local ip>:<session>[:<arg>...]} and returns the payload of its reply
	 * {@code resp:<clu ip>:<session>:<payload>}; replies of other sessions are skipped.
	 *
	 * @throws IOException
	 *             when the CLU answers {@code error:<reason>}
	 */
	String exchange(String name, Object... args) throws IOException {
		String session = CLUCommand.generateRandomSessionId();
		StringBuilder command = new StringBuilder(name).append(':').append(NetworkUtils.getLocalIp()).append(':').append(session);
		for (Object arg : args) {
			command.append(':').append(arg);
		}
		sendCommand(new CLUCommand(command.toString(), true));
		while (true) {
			String[] reply = readResponse().split(":", 4);
			if (reply.length == 4 && session.equals(reply[2])) {
				if (reply[3].startsWith("error:")) {
					throw new IOException("CLU " + reply[1] + ": " + reply[3].substring("error:".length()));
				}
				return reply[3];
			}
		}
	}

	public void close() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	private byte[] crypt(boolean encrypt, byte[] data) throws IOException {
		try {
			return encrypt ? cipher.encrypt(data) : cipher.decrypt(data);
		} catch (GeneralSecurityException e) {
			throw new IOException("CLU data can't be " + (encrypt ? "encrypted" : "decrypted") + " with the project key", e);
		}
	}
}
