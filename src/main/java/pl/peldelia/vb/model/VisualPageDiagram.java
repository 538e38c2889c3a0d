/*
 * Page model that holds an ordered list of visual components and fires property change events when
 * the list changes. Position in the list carries meaning: the first entry is read as the main
 * container, and a menu is kept ahead of a beacon zone. Point lookups choose the highest z-index
 * among matching components. The menu helpers place a menu along the main container's bottom and
 * move other components out of its way.
 */
package pl.peldelia.vb.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

import pl.peldelia.vb.ui.UiConstants;
import pl.peldelia.visual.base.model.ModelElement;
import pl.peldelia.visual.base.model.VisualBaseComponent;

public class VisualPageDiagram extends ModelElement {

	private static final long serialVersionUID = 7638661995860512810L;

	/**
	 * Fired with the added or removed component as the new value.
	 */
	public static final String CHILD_ADDED_PROP = "ShapesDiagram.ChildAdded";

	public static final String CHILD_REMOVED_PROP = "ShapesDiagram.ChildRemoved";

	public static final String REFRESH_PROP = "Refresh";

	protected List<VisualBaseComponent> componentsList = new ArrayList<VisualBaseComponent>();

	/**
	 * Default page size until setSize replaces it.
	 */
	private Dimension size = new Dimension(480, 640);

	/**
	 * A menu is inserted at the first beacon zone's index, which keeps the zone after it; any
	 * other child is appended. A null child, or a beacon zone when one is already listed, is
	 * rejected with false and no event.
	 */
	public boolean addChild(VisualBaseComponent child) {
		boolean betaconExists = false;
		for (VisualBaseComponent component : componentsList) {
			if (component instanceof BeaconZone) {
				betaconExists = true;
			}
		}
		int index = componentsList.size();
		if (child instanceof Menu && betaconExists) {
			for (int i = 0; i < componentsList.size(); i++) {
				if (componentsList.get(i) instanceof BeaconZone) {
					index = i;
					break;
				}
			}
		}

		if (child != null && !(betaconExists && child instanceof BeaconZone)) {
			componentsList.add(index, child);
			firePropertyChange(CHILD_ADDED_PROP, null, child);
			return true;
		}
		return false;
	}

	/**
	 * Appends without the menu or beacon ordering, and registers a container component with its
	 * parent again, mirroring removeChild.
	 */
	public boolean addRemovedChild(VisualBaseComponent child) {
		if (child != null && componentsList.add(child)) {
			if (child instanceof ContainerComponent) {
				((ContainerComponent) child).getParent().addChild(
						(ContainerComponent) child);
			}
			firePropertyChange(CHILD_ADDED_PROP, null, child);
			return true;
		}
		return false;
	}

	/**
	 * Index 0 makes this child what getMainContainer returns.
	 */
	public boolean addChildToBack(VisualBaseComponent child) {
		if (child != null) {
			componentsList.add(0, child);
			firePropertyChange(CHILD_ADDED_PROP, null, child);
			return true;
		}
		return false;
	}

	/**
	 * Returns the live list; changes made through it fire no events.
	 */
	public List<VisualBaseComponent> getChildren() {
		return componentsList;
	}

	/**
	 * Also detaches a container component from its parent. Returns false with no event when the
	 * child is null or absent.
	 */
	public boolean removeChild(VisualBaseComponent child) {
		if (child != null && componentsList.remove(child)) {
			if (child instanceof ContainerComponent) {
				((ContainerComponent) child).getParent().removeChild(
						(ContainerComponent) child);
			}
			firePropertyChange(CHILD_REMOVED_PROP, null, child);
			return true;
		}
		return false;
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return new IPropertyDescriptor[] {};
	}

	@Override
	public Object getPropertyValue(Object id) {
		return null;
	}

	@Override
	public boolean isPropertySet(Object id) {
		return false;
	}

	@Override
	public void resetPropertyValue(Object id) {
	}

	@Override
	public void setPropertyValue(Object id, Object value) {

	}

	public Dimension getSize() {
		return size;
	}

	public void setSize(Dimension size) {
		this.size = size;
	}

	/**
	 * Returns null only on an empty page; otherwise the first entry is cast to Container.
	 */
	public Container getMainContainer() {
		if (componentsList.isEmpty())
			return null;

		return (Container) componentsList.get(0);
	}

	public Menu getMenu() {
		for (VisualBaseComponent component : componentsList) {
			if (component instanceof Menu) {
				return (Menu) component;
			}
		}

		return null;
	}

	/**
	 * A z-index must be 0 or more to be found. When two z-indexes are equal, the earlier container
	 * in the list wins because the comparison is strict.
	 */
	public Container getContainerAtPosition(Point point,
			ContainerComponent excludedComponent) {
		int minZIndex = -1;
		Container vis = null;

		for (VisualBaseComponent component : componentsList) {
			if ((component instanceof Container) && component != excludedComponent) {
				Container container = (Container) component;
				if (container.containsPoint(point)
						&& (container.getZ_index() > minZIndex)) {
					vis = container;
					minZIndex = container.getZ_index();
				}
			}
		}
		return vis;
	}

	public ContainerComponent getNonContainerComponentAtPosition(Point point, ContainerComponent excludedElement) {
		int minZIndex = -1;
		ContainerComponent vis = null;

		for (VisualBaseComponent component : componentsList) {
			if (!(component instanceof Container) && component != excludedElement) {
				ContainerComponent visComp = (ContainerComponent) component;
				if (visComp.containsPoint(point) && (visComp.getZ_index() > minZIndex)) {
					vis = visComp;
					minZIndex = visComp.getZ_index();
				}
			}
		}
		return vis;
	}

