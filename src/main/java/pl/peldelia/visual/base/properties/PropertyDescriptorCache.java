package pl.peldelia.visual.base.properties;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

import pl.peldelia.om.smartdiagram.model.SmartDiagramNodeModel;
import pl.peldelia.om.smartdiagram.model.TextLabel;
import pl.peldelia.visual.base.model.VisualBaseComponent;

/**
 * 
 * <b>PropertyDescriptorCache</b> sluzy do pobierania deskryptorow dla obiektow <i>VisualBaseComponent</i>
 * w celu wyswietlania odpowiednich danych w okienku "Properties". Lista deskryptorow jest
 * tworzona tylko dla jednego obiektu danej klasy i przetrzymywana na mapie, dzieki czemu
 * wszystkie obiekty tej samej klasy uzywaja tej samej grupy deskryptorow.
 * 
 * @see {@link VisualBaseComponent#getPropertyDescriptors()}
 * 
 */

public class PropertyDescriptorCache {
	
	/**
	 * One prototype instance per concrete class; all objects of that class share its descriptor
	 * list.
	 */
	private static Map<Class, VisualBaseComponent> cache = new HashMap<Class, VisualBaseComponent>();
	/**
	 * logowanie obsluzonych wyjatkow
	 */
	private static Logger log = Logger.getLogger(PropertyDescriptorCache.class);
	/**
	 * 
	 * Zwraca tablice deskryptorow <code>IPropertyDescriptor[]</code> dla klasy podanego obiektu
	 * (pusta dla <code>SmartDiagramNodeModel</code> i <code>TextLabel</code> diagramu, <code>null</code> przy bledzie).
	 * 
	 **/

	public static IPropertyDescriptor[] getDescriptors(
			VisualBaseComponent object) {
		try {
			// SmartDiagramNodeModel and smart-diagram TextLabel objects get an empty array and are
			// never cached.
			if (object instanceof SmartDiagramNodeModel || object instanceof TextLabel)
				return new IPropertyDescriptor[0];
			// The prototype is made with the no-argument constructor. Without an accessible one,
			// or for a null object, the exception is logged and null is returned.
			if (!cache.containsKey(object.getClass()))
				cache.put(object.getClass(), object.getClass().newInstance());
			return cache.get(object.getClass()).getDescriptorList()
					.toArray(new IPropertyDescriptor[0]);
		} catch (Exception e) {
			log.error("Error with visual component properties", e);
		}
		return null;
	}
}
