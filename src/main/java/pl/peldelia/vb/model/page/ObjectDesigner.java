/*
 * Base of the page designers: it keeps the controls, skin and page size from the factory and loads
 * each control's skin image for the subclasses' layout loops.
 */
package pl.peldelia.vb.model.page;

import java.util.List;

import org.eclipse.swt.graphics.Image;

import pl.peldelia.vb.images.ImageLoader;
import pl.peldelia.vb.model.ContainerComponent;
import pl.peldelia.vb.skin.model.AppSkin;
import pl.peldelia.vb.skin.model.SkinEntry;

public abstract class ObjectDesigner implements PageDesigner {
	/**
	 * Protected and mutable; the subclasses lower pageHeight in place when they meet a Menu.
	 */
	protected List<ContainerComponent> controls;
	protected AppSkin appSkin;
	protected int pageWidth;
	protected int pageHeight;

	protected ObjectDesigner(List<ContainerComponent> controls, AppSkin appSkin, int pageWidth, int pageHeight) {
		super();
		this.controls = controls;
		this.appSkin = appSkin;
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
	}

	/**
	 * returns the skin image of the component, or a blank image of the
	 * component's size when the skin has no entry for it
	 */
	protected Image getImage(AppSkin skin, ContainerComponent component) {
		// Looked up by the control's default skin name and skin type name; VBPanel supplies an
		// empty type name.
		SkinEntry skinEntry = skin.getSkinEntry(component.getDefaultSkinName(), component.getSkinTypeName());
		Image selectedSkin;
		if (skinEntry != null)
			selectedSkin = ImageLoader.load(skin.getLoader(), skinEntry.getPath(), skinEntry.getImageIndex());
		else
			selectedSkin = new Image(null, component.getWidth(), component.getHeight());
		return selectedSkin;
	}
}
