package pl.peldelia.om.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

import pl.peldelia.om.model.interfaces.ISpecificTreeObject;
import pl.peldelia.vb.model.Container;
import pl.peldelia.vb.model.VisualPageDiagram;
import pl.peldelia.visual.base.model.VisualBaseComponent;

/**
 * Specific object of a page node (DIAGRAM) of an interface: the page model, its name and number,
 * its icon and whether it shows the menu bar. The page model is transient: it is kept in the page
 * file ({@link pl.peldelia.vb.model.VisualBuilderUtils#getVisualDiagramFromFile(String)}).
 */
public class Diagram implements ISpecificTreeObject {

	private String pageName;
	private int number = -1;
	private boolean menuOnPage;
	private String iconName = "";
	private boolean removed;
	private transient VisualPageDiagram diagram;

	/**
	 * Makes an empty page of that size: a main container over the whole page.
	 */
	public Diagram(Dimension size) {
		diagram = new VisualPageDiagram();
		diagram.setSize(size.getCopy());
		Container main = new Container(true);
		main.setSize(size.getCopy());
		diagram.addChild(main);
	}

	private Diagram() {
	}

	@Override
	public String getName() {
		return pageName;
	}

	@Override
	public void setName(String name) {
		this.pageName = name;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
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

	public VisualPageDiagram getDiagram() {
		return diagram;
	}

	public void setDiagram(VisualPageDiagram diagram) {
		this.diagram = diagram;
	}

	/**
	 * @return the position of the page in its interface, -1 when not set.
	 */
	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public boolean isMenuOnPage() {
		return menuOnPage;
	}

	public void setMenuOnPage(boolean menuOnPage) {
		this.menuOnPage = menuOnPage;
	}

	/**
	 * @return the page's icon in the interface's images folder, "" for none.
	 */
	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	/**
	 * Sets the background image of the page (of its main container).
	 */
	public void setBackgroundFileName(String fileName) {
		diagram.getMainContainer().setBackgroundFile(fileName);
	}

	/**
	 * @return a copy of the page for another resolution: the widgets keep their ids, sizes and
	 *         commands and move in proportion; the menu bar goes to the new bottom.
	 */
	public Diagram clone(Dimension size) throws CloneNotSupportedException {
		Dimension oldSize = diagram.getSize();
		Diagram copy = new Diagram();
		copy.pageName = pageName;
		copy.number = number;
		copy.menuOnPage = menuOnPage;
		copy.iconName = iconName;
		copy.diagram = copyOf(diagram);
		copy.diagram.setSize(size.getCopy());
		Container main = copy.diagram.getMainContainer();
		for (VisualBaseComponent component : copy.diagram.getChildren()) {
			if (component != main) {
				Point p = component.getLocation();
				component.setLocation(new Point(p.x * size.width / oldSize.width, p.y * size.height / oldSize.height));
			}
		}
		main.setSize(size.getCopy());
		if (copy.diagram.isMenuExists()) {
			copy.diagram.removeMenuFromPage();
			copy.diagram.addMenuToPage();
		}
		return copy;
	}

	private static VisualPageDiagram copyOf(VisualPageDiagram diagram) throws CloneNotSupportedException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(diagram);
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
				return (VisualPageDiagram) in.readObject();
			}
		} catch (IOException | ClassNotFoundException e) {
			CloneNotSupportedException ex = new CloneNotSupportedException("The page cannot be copied");
			ex.initCause(e);
			throw ex;
		}
	}
}
