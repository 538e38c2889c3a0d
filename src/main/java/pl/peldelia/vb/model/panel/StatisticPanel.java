/*
 * Statistics panel: the constructor gives it its own id and a blue font. readFromXML restores
 * text, id and font, and clone builds a copy placed at the default location. getName and getType
 * return its display name and type key.
 */
package pl.peldelia.vb.model.panel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Widget;
import org.w3c.dom.Node;

import pl.peldelia.om.PanelLocations;
import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.vb.properties.model.FontProperties;

public class StatisticPanel extends VBPanel {

	public static final String TYPE = "StatisticPanel";
	private static final long serialVersionUID = -8590276029322176359L;

	public StatisticPanel() {
		super();
		// VBPanel's constructor already took an id from the shared _count, so this replaces it and
		// each instance advances the counter twice.
		this.setId(TYPE + _count++);
		FontProperties font = new FontProperties();
		font.setRgb(ColorConstants.blue.getRGB());
		FontData fontData = font.getFontData();
		// Builds a fresh blue font with style 2 and replaces the one from VBPanel; setFont fires a
		// Font property change.
		fontData.setStyle(2);
		font.setFontData(fontData);

		setFont(font);

		descriptorsList.clear();

	}

	@Override
	public void readFromXML(Widget xmlParent, Node node) {
		// The base class reads first; then the general attributes give text and id, with Shape.id
		// handled by ContainerComponent through VBPanel, and the misc attributes update the
		// current font object in place.
		super.readFromXML(xmlParent, node);
		Map<String, String> generalAttributes = getGeneralAttributes(node);

		Map<String, String> miscAttributes = getMiscAttributes(node);
		setPropertyValue("Shape.Text", generalAttributes.get(TEXT_ATTR));
		setPropertyValue("Shape.id", generalAttributes.get(ID_ATTR));
		getFont().fromMap(miscAttributes);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// A fresh instance gets a new id, and the original id is kept only when the panel is cut.
		StatisticPanel copy = new StatisticPanel();
		copy.setParent(getParent());
		copy.setSkin(getSkin());
		copy.setSourceSyncTime(getSourceSyncTime());
		copy.setInlineStyle(getInlineStyle());
		copy.setClassProp(getClassProp());
		copy.setInitialized(isInitialized());
		copy.setOnline(isOnline());
		copy.setSource(getSource());
		if (isCut())
			copy.setId(getId());

		// The events list and event type map are new containers, but they hold the same OMLCommand
		// objects.
		copy.eventsList = new ArrayList<String>();
		if (getAvailableEvents() != null && !getAvailableEvents().isEmpty()) {
			for (String event : getAvailableEvents()) {
				copy.eventsList.add(event);
			}
		}

		copy.eventTypes = new HashMap<String, OMLCommand>();
		if (getEventTypes() != null && !getEventTypes().isEmpty()) {
			for (String key : getEventTypes().keySet()) {
				copy.eventTypes.put(key, getEventTypes().get(key));
			}
		}

		copy.setText(this.getText());
		// The copy shares the same FontProperties object, so font changes on one are seen by the
		// other.
		copy.setFont(this.getFont());
		// The copy goes to the default location, not to the original's position.
		copy.setLocation(PanelLocations.DEFAULT_LOCATION);
		copy.setSize(this.getSize());
		copy.setZ_index(this.getZ_index());
		return copy;
	}

	@Override
	public String getName() {
		return "STATYSTYKA";
	}

	@Override
	public String getType() {
		return TYPE;
	}
}
