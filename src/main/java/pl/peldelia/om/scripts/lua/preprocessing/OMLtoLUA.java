package pl.peldelia.om.scripts.lua.preprocessing;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

import pl.peldelia.om.cluInterface.CLUIOMInterface;
import pl.peldelia.om.cluInterface.IfFeature;
import pl.peldelia.om.cluInterface.IfInterface;
import pl.peldelia.om.cluInterface.IfMethod;
import pl.peldelia.om.cluInterface.MethodCallType;
import pl.peldelia.om.configurations.FilesGeneratorFacade;
import pl.peldelia.om.exceptions.IncorrectCluCommandException;
import pl.peldelia.om.exceptions.UnsupportedCLUException;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.DefinedFeature;
import pl.peldelia.om.model.EmbeddedFeature;
import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.model.PeripheryCLU;
import pl.peldelia.om.model.Script;
import pl.peldelia.om.model.ScriptParameter;
import pl.peldelia.om.model.interfaces.IEmbeddedFeaturesHolder;
import pl.peldelia.om.model.interfaces.ISpecificTreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.types.AccessTypes;
import pl.peldelia.om.model.types.OMLCommandType;

/**
 * Translates OML into the Lua that a CLU runs. Objects are named by their name on the CLU:
 * <ul>
 * <li>feature read "CLU1->DOUT1->Value" gives "DOUT_1:get(0)", write "CLU1->DOUT1->Value=1" gives
 * "DOUT_1:set(0, 1)" (feature index from the interface library);</li>
 * <li>method "CLU1->DOUT1->Switch(1)" gives "DOUT_1:call(2, 1)" (method index), a SET method
 * writes its feature instead: "DOUT_1:set(0, 1)", with the method's fixed value when it takes no
 * parameter;</li>
 * <li>user feature "CLU1->x" gives "getVar(\"x\")", "CLU1->x=5" gives "setVar(\"x\", 5)";</li>
 * <li>script "CLU1->lights(1)" gives "lights(1)";</li>
 * <li>a command on another CLU runs there: "CLU_2:execute(0, \"DOUT_1:get(0)\")".</li>
 * </ul>
 * Text around commands (Lua operators, keywords, literals) is kept; values and arguments are
 * translated the same way. LUAtoOML reads these forms back.
 */
public class OMLtoLUA {

	private OMLtoLUA() {
	}

	/**
	 * The Lua of the whole text of the command, as run on the given CLU. Text without a command is
	 * returned as it is.
	 */
	public static String toLua(OMLCommand command, CLU clu) throws IncorrectCluCommandException {
		if (command.getType() == null) {
			return command.toString();
		}
		String lua = translateCommand(command, clu);
		return command.getTextBefore() + lua + translate(command.getTextAfter(), clu);
	}

	/**
	 * The Lua of the command as run on its own CLU; throws when any part cannot be translated.
	 */
	public static String translateExpression(OMLCommand command) throws IncorrectCluCommandException {
		return toLua(command, command.getCLU());
	}

	/**
	 * Throws when the text is no OML command or cannot become Lua on the CLU.
	 */
	public static void check(OMLCommand command, CLU clu) throws IncorrectCluCommandException {
		if (command.getType() == null) {
			throw incorrect(command);
		}
		toLua(command, clu);
	}

	/**
	 * Turns a value as the CLU keeps it into the user's unit: the value divided by the feature's
	 * multiplier (the divisor of the interface library), "215" with 10 gives "21.5". Text that is
	 * no number is returned as it is.
	 */
	public static String applyMultiplier(String value, float multiplier) {
		try {
			BigDecimal result = new BigDecimal(value.trim()).divide(new BigDecimal(Float.toString(multiplier)), MathContext.DECIMAL64);
			return result.stripTrailingZeros().toPlainString();
		} catch (NumberFormatException | ArithmeticException e) {
			return value;
		}
	}

	private static String translate(String text, CLU clu) throws IncorrectCluCommandException {
		return toLua(new OMLCommand(text), clu);
	}

	/**
	 * Only the command itself, without the text around it.
	 */
	private static String translateCommand(OMLCommand command, CLU context) throws IncorrectCluCommandException {
		CLU target = command.getCLU();
		if (target == null) {
			throw incorrect(command);
		}
		String lua = commandOnClu(command, target);
		if (context == null || target.getName().equals(context.getName())) {
			return lua;
		}
		return target.getNameOnCLU() + ":" + FilesGeneratorFacade.EXECUTE_NAME + "(0, \"" + escape(lua) + "\")";
	}

