package pl.peldelia.om.editors;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.eclipse.draw2d.geometry.Point;

import pl.peldelia.om.model.Script;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.DirType;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.utils.tasks.PathResolver;
import pl.peldelia.scriptbuilder.model.ScriptStart;
import pl.peldelia.scriptbuilder.model.VisualScriptDiagram;
import pl.peldelia.visual.base.model.VisualBaseComponent;

/**
 * The files of a script in the project: its OML text in scripts/&lt;CLU&gt;/&lt;name&gt;.lua and, for a
 * visual script, its diagram (a Java-serialised VisualScriptDiagram, as
 * ObjectManagerModel.getVisualScriptFromFile reads it) in scripts/&lt;CLU&gt;/&lt;name&gt;.vsd. The text and
 * the diagram of a Script are not kept in the project tree file: they are loaded from here.
 */
public final class ScriptFiles {

	public static final String DIAGRAM_EXTENSION = ".vsd";

	private ScriptFiles() {
	}

	/**
	 * @return the project-relative path of the script's text file
	 */
	public static String getTextPath(TreeObject scriptObject) {
		return getFolder(scriptObject) + ((Script) scriptObject.getSpecificObject()).getFileName();
	}

	/**
	 * @return the project-relative path of the script's diagram file
	 */
	public static String getDiagramPath(TreeObject scriptObject) {
		return getFolder(scriptObject) + scriptObject.getSpecificObject().getName() + DIAGRAM_EXTENSION;
	}

	private static String getFolder(TreeObject scriptObject) {
		return PathResolver.resolvePath(DirType.SCRIPTS, scriptObject.getParentWithObjectType(ObjectType.CLU).getName() + "/");
	}

	private static File toFile(String path) {
		return TreeModel.getInstance().getProject().getFile(path).getRawLocation().toFile();
	}

	/**
	 * Reads a script from its files: the text of a script edited by hand, the diagram of a visual
	 * one (its text is built from the diagram). A diagram without a start gets one.
	 */
	public static void load(TreeObject scriptObject) throws IOException {
		Script script = (Script) scriptObject.getSpecificObject();
		if (script.isManualEdit()) {
			File file = toFile(getTextPath(scriptObject));
			script.setContent(file.exists() ? FileUtils.readFileToString(file, StandardCharsets.UTF_8) : "");
			return;
		}
		VisualScriptDiagram diagram = ObjectManagerModel.getInstance().getVisualScriptFromFile(getDiagramPath(scriptObject));
		boolean hasStart = false;
		for (VisualBaseComponent child : diagram.getChildren()) {
			hasStart |= child instanceof ScriptStart;
		}
		if (!hasStart) {
			ScriptStart start = new ScriptStart();
			start.setLocation(new Point(540, 10));
			diagram.addChild(start);
		}
		script.setDiagram(diagram);
		script.generateContentFromDiagram();
	}

	/**
	 * Writes the text of a script edited by hand and makes it the script's content.
	 */
	public static void saveText(TreeObject scriptObject, String text) throws IOException {
		((Script) scriptObject.getSpecificObject()).setContent(text);
		FileUtils.writeStringToFile(toFile(getTextPath(scriptObject)), text, StandardCharsets.UTF_8);
	}

	/**
	 * Writes the diagram of a visual script, and the script text that DiagramBuilder builds from it
	 * (empty when the diagram is not a valid script).
	 */
	public static void saveDiagram(TreeObject scriptObject) throws IOException {
		Script script = (Script) scriptObject.getSpecificObject();
		try (ObjectOutputStream out = new ObjectOutputStream(FileUtils.openOutputStream(toFile(getDiagramPath(scriptObject))))) {
			out.writeObject(script.getDiagram());
		}
		script.generateContentFromDiagram();
		FileUtils.writeStringToFile(toFile(getTextPath(scriptObject)), script.getContent(), StandardCharsets.UTF_8);
	}
}
