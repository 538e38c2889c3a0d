package pl.peldelia.om.exceptions;

import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.Script;

/**
 * A diagram script of a CLU from which no script body can be built.
 */
public class InvalidScriptException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidScriptException(CLU clu, Script script) {
		super("Invalid script " + clu.getName() + "->" + script.getName());
	}
}
