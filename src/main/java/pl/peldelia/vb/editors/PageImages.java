package pl.peldelia.vb.editors;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import pl.peldelia.om.model.DiagramContainer;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.DirType;
import pl.peldelia.om.utils.tasks.PathResolver;
import pl.peldelia.vb.images.ImageLoader;
import pl.peldelia.vb.model.Container;
import pl.peldelia.vb.model.ContainerComponent;
import pl.peldelia.vb.model.ImageLabel;
import pl.peldelia.vb.model.SkinType;
import pl.peldelia.vb.properties.model.SkinProperties;
import pl.peldelia.vb.skin.model.SkinEntry;
import pl.peldelia.vb.ui.skin.SkinCatalog;

/**
 * The images the widgets of one page show: pictures from the interface's images folder (a
 * container's background, an image label's file), else the image of the widget's skin, taken from
 * the interface's app skin (the default skin when the interface names none) or the individual
 * skins.
 */
public class PageImages {

	private static final Logger log = Logger.getLogger(PageImages.class);

	private final String appSkinName;
	private final File imagesFolder;
	private SkinCatalog appSkin;
	private SkinCatalog individualSkins;

	/**
	 * @param page - the page node (its parent is the interface)
	 */
	public PageImages(TreeObject page) {
		TreeObject dcObject = page.getParent();
		appSkinName = ((DiagramContainer) dcObject.getSpecificObject()).getAppSkinName();
		imagesFolder = TreeModel.getInstance().getProject() == null ? null
				: TreeModel.getInstance().getProject().getLocation().append(PathResolver.resolvePath(DirType.UI_IMAGES, dcObject.getName())).toFile();
	}

	/**
	 * @return the interface's images folder, or null without an open project
	 */
	public File getImagesFolder() {
		return imagesFolder;
	}

	/**
	 * @return the skin catalog of the interface: its app skin, or the default one
	 */
	public SkinCatalog getAppSkin() {
		if (appSkin == null) {
			appSkin = ImageLoader.getSkinCatalog(appSkinName);
			if (appSkin == null) {
				appSkin = ImageLoader.getDefaultSkinCatalog();
			}
		}
		return appSkin;
	}

	private SkinCatalog getIndividualSkins() {
		if (individualSkins == null) {
			individualSkins = ImageLoader.getSkinCatalog(ImageLoader.INDIVIDUAL_SKINS);
		}
		return individualSkins;
	}

	/**
	 * @return what decides the widget's image: equal keys give the same image
	 */
	public static String getImageKey(ContainerComponent component) {
		return getFileName(component) + "|" + component.getSkin();
	}

	private static String getFileName(ContainerComponent component) {
		String name = null;
		if (component instanceof Container) {
			name = ((Container) component).getBackgroundFile();
		} else if (component instanceof ImageLabel) {
			name = ((ImageLabel) component).getFileName();
		}
		return name != null ? name : "";
	}

	/**
	 * @return a new image of the widget (the caller disposes it), or null when it shows none
	 */
	public Image createImage(ContainerComponent component) {
		String fileName = getFileName(component);
		if (!fileName.isEmpty() && imagesFolder != null) {
			File file = new File(imagesFolder, fileName);
			if (file.isFile()) {
				try {
					return new Image(Display.getCurrent(), file.getPath());
				} catch (SWTException e) {
					log.warn("Image not read: " + file, e);
				}
			}
		}
		SkinProperties skin = component.getSkin();
		if (!component.isSkinAble() || skin == null || skin.getSkinName() == null) {
			return null;
		}
		SkinCatalog catalog = null;
		if (skin.getSkinType() == SkinType.APPSKIN) {
			catalog = getAppSkin();
		} else if (skin.getSkinType() == SkinType.INDIVIDUAL) {
			catalog = getIndividualSkins();
		}
		SkinEntry entry = catalog != null ? catalog.getSkinEntry(skin.getSkinName(), component.getSkinTypeName()) : null;
		return entry != null ? ImageLoader.load(catalog.getLoader(), entry.getPath(), entry.getImageIndex()) : null;
	}
}
