package pl.peldelia.scriptbuilder.editparts;

import java.util.function.Consumer;

import org.eclipse.gef.commands.Command;

/**
 * Sets the text of a script node or comment; undo sets the old text again.
 */
class TextCommand extends Command {

	private final Consumer<String> setter;
	private final String oldText;
	private final String newText;

	TextCommand(Consumer<String> setter, String oldText, String newText) {
		this.setter = setter;
		this.oldText = oldText;
		this.newText = newText;
		setLabel("text change");
	}

	@Override
	public void execute() {
		setter.accept(newText);
	}

	@Override
	public void undo() {
		setter.accept(oldText);
	}
}
