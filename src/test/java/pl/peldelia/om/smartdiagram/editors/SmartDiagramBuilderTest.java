/*
 * Builds a smart diagram from CluModelRegistry for two CLUs, Kitchen and Hall, where a Kitchen
 * script assigns to Hall's defined feature temp, and checks the nodes and connections
 * SmartDiagramBuilder produces. A proxy window is first placed in WorkbenchUtils so label text can
 * be measured on a real shell. The registry is reloaded after the script is written, and only then
 * is the builder run.
 */
package pl.peldelia.om.smartdiagram.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.jupiter.api.Test;

import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.DefinedFeature;
import pl.peldelia.om.model.Script;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.smartdiagram.model.SmartDiagramModel;
import pl.peldelia.om.smartdiagram.model.SmartDiagramNodeModel;
import pl.peldelia.om.structure.CluModelRegistry;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.visual.base.model.Connection;

public class SmartDiagramBuilderTest {

	/**
	 * Creates a bare CLU with a name and the loopback address and adds it to the project. It
	 * returns the CLU itself, not its tree object, so it can be passed to getNodeOf.
	 */
	private static CLU addClu(String name) {
		CLU clu = new CLU();
		clu.setName(name);
		clu.setIpAddress(InetAddress.getLoopbackAddress().getHostAddress());
		ObjectManagerModel.getInstance().addCLU(clu);
		return clu;
	}

	/**
	 * The labels measure their text on the main window (TextLabel): a window that gives a shell.
	 */
	private static void mainWindow() throws Exception {
		// The private static window field of WorkbenchUtils is set by reflection to a dynamic
		// proxy of IWorkbenchWindow. getShell returns a new shell on the default display, and
		// every other method returns null.
		Shell shell = new Shell(Display.getDefault());
		Field window = WorkbenchUtils.class.getDeclaredField("window");
		window.setAccessible(true);
		window.set(null, Proxy.newProxyInstance(SmartDiagramBuilderTest.class.getClassLoader(),
				new Class<?>[] { IWorkbenchWindow.class }, (proxy, method, args) -> "getShell".equals(method.getName()) ? shell : null));
	}

	@Test
	public void cluCallingFeatureOfAnotherGivesTwoNodesAndTheirConnection() throws Exception {
		// The window is installed first, and then the project is emptied.
		mainWindow();
		TreeModel.getInstance().removeAll();
		CLU kitchen = addClu("Kitchen");
		CLU hall = addClu("Hall");
		// temp is added straight to Hall's defined features list, so the script's reference has a
		// target.
		DefinedFeature temp = new DefinedFeature();
		temp.setName("temp");
		hall.getDefinedFeaturesList().add(temp);
		TreeObject kitchenObject = TreeModel.getInstance().getObjectByName("Kitchen", ObjectType.CLU);
		TreeObject scriptObject = ObjectManagerModel.getInstance().createScript("heating", kitchen,
				kitchenObject.getFirstChildWithType(ObjectType.SCRIPT_CONTAINER));
		((Script) scriptObject.getSpecificObject()).setContent("Hall->temp = 20");
		// Reload follows setContent so that the registry sees the script's text.
		CluModelRegistry.getInstance().reload();

		SmartDiagramBuilder builder = new SmartDiagramBuilder();
		SmartDiagramModel model = builder.build(CluModelRegistry.getInstance(), 1);

		// There is exactly one node per CLU, and both are among the model's children.
		List<SmartDiagramNodeModel> clus = builder.getCluNodes();
		assertEquals(2, clus.size());
		SmartDiagramNodeModel kitchenNode = builder.getNodeOf(kitchen);
		SmartDiagramNodeModel hallNode = builder.getNodeOf(hall);
		assertTrue(clus.contains(kitchenNode) && clus.contains(hallNode));
		assertTrue(model.getChildren().containsAll(clus));
		// the CLUs, and the script's reference from the kitchen to the hall's feature
		List<Connection> out = kitchenNode.getSourceConnections();
		assertEquals(2, out.size());
		// The first connection goes to Hall's node, and the second goes to the temp node, whose
		// parent is Hall's node.
		assertSame(hallNode, out.get(0).getTargetComponent());
		SmartDiagramNodeModel tempNode = builder.getNodeOf(temp);
		assertSame(hallNode, tempNode.getParent());
		assertSame(tempNode, out.get(1).getTargetComponent());
		// Hall lists Kitchen as its only connected element, while Kitchen's other group elements
		// are Hall's node and then the temp node.
		assertEquals(List.of(kitchenNode), hallNode.getConnectedElements());
		assertEquals(List.of(hallNode, tempNode), kitchenNode.getOtherGroupElements());
	}
}
