/*
 * A menu model with no editable properties (its constructor empties descriptorsList), no icon, no
 * XML output and no skin, which can fire a "Refresh" property change on demand.
 */
package pl.peldelia.vb.model;

import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Menu extends ContainerComponent {

	private static final long serialVersionUID = -1853735671634051228L;

	public static final String BACKGROUND_PROP = "BackgroundImage";

	
	public Menu() {
		descriptorsList.clear();
	}

	@Override
	public Image getIcon() {
		return null;
	}

	@Override
	public Element getXMLCode(Document doc, Element element) {
		return null;
	}

	@Override
	public String getSkinTypeName() {
		return "";
	}

	@Override
	public boolean isSkinAble() {
		return false;
	}

	public void refresh() {		
		firePropertyChange("Refresh", null, "");
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Returns a fresh Menu and copies nothing from this one.
		return new Menu();
	}

}
