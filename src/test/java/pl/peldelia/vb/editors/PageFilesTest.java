/*
 * Saves a visual page with PageFiles and reads it back in two ways: through
 * VisualBuilderUtils.getVisualDiagramFromFile and through PageFiles.load. It then compares the
 * widgets field by field. The project is a dynamic IProject proxy whose location is the temporary
 * directory, injected into TreeModel's private project field, so page files are written there. A
 * last part checks that a horizontal interface's page is saved at 640x480, equal to
 * getPageResolution.
 */
package pl.peldelia.vb.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Path;

import org.eclipse.core.resources.IProject;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.peldelia.om.model.Diagram;
import pl.peldelia.om.model.DiagramContainer;
import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.vb.model.Button;
import pl.peldelia.vb.model.ContainerComponent;
import pl.peldelia.vb.model.Slider;
import pl.peldelia.vb.model.VisualBuilderUtils;
import pl.peldelia.vb.model.VisualPageDiagram;
import pl.peldelia.visual.base.model.VisualBaseComponent;

class PageFilesTest {

	@TempDir
	Path dir;

	@Test
	void savedPageReadsBackEqual() throws Exception {
		Display.getDefault();
		TreeModel.getInstance().removeAll();
		// Only getLocation is answered. Any other IProject call throws
		// UnsupportedOperationException, so the test fails if saving or loading needs more of the
		// project.
		IProject project = (IProject) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IProject.class },
				(proxy, method, args) -> {
					if (method.getName().equals("getLocation"))
						return org.eclipse.core.runtime.Path.fromOSString(dir.toString());
					throw new UnsupportedOperationException(method.getName());
				});
		// The project field is private and has no setter used here, so it is set by reflection on
		// the singleton.
		Field projectField = TreeModel.class.getDeclaredField("project");
		projectField.setAccessible(true);
		projectField.set(TreeModel.getInstance(), project);
		TreeObject dcObject = VisualBuilderUtils.createVisualBuilderInterface("phone");
		TreeObject page = VisualBuilderUtils.createVisualBuilderPageDiagram("Home", dcObject, null);
		VisualPageDiagram saved = ((Diagram) page.getSpecificObject()).getDiagram();
		Button button = new Button();
		button.setText("Gate");
		button.setPropertyValue(Button.ON_CLICK_PROP, new OMLCommand("CLU_1->DOUT_1->Switch()"));
		Slider slider = new Slider();
		// Each widget goes into the main container and into the diagram's flat child list. The
		// load check expects every non-main child's parent to be the main container.
		for (ContainerComponent widget : new ContainerComponent[] { button, slider }) {
			saved.getMainContainer().addChild(widget);
			saved.addChild(widget);
		}
		slider.setLocation(new Point(30, 140));

		PageFiles.save(page);

		VisualPageDiagram read = VisualBuilderUtils.getVisualDiagramFromFile(PageFiles.getFile(page).getPath());
		assertEquals(saved.getSize(), read.getSize());
		assertEquals(saved.getChildren().size(), read.getChildren().size());
		// Children are compared by position, so the file must keep their order. Parents are
		// compared by id because the read objects are new instances.
		for (int i = 0; i < saved.getChildren().size(); i++) {
			ContainerComponent a = (ContainerComponent) saved.getChildren().get(i);
			ContainerComponent b = (ContainerComponent) read.getChildren().get(i);
			assertEquals(a.getClass(), b.getClass());
			assertEquals(a.getId(), b.getId());
			assertEquals(a.getText(), b.getText());
			assertEquals(a.getRect(), b.getRect());
			assertEquals(a.getSkin(), b.getSkin());
			// Commands are compared through their string form, not by object equality.
			assertEquals(String.valueOf(a.getAllOMLCommands()), String.valueOf(b.getAllOMLCommands()));
			assertEquals(a.getParent() == null ? null : a.getParent().getId(), b.getParent() == null ? null : b.getParent().getId());
		}
		// The button is second to last because it was added just before the slider, which is the
		// last child.
		assertEquals("CLU_1->DOUT_1->Switch()", ((Button) read.getChildren().get(read.getChildren().size() - 2)).getOnClick().getOryginal());

		// a page of a project read from disk has no model until its file is read
		((Diagram) page.getSpecificObject()).setDiagram(null);
		// With the diagram cleared, load must rebuild the model from the file that save wrote.
		PageFiles.load(page);
		VisualPageDiagram loaded = ((Diagram) page.getSpecificObject()).getDiagram();
		assertEquals(saved.getChildren().size(), loaded.getChildren().size());
		for (VisualBaseComponent child : loaded.getChildren()) {
			assertTrue(loaded.getMainContainer() == child || ((ContainerComponent) child).getParent() == loaded.getMainContainer());
		}

		// a horizontal interface's page reads back with the size that Import page takes for it, and only it
		TreeObject tablet = VisualBuilderUtils.createVisualBuilderInterface("tablet");
		DiagramContainer horizontal = (DiagramContainer) tablet.getSpecificObject();
		// Turning the tablet interface horizontal before its page is created makes the page take
		// the landscape size.
		horizontal.setVerticalOrientation(false);
		TreeObject landscape = VisualBuilderUtils.createVisualBuilderPageDiagram("Home", tablet, null);
		PageFiles.save(landscape);
		Dimension size = VisualBuilderUtils.getVisualDiagramFromFile(PageFiles.getFile(landscape).getPath()).getSize();
		assertEquals(new Dimension(640, 480), size);
		assertEquals(size, VisualBuilderUtils.getPageResolution(horizontal));
		// The phone page read earlier must match its own vertical interface's resolution.
		assertEquals(read.getSize(), VisualBuilderUtils.getPageResolution((DiagramContainer) dcObject.getSpecificObject()));
	}
}
