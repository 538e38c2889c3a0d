package pl.peldelia.om.scripts.lua.preprocessing;

import java.util.LinkedList;
import java.util.List;

import pl.peldelia.om.model.ScriptParameter;
import pl.peldelia.om.model.types.ParamTypes;

/**
 * The parameter part of the Lua function of a script.
 */
public class LuaPreprocessor {

	private LuaPreprocessor() {
	}

	/**
	 * The parameter list of the function header, e.g. "(level, mode)", "()" without parameters.
	 */
	public static String paramSignature(List<ScriptParameter> params) {
		List<String> names = new LinkedList<String>();
		for (ScriptParameter param : params) {
			names.add(param.getName());
		}
		return "(" + String.join(", ", names) + ")";
	}

	/**
	 * Gives each parameter that the caller left out (nil) its default value, e.g. "\tif level ==
	 * nil then level = 5 end"; string defaults are quoted. Empty when no parameter has a default.
	 */
	public static String paramInitLine(List<ScriptParameter> params) {
		List<String> inits = new LinkedList<String>();
		for (ScriptParameter param : params) {
			String value = param.getDefaultValue();
			if (value == null || value.isEmpty()) {
				continue;
			}
			if (param.getType() != null && param.getType().getParamType() == ParamTypes.STRING && !value.startsWith("\"")) {
				value = "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
			}
			inits.add("if " + param.getName() + " == nil then " + param.getName() + " = " + value + " end");
		}
		return inits.isEmpty() ? "" : "\t" + String.join(" ", inits);
	}
}
