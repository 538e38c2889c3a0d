package pl.peldelia.vb.model;

import java.util.List;

import pl.peldelia.visual.base.model.VisualBaseComponent;

/**
 * A child of a visual page: it has an id and named events whose commands are its property values.
 */
public abstract class Component extends VisualBaseComponent {

	private static final long serialVersionUID = 2464013528962716415L;

	/**
	 * @return the names of the component's events; each is also a property id with an OMLCommand
	 *         value.
	 */
	public abstract List<String> getAvailableEvents();

	public abstract String getId();
}
