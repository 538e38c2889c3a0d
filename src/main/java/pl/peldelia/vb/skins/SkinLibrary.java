package pl.peldelia.vb.skins;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.ResourcesPlugin;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pl.peldelia.Messages;
import pl.peldelia.om.model.DiagramContainer;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.ui.wizards.WizardBase;
import pl.peldelia.vb.images.ImageLoader;
import pl.peldelia.vb.model.Container;

/**
 * The skin library window: the skins under <code>&lt;workspace&gt;/skins</code> (each a folder
 * with its description <code>skin.xml</code> and images, as {@link ImageLoader} reads them). A new
 * app skin starts as a copy of the default skin; images are added to a skin for a widget type and
 * removed; a skin no interface uses is deleted. An app skin keeps at least one
 * {@link Container#SKIN_TYPE background}: new pages take it.
 */
public class SkinLibrary extends WizardBase {

	/** The skin types of the widgets. */
	static final String[] SKIN_TYPES = { Container.SKIN_TYPE, "button", "toggleButton", "slider", "gauge", "radio" };
	private static final String ENTRY = "entry";

	private final File skinsFolder;

	public SkinLibrary() {
		this(ResourcesPlugin.getWorkspace().getRoot().getLocation().append("skins").toFile());
	}

	SkinLibrary(File skinsFolder) {
		this.skinsFolder = skinsFolder;
		setWindowTitle(Messages.window_skinmanager_lblTitle);
	}

	@Override
	public void addPages() {
		addPage(new SkinLibraryPage(this));
	}

	@Override
	public boolean performFinish() {
		return true;
	}

	/**
	 * @return the names of the skins, sorted
	 */
	public List<String> getSkinNames() {
		List<String> names = new ArrayList<String>();
		File[] folders = skinsFolder.listFiles();
		for (File folder : folders != null ? folders : new File[0]) {
			if (new File(folder, ImageLoader.SKIN_FILE).isFile()) {
				names.add(folder.getName());
			}
		}
		names.sort(null);
		return names;
	}

	/**
	 * @return the entries of the skin's description (type, name, path attributes)
	 */
	public List<Element> getEntries(String skin) throws IOException {
		return entries(read(descriptionOf(skin)));
	}

	private static List<Element> entries(Document document) {
		List<Element> result = new ArrayList<Element>();
		NodeList nodes = document.getDocumentElement().getElementsByTagName(ENTRY);
		for (int i = 0; i < nodes.getLength(); i++) {
			result.add((Element) nodes.item(i));
		}
		return result;
	}

	private File descriptionOf(String skin) {
		return new File(new File(skinsFolder, skin), ImageLoader.SKIN_FILE);
	}

	/**
	 * Makes a new app skin: a copy of the default skin.
	 */
	public void createSkin(String name) throws IOException {
		File folder = new File(skinsFolder, name);
		if (folder.exists()) {
			throw new IOException("The skin exists: " + name);
		}
		URL description = ImageLoader.class.getResource("/skins/default/" + ImageLoader.SKIN_FILE);
		Set<String> files = new LinkedHashSet<String>();
		files.add(ImageLoader.SKIN_FILE);
		for (Element entry : entries(read(description))) {
			files.add(entry.getAttribute("path"));
		}
		for (String file : files) {
			FileUtils.copyURLToFile(new URL(description, file), new File(folder, file));
		}
	}

	/**
	 * Copies the image into the skin and adds it as a skin of the widget type, named after the file
	 * (an entry of that name and type takes the new image).
	 */
	public void addImage(String skin, String skinType, File image) throws IOException {
		File folder = new File(skinsFolder, skin);
		String name = FilenameUtils.getBaseName(image.getName());
		String fileName = skinType + "_" + image.getName();
		FileUtils.copyFile(image, new File(folder, fileName));
		Document document = read(descriptionOf(skin));
		Element entry = null;
		for (Element e : entries(document)) {
			if (e.getAttribute("name").equals(name) && e.getAttribute("type").equals(skinType)) {
				entry = e;
			}
		}
		if (entry == null) {
			entry = document.createElement(ENTRY);
			entry.setAttribute("type", skinType);
			entry.setAttribute("name", name);
			document.getDocumentElement().appendChild(entry);
		}
		entry.setAttribute("path", fileName);
		entry.setAttribute("index", "0");
		write(document, descriptionOf(skin));
	}

	/**
	 * Removes the skin of that type and name from the skin, unless it is the skin's last background.
	 * 
	 * @return false when it was kept
	 */
	public boolean removeEntry(String skin, String skinType, String name) throws IOException {
		Document document = read(descriptionOf(skin));
		int backgrounds = 0;
		Element found = null;
		for (Element e : entries(document)) {
			if (Container.SKIN_TYPE.equals(e.getAttribute("type"))) {
				backgrounds++;
			}
			if (e.getAttribute("name").equals(name) && e.getAttribute("type").equals(skinType)) {
				found = e;
			}
		}
		if (found == null || (Container.SKIN_TYPE.equals(skinType) && backgrounds == 1)) {
			return false;
		}
		found.getParentNode().removeChild(found);
		write(document, descriptionOf(skin));
		return true;
	}

	/**
	 * @return the interfaces of the open project that use the app skin
	 */
	public List<String> getUsers(String skin) {
		List<String> users = new ArrayList<String>();
		TreeObject interfaces = TreeModel.getInstance().getVisualDiagramsRootTree();
		for (TreeObject dcObject : interfaces != null ? interfaces.getChildren() : new ArrayList<TreeObject>()) {
			if (skin.equals(((DiagramContainer) dcObject.getSpecificObject()).getAppSkinName())) {
				users.add(dcObject.getName());
			}
		}
		return users;
	}

	/**
	 * Deletes the skin's folder.
	 */
	public void deleteSkin(String skin) throws IOException {
		FileUtils.deleteDirectory(new File(skinsFolder, skin));
	}

	private static Document read(File file) throws IOException {
		return read(file.toURI().toURL());
	}

	private static Document read(URL url) throws IOException {
		try (InputStream in = url.openStream()) {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Skin description not read: " + url, e);
		}
	}

	private static void write(Document document, File file) throws IOException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(file));
		} catch (Exception e) {
			throw new IOException("Skin description not written: " + file, e);
		}
	}
}
