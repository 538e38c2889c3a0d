/*
 * Tests saving and reopening the scripts of CLU1. Setup makes the shared tree model's project a
 * proxy backed by a temporary folder, so script files land there. The text test types into a
 * LuaScriptEditor, saves, checks the file and its compiled form, then reopens from an emptied
 * script; the visual test wires a diagram, saves it through ScriptFiles, reads it back and checks
 * that the built Lua body is unchanged.
 */
package pl.peldelia.om.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorSite;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.peldelia.om.configurations.ScriptCompiler;
import pl.peldelia.om.editors.inputs.TreeObjectEditorInput;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.DefinedFeature;
import pl.peldelia.om.model.ParamTypeDescriptor;
import pl.peldelia.om.model.Script;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.model.types.ParamTypes;
import pl.peldelia.scriptbuilder.generator.DiagramBuilder;
import pl.peldelia.scriptbuilder.model.ScriptComponent;
import pl.peldelia.scriptbuilder.model.ScriptCondition;
import pl.peldelia.scriptbuilder.model.VisualScriptDiagram;
import pl.peldelia.visual.base.model.Connection;

/**
 * The script editors' saving and reopening: a CLU1 with the user feature "counter" and a script
 * "lights", in a project folder.
 */
class ScriptFilesTest {

	@TempDir
	Path dir;

	private CLU clu;
	private TreeObject scriptObject;
	private Script script;
	private Shell shell;

	@BeforeEach
	void createProject() throws Exception {
		// TreeModel's private project field is replaced by reflection with the folder-backed
		// project.
		Field project = TreeModel.class.getDeclaredField("project");
		project.setAccessible(true);
		project.set(TreeModel.getInstance(), project(dir.toFile()));
		TreeModel.getInstance().removeAll();
		clu = new CLU();
		clu.setName("CLU1");
		clu.setNameOnCLU("CLU_1");
		DefinedFeature counter = new DefinedFeature();
		counter.setName("counter");
		counter.setType(new ParamTypeDescriptor(ParamTypes.NUMBER));
		clu.getDefinedFeaturesList().add(counter);
		TreeObject cluObject = ObjectManagerModel.getInstance().addCLU(clu);
		scriptObject = ObjectManagerModel.getInstance().createScript("lights", clu, cluObject.getFirstChildWithType(ObjectType.SCRIPT_CONTAINER));
		script = (Script) scriptObject.getSpecificObject();
		shell = new Shell(Display.getDefault());
	}

	@AfterEach
	void disposeShell() {
		shell.dispose();
	}

	@Test
	void textScriptTypedAndSavedInTheEditorCompilesAndReopens() throws Exception {
		script.setManualEdit(true);
		String typed = "if CLU1->counter > 1 then\n\tCLU1->counter=0\nend";
		LuaScriptEditor editor = open();
		// createPartControl makes the editor's StyledText the shell's first child.
		StyledText text = (StyledText) shell.getChildren()[0];
		text.setText(typed);
		assertTrue(editor.isDirty());

		editor.doSave(null);

		assertFalse(editor.isDirty());
		// The file lies at scripts/<CLU name>/<script name>.lua under the project folder and holds
		// exactly the typed text.
		File file = dir.resolve("scripts/CLU1/lights.lua").toFile();
		assertEquals(typed, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		// The compiler turns each read of CLU1->counter into getVar("counter") and each assignment
		// into setVar, so counter=0 becomes setVar("counter", 0).
		assertEquals("if getVar(\"counter\")> 1 then\n\tsetVar(\"counter\", 0)\nend",
				new ScriptCompiler(clu).compile(script.getContent(), false, script.getParameters()));

		// Read from the project tree, the script has no text until its editor opens it.
		script.setContent(null);
		// The first editor's StyledText is disposed so that the reopened editor's one becomes the
		// shell's first child.
		text.dispose();
		open();
		assertEquals(typed, ((StyledText) shell.getChildren()[0]).getText());
	}

	private LuaScriptEditor open() throws Exception {
		LuaScriptEditor editor = new LuaScriptEditor();
		// The site proxy answers getShell with the test shell and every other call with null.
		IEditorSite site = (IEditorSite) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IEditorSite.class },
				(proxy, method, args) -> method.getName().equals("getShell") ? shell : null);
		editor.init(site, new TreeObjectEditorInput(scriptObject));
		editor.createPartControl(shell);
		return editor;
	}

	@Test
	void visualScriptSavedAndReadBackBuildsTheSameBody() throws Exception {
		VisualScriptDiagram diagram = script.getDiagram();
		// A new script's diagram already holds one component, used here as the start node.
		ScriptComponent start = (ScriptComponent) diagram.getChildren().get(0);
		ScriptCondition condition = node(new ScriptCondition(), "CLU1->counter > 1", diagram);
		ScriptComponent reset = node(new ScriptComponent(), "CLU1->counter=0", diagram);
		ScriptComponent count = node(new ScriptComponent(), "CLU1->counter=CLU1->counter+1", diagram);
		new Connection(start, condition);
		new Connection(condition, reset);
		// The third argument false makes this the condition's other branch, which the builder
		// writes as the else part.
		new Connection(condition, count, false);
		String body = new DiagramBuilder().build(diagram);
		assertEquals("if CLU1->counter > 1 then\n\tCLU1->counter=0\nelse\n\tCLU1->counter=CLU1->counter+1\nend", body);

		// Saving the diagram also sets the script's content to the built body and writes it to the
		// same lua path the text editor uses.
		ScriptFiles.saveDiagram(scriptObject);

		assertEquals(body, script.getContent());
		assertEquals(body, new String(Files.readAllBytes(dir.resolve("scripts/CLU1/lights.lua")), StandardCharsets.UTF_8));
		// The diagram file is read back on its own; its four children are the start node and the
		// three added nodes.
		VisualScriptDiagram read = ObjectManagerModel.getInstance().getVisualScriptFromFile(ScriptFiles.getDiagramPath(scriptObject));
		assertEquals(4, read.getChildren().size());
		assertEquals(body, new DiagramBuilder().build(read));

		// Read from the project tree, the script has neither diagram nor text until they are loaded.
		script.setDiagram(null);
		script.setContent(null);
		// load restores both the diagram and the content from the saved files.
		ScriptFiles.load(scriptObject);
		assertNotNull(script.getDiagram());
		assertEquals(body, script.getContent());
	}

	private static <T extends ScriptComponent> T node(T node, String text, VisualScriptDiagram diagram) {
		node.setText(text);
		// Each node goes 10 below the last: with only the start node present the condition lands
		// at y 10, then reset at 20 and count at 30.
		node.setLocation(new Point(10, 10 * diagram.getChildren().size()));
		diagram.addChild(node);
		return node;
	}

	/**
	 * A project in the folder: its files are the folder's files.
	 */
	private static IProject project(File folder) {
		return (IProject) Proxy.newProxyInstance(ScriptFilesTest.class.getClassLoader(), new Class<?>[] { IProject.class },
				(proxy, method, args) -> {
					// Only getFile is answered, with an IFile whose getRawLocation is the absolute
					// path of the named file in the folder; every other call on either proxy
					// returns null.
					if (method.getName().equals("getFile")) {
						File file = new File(folder, args[0].toString());
						return Proxy.newProxyInstance(ScriptFilesTest.class.getClassLoader(), new Class<?>[] { IFile.class },
								(p, m, a) -> m.getName().equals("getRawLocation") ? org.eclipse.core.runtime.Path.fromOSString(file.getAbsolutePath()) : null);
					}
					return null;
				});
	}
}