	private static String commandOnClu(OMLCommand command, CLU clu) throws IncorrectCluCommandException {
		String name = command.getType() == OMLCommandType.INVOKE ? command.getCallFunctionName() : command.getFeatureName();
		IfInterface ifInterface;
		IEmbeddedFeaturesHolder holder;
		String owner;
		try {
			if (command.getCluObjectName() == null) {
				if (command.getType() == OMLCommandType.INVOKE && clu.getScriptByName(name) != null) {
					return scriptCall(command, clu, clu.getScriptByName(name));
				}
				DefinedFeature variable = clu.getDefinedFeatureByName(name);
				if (command.getType() == OMLCommandType.GETTER && variable != null) {
					return FilesGeneratorFacade.GET_VAR_NAME + "(\"" + name + "\")";
				} else if (command.getType() == OMLCommandType.SETTER && variable != null) {
					return FilesGeneratorFacade.SET_VAR_NAME + "(\"" + name + "\", " + value(command, clu) + ")";
				}
				ifInterface = CLUIOMInterface.getInstance().getInterface(clu);
				holder = clu;
				owner = clu.getNameOnCLU();
			} else {
				ISpecificTreeObject object = command.getCLUObject();
				if (object instanceof AbstractInputOutput) {
					ifInterface = CLUIOMInterface.getInstance().getModuleObject((AbstractInputOutput) object);
					owner = ((AbstractInputOutput) object).getNameOnCLU();
				} else if (object instanceof PeripheryCLU) {
					ifInterface = CLUIOMInterface.getInstance().getClu(clu).getModuleInterface(((PeripheryCLU) object).getTypeName());
					owner = ((PeripheryCLU) object).getNameOnCLU();
				} else {
					throw incorrect(command);
				}
				holder = (IEmbeddedFeaturesHolder) object;
			}
		} catch (UnsupportedCLUException e) {
			throw new IncorrectCluCommandException(e.getMessage(), command.toString().trim());
		}
		if (ifInterface == null) {
			throw incorrect(command);
		}
		if (command.getType() == OMLCommandType.INVOKE) {
			return methodCall(command, clu, ifInterface, owner);
		}
		IfFeature feature = ifInterface.getFeature(name);
		if (feature == null) {
			throw incorrect(command);
		}
		if (command.getType() == OMLCommandType.GETTER) {
			return owner + ":" + FilesGeneratorFacade.GET_NAME + "(" + feature.getIndex() + ")";
		}
		EmbeddedFeature modelFeature = holder.getEmbeddedFeatureByName(name);
		if (modelFeature != null && modelFeature.getAccessType() == AccessTypes.READ) {
			throw new IncorrectCluCommandException("Feature " + name + " is read only: " + command, command.toString().trim());
		}
		return owner + ":" + FilesGeneratorFacade.SET_NAME + "(" + feature.getIndex() + ", " + value(command, clu) + ")";
	}

	/**
	 * A SET method writes its feature with the argument or its fixed value, any other method is
	 * called by index with its arguments.
	 */
	private static String methodCall(OMLCommand command, CLU clu, IfInterface ifInterface, String owner) throws IncorrectCluCommandException {
		IfMethod method = null;
		for (IfMethod candidate : ifInterface.getMethods()) {
			if (candidate.getName().equals(command.getCallFunctionName())) {
				method = candidate;
				break;
			}
		}
		if (method == null) {
			throw incorrect(command);
		}
		List<String> args = arguments(command, clu, method.getParameters());
		if (method.getCallType() == MethodCallType.SET) {
			String value = args.isEmpty() ? method.getInitValue() : args.get(0);
			if (value == null) {
				throw incorrect(command);
			}
			return owner + ":" + FilesGeneratorFacade.SET_NAME + "(" + method.getIndex() + ", " + value + ")";
		}
		args.add(0, String.valueOf(method.getIndex()));
		return owner + ":" + FilesGeneratorFacade.CALL_NAME + "(" + String.join(", ", args) + ")";
	}

	private static String scriptCall(OMLCommand command, CLU clu, Script script) throws IncorrectCluCommandException {
		List<String> args = arguments(command, clu, script.getParameters());
		return FilenameUtils.getBaseName(script.getName()) + "(" + String.join(", ", args) + ")";
	}

	/**
	 * The translated arguments without the empty ones at the end; an empty one before a given one
	 * is nil. More arguments than parameters, or a missing one that is not optional, is an error.
	 */
	private static List<String> arguments(OMLCommand command, CLU clu, List<ScriptParameter> parameters) throws IncorrectCluCommandException {
		List<String> params = command.getCallParams();
		while (!params.isEmpty() && params.get(params.size() - 1).trim().isEmpty()) {
			params.remove(params.size() - 1);
		}
		if (params.size() > parameters.size()) {
			throw incorrect(command);
		}
		List<String> args = new LinkedList<String>();
		for (String param : params) {
			args.add(param.trim().isEmpty() ? "nil" : translate(param.trim(), clu));
		}
		for (int i = 0; i < parameters.size(); i++) {
			if ((i >= args.size() || "nil".equals(args.get(i))) && isRequired(parameters.get(i), command)) {
				throw incorrect(command);
			}
		}
		return args;
	}

	/**
	 * Parameters of a script take their defaults, those of a method only when optional.
	 */
	private static boolean isRequired(ScriptParameter parameter, OMLCommand command) {
		return !command.isScriptInvoke() && !parameter.isOptional();
	}

	/**
	 * The value of a setter; for "+=" and the like the whole expression, e.g. "CLU1->x+5".
	 */
	private static String value(OMLCommand command, CLU clu) throws IncorrectCluCommandException {
		String value = command.getFeatureSetValue();
		if (value == null || value.trim().isEmpty()) {
			throw incorrect(command);
		}
		return translate(value.trim(), clu);
	}

	private static IncorrectCluCommandException incorrect(OMLCommand command) {
		return new IncorrectCluCommandException(command.toString().trim());
	}

	/**
	 * Escapes Lua text for a string literal in double quotes.
	 */
	private static String escape(String lua) {
		return lua.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
