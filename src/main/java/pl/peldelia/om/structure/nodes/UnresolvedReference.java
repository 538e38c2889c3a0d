package pl.peldelia.om.structure.nodes;

/**
 * A reference inside a command that names no element of the project.
 */
public class UnresolvedReference extends CommandElement {

	public UnresolvedReference(String name) {
		setName(name);
	}
}
