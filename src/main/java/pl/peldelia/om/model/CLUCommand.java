/*
 * Builds the byte form of a command sent to a CLU. The content is framed by
 * CluConnection.buildCommand with a header, a ":" separator and a suffix. When no header is given,
 * one is generated as "req:<local IP>:<random session id>". The command is built once in the
 * constructor and kept as final bytes.
 */
package pl.peldelia.om.model;

import java.security.SecureRandom;
import java.util.Random;

import pl.peldelia.om.communication.CluConnection;
import pl.peldelia.om.utils.NetworkUtils;

public class CLUCommand {

	/**
	 * One SecureRandom is shared by all instances and the static session-id helper.
	 */
	private static Random randomGenerator = new SecureRandom();

	private final byte[] command;

	public CLUCommand(String content, boolean ignored) {
		// Unlike the other constructors, this calls the buildCommand overload that takes only
		// content and suffix, so no header is added.
		this.command = CluConnection.buildCommand(content, generateCommandSuffix().getSuffix());
	}

	public CLUCommand(CommandHeader header, String content) {
		// getBytes uses the platform default charset.
		this(header, content.getBytes(), null);
	}

	public CLUCommand(CommandHeader header, byte[] content, CommandSuffix suffix) {

		// A null header or suffix is replaced by a generated one, so callers can pass null for
		// either.
		if (header == null) {
			header = generateCommandHeader();
		}

		if (suffix == null) {
			suffix = generateCommandSuffix();
		}

		this.command = CluConnection.buildCommand(header.getPrefix(), ":", content, suffix.getSuffix());
	}

	public CLUCommand(String content) {
		this(null, content.getBytes(), null);
	}

	// ==========================================================================
	// -----[ HEADER ]---------------------------------------------------------
	// ==========================================================================
	public static String generateRandomSessionId() {

		// nextInt(0xFFFE) gives 0 to 0xFFFD, at most four hex digits, so the padding below always
		// adds at least two zeros; for example 0x1a3 becomes "0001a3".
		String sessionId = Integer.toHexString(randomGenerator.nextInt(0xFFFE));

		while (sessionId.length() < 6) {
			sessionId = "0" + sessionId;
		}

		return sessionId;
	}

	// header format: req:<localIp>:<sessionId>
	private CommandHeader generateCommandHeader() {

		StringBuilder sb = new StringBuilder();
		sb.append("req" + ":" + NetworkUtils.getLocalIp() + ":");
		sb.append(generateRandomSessionId());

		return new CommandHeader(sb.toString());
	}
	// ==========================================================================

	// ==========================================================================
	// -----[ SUFFIX ]---------------------------------------------------------
	// ==========================================================================

	private CommandSuffix generateCommandSuffix() {

		// Used whenever a caller passes no suffix.
		return new CommandSuffix("");
	}

	public byte[] getCommand() {
		return command;
	}

	@Override
	public String toString() {
		return new String(command);
	}

	public static class CommandHeader {

		private final byte[] prefix;

		public CommandHeader(byte[] prefix) {
			this.prefix = prefix;
		}

		public CommandHeader(String prefix) {
			this(prefix.getBytes());
		}

		public byte[] getPrefix() {
			return this.prefix;
		}
	}

	public static class CommandSuffix {

		private final byte[] suffix;

		protected CommandSuffix(byte[] suffix) {
			this.suffix = suffix;
		}

		protected CommandSuffix(String suffix) {
			this(suffix.getBytes());
		}

		public byte[] getSuffix() {
			return this.suffix;
		}
	}
}
