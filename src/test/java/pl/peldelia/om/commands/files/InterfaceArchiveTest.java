/*
 * Builds a visual interface "phone" with pages Home and Garden, holding a button and a label, and
 * puts an image file in its folder. It exports the interface with InterfaceArchive.export and
 * reads the zip back. The checks cover the zip comment, the entry list, and the config.xml inside
 * with its interface name, pages and controls.
 */
package pl.peldelia.om.commands.files;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pl.peldelia.om.model.Diagram;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.vb.model.Button;
import pl.peldelia.vb.model.ContainerComponent;
import pl.peldelia.vb.model.TextLabel;
import pl.peldelia.vb.model.VisualBuilderUtils;
import pl.peldelia.vb.model.VisualPageDiagram;

class InterfaceArchiveTest {

	@TempDir
	Path dir;

	/**
	 * A widget must be a child of the page's main container, with that container as its parent,
	 * and also a child of the diagram itself; the export then lists it after the container.
	 */
	private static void place(TreeObject page, ContainerComponent widget) {
		VisualPageDiagram diagram = ((Diagram) page.getSpecificObject()).getDiagram();
		widget.setParent(diagram.getMainContainer());
		diagram.getMainContainer().addChild(widget);
		diagram.addChild(widget);
	}

	@Test
	void interfaceExportsToArchiveWhoseConfigListsItsPages() throws Exception {
		// Makes sure an SWT display exists before the visual model objects are created.
		Display.getDefault();
		// Clears the tree singleton so only this interface's pages are under it.
		TreeModel.getInstance().removeAll();
		TreeObject dcObject = VisualBuilderUtils.createVisualBuilderInterface("phone");
		place(VisualBuilderUtils.createVisualBuilderPageDiagram("Home", dcObject, null), new Button());
		place(VisualBuilderUtils.createVisualBuilderPageDiagram("Garden", dcObject, null), new TextLabel());
		File interfaceDir = dir.resolve("phone").toFile();
		File image = new File(interfaceDir, "ui/images/icon.png");
		image.getParentFile().mkdirs();
		Files.write(image.toPath(), new byte[] { 1, 2, 3 });
		File zipFile = dir.resolve("phone.zip").toFile();

		InterfaceArchive.export(dcObject, interfaceDir, zipFile);

		// The export writes config.xml into the interface folder before zipping; the zip comment
		// is the CRC32 of that file, as text.
		File config = new File(interfaceDir, InterfaceArchive.CONFIG_FILE);
		assertEquals(String.valueOf(ProjectFileCommands.computeCrc32(config.getPath())), ProjectFileCommands.readZipComment(zipFile));
		try (ZipFile zip = new ZipFile(zipFile)) {
			List<String> names = new ArrayList<String>();
			for (ZipEntry entry : Collections.list(zip.entries())) {
				names.add(entry.getName());
			}
			// Exactly two entries in this order: the generated config first, then files from the
			// interface folder such as the image.
			assertEquals(Arrays.asList("config.xml", "ui/images/icon.png"), names);

			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(zip.getInputStream(zip.getEntry("config.xml"))).getDocumentElement();
			assertEquals("phone", root.getAttribute("name"));
			NodeList pages = root.getElementsByTagName("page");
			assertEquals(2, pages.getLength());
			List<String> pageNames = new ArrayList<String>();
			List<String> widgetTypes = new ArrayList<String>();
			for (int i = 0; i < pages.getLength(); i++) {
				Element page = (Element) pages.item(i);
				pageNames.add(page.getAttribute("name"));
				NodeList controls = page.getElementsByTagName("control");
				// On each page the first control is the main container and the second is the
				// placed widget: Button exports as "button", TextLabel as "label".
				assertEquals("container", ((Element) controls.item(0)).getAttribute("type"));
				widgetTypes.add(((Element) controls.item(1)).getAttribute("type"));
			}
			// Pages are written in the order they were created.
			assertEquals(Arrays.asList("Home", "Garden"), pageNames);
			assertEquals(Arrays.asList("button", "label"), widgetTypes);
		}
	}
}
