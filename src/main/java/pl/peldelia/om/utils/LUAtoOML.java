package pl.peldelia.om.utils;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

import pl.peldelia.om.cluInterface.CLUIOMInterface;
import pl.peldelia.om.cluInterface.IfFeature;
import pl.peldelia.om.cluInterface.IfInterface;
import pl.peldelia.om.cluInterface.IfMethod;
import pl.peldelia.om.cluInterface.MethodCallType;
import pl.peldelia.om.configurations.FilesGeneratorFacade;
import pl.peldelia.om.exceptions.UnsupportedCLUException;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.PeripheryCLU;
import pl.peldelia.om.model.Script;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.service.ObjectManagerModel;

/**
 * Turns Lua written for a CLU back into OML, the reverse of OMLtoLUA: "DOUT_1:get(0)" gives
 * "CLU1->DOUT1->Value", "DOUT_1:set(0, 1)" gives "CLU1->DOUT1->Value=1", "DOUT_1:call(2, 1)"
 * gives "CLU1->DOUT1->Switch(1)", getVar/setVar give user features, a call of a script function
 * gives the script, and "CLU_2:execute(0, \"...\")" gives the commands run on that CLU. Calls it
 * does not know, and text that is OML already, stay as they are.
 */
public class LUAtoOML {

	private static final Logger log = Logger.getLogger(LUAtoOML.class);

	/**
	 * "object:method(" or "function(", not after a name, a dot, a colon or an OML "->".
	 */
	private static final Pattern CALL = Pattern.compile("(?<![\\w.:])(?<!->)(?:(\\w+):(\\w+)|(\\w+))\\(");

	private final String luaCommand;
	private final CLU clu;

	public LUAtoOML(String luaCommand, CLU clu) {
		this.luaCommand = luaCommand;
		this.clu = clu;
	}

	public String translate() {
		return translate(luaCommand, clu);
	}

	private static String translate(String lua, CLU clu) {
		StringBuilder out = new StringBuilder();
		Matcher m = CALL.matcher(lua);
		int pos = 0;
		while (m.find(pos)) {
			int close = closingBracket(lua, m.end() - 1);
			String oml = null;
			if (!insideString(lua, m.start()) && close != -1) {
				List<String> args = arguments(lua.substring(m.end(), close));
				oml = m.group(3) != null ? function(m.group(3), args, clu) : method(m.group(1), m.group(2), args, clu);
			}
			if (oml == null) {
				out.append(lua, pos, m.end());
				pos = m.end();
			} else {
				out.append(lua, pos, m.start()).append(oml);
				pos = close + 1;
			}
		}
		return out.append(lua.substring(pos)).toString();
	}

	private static String function(String name, List<String> args, CLU clu) {
		if (FilesGeneratorFacade.GET_VAR_NAME.equals(name) && args.size() == 1 && isQuoted(args.get(0))) {
			return clu.getName() + "->" + unquote(args.get(0));
		}
		if (FilesGeneratorFacade.SET_VAR_NAME.equals(name) && args.size() == 2 && isQuoted(args.get(0))) {
			return clu.getName() + "->" + unquote(args.get(0)) + "=" + translate(args.get(1), clu);
		}
		for (Script script : clu.getScripts(true)) {
			if (FilenameUtils.getBaseName(script.getName()).equals(name)) {
				return clu.getName() + "->" + script.getName() + "(" + join(args, 0, clu) + ")";
			}
		}
		return null;
	}

