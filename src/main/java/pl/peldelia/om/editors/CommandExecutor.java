package pl.peldelia.om.editors;

import org.eclipse.gef.commands.Command;

/**
 * An editor that runs undoable GEF commands on its own command stack.
 */
public interface CommandExecutor {

	void executeCommand(Command command);
}
