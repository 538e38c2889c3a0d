/*
 * Shows the project tree in a JFace TreeViewer on a real SWT shell. The test adds a script under
 * one CLU and refreshes that CLU's Scripts folder, then checks that only that CLU's items change.
 * Two CLUs are built with loopback addresses. A helper walks the viewer's items by a path of
 * labels and returns the labels one level below.
 */
package pl.peldelia.om.providers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import pl.peldelia.Messages;
import pl.peldelia.om.cluInterface.CLUIOMInterface;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.ObjectType;

/**
 * The project tree in a viewer, as the navigation view shows it.
 */
class TreeContentProviderTest {

	/**
	 * Sets the firmware and hardware fields to 1 before addCLU, which returns the tree object that
	 * is expanded and inspected.
	 */
	private static TreeObject clu(String name) throws Exception {
		CLU clu = new CLU(name, InetAddress.getLoopbackAddress().getHostAddress());
		clu.setFirmwareType("1");
		clu.setFirmwareVersion("1");
		clu.setHardwareType("1");
		clu.setHardwareVersion("1");
		return ObjectManagerModel.getInstance().addCLU(clu);
	}

	/** The labels under the item of the path of labels. */
	private static List<String> shown(TreeItem[] items, String... path) {
		for (TreeItem item : items) {
			if (item.getText().equals(path[0])) {
				if (path.length > 1)
					return shown(item.getItems(), Arrays.copyOfRange(path, 1, path.length));
				List<String> labels = new ArrayList<>();
				for (TreeItem child : item.getItems())
					labels.add(child.getText());
				return labels;
			}
		}
		throw new AssertionError("not shown: " + path[0]);
	}

	/**
	 * The "Scripts" folders of two CLUs are equal tree objects; refreshed, each shows its own
	 * scripts.
	 */
	@Test
	void eachCluShowsItsOwnScripts() throws Exception {
		// The library is parsed and the project emptied so that only CLU_A and CLU_B are present.
		CLUIOMInterface.getInstance().parseXMLFile(new File("interfaces").getAbsolutePath());
		TreeModel.getInstance().removeAll();
		TreeObject a = clu("CLU_A");
		TreeObject b = clu("CLU_B");
		Shell shell = new Shell(Display.getDefault());
		try {
			TreeViewer viewer = new TreeViewer(shell);
			viewer.setContentProvider(new TreeContentProvider(false));
			// Items are labelled with the object name, so paths can be written as names.
			viewer.setLabelProvider(LabelProvider.createTextProvider(o -> ((TreeObject) o).getName()));
			viewer.setInput(TreeModel.getInstance().getRootTree());
			// Expanding builds the items of both Scripts folders before the script exists, so the
			// refresh below has to bring the new script in.
			viewer.expandAll();
			TreeObject scriptsB = b.getFirstChildWithType(ObjectType.SCRIPT_CONTAINER);
			ObjectManagerModel.getInstance().createScript("lightsB", (CLU) b.getSpecificObject(), scriptsB);

			// Only B's folder is refreshed; since the two folders are equal objects, the checks
			// below show that the refresh reached B's items and not A's.
			viewer.refresh(scriptsB);

			String om = TreeModel.getInstance().getObjectsRootTree().getName();
			String scripts = scriptsB.getName();
			// A's folder still holds only the add-script entry, while B's lists the new script
			// ahead of it.
			assertEquals(List.of(Messages.tree_common_lblAddScript), shown(viewer.getTree().getItems(), om, a.getName(), scripts));
			assertEquals(List.of("lightsB", Messages.tree_common_lblAddScript), shown(viewer.getTree().getItems(), om, b.getName(), scripts));
		} finally {
			// The shell is disposed even if an assertion fails, and that also disposes the
			// viewer's tree.
			shell.dispose();
		}
	}
}