	/**
	 * Containers move to the front in their existing relative order, since the sort is stable, and
	 * the other components follow in ascending z-index. A refresh event comes after.
	 */
	public void reorderComponents() {
		Collections.sort(componentsList, new Comparator<VisualBaseComponent>() {
			@Override
			public int compare(VisualBaseComponent model1, VisualBaseComponent model2) {
				if ((model1 instanceof Container) && (model2 instanceof Container)) {
					return 0;
				} else if (model1 instanceof Container) {
					return -1;
				} else if (model2 instanceof Container) {
					return 1;
				} else {
					return ((ContainerComponent) model1).getZ_index() - ((ContainerComponent) model2).getZ_index();
				}
			}
		});
		firePropertyChange(REFRESH_PROP, null, null);
	}

	/**
	 * On equal z-index, the first container in the list wins.
	 */
	public ContainerComponent getConatinerMaxZIndex() {
		int maxZIndex = -1;
		ContainerComponent vis = null;
		for (VisualBaseComponent component : componentsList) {
			if (component instanceof Container
					&& ((Container) component).getZ_index() > maxZIndex) {
				vis = (ContainerComponent) component;
				maxZIndex = ((Container) component).getZ_index();
			}
		}
		return vis;
	}

	public void unhighlightAllContainer() {
		for (VisualBaseComponent component : componentsList) {
			if (component instanceof ContainerComponent) {
				((ContainerComponent) component).setHighlighted(false);
			}
		}
	}

	public ContainerComponent getComponentById(String id) {
		for (VisualBaseComponent component : componentsList) {
			ContainerComponent comp = (ContainerComponent) component;
			if (comp.getId().equals(id)) {
				return comp;
			}
		}
		return null;
	}

	/**
	 * When a menu is already present, only a refresh event is fired.
	 */
	public void addMenuToPage() {
		if (isMenuExists()) {
			firePropertyChange(REFRESH_PROP, null, "");
			return;
		}

		Menu menu = new Menu();

		menu.setParent(getMainContainer());
		Dimension roboczyRozmiar = menu.getParent().getSize();
		// The menu fills the main container's bottom strip with one pixel inset at each side. For
		// example, a parent 480 wide gives a menu at x 1 that is 478 wide, with its top at the
		// parent height minus the menu height.
		int yMenu = roboczyRozmiar.height - UiConstants.MENU_SIZE.y;
		menu.setLocation(new Point(1, yMenu));
		menu.setSize(new Dimension(roboczyRozmiar.width - 2, UiConstants.MENU_SIZE.y));
		
		// move components overlapping the menu area up above it
		for (VisualBaseComponent obj : componentsList) {
			ContainerComponent selObj = (ContainerComponent) obj;

			// Components with no parent, and beacon zones, stay where they are.
			if (selObj.getParent() == null)
				continue;

			if(selObj instanceof BeaconZone) continue;
			
			Dimension comSize = selObj.getSize();
			Point comLoc = selObj.getLocation();
			// A component whose bottom passes the menu top is lifted by the overlap, but never
			// above 0. For example, with the menu top at 560, a component at y 500 that is 100
			// high moves up 40 to y 460.
			if (comLoc.y + comSize.height > yMenu) {
				int moveUp = (comLoc.y + comSize.height) - yMenu;
				int newValue = comLoc.y - moveUp;
				if (newValue < 0) {
					newValue = 0;
				}
				selObj.setLocation(new Point(comLoc.x, newValue));
			}		
		}
		// Added after the moves, through addChild, so it lands before any beacon zone.
		addChild(menu);
	}
	
	/**
	 * With no menu, removeChild receives null and changes nothing.
	 */
	public void removeMenuFromPage() {
		VisualBaseComponent menu = null;
		
		for (VisualBaseComponent child : componentsList) {
			if(child instanceof Menu) {
				menu = child;
				break;
			}
		}
		
		removeChild(menu);
	}

	public boolean isMenuExists() {
		if(getMenu() != null) {
			return true;
		}
		
		return false;
	}

	/**
	 * An empty rectangle stands for no menu.
	 */
	public Rectangle getMenuBounds() {
		for (VisualBaseComponent child : componentsList) {
			if(child instanceof Menu) {
				return new Rectangle(child.getLocation().x, child.getLocation().y, child.getSize().width, child.getSize().height);
			}
		}
		return new Rectangle();
	}

	/**
	 * Brings the list in line with the main container's beacon zone. It removes the listed zone
	 * when the container has none; otherwise it adds the zone, which addChild rejects when one is
	 * already listed.
	 */
	public void refreshBeaconZone() {
		BeaconZone betaconZone = this.getBeaconZone();

		if(betaconZone == null) {
			removeBeaconZone();
		}
		else {
			addChild((VisualBaseComponent)betaconZone);
		}
		
	}

	/**
	 * If several zones are listed, the last one found is removed.
	 */
	private void removeBeaconZone() {
		BeaconZone beaconZone = null;
		
		for (VisualBaseComponent child : componentsList) {
			if(child instanceof BeaconZone) {
				beaconZone = (BeaconZone)child;
			}
		}
		
		removeChild(beaconZone);
	}

	/**
	 * Needs a non-empty page, since the main container is used without a null check.
	 */
	public BeaconZone getBeaconZone() {
		return this.getMainContainer().getBeaconZone();
	}
}
