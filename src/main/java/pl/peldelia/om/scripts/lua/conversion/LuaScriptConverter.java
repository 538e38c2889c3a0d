package pl.peldelia.om.scripts.lua.conversion;

import java.util.LinkedList;
import java.util.List;

import pl.peldelia.om.configurations.FilesGeneratorFacade;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.utils.LUAtoOML;

/**
 * Turns the Lua of a script of an old project into OML, line by line, the reverse of
 * ScriptCompiler: commands become OML and a line that the compiler marked inactive loses its mark.
 */
public class LuaScriptConverter {

	private static final String INACTIVE_PREFIX = FilesGeneratorFacade.INACTIVE_TAG + " ";

	private LuaScriptConverter() {
	}

	public static String convert(CLU clu, StringBuilder content) {
		List<String> lines = new LinkedList<String>();
		for (String line : content.toString().split("\n", -1)) {
			String body = line.trim();
			if (body.startsWith(INACTIVE_PREFIX)) {
				line = line.substring(0, line.indexOf(body)) + body.substring(INACTIVE_PREFIX.length());
			}
			lines.add(new LUAtoOML(line, clu).translate());
		}
		return String.join("\n", lines);
	}
}
