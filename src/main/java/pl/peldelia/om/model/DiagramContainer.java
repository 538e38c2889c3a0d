package pl.peldelia.om.model;

import org.eclipse.draw2d.geometry.Dimension;

import pl.peldelia.om.model.interfaces.ISpecificTreeObject;
import pl.peldelia.vb.model.BeaconZone;

/**
 * Specific object of an interface node (DIAGRAM_CONTAINER) of the visual builder: the screen
 * resolution and orientation of its pages, its app skin, its menu and its beacon zone.
 */
public class DiagramContainer implements ISpecificTreeObject, Cloneable {

	private String name;
	private boolean removed;
	private Dimension resolution = new Dimension(480, 640);
	private String resolutionName = "";
	private boolean verticalOrientation = true;
	private String appSkinName = "";
	private boolean menuExists;
	private String menuImageName = "";
	private BeaconZone beaconZone;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean isRemoved() {
		return removed;
	}

	@Override
	public void setRemoved(boolean removed) {
		this.removed = removed;
	}

	@Override
	public String getAccessPath() {
		return getName();
	}

	public Dimension getResolution() {
		return resolution;
	}

	public void setResolution(Dimension resolution) {
		this.resolution = resolution;
	}

	public String getResolutionName() {
		return resolutionName;
	}

	public void setResolutionName(String resolutionName) {
		this.resolutionName = resolutionName;
	}

	/**
	 * @return true when the pages stand upright (height at least the width).
	 */
	public boolean getVerticalOrientation() {
		return verticalOrientation;
	}

	public void setVerticalOrientation(boolean verticalOrientation) {
		this.verticalOrientation = verticalOrientation;
	}

	/**
	 * @return the app skin of the interface, "" when it has none.
	 */
	public String getAppSkinName() {
		return appSkinName != null ? appSkinName : "";
	}

	public void setAppSkinName(String appSkinName) {
		this.appSkinName = appSkinName;
	}

	/**
	 * @return true when the pages of the interface have a menu bar.
	 */
	public boolean isMenuExists() {
		return menuExists;
	}

	public void setMenuExists(boolean menuExists) {
		this.menuExists = menuExists;
	}

	/**
	 * @return the image of the menu bar in the interface's images folder.
	 */
	public String getMenuImageName() {
		return menuImageName;
	}

	public void setMenuImageName(String menuImageName) {
		this.menuImageName = menuImageName;
	}

	public BeaconZone getBeaconZone() {
		return beaconZone;
	}

	public void setBeaconZone(BeaconZone beaconZone) {
		this.beaconZone = beaconZone;
	}

	/**
	 * @return a copy with its own resolution and beacon zone.
	 */
	@Override
	public DiagramContainer clone() {
		try {
			DiagramContainer copy = (DiagramContainer) super.clone();
			copy.resolution = resolution.getCopy();
			copy.beaconZone = beaconZone != null ? (BeaconZone) beaconZone.clone() : null;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
