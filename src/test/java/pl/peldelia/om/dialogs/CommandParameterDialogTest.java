/*
 * Tests drive CommandParameterDialog as a user would: each test opens it without blocking, types
 * into its first Combo (and for a condition picks an operator in its SWT List), presses OK and
 * compares getCommandText with the expected command. Setup builds a workbench object whose editor
 * registry answers nothing, sends icon lookups to class-path resources, and registers CLU1 with
 * its script in the shared tree model. Teardown puts the static fields back, so setup and teardown
 * must bracket every test in that order.
 */
package pl.peldelia.om.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.DefinedFeature;
import pl.peldelia.om.model.EmbeddedFeature;
import pl.peldelia.om.model.MethodSignature;
import pl.peldelia.om.model.ParamTypeDescriptor;
import pl.peldelia.om.model.ScriptParameter;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.AccessTypes;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.model.types.ParamTypes;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.scriptbuilder.model.ScriptComponent;
import pl.peldelia.scriptbuilder.model.ScriptCondition;

/**
 * The command text the dialog builds from its selection and its value editors: CLU1 has the
 * feature Uptime, the method SetTimer(time) and the user feature counter; the dialog edits a
 * command of its script "lights".
 */
class CommandParameterDialogTest {

	private Shell shell;
	private TreeObject scriptObject;
	private CommandParameterDialog dialog;
	/**
	 * The icon map IconImages held before setup replaced it; teardown writes it back so later
	 * tests see the original map.
	 */
	private Object iconDescriptors;

	@BeforeEach
	void createClu() throws Exception {
		workbenchWithEditorRegistry();
		// Without the bundle the icons come from the class path.
		Field descriptors = IconImages.class.getDeclaredField("imageDescriptors");
		descriptors.setAccessible(true);
		iconDescriptors = descriptors.get(null);
		// The anonymous HashMap stores nothing: each get builds a fresh descriptor from the
		// class-path resource at "/" plus the requested path.
		descriptors.set(null, new HashMap<String, ImageDescriptor>() {
			@Override
			public ImageDescriptor get(Object path) {
				return ImageDescriptor.createFromURL(CommandParameterDialogTest.class.getResource("/" + path));
			}
		});
		// The tree model is a singleton shared by all tests, so it is emptied before CLU1 is added
		// again.
		TreeModel.getInstance().removeAll();
		CLU clu = new CLU();
		clu.setName("CLU1");
		clu.setNameOnCLU("CLU_1");
		clu.addEmbeddedFeature(new EmbeddedFeature("Uptime", new ParamTypeDescriptor(ParamTypes.NUMBER), AccessTypes.READ, "s"));
		MethodSignature setTimer = new MethodSignature("SetTimer", null);
		// SetTimer's single parameter, time, takes its type from the name number[0-3600]; the
		// method test passes 60.
		setTimer.getParameters().add(new ScriptParameter("time", ParamTypeDescriptor.getTypeForName("number[0-3600]")));
		clu.addMethod(setTimer);
		DefinedFeature counter = new DefinedFeature();
		counter.setName("counter");
		counter.setType(new ParamTypeDescriptor(ParamTypes.NUMBER));
		clu.getDefinedFeaturesList().add(counter);
		// A second user feature of string type, used where the dialog shows a value without quotes
		// and adds them back.
		DefinedFeature mode = new DefinedFeature();
		mode.setName("mode");
		mode.setType(new ParamTypeDescriptor(ParamTypes.STRING));
		clu.getDefinedFeaturesList().add(mode);
		TreeObject cluObject = ObjectManagerModel.getInstance().addCLU(clu);
		// The script is created under the CLU's script container node; every dialog gets this tree
		// object as the script whose command it edits.
		scriptObject = ObjectManagerModel.getInstance().createScript("lights", clu, cluObject.getFirstChildWithType(ObjectType.SCRIPT_CONTAINER));
		// Parent shell only: each dialog opens its own shell, reached through dialog.getShell().
		shell = new Shell(Display.getDefault());
	}

	@AfterEach
	void dispose() throws Exception {
		shell.dispose();
		// The icon map gets its saved value back, while the workbench and plugin instances are
		// cleared to null.
		setStatic(IconImages.class, "imageDescriptors", iconDescriptors);
		setStatic(Workbench.class, "instance", null);
		setStatic(WorkbenchPlugin.class, "inst", null);
	}

