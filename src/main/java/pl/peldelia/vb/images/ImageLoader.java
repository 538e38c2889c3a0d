package pl.peldelia.vb.images;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pl.peldelia.Messages;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.vb.skin.model.SkinEntry;
import pl.peldelia.vb.ui.skin.SkinCatalog;

/**
 * Loads skin catalogs and skin images.
 * <p>
 * An app skin is the folder <code>&lt;workspace&gt;/skins/&lt;name&gt;</code> with the description
 * <code>skin.xml</code>:
 * 
 * <pre>
 * &lt;skin&gt;
 *   &lt;entry type="button" name="Button" path="button.png" index="0" default="true"/&gt;
 * &lt;/skin&gt;
 * </pre>
 * 
 * <code>type</code> is the widget's skin type name, <code>path</code> the image relative to the
 * folder, <code>index</code> the frame of an animated image, <code>default</code> marks the skin
 * new widgets of that type get. Individual skins are described the same way in the folder
 * {@link #INDIVIDUAL_SKINS}. The default catalog is packed in the plug-in (<code>skins/default</code>).
 */
public class ImageLoader {

	/** Folder (under the skins folder) of the individual skins. */
	public static final String INDIVIDUAL_SKINS = "individual";
	public static final String SKIN_FILE = "skin.xml";
	/** Name of the default app skin, packed in the plug-in. */
	public static final String DEFAULT_APP_SKIN = "default";
	private static final String DEFAULT_SKIN = "/skins/" + DEFAULT_APP_SKIN + "/" + SKIN_FILE;

	private static Logger log = Logger.getLogger(ImageLoader.class);

	private ImageLoader() {
	}

	/**
	 * @return the folder of the skins: <code>&lt;workspace&gt;/skins</code>.
	 */
	private static File getSkinsFolder() {
		return ResourcesPlugin.getWorkspace().getRoot().getLocation().append("skins").toFile();
	}

	/**
	 * @return the app skin of that name from the skins folder ({@link #DEFAULT_APP_SKIN}: the default
	 *         one packed in the plug-in), or null when the name is empty or the skin is missing or
	 *         unreadable.
	 */
	public static SkinCatalog getSkinCatalog(String appSkinName) {
		if (appSkinName == null || appSkinName.isEmpty()) {
			return null;
		}
		if (DEFAULT_APP_SKIN.equals(appSkinName)) {
			return getDefaultSkinCatalog();
		}
		File file = new File(new File(getSkinsFolder(), appSkinName), SKIN_FILE);
		if (!file.isFile()) {
			log.warn("Not found app skin " + appSkinName);
			return null;
		}
		try {
			return readCatalog(file.toURI().toURL());
		} catch (Exception e) {
			log.error("Error reading app skin " + appSkinName, e);
			return null;
		}
	}

	/**
	 * @return the default app skin packed in the plug-in, or null when it cannot be read.
	 */
	public static SkinCatalog getDefaultSkinCatalog() {
		try {
			return readCatalog(ImageLoader.class.getResource(DEFAULT_SKIN));
		} catch (Exception e) {
			log.error("Error reading the default app skin", e);
			return null;
		}
	}

	/**
	 * @return the names of the skins of the widget type in the app skin (the default one for an
	 *         interface without an app skin); empty (after telling the user) when the app skin is
	 *         missing.
	 */
	public static List<String> getAppSkins(Composite parent, String skinKey, String appSkinName) {
		SkinCatalog catalog = appSkinName == null || appSkinName.isEmpty() ? getDefaultSkinCatalog() : getSkinCatalog(appSkinName);
		if (catalog == null) {
			MessageDialogs.showError(parent.getShell(), Messages.common_lblError, Messages.message_notfoundappskin_lblMessage);
			return new LinkedList<String>();
		}
		return getNames(catalog, skinKey);
	}

	/**
	 * @return the names of the individual skins of the widget type; empty when there are none.
	 */
	public static List<String> getIndividualSkins(Composite parent, String skinKey) {
		File file = new File(new File(getSkinsFolder(), INDIVIDUAL_SKINS), SKIN_FILE);
		if (!file.isFile()) {
			return new LinkedList<String>();
		}
		return getNames(getSkinCatalog(INDIVIDUAL_SKINS), skinKey);
	}

	private static List<String> getNames(SkinCatalog catalog, String skinKey) {
		List<String> names = new LinkedList<String>();
		if (catalog != null) {
			for (SkinEntry entry : catalog.getSkinEntries(skinKey)) {
				names.add(entry.getName());
			}
		}
		return names;
	}

	/**
	 * Loads one frame of a skin image.
	 * 
	 * @param loader - location of the skin ({@link pl.peldelia.vb.skin.model.AppSkin#getLoader()}).
	 * @param path - image relative to the skin.
	 * @param imageIndex - frame of the image (0 for a still image).
	 * @return a new image (the caller disposes it), or null when it cannot be read.
	 */
	public static Image load(URL loader, String path, int imageIndex) {
		try (InputStream in = new URL(loader, path).openStream()) {
			ImageData[] frames = new org.eclipse.swt.graphics.ImageLoader().load(in);
			return new Image(Display.getDefault(), frames[imageIndex]);
		} catch (IOException | SWTException | ArrayIndexOutOfBoundsException e) {
			log.error("Error loading skin image " + path, e);
			return null;
		}
	}

	private static SkinCatalog readCatalog(URL url) throws Exception {
		Element root;
		try (InputStream in = url.openStream()) {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		}
		List<SkinEntry> entries = new ArrayList<SkinEntry>();
		NodeList nodes = root.getElementsByTagName("entry");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			String index = e.getAttribute("index");
			entries.add(new SkinEntry(e.getAttribute("name"), e.getAttribute("type"), e.getAttribute("path"),
					index.isEmpty() ? 0 : Integer.parseInt(index), Boolean.parseBoolean(e.getAttribute("default"))));
		}
		return new SkinCatalog(url, entries);
	}
}
