/*
 * Splits the designer's controls into pages for dimmer groups and returns how many controls land
 * on each page, in list order. One pass lays the skin images left to right in lines of pageWidth.
 * It tracks the line fill, the tallest and widest image, the consumed line length, and the width
 * of the current toggle-plus-sliders group. A page closes before a control when the consumed
 * length reaches what the page's rows can hold, when height runs out, or when the widest group
 * would cross that limit.
 */
package pl.peldelia.vb.model.page;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import pl.peldelia.vb.model.ContainerComponent;
import pl.peldelia.vb.model.DiStateButton;
import pl.peldelia.vb.model.Menu;
import pl.peldelia.vb.model.Slider;
import pl.peldelia.vb.skin.model.AppSkin;

public class DimmDesigner extends ObjectDesigner {

	/**
	 * Returned by getComponentType; PageDesignerFactory creates this designer for DIMM_GROUP.
	 */
	private final static VBComponentType vbComponentType = VBComponentType.DIMM_GROUP;
	/**
	 * Gap in pixels added after each control on a line and below each row.
	 */
	private static final int MARGIN = 5;

	protected DimmDesigner(List<ContainerComponent> controls, AppSkin appSkin, int pageWidth, int pageHeight) {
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
		int currentControlsOnPageLimit = Integer.MAX_VALUE;
		int width = 0;
		int maxWidth = 0;
		int controlOnFlag = 0;
		for (ContainerComponent component : this.controls) {
			if (component instanceof Menu) {
				// A Menu is not counted but lowers the pageHeight field itself by 96, so the
				// reduction also holds for any later call on this designer.
				pageHeight -= 96;
			} else {

				Image selectedSkin = getImage(appSkin, component);

				// Uses the capacity computed for the previous control, which starts at
				// Integer.MAX_VALUE so the first control never triggers it; when the widest group
				// would pass it, the page closes before this control and the group width restarts
				// from 0.
				if (maxWidth + currentPageWidth + MARGIN + currentLineSpace > currentControlsOnPageLimit) {
					controlOnFlag = 1;
					width = 0;
				}

				// width follows the current group: a Lampa_Toggle button resets it to its own
				// width and each Suwak_Jasnosc slider adds its width; maxWidth keeps the widest
				// group seen.
				if ((component instanceof DiStateButton) && "Lampa_Toggle".equals(component.getDefaultSkinName())) {
					width = selectedSkin.getBounds().width;
				} else if ((component instanceof Slider) && "Suwak_Jasnosc".equals(component.getDefaultSkinName())) {
					width += selectedSkin.getBounds().width;
				}

				currentMaxWidth = selectedSkin.getBounds().width > currentMaxWidth ? selectedSkin.getBounds().width : currentMaxWidth;
				currentMaxHeight = selectedSkin.getBounds().height > currentMaxHeight ? selectedSkin.getBounds().height : currentMaxHeight;
				maxWidth = width > maxWidth ? width : maxWidth;

				// The control stays on the line only if it fits strictly inside pageWidth and
				// either the widest group still fits or this control starts a group; e.g. with
				// pageWidth 800 and fill 500, a 100-wide toggle that reset width to 100 stays,
				// while a 300-wide slider wraps because 500 + 300 is not below 800.
				if (currentLineSpace + selectedSkin.getBounds().width < pageWidth
						&& (currentLineSpace + maxWidth <= pageWidth || width == selectedSkin.getBounds().width)) {
					currentLineSpace += selectedSkin.getBounds().width;
					currentLineSpace += MARGIN;
				} else {
					currentMaxWidth = selectedSkin.getBounds().width;
					currentMaxHeight = selectedSkin.getBounds().height;
					// A wrap counts a whole pageWidth as consumed line length and starts the new
					// row with this control.
					currentPageWidth += pageWidth;
					currentLineSpace = selectedSkin.getBounds().width + MARGIN;
					currentHeight += currentMaxHeight + MARGIN;
				}

				// Capacity as total line length is pageWidth times the number of rows of the
				// tallest image; e.g. 800 wide, 480 high and 100-high images give 800 * (480 /
				// 105) = 800 * 4 = 3200. When an image plus margin is taller than the page,
				// integer division gives 0 rows and every control closes a page.
				currentControlsOnPageLimit = pageWidth * (pageHeight / (currentMaxHeight + MARGIN));

				if (currentPageWidth + currentLineSpace >= currentControlsOnPageLimit || currentHeight >= pageHeight || controlOnFlag != 0) {
					// Records the count before this control; the reset state then treats this
					// control as the first of the new page, which count++ adds.
					controlsCountOnPages.add(count);
					count = 0;
					currentPageWidth = 0;
					currentLineSpace = selectedSkin.getBounds().width;
					currentMaxWidth = selectedSkin.getBounds().width;
					currentMaxHeight = selectedSkin.getBounds().height;
					currentHeight = currentMaxHeight + MARGIN;
					controlOnFlag = 0;
				}

				count++;
			}

		}

		// The last page's count is always added, so the list has at least one entry even if
		// nothing was counted.
		controlsCountOnPages.add(count);
		return controlsCountOnPages;
	}

	@Override
	public VBComponentType getComponentType() {
		return vbComponentType;
	}

}
