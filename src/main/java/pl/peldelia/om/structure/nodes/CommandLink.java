package pl.peldelia.om.structure.nodes;

/**
 * A reference from an owner (event, script, feature or page component) to an element; read when
 * the owner's command reads the element.
 */
public class CommandLink {
	private CommandElement element;
	private CommandElement owner;
	private boolean read;

	public CommandElement getElement() {
		return element;
	}

	public void setElement(CommandElement element) {
		this.element = element;
	}

	public void setOwner(CommandElement owner) {
		this.owner = owner;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
