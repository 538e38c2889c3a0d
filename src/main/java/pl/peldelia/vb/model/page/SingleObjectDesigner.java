/*
 * Splits controls into pages for single objects and returns the count of each page, in order.
 * Images are laid in lines of pageWidth, and a wrap adds pageWidth to the consumed length. A page
 * closes when that length reaches pageWidth times the rows of the tallest image, when height runs
 * out, or before any VBPanel. ThermostatPanels take space but are never counted.
 */
package pl.peldelia.vb.model.page;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import pl.peldelia.vb.model.ContainerComponent;
import pl.peldelia.vb.model.Menu;
import pl.peldelia.vb.model.panel.ThermostatPanel;
import pl.peldelia.vb.model.panel.VBPanel;
import pl.peldelia.vb.skin.model.AppSkin;

public class SingleObjectDesigner extends ObjectDesigner {
	
	private static final int MARGIN = 5;
	private final static VBComponentType vbComponentType = VBComponentType.SINGLE_OBJECT;

	protected SingleObjectDesigner(List<ContainerComponent> controls, AppSkin appSkin, int pageWidth, int pageHeight) {
		super(controls, appSkin, pageWidth, pageHeight);
	}

	@Override
	public List<Integer> getControlsCountOnPages() {
		List<Integer> controlsCountOnPages = new LinkedList<Integer>();
		int currentMaxWidth = 0;
		int currentMaxHeight = 0;
		int currentPageWidth = 0;
		int currentLineSpace = 0;
		int currentHeight = 0;
		int count = 0;
		int currentControlsOnPageLimit = 0;
		int controlOnFlag = 0;

		for (ContainerComponent component : this.controls) {
			// A Menu is not counted but lowers the pageHeight field itself by 96, which persists
			// for later calls.
			if (component instanceof Menu) {
				pageHeight -= 96;
			} else {

				// Every VBPanel closes the page before it; if nothing is counted yet, count
				// becomes 1 so that page is recorded as 1, e.g. a lone ordinary panel gives [1, 1]
				// and a lone ThermostatPanel gives [1, 0].
				if (component instanceof VBPanel) {
					controlOnFlag = 1;
					if (count == 0) {
						count = 1;
					}
				}

				Image selectedSkin = getImage(appSkin, component);

				currentMaxWidth = selectedSkin.getBounds().width > currentMaxWidth ? selectedSkin.getBounds().width : currentMaxWidth;
				currentMaxHeight = selectedSkin.getBounds().height > currentMaxHeight ? selectedSkin.getBounds().height : currentMaxHeight;

				// Wraps when the image would reach pageWidth; the new row begins with this
				// control's width plus MARGIN.
				if (currentLineSpace + selectedSkin.getBounds().width >= pageWidth) {
					currentMaxWidth = selectedSkin.getBounds().width;
					currentMaxHeight = selectedSkin.getBounds().height;
					currentPageWidth += pageWidth;
					currentLineSpace = selectedSkin.getBounds().width + MARGIN;
					currentHeight += currentMaxHeight + MARGIN;
				} else {
					currentLineSpace += selectedSkin.getBounds().width;
					currentLineSpace += MARGIN;
				}

				// Capacity is pageWidth times the whole rows of the tallest image, e.g. 800 * (480
				// / 105) = 3200; an image taller than the page gives 0 and closes a page at every
				// control.
				if (currentPageWidth + currentLineSpace >= pageWidth * (pageHeight / (currentMaxHeight + MARGIN)) || currentHeight >= pageHeight
						|| controlOnFlag != 0) {
					// The count before this control is recorded; this control then starts the new
					// page.
					controlsCountOnPages.add(count);
					count = 0;
					currentPageWidth = 0;
					currentLineSpace = selectedSkin.getBounds().width;
					currentMaxWidth = selectedSkin.getBounds().width;
					currentMaxHeight = selectedSkin.getBounds().height;
					currentHeight = currentMaxHeight + MARGIN;
					controlOnFlag = 0;
				}

				if (!(component instanceof ThermostatPanel))
					count++;
			}
		}

		// The final page is always added, even with a count of 0.
		controlsCountOnPages.add(count);
		return controlsCountOnPages;
	}

	@Override
	public VBComponentType getComponentType() {
		return vbComponentType;
	}

}
