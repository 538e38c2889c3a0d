package pl.peldelia.om.commands.validation;

import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.MethodSignature;
import pl.peldelia.om.model.interfaces.ISpecificTreeObject;

/**
 * Rules for the names of the objects of a CLU (scripts, user features): a name is a Lua identifier
 * and is unique among the objects that the CLU's commands reach as "CLU-&gt;name".
 */
public class NameValidator {

	/** Letters, digits and underscores, not starting with a digit. */
	private static final String NAME_PATTERN = "^[A-Za-z_][A-Za-z0-9_]*$";

	private NameValidator() {
	}

	/**
	 * @param clu
	 *            the CLU the name is for
	 * @param renamedObject
	 *            the object that is renamed and may keep its name, or null for a new object
	 * @param name
	 *            the name asked for
	 * @return true when the name is an identifier and no other script, feature, method, input,
	 *         output, periphery or application of the CLU has it (scripts and features: in any
	 *         letter case)
	 */
	public static boolean isNameAvailable(CLU clu, ISpecificTreeObject renamedObject, String name) {
		if (name == null || !isIdentifier(name))
			return false;
		if (isOther(clu.getScriptByIName(name), renamedObject) || isOther(clu.getDefinedFeatureByIName(name), renamedObject)
				|| isOther(clu.getEmbeddedFeatureByIName(name), renamedObject)
				|| isOther(clu.getCluObjectByName(name), renamedObject)
				|| isOther(clu.getApplicationByName(name), renamedObject))
			return false;
		for (MethodSignature method : clu.getMethods()) {
			if (name.equals(method.getName()))
				return false;
		}
		return true;
	}

	/**
	 * @return true when the name is a Lua identifier: letters, digits and underscores, not starting
	 *         with a digit
	 */
	public static boolean isIdentifier(String name) {
		return name.matches(NAME_PATTERN);
	}

	private static boolean isOther(Object found, ISpecificTreeObject renamedObject) {
		return found != null && found != renamedObject;
	}

	/**
	 * @return true for null and for a name of white space only
	 */
	public static boolean isNameEmpty(String name) {
		return name == null || name.trim().isEmpty();
	}
}
