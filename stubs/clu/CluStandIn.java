/*
 * CLU stand-in: a plain stand-in for the CLU device (the home-automation controller), so that the
 * program's CLU link can run without one. It is not part of the program.
 *
 * It listens for the program's datagrams on a loopback address and port and answers them from what
 * it holds: discovery (its serial, name, firmware and hardware types - those of the first clu*.xml of
 * the interface library - and its encryption flag), file writes and reads in numbered chunks (files
 * kept in its directory, one folder per drive: a:\om.lua is <dir>/a/om.lua), file delete, clear,
 * restart (it reads its configuration again: its name and modules from om.lua), req_gen_measurements
 * (it writes p:\meas.bin for its modules and its clock, in the format MeasurementFileParser reads), and
 * it logs meas_file_download finishes. With --key it is encrypted: every datagram but discovery is
 * AES/CBC/PKCS5Padding with that key, as the project stores it ("<key>:<iv>", Base64).
 *
 *   java stubs/clu/CluStandIn.java [--address 127.0.0.1] [--port 1234] [--dir target/clu-stand-in]
 *        [--interfaces interfaces] [--serial 8 hex digits] [--name CLU name] [--key KEY:IV]
 */

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class CluStandIn {

	private static final int CHUNK_SIZE = 1024;
	private static final long QUARTER = 15 * 60 * 1000L;
	private static final Pattern MODULE_LINE = Pattern.compile("^\\w+\\s*=\\s*OBJECT:new\\(\\s*\\d+\\s*,\\s*0x([0-9A-Fa-f]{8})\\s*,\\s*0x\\w+\\s*,.*");
	private static final Pattern NAME_CLU_LINE = Pattern.compile("^-- NAME_CLU .*=(\\w+)$");

	private final String address;
	private final File dir;
	private final String serial;
	private final String defaultName;
	private final String[] types = new String[4]; // firmware type and version, hardware type and version
	private final SecretKeySpec key;
	private final IvParameterSpec iv;
	private final Map<String, ByteArrayOutputStream> uploads = new HashMap<>();

	private String name;
	private final List<String> modules = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		Map<String, String> options = new HashMap<>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			options.put(args[i].replaceFirst("^--", ""), args[i + 1]);
		}
		String address = options.getOrDefault("address", "127.0.0.1");
		int port = Integer.parseInt(options.getOrDefault("port", "1234"));
		CluStandIn clu = new CluStandIn(address, port, options);
		DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(address), port));
		System.out.println("CLU stand-in " + clu.name + " (serial " + clu.serial + ", " + String.join(" ", clu.types)
				+ (clu.key != null ? ", encrypted" : "") + ") listening on " + address + ":" + port);
		byte[] buffer = new byte[65535];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			socket.receive(packet);
			byte[] reply = clu.answer(Arrays.copyOf(packet.getData(), packet.getLength()));
			if (reply != null) {
				socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
			}
		}
	}

	CluStandIn(String address, int port, Map<String, String> options) throws Exception {
		this.address = address;
		dir = new File(options.getOrDefault("dir", "target/clu-stand-in"));
		File[] cluFiles = new File(options.getOrDefault("interfaces", "interfaces")).listFiles((d, n) -> n.startsWith("clu") && n.endsWith(".xml"));
		if (cluFiles == null || cluFiles.length == 0) {
			throw new IllegalArgumentException("No clu*.xml in the interface library (--interfaces)");
		}
		Arrays.sort(cluFiles);
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(cluFiles[0]).getDocumentElement();
		String[] attributes = { "firmwareType", "firmwareVersion", "hardwareType", "hardwareVersion" };
		for (int i = 0; i < 4; i++) {
			types[i] = root.getAttribute(attributes[i]);
		}
		byte[] ip = InetAddress.getByName(address).getAddress();
		serial = options.getOrDefault("serial", String.format("%08X", ByteBuffer.wrap(ip).getInt() ^ port));
		defaultName = options.getOrDefault("name", "CLU_" + serial);
		if (options.containsKey("key")) {
			String[] parts = options.get("key").split(":");
			key = new SecretKeySpec(Base64.getDecoder().decode(parts[0]), "AES");
			iv = new IvParameterSpec(Base64.getDecoder().decode(parts[1]));
		} else {
			key = null;
			iv = null;
		}
		readConfiguration();
	}

	/** Its name (its object name in the NAME_CLU tag of om.lua, else the default) and its modules (the mm_ lines of om.lua). */
	private void readConfiguration() throws IOException {
		name = defaultName;
		modules.clear();
		File om = new File(dir, "a/om.lua");
		if (!om.exists()) {
			return;
		}
		for (String line : Files.readAllLines(om.toPath())) {
			Matcher module = MODULE_LINE.matcher(line.trim());
			Matcher cluName = NAME_CLU_LINE.matcher(line.trim());
			if (module.matches()) {
				modules.add(module.group(1).toUpperCase());
			} else if (cluName.matches()) {
				name = cluName.group(1);
			}
		}
	}

	/** @return the reply datagram, or null for none */
	byte[] answer(byte[] data) throws Exception {
		String text = new String(data, StandardCharsets.UTF_8);
		boolean discovery = text.startsWith("req_discovery:");
		if (!discovery && key != null) {
			try {
				text = new String(crypt(Cipher.DECRYPT_MODE, data), StandardCharsets.UTF_8);
			} catch (Exception e) {
				System.out.println("Ignored a datagram that its key does not decrypt");
				return null;
			}
		}
		String[] head = text.split(":", 4);
		if (head.length < 3) {
			System.out.println("Ignored: " + text);
			return null;
		}
		String payload;
		try {
			payload = execute(head[0], head.length > 3 ? head[3] : "");
		} catch (Exception e) {
			payload = "error:" + e.getMessage();
		}
		System.out.println(head[0] + " from " + head[1] + " -> " + (payload == null ? "(no reply)" : payload.length() > 80 ? payload.substring(0, 80) + "..." : payload));
		if (payload == null) {
			return null;
		}
		byte[] reply = ("resp:" + address + ":" + head[2] + ":" + payload).getBytes(StandardCharsets.UTF_8);
		return discovery || key == null ? reply : crypt(Cipher.ENCRYPT_MODE, reply);
	}

	private String execute(String command, String args) throws Exception {
		switch (command) {
		case "req_discovery":
			return serial + ":" + name + ":" + String.join(":", types) + ":" + (key != null ? 1 : 0);
		case "req_file_write": {
			String[] a = args.split(":", 4); // chunk, total, data, path
			int chunk = Integer.parseInt(a[0]);
			ByteArrayOutputStream content = chunk == 0 ? new ByteArrayOutputStream() : uploads.get(a[3]);
			if (content == null || content.size() != chunk * CHUNK_SIZE) {
				throw new IOException("chunk " + chunk + " of " + a[3] + " out of order");
			}
			content.write(Base64.getDecoder().decode(a[2]));
			uploads.put(a[3], content);
			if (chunk == Integer.parseInt(a[1]) - 1) {
				File file = file(a[3]);
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), content.toByteArray());
				uploads.remove(a[3]);
			}
			return "ok";
		}
		case "req_file_read": {
			String[] a = args.split(":", 2); // chunk, path
			File file = file(a[1]);
			if (!file.isFile()) {
				throw new IOException("no file " + a[1]);
			}
			byte[] content = Files.readAllBytes(file.toPath());
			int chunk = Integer.parseInt(a[0]);
			int total = Math.max(1, (content.length + CHUNK_SIZE - 1) / CHUNK_SIZE);
			byte[] part = Arrays.copyOfRange(content, Math.min(content.length, chunk * CHUNK_SIZE), Math.min(content.length, (chunk + 1) * CHUNK_SIZE));
			return chunk + ":" + total + ":" + Base64.getEncoder().encodeToString(part);
		}
		case "req_file_delete":
			Files.deleteIfExists(file(args).toPath());
			return "ok";
		case "req_clear":
			delete(dir);
			readConfiguration();
			return "ok";
		case "req_restart":
			readConfiguration();
			return "ok";
		case "req_gen_measurements":
			writeMeasurements(Integer.parseInt(args));
			return "ok";
		case "meas_file_download":
			System.out.println("Measurement file download finished: " + args);
			return null;
		default:
			throw new IOException("not supported by the CLU stand-in: " + command);
		}
	}

	/** "x:\name" is <dir>/x/name. */
	private File file(String path) throws IOException {
		Matcher m = Pattern.compile("^([a-zA-Z]):\\\\([^\\\\/]+)$").matcher(path);
		if (!m.matches() || m.group(2).equals("..")) {
			throw new IOException("bad path " + path);
		}
		return new File(new File(dir, m.group(1).toLowerCase()), m.group(2));
	}

	/**
	 * p:\meas.bin: one row per quarter hour, the last {@code count} quarters up to its clock, a
	 * 2-byte value per module (the module's quarter-hour load, from its serial and the time).
	 */
	private void writeMeasurements(int count) throws IOException {
		int headerSize = 8 + 17 * modules.size();
		ByteBuffer out = ByteBuffer.allocate(headerSize + count * (4 + 2 * modules.size())).order(ByteOrder.LITTLE_ENDIAN);
		out.put(String.format("%-6.6s", name).getBytes(StandardCharsets.US_ASCII));
		out.putShort((short) headerSize);
		for (int i = 0; i < modules.size(); i++) {
			out.putShort((short) i).put((byte) 1).put((byte) 2).putFloat(1.0f);
			out.put(modules.get(i).getBytes(StandardCharsets.US_ASCII)).put((byte) 0);
		}
		TimeZone zone = TimeZone.getDefault();
		long now = System.currentTimeMillis();
		long last = (now + zone.getOffset(now)) / QUARTER * QUARTER; // local wall-clock time
		for (int row = count - 1; row >= 0; row--) {
			long time = last - row * QUARTER;
			out.putInt((int) (time / 1000));
			for (String module : modules) {
				int quarterOfDay = (int) (time % (24 * 60 * 60 * 1000L) / QUARTER);
				out.putShort((short) ((Long.parseLong(module, 16) + quarterOfDay * 7) % 500));
			}
		}
		File file = file("p:\\meas.bin");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), out.array());
	}

	private byte[] crypt(int mode, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, key, iv);
		return cipher.doFinal(data);
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
				child.delete();
			}
		}
	}
}
