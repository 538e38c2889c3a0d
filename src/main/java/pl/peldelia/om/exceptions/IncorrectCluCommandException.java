package pl.peldelia.om.exceptions;

/**
 * A command that cannot be turned into Lua.
 */
public class IncorrectCluCommandException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String command;

	public IncorrectCluCommandException(String command) {
		this("Incorrect CLU command: " + command, command);
	}

	public IncorrectCluCommandException(String message, String command) {
		super(message);
		this.command = command;
	}

	/**
	 * @return the text of the failing command.
	 */
	public String getCommand() {
		return command;
	}
}
