package pl.peldelia.visual.base.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

import pl.peldelia.vb.properties.descriptors.TextPropertyDescriptor2;
import pl.peldelia.vb.validators.IntegerValidator;
import pl.peldelia.visual.base.properties.PropertyDescriptorCache;

/**
 * Jest to model opisuj¹cy wyposa¿ony graf STD. Dziêki niemu jest mo¿liwa
 * realizacja obs³ugi za pomoc¹ standardowych mechanizmów edytora.
 */
public abstract class VisualBaseComponent extends ModelElement {

	/**
	 * Unikalny ID wersji modelu
	 */
	private static final long serialVersionUID = -7067904728260771633L;

	/** Zbiory predefiniowanych ID w³asno¶ci modelu */
	public static final String LOCATION_PROP = "Shape.Location";
	/**
	 * These IDs are the keys that getPropertyValue and setPropertyValue accept.
	 */
	public static final String XPOS_PROP = "Shape.xPos";
	public static final String YPOS_PROP = "Shape.yPos";
	public static final String SIZE_PROP = "Shape.Size";
	public static final String HEIGHT_PROP = "Shape.Height";
	public static final String WIDTH_PROP = "Shape.Width";
	public static final String SOURCE_CONNECTIONS_PROP = "Shape.SourceConn";
	public static final String TARGET_CONNECTIONS_PROP = "Shape.TargetConn";
	
	/** Pozycja figury w edytorze diagramu */
	private final Point location = new Point(0, 0);

	/** Szerokoœæ i wysokoœæ figury w edytorze diagramu */
	protected Dimension size = new Dimension(49, 25);
	protected static final String APPEREANCE_CATEGORY = "Appereance";
	protected static final String GENERAL_CATEGORY = "General";
	/**
	 * Not serialized, and deserialization does not rerun the constructor, so both are null
	 * afterwards. The cache uses a freshly built prototype for this reason.
	 */
	private transient IPropertyDescriptor[] newDescriptors;
	protected transient List<IPropertyDescriptor> descriptorsList; 
	/**
	 * Not saved; after deserialization both read false.
	 */
	private transient boolean isCopied = false;
	private transient boolean isCut = false;
	/**
	 * nazwa diagramu, które¿ w nadrzeênym lub ten sam
	 * jest implementowany.
	 */
	private String interfaceName;
	
	/**
	 * Every instance builds the four geometry descriptors. Subclasses may append to
	 * descriptorsList, which the cache reads from one prototype per class.
	 */
	public VisualBaseComponent() {
		descriptorsList = new ArrayList<IPropertyDescriptor>();
		newDescriptors = new IPropertyDescriptor[] {
				new TextPropertyDescriptor2(XPOS_PROP, "X", APPEREANCE_CATEGORY, new IntegerValidator()),
				new TextPropertyDescriptor2(YPOS_PROP, "Y", APPEREANCE_CATEGORY, new IntegerValidator()),
				new TextPropertyDescriptor2(WIDTH_PROP, "Width", APPEREANCE_CATEGORY, new IntegerValidator()),
				new TextPropertyDescriptor2(HEIGHT_PROP, "Height", APPEREANCE_CATEGORY, new IntegerValidator()) };
		descriptorsList.addAll(Arrays.asList(newDescriptors));
	}
	
	public List<IPropertyDescriptor> getDescriptorList() {
		return descriptorsList;
	}

	/**Zwraca list¹ statycznych deskryptorów
	 * 
	 * @see {@link VisualBaseComponent#getDescriptorList()}
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		// Descriptors come from the cached prototype of this class, not from this instance's list.
		// The result may be an empty array or null.
		return PropertyDescriptorCache.getDescriptors(this);
	}

	/** @return the current value of the given property */
	public Object getPropertyValue(Object id) {
		
		// Values go out as strings because the text descriptors edit strings.
		if (XPOS_PROP.equals(id))
			return Integer.toString(location.x);
		if (YPOS_PROP.equals(id))
			return Integer.toString(location.y);
		if (HEIGHT_PROP.equals(id))
			return Integer.toString(size.height);
		if (WIDTH_PROP.equals(id))
			return Integer.toString(size.width);
		return null;
	}

	/** @return to co proinno byc zwracane w kontroli GEF */
	public Point getLocation() {
		// Returns a copy, so callers cannot move the component without an event.
		return location.getCopy();
	}

	public Dimension getSize() {
		return size.getCopy();
	}

	/** @return Rectangle object with this component's location and size */
	public Rectangle getRect() {
		return new Rectangle(location.x, location.y, size.width, size.height);
	}

	/** Sets the location of this Node. */
	public void setLocation(Point newLocation) {
		if (newLocation == null) {
			throw new IllegalArgumentException();
		}

		// activate depedendents etc. if there was a change
		if (newLocation.x == location.x && newLocation.y == location.y)
			return;
		// The old location is copied before the update so listeners get the previous value. The
		// new value passed is the live field, not a copy.
		final Point temp = getLocation().getCopy();
		location.setLocation(newLocation);
		firePropertyChange(LOCATION_PROP, temp, location);
	}

	public void setPropertyValue(Object id, Object value) {
		if (XPOS_PROP.equals(id)) {
			// Values arrive as strings; a non-numeric one throws NumberFormatException. Changing
			// one coordinate keeps the other.
			int x = Integer.parseInt((String) value);
			setLocation(new Point(x, location.y));

		} else if (YPOS_PROP.equals(id)) {
			int y = Integer.parseInt((String) value);
			setLocation(new Point(location.x, y));
		}
		else if (HEIGHT_PROP.equals(id)) {
			// Changing one dimension keeps the other, and setSize fires SIZE_PROP.
			int y = Integer.parseInt((String) value);
			setSize(new Dimension(size.width, y));
		}
		else if( WIDTH_PROP.equals(id)) {
			int x = Integer.parseInt((String) value);
			setSize(new Dimension(x, size.height));
		}
	}

	public void resetPropertyValue(Object id) {
		// no default value in the schema, nothing to do
	}

	public boolean isPropertySet(Object id) {
		return false;
	}

	/** @return whether this component was copied or not */
	public boolean isCopied() {
		return isCopied;
	}

	/** Specifies if this component was copied by user or not. */
	public void setCopied(boolean isCopied) {
		this.isCopied = isCopied;
	}

	/** @return specifies if this component was cut by user or not. */
	public boolean isCut() {
		return isCut;
	}

	/** Specifies if this component was cuty by user or not. */
	public void setCut(boolean isCut) {
		this.isCut = isCut;
	}

	/** Sets the size of this Node. */
	public void setSize(Dimension newSize) {
		// A null size is ignored. The old value is sent as null, so the event fires even when the
		// size is unchanged.
		if (newSize != null) {
			size.setSize(newSize);
			firePropertyChange(SIZE_PROP, null, size);
		}
	}

	public void refreshLocation() {
		// A null old value forces listeners to refresh even though nothing moved.
		firePropertyChange(LOCATION_PROP, null, location);
	}
	
	/**
	 * zamienia referencje w wyposa¿eniu CLU, dzieki czemu miany nazwy CLU 
	 * sa poprawne po stronie modelu.
	 */
	public abstract boolean updateCLUReferences(String oldName, String newName);

	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	public String getInterfaceName() {
		return interfaceName;
	}
	
}