	private static String method(String owner, String name, List<String> args, CLU clu) {
		IfInterface ifInterface;
		String path;
		try {
			AbstractInputOutput io = clu.getIoByNameOnClu(owner);
			PeripheryCLU periphery = clu.getPeripheryByNameOnCLU(owner);
			if (owner.equals(clu.getNameOnCLU())) {
				ifInterface = CLUIOMInterface.getInstance().getInterface(clu);
				path = clu.getName();
			} else if (io != null) {
				ifInterface = CLUIOMInterface.getInstance().getModuleObject(io);
				path = io.getAccessPath();
			} else if (periphery != null) {
				ifInterface = CLUIOMInterface.getInstance().getClu(clu).getModuleInterface(periphery.getTypeName());
				path = periphery.getAccessPath();
			} else {
				return remote(owner, name, args);
			}
		} catch (UnsupportedCLUException e) {
			log.warn("Can't translate a command of an unsupported CLU " + clu.getName(), e);
			return null;
		}
		if (ifInterface == null || args.isEmpty() || !args.get(0).matches("\\d+")) {
			return null;
		}
		int index = Integer.parseInt(args.get(0));
		IfFeature feature = ifInterface.getFeatureByIndex(index);
		if (FilesGeneratorFacade.GET_NAME.equals(name) && args.size() == 1 && feature != null) {
			return path + "->" + feature.getName();
		}
		if (FilesGeneratorFacade.SET_NAME.equals(name) && args.size() == 2 && feature != null) {
			return path + "->" + feature.getName() + "=" + translate(args.get(1), clu);
		}
		if (FilesGeneratorFacade.CALL_NAME.equals(name)) {
			for (IfMethod method : ifInterface.getMethods()) {
				if (method.getCallType() == MethodCallType.EXECUTE && method.getIndex() == index) {
					return path + "->" + method.getName() + "(" + join(args, 1, clu) + ")";
				}
			}
		}
		return null;
	}

	/**
	 * "CLU_2:execute(0, \"...\")": the quoted Lua runs on the CLU of that name on the CLU.
	 */
	private static String remote(String owner, String name, List<String> args) {
		CLU remoteClu = ObjectManagerModel.getInstance().getCluByNameOnCLU(owner);
		if (remoteClu == null || !FilesGeneratorFacade.EXECUTE_NAME.equals(name) || args.size() != 2 || !"0".equals(args.get(0)) || !isQuoted(args.get(1))) {
			return null;
		}
		String inner = unquote(args.get(1));
		StringBuilder lua = new StringBuilder();
		for (int i = 0; i < inner.length(); i++) {
			char c = inner.charAt(i);
			lua.append(c == '\\' && i + 1 < inner.length() ? inner.charAt(++i) : c);
		}
		return translate(lua.toString(), remoteClu);
	}

	/**
	 * The arguments from index from on, translated and joined with ", "; nil stands for an empty
	 * argument.
	 */
	private static String join(List<String> args, int from, CLU clu) {
		List<String> result = new LinkedList<String>();
		for (String arg : args.subList(from, args.size())) {
			result.add("nil".equals(arg) ? "" : translate(arg, clu));
		}
		return String.join(", ", result);
	}

	/**
	 * Splits the text between brackets at the commas outside brackets, tables and strings.
	 */
	private static List<String> arguments(String text) {
		List<String> args = new LinkedList<String>();
		int depth = 0;
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (insideString(text, i)) {
				continue;
			}
			if (c == '(' || c == '{' || c == '[') {
				depth++;
			} else if (c == ')' || c == '}' || c == ']') {
				depth--;
			} else if (c == ',' && depth == 0) {
				args.add(text.substring(start, i).trim());
				start = i + 1;
			}
		}
		if (!text.trim().isEmpty()) {
			args.add(text.substring(start).trim());
		}
		return args;
	}

	/**
	 * The index of the bracket that closes the one at open, or -1.
	 */
	private static int closingBracket(String text, int open) {
		int depth = 0;
		for (int i = open; i < text.length(); i++) {
			if (insideString(text, i)) {
				continue;
			}
			if (text.charAt(i) == '(') {
				depth++;
			} else if (text.charAt(i) == ')' && --depth == 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * True when the character at index is inside a string literal or is one of its quotes.
	 */
	private static boolean insideString(String text, int index) {
		char quote = 0;
		for (int i = 0; i <= index; i++) {
			char c = text.charAt(i);
			if (quote == 0 && (c == '"' || c == '\'')) {
				quote = c;
				if (i == index) {
					return true;
				}
			} else if (quote != 0 && c == '\\') {
				i++;
			} else if (quote != 0 && c == quote) {
				quote = 0;
				if (i == index) {
					return true;
				}
			}
		}
		return quote != 0;
	}

	private static boolean isQuoted(String text) {
		return text.length() > 1 && text.startsWith("\"") && text.endsWith("\"");
	}

	private static String unquote(String text) {
		return text.substring(1, text.length() - 1);
	}
}
