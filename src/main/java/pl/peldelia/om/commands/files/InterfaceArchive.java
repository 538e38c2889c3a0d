package pl.peldelia.om.commands.files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pl.peldelia.om.model.Diagram;
import pl.peldelia.om.model.DiagramContainer;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.vb.model.Container;
import pl.peldelia.vb.model.ContainerComponent;
import pl.peldelia.vb.model.VisualBuilderUtils;
import pl.peldelia.vb.model.VisualPageDiagram;
import pl.peldelia.visual.base.model.VisualBaseComponent;

/**
 * Export of an interface for the panel: its <code>config.xml</code> (the interface, then each page
 * in order with its widgets as written by their <code>getXMLCode</code>, nested in their
 * containers) and the archive of <code>config.xml</code> and <code>ui/images/</code>. The archive's
 * comment is the CRC-32 of the <code>config.xml</code> packed
 * ({@link ProjectFileCommands#computeCrc32(String)}, read back by
 * {@link ProjectFileCommands#readZipComment(File)}), so an archive can be checked against the
 * current file.
 */
public class InterfaceArchive {

	public static final String CONFIG_FILE = "config.xml";
	private static final String IMAGES_DIR = "ui/images";
	private static final Logger logger = Logger.getLogger(InterfaceArchive.class);

	private InterfaceArchive() {
	}

	/**
	 * Writes <code>config.xml</code> of the interface into its folder and packs the archive.
	 * 
	 * @param dcObject - the interface (DIAGRAM_CONTAINER node); its pages must be loaded.
	 * @param interfaceDir - the interface's folder (holding <code>ui/images</code>).
	 * @param zipFile - the archive to write.
	 */
	public static void export(TreeObject dcObject, File interfaceDir, File zipFile) throws IOException {
		File config = new File(interfaceDir, CONFIG_FILE);
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			interfaceDir.mkdirs();
			transformer.transform(new DOMSource(createConfig(dcObject)), new StreamResult(config));
		} catch (ParserConfigurationException | TransformerException e) {
			throw new IOException("Error writing " + config, e);
		}

		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
			addEntry(zip, CONFIG_FILE, config);
			File[] images = new File(interfaceDir, IMAGES_DIR).listFiles();
			if (images != null) {
				for (File image : images) {
					if (image.isFile()) {
						addEntry(zip, IMAGES_DIR + "/" + image.getName(), image);
					}
				}
			}
			zip.setComment(String.valueOf(ProjectFileCommands.computeCrc32(config.getPath())));
		}
		logger.info("Exported the interface " + dcObject.getName() + " to " + zipFile);
	}

	private static void addEntry(ZipOutputStream zip, String name, File file) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		try (InputStream in = new FileInputStream(file)) {
			IOUtils.copy(in, zip);
		}
		zip.closeEntry();
	}

	/**
	 * @return the <code>config.xml</code> of the interface: root <code>interface</code>, one
	 *         <code>page</code> per page in page order, a <code>control</code> per widget.
	 */
	public static Document createConfig(TreeObject dcObject) throws ParserConfigurationException {
		DiagramContainer dc = (DiagramContainer) dcObject.getSpecificObject();
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("interface");
		root.setAttribute("name", dcObject.getName());
		root.setAttribute("resolution", dc.getResolution().width + "x" + dc.getResolution().height);
		root.setAttribute("resolutionName", dc.getResolutionName());
		root.setAttribute("orientation", dc.getVerticalOrientation() ? "vertical" : "horizontal");
		root.setAttribute("appSkin", dc.getAppSkinName());
		root.setAttribute("menu", String.valueOf(dc.isMenuExists()));
		root.setAttribute("menuImage", dc.getMenuImageName());
		doc.appendChild(root);

		for (Diagram diagram : VisualBuilderUtils.getVisualBuilderPagesListForInterface(dcObject)) {
			Element page = doc.createElement("page");
			page.setAttribute("name", diagram.getName());
			page.setAttribute("number", String.valueOf(diagram.getNumber()));
			page.setAttribute("icon", diagram.getIconName());
			page.setAttribute("menu", String.valueOf(diagram.isMenuOnPage()));
			root.appendChild(page);
			VisualPageDiagram pageDiagram = diagram.getDiagram();
			writeControl(doc, page, pageDiagram.getMainContainer(), pageDiagram);
			for (VisualBaseComponent component : pageDiagram.getChildren()) {
				if (component != pageDiagram.getMainContainer() && ((ContainerComponent) component).getParent() == null) {
					writeControl(doc, page, (ContainerComponent) component, pageDiagram);
				}
			}
		}
		return doc;
	}

	/**
	 * Appends the widget's element to the parent element, then (for a container) the widgets in it.
	 * Widgets that write no XML (menu, selection) are left out.
	 */
	private static void writeControl(Document doc, Element parent, ContainerComponent component, VisualPageDiagram pageDiagram) {
		Element control = doc.createElement("control");
		Element misc = component.getXMLCode(doc, control);
		if (misc == null) {
			return;
		}
		control.appendChild(misc);
		parent.appendChild(control);
		if (component instanceof Container) {
			for (VisualBaseComponent child : pageDiagram.getChildren()) {
				if (((ContainerComponent) child).getParent() == component) {
					writeControl(doc, control, (ContainerComponent) child, pageDiagram);
				}
			}
		}
	}
}
