package pl.peldelia.om.utils.format;

import java.util.List;

import pl.peldelia.om.editors.params.ParamEditor;
import pl.peldelia.om.model.MethodSignature;
import pl.peldelia.om.model.ScriptParameter;

/**
 * Parameter lists of method signatures as shown after a method's name.
 */
public class SignatureFormatter {

	private SignatureFormatter() {
	}

	/**
	 * @return the parameter names in brackets, e.g. "(value, time)"; "()" for none.
	 */
	public static String format(List<ScriptParameter> parameters) {
		StringBuilder sb = new StringBuilder("(");
		for (ScriptParameter parameter : parameters) {
			if (sb.length() > 1) {
				sb.append(", ");
			}
			sb.append(parameter.getName());
		}
		return sb.append(')').toString();
	}

	/**
	 * @return the arguments of a call of the method: the values of the editors of its parameters in
	 *         brackets, e.g. "(1, \"on\")"; empty values at the end are left out, one before a
	 *         given value stays empty ("(, 5)").
	 */
	public static String format(List<ParamEditor> editors, MethodSignature signature) {
		int count = Math.min(editors.size(), signature.getParameters().size());
		while (count > 0 && editors.get(count - 1).getValue().isEmpty()) {
			count--;
		}
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(editors.get(i).getValue());
		}
		return sb.append(')').toString();
	}
}
