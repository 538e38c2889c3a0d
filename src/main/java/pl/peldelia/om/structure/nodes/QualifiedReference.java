package pl.peldelia.om.structure.nodes;

/**
 * A resolved reference inside a command: the element it names, and whether the command reads it
 * (a value) or not (an assignment or a call).
 */
public class QualifiedReference extends CommandElement {
	private final CommandElement target;
	private final boolean read;

	public QualifiedReference(String name, CommandElement target, boolean read) {
		setName(name);
		this.target = target;
		this.read = read;
	}

	public CommandElement getTarget() {
		return target;
	}

	public boolean isRead() {
		return read;
	}

	@Override
	public CommandElement getGroup() {
		return target.getGroup();
	}

	@Override
	CluNode getCluNode() {
		return target.getCluNode();
	}
}
