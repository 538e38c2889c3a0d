/*
 * Edits a page through a real SWT shell, a VisualGraphicalViewer with edit parts from
 * PageEditPartFactory, and the command stack of a DefaultEditDomain. The helpers place, move and
 * delete build GEF requests and ask the edit parts for commands. Tests run those commands on the
 * stack, check the model, and then walk undo and redo. Every field is rebuilt before each test on
 * a cleared TreeModel and a fresh phone interface, and the shell is disposed after each test.
 */
package pl.peldelia.vb.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.editparts.FreeformGraphicalRootEditPart;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.peldelia.om.model.Diagram;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.vb.editors.parts.PageEditPartFactory;
import pl.peldelia.vb.model.Button;
import pl.peldelia.vb.model.Container;
import pl.peldelia.vb.model.SkinType;
import pl.peldelia.vb.model.VisualBuilderUtils;
import pl.peldelia.vb.model.VisualPageDiagram;
import pl.peldelia.vb.viewers.VisualGraphicalViewer;

/**
 * Editing a page as the page editor does: requests of the palette's tools to the editor's edit
 * parts, their commands run on a command stack.
 */
class VisualEditorTest {

	@TempDir
	Path dir;

	/**
	 * Rebuilt for each test by page(), so no test sees another test's widgets or command history.
	 */
	private Shell shell;
	private VisualGraphicalViewer viewer;
	private CommandStack stack;
	private VisualPageDiagram diagram;
	private PageImages images;

