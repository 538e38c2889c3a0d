package pl.peldelia.scriptbuilder.model;

/**
 * A condition node: its text is an OML condition such as "CLU1->DOUT1->Value==1". An outgoing
 * connection with logic value false leads to the else branch, any other to the then branch.
 */
public class ScriptCondition extends ScriptComponent {

	private static final long serialVersionUID = 5125906346462719023L;

	public ScriptCondition() {
	}
}