	/**
	 * The dialog's trees take WorkbenchLabelProvider, which registers with the workbench's editor
	 * registry: a workbench that is not running, whose registry takes listeners and does nothing.
	 */
	private static void workbenchWithEditorRegistry() throws Exception {
		// sun.misc.Unsafe is reached through its theUnsafe field so that allocateInstance can
		// create WorkbenchPlugin and Workbench objects without running their constructors.
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		java.lang.reflect.Method allocate = unsafe.getClass().getMethod("allocateInstance", Class.class);
		// Every call on this editor registry proxy returns null, so registering listeners on it
		// does nothing.
		Object registry = Proxy.newProxyInstance(CommandParameterDialogTest.class.getClassLoader(), new Class<?>[] { IEditorRegistry.class },
				(proxy, method, args) -> null);
		Object plugin = allocate.invoke(unsafe, WorkbenchPlugin.class);
		Field context = WorkbenchPlugin.class.getDeclaredField("e4Context");
		context.setAccessible(true);
		// The context proxy answers a lookup whose first argument is IEditorRegistry.class with
		// the registry above, and every other lookup with null.
		context.set(plugin, Proxy.newProxyInstance(CommandParameterDialogTest.class.getClassLoader(), new Class<?>[] { IEclipseContext.class },
				(proxy, method, args) -> IEditorRegistry.class.equals(args[0]) ? registry : null));
		// Both singletons are set only after the plugin's context is in place, so code reaching
		// them finds it filled in.
		setStatic(WorkbenchPlugin.class, "inst", plugin);
		setStatic(Workbench.class, "instance", allocate.invoke(unsafe, Workbench.class));
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	@Test
	void userFeatureIsSetToTheTypedValueAndATextInQuotes() {
		// A numeric user feature takes the typed text unquoted, so typing 5 over the 1 gives
		// CLU1->counter=5.
		open(new CommandParameterDialog(shell, "CLU1->counter=1", false, false, scriptObject));
		valueField(0).setText("5");
		assertEquals("CLU1->counter=5", ok());

		// For the string feature mode the field shows off without its quotes, and the dialog wraps
		// the typed eco in quotes again.
		open(new CommandParameterDialog(shell, "CLU1->mode=\"off\"", false, false, scriptObject));
		assertEquals("off", valueField(0).getText());
		valueField(0).setText("eco");
		assertEquals("CLU1->mode=\"eco\"", ok());
	}

	@Test
	void methodIsCalledWithTheTypedArgument() {
		open(new CommandParameterDialog(shell, component(new ScriptComponent(), "CLU1->SetTimer(1)"), scriptObject));
		valueField(0).setText("60");
		assertEquals("CLU1->SetTimer(60)", ok());
	}

	@Test
	void conditionComparesWithTheChosenOperatorAndValue() {
		open(new CommandParameterDialog(shell, component(new ScriptCondition(), "CLU1->Uptime>5"), scriptObject));
		// The first SWT List in the dialog's shell holds the comparison operators, with the one
		// from the command text preselected.
		org.eclipse.swt.widgets.List operators = find(shell(), org.eclipse.swt.widgets.List.class).get(0);
		assertEquals(">", operators.getSelection()[0]);
		operators.setSelection(new String[] { "~=" });
		// Setting a selection from code sends no Selection event in SWT, so the event is sent by
		// hand for the dialog to take up ~=.
		operators.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
		valueField(0).setText("7");
		assertEquals("CLU1->Uptime~=7", ok());
	}

	private static ScriptComponent component(ScriptComponent component, String text) {
		component.setText(text);
		return component;
	}

	private void open(CommandParameterDialog dialog) {
		this.dialog = dialog;
		// A non-blocking open returns at once with the dialog's shell still open, so the test can
		// reach its widgets.
		dialog.setBlockOnOpen(false);
		dialog.open();
	}

	private Shell shell() {
		return dialog.getShell();
	}

	private String ok() {
		// okPressed is called directly instead of through a button, and the command text is read
		// from the dialog afterwards.
		dialog.okPressed();
		return dialog.getCommandText();
	}

	private Combo valueField(int index) {
		return find(shell(), Combo.class).get(index);
	}

	/**
	 * Walks depth-first in child order and does not look inside a control that already matches, so
	 * index 0 is the first match met in that walk.
	 */
	private static <T extends Control> List<T> find(Composite composite, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control control : composite.getChildren()) {
			if (type.isInstance(control)) {
				found.add(type.cast(control));
			} else if (control instanceof Composite) {
				found.addAll(find((Composite) control, type));
			}
		}
		return found;
	}
}
