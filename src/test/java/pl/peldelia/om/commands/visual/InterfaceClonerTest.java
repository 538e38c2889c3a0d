package pl.peldelia.om.commands.visual;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Path;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.peldelia.om.model.Diagram;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.vb.model.Button;
import pl.peldelia.vb.model.VisualBuilderUtils;
import pl.peldelia.vb.model.VisualPageDiagram;

class InterfaceClonerTest {

	@TempDir
	Path dir;

	@Test
	void savedInterfacePagesReadBackFromTheirPageFiles() throws Exception {
		Display.getDefault();
		TreeModel.getInstance().removeAll();
		IProject project = (IProject) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IProject.class },
				(proxy, method, args) -> {
					if (method.getName().equals("getLocation"))
						return org.eclipse.core.runtime.Path.fromOSString(dir.toString());
					throw new UnsupportedOperationException(method.getName());
				});
		Field projectField = TreeModel.class.getDeclaredField("project");
		projectField.setAccessible(true);
		projectField.set(TreeModel.getInstance(), project);
		TreeObject dcObject = VisualBuilderUtils.createVisualBuilderInterface("phone_1");
		VisualBuilderUtils.createVisualBuilderPageDiagram("Home", dcObject, null);
		VisualPageDiagram garden = ((Diagram) VisualBuilderUtils.createVisualBuilderPageDiagram("Garden", dcObject, null).getSpecificObject()).getDiagram();
		Button button = new Button();
		button.setText("Gate");
		button.setParent(garden.getMainContainer());
		garden.getMainContainer().addChild(button);
		garden.addChild(button);

		InterfaceCloner.saveInterface(null, dcObject);

		VisualPageDiagram home = VisualBuilderUtils.getVisualDiagramFromFile(new File(dir.toFile(), "diagrams/phone_1/Home").getPath());
		VisualPageDiagram read = VisualBuilderUtils.getVisualDiagramFromFile(new File(dir.toFile(), "diagrams/phone_1/Garden").getPath());
		assertEquals(garden.getSize(), read.getSize());
		assertEquals(home.getChildren().size() + 1, read.getChildren().size());
		assertEquals("Gate", ((Button) read.getChildren().get(read.getChildren().size() - 1)).getText());
	}
}
