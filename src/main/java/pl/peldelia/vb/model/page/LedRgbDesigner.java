/*
 * Splits the controls into pages for LED RGB groups and returns the control count of each page, in
 * order. Images are laid in lines of pageWidth; a wrap adds pageWidth to the consumed length, and
 * a page closes when that length reaches rows times pageWidth or height runs out. A page also
 * closes before a control that leaves a named group. It closes as well before a new named group
 * whose estimated stacked height would overflow, with the group height measured from the first
 * control's group.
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

public class LedRgbDesigner extends ObjectDesigner {
	/**
	 * Returned by getComponentType; PageDesignerFactory creates this designer for LED_RGB_GROUP.
	 */
	private final static VBComponentType vbComponentType = VBComponentType.LED_RGB_GROUP;
	private static final int MARGIN = 5;

	protected LedRgbDesigner(List<ContainerComponent> controls, AppSkin appSkin, int pageWidth, int pageHeight) {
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
		int groupHeight = 0;
		// Needs at least one control, since get(0) on an empty list throws
		// IndexOutOfBoundsException; starting from the first control's group means it is never
		// seen as a group change.
		String previousGroupName = this.controls.get(0).getLedRgbGroupName();
		String initialGroupName = this.controls.get(0).getLedRgbGroupName();

		for (ContainerComponent component : this.controls) {
			if (component instanceof Menu) {
				pageHeight -= 96;
			} else {
				// Going from a named group to a control with an empty group name closes the page
				// before that control.
				if ("".equals(component.getLedRgbGroupName()) && !"".equals(previousGroupName)) {
					controlOnFlag = 1;
				}

				// currentHeight only stays 0 until the first non-Menu control, when
				// currentMaxHeight is still 0, so it becomes MARGIN.
				if (currentHeight == 0) {
					currentHeight = currentMaxHeight + MARGIN;
				}

				Image selectedSkin = getImage(appSkin, component);

				if (!"".equals(component.getLedRgbGroupName()) && !"".equals(previousGroupName) && !previousGroupName.equals(component.getLedRgbGroupName())) {
					// Estimates rows as three controls per group; e.g. count 6, groupHeight 200
					// and pageHeight 480 give 6 / 3 * 205 + 200 = 610 > 480, so the new group
					// starts a page.
					if (count / 3 * (groupHeight + MARGIN) + groupHeight > pageHeight) {
						controlOnFlag = 1;
					}
				}

				// groupHeight is measured only from controls of the first control's group: a
				// Pokretlo_Kolor slider sets it to its height and each LedRGB_Toggle button adds
				// its own; later groups are assumed to match.
				if (!"".equals(component.getLedRgbGroupName()) && initialGroupName.equals(component.getLedRgbGroupName())) {

					if ((component instanceof Slider) && "Pokretlo_Kolor".equals(component.getDefaultSkinName())) {
						groupHeight = selectedSkin.getBounds().height;
					} else if ((component instanceof DiStateButton) && "LedRGB_Toggle".equals(component.getDefaultSkinName())) {
						groupHeight += selectedSkin.getBounds().height;
					}
				}

				currentMaxWidth = selectedSkin.getBounds().width > currentMaxWidth ? selectedSkin.getBounds().width : currentMaxWidth;
				currentMaxHeight = selectedSkin.getBounds().height > currentMaxHeight ? selectedSkin.getBounds().height : currentMaxHeight;

				// Wraps once the image would reach or pass pageWidth; the wrap adds a whole
				// pageWidth of consumed length and starts the row with this control.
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

				// Capacity is pageWidth times how many rows of the tallest image fit, by integer
				// division; e.g. 800 * (480 / 105) = 3200.
				if (currentPageWidth + currentLineSpace >= pageWidth * (pageHeight / (currentMaxHeight + MARGIN)) || currentHeight >= pageHeight
						|| controlOnFlag != 0) {
					// Records the count before this control, which then opens the new page and is
					// added by count++.
					controlsCountOnPages.add(count);
					count = 0;
					currentPageWidth = 0;
					currentLineSpace = selectedSkin.getBounds().width;
					currentMaxWidth = selectedSkin.getBounds().width;
					currentMaxHeight = selectedSkin.getBounds().height;
					currentHeight = currentMaxHeight + MARGIN;
					controlOnFlag = 0;
				}

				// Stored after the break checks so the next control is compared with this one's
				// group.
				previousGroupName = component.getLedRgbGroupName();
				count++;
			}
		}

		controlsCountOnPages.add(count);
		return controlsCountOnPages;
	}

	@Override
	public VBComponentType getComponentType() {
		return vbComponentType;
	}

}