	@BeforeEach
	void page() throws Exception {
		shell = new Shell(Display.getDefault());
		// Without the bundle the icons come from the class path.
		Field descriptors = IconImages.class.getDeclaredField("imageDescriptors");
		descriptors.setAccessible(true);
		// The replacement map stores nothing: each get builds a descriptor from the class path
		// resource at "/" plus the requested path.
		descriptors.set(null, new HashMap<String, ImageDescriptor>() {
			@Override
			public ImageDescriptor get(Object path) {
				return ImageDescriptor.createFromURL(VisualEditorTest.class.getResource("/" + path));
			}
		});
		TreeModel.getInstance().removeAll();
		// The same proxy project as in PageFilesTest: only getLocation is answered, with the
		// temporary directory.
		IProject project = (IProject) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IProject.class },
				(proxy, method, args) -> {
					if (method.getName().equals("getLocation"))
						return org.eclipse.core.runtime.Path.fromOSString(dir.toString());
					throw new UnsupportedOperationException(method.getName());
				});
		Field projectField = TreeModel.class.getDeclaredField("project");
		projectField.setAccessible(true);
		projectField.set(TreeModel.getInstance(), project);
		TreeObject dcObject = VisualBuilderUtils.createVisualBuilderInterface("phone");
		TreeObject page = VisualBuilderUtils.createVisualBuilderPageDiagram("Home", dcObject, null);
		diagram = ((Diagram) page.getSpecificObject()).getDiagram();
		images = new PageImages(page);

		// The domain has no editor. Its command stack is the one every test executes on, undoes
		// and redoes.
		DefaultEditDomain domain = new DefaultEditDomain(null);
		stack = domain.getCommandStack();
		viewer = new VisualGraphicalViewer();
		viewer.createControl(shell);
		viewer.setEditDomain(domain);
		viewer.setRootEditPart(new FreeformGraphicalRootEditPart());
		viewer.setEditPartFactory(new PageEditPartFactory(page, images));
		viewer.setContents(diagram);
		shell.setSize(600, 800);
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	/**
	 * Flushing the viewer and validating the root figure bring edit parts and figures up to date
	 * with the model before the registry lookup. A model with no edit part, such as a deleted
	 * widget, gives null.
	 */
	private EditPart part(Object model) {
		viewer.flush();
		((GraphicalEditPart) viewer.getContents()).getFigure().validate();
		return (EditPart) viewer.getEditPartRegistry().get(model);
	}

	/**
	 * Acts like a palette creation tool. The request carries a VisualEditor.WidgetFactory for the
	 * type and the page images, and goes to the contents edit part, which picks the container at
	 * the location. The box test shows a widget placed inside a container becomes its child.
	 * asSubclass throws ClassCastException for a type that is not a ContainerComponent.
	 */
	private <T> T place(Class<T> type, int x, int y) {
		CreateRequest request = new CreateRequest();
		request.setFactory(new VisualEditor.WidgetFactory(type.asSubclass(pl.peldelia.vb.model.ContainerComponent.class), () -> images));
		request.setLocation(new Point(x, y));
		stack.execute(viewer.getContents().getCommand(request));
		return type.cast(request.getNewObject());
	}

	/**
	 * Returns the command without executing it. The result is null when the edit part gives no
	 * command, as for the main container.
	 */
	private Command move(Object model, int dx, int dy) {
		ChangeBoundsRequest request = new ChangeBoundsRequest(RequestConstants.REQ_MOVE);
		request.setEditParts(part(model));
		request.setMoveDelta(new Point(dx, dy));
		return part(model).getCommand(request);
	}

	/**
	 * Builds the delete request for the single edit part of the model and returns its command, or
	 * null.
	 */
	private Command delete(Object model) {
		GroupRequest request = new GroupRequest(RequestConstants.REQ_DELETE);
		request.setEditParts(Collections.singletonList(part(model)));
		return part(model).getCommand(request);
	}

	@Test
	void widgetCreatedMovedDeletedAndUndone() {
		Container main = diagram.getMainContainer();
		int children = diagram.getChildren().size();

		Button button = place(Button.class, 40, 50);
		assertTrue(diagram.getChildren().contains(button));
		assertSame(main, button.getParent());
		assertTrue(main.getChildren().contains(button));
		assertEquals(new Point(40, 50), button.getLocation());
		// a new widget wears the default skin of its type, with the size of its image
		assertEquals(SkinType.APPSKIN, button.getSkin().getSkinType());
		assertEquals("Button", button.getSkin().getSkinName());
		assertFalse(new Dimension(49, 25).equals(button.getSize()));

		stack.execute(move(button, 15, 25));
		// The new location is 40+15 by 50+25.
		assertEquals(new Point(55, 75), button.getLocation());

		stack.execute(delete(button));
		assertFalse(diagram.getChildren().contains(button));
		assertFalse(main.getChildren().contains(button));
		assertNull(part(button));

		// Undo goes back in reverse order: first the delete, then the move, then the creation.
		stack.undo();
		assertTrue(diagram.getChildren().contains(button));
		assertTrue(main.getChildren().contains(button));
		assertEquals(new Point(55, 75), button.getLocation());
		stack.undo();
		assertEquals(new Point(40, 50), button.getLocation());
		stack.undo();
		assertFalse(diagram.getChildren().contains(button));
		assertEquals(children, diagram.getChildren().size());
		// Redoing the creation adds the same button instance again, at the end of the diagram's
		// children.
		stack.redo();
		assertSame(button, diagram.getChildren().get(diagram.getChildren().size() - 1));
	}

	@Test
	void containerHoldsItsWidgetsAndTheMainContainerStays() {
		Container main = diagram.getMainContainer();
		// The main container can be neither moved nor deleted, so its edit part returns no command
		// for either request.
		assertNull(move(main, 10, 10));
		assertNull(delete(main));

		Container box = place(Container.class, 100, 100);
		box.setSize(new Dimension(200, 200));
		// The point 150,150 lies inside the box, which spans 100 to 300 on each axis, so the box
		// becomes the button's parent.
		Button button = place(Button.class, 150, 150);
		assertSame(box, button.getParent());

		stack.execute(move(box, 20, -30));
		// The button moves with its box: 150+20 and 150-30.
		assertEquals(new Point(170, 120), button.getLocation());

		// Deleting the box takes its button out of the diagram too. One undo restores both and the
		// nesting.
		stack.execute(delete(box));
		assertFalse(diagram.getChildren().contains(box));
		assertFalse(diagram.getChildren().contains(button));
		stack.undo();
		assertTrue(diagram.getChildren().contains(box));
		assertTrue(diagram.getChildren().contains(button));
		assertTrue(box.getChildren().contains(button));
		assertTrue(main.getChildren().contains(box));

		// a widget moved out of the container goes back to the main container
		stack.execute(move(button, 300, 300));
		assertSame(main, button.getParent());
		assertFalse(box.getChildren().contains(button));
		stack.undo();
		assertSame(box, button.getParent());
	}
}
