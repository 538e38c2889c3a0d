/*
 * Maps a component type to its page designer, passing each the same controls, skin and page size.
 */
package pl.peldelia.vb.model.page;

import java.util.List;

import pl.peldelia.vb.model.ContainerComponent;
import pl.peldelia.vb.skin.model.AppSkin;

public class PageDesignerFactory {
	public static PageDesigner createPageDesigner(VBComponentType componentType, List<ContainerComponent> controls, AppSkin appSkin, int pageWidth,
			int pageHeight) {
		if (componentType.equals(VBComponentType.SINGLE_OBJECT)) {
			return new SingleObjectDesigner(controls, appSkin, pageWidth, pageHeight);
		} else if (componentType.equals(VBComponentType.LED_RGB_GROUP)) {
			return new LedRgbDesigner(controls, appSkin, pageWidth, pageHeight);
		} else if (componentType.equals(VBComponentType.DIMM_GROUP)) {
			return new DimmDesigner(controls, appSkin, pageWidth, pageHeight);
		}
		// No current VBComponentType constant reaches this; a null type throws
		// NullPointerException at the first equals.
		return null;

	}
}
