package pl.peldelia.om.exceptions;

/**
 * A compile error of a manually written script.
 */
public class ScriptCompileException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String command;

	public ScriptCompileException(String message, String command) {
		super(message);
		this.command = command;
	}

	/**
	 * @return the command that failed to compile.
	 */
	public String getCommand() {
		return command;
	}
}
