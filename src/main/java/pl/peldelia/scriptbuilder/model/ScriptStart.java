package pl.peldelia.scriptbuilder.model;

/**
 * The start node of a script diagram: the generated script begins with the node it leads to.
 */
public class ScriptStart extends ScriptComponent {

	private static final long serialVersionUID = -2406615395426731190L;

	public ScriptStart() {
	}
}
