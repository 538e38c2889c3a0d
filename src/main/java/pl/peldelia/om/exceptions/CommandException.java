package pl.peldelia.om.exceptions;

/**
 * A null or empty CLU command.
 */
public class CommandException extends Exception {

	private static final long serialVersionUID = 1L;

	public CommandException(String command) {
		super("Invalid CLU command: " + command);
	}
}
