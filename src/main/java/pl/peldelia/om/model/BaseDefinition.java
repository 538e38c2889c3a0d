/*
 * Holds a definition's embedded features, events and method signatures as three lists, each
 * starting empty rather than null.
 */
package pl.peldelia.om.model;

import java.util.ArrayList;
import java.util.List;

public class BaseDefinition {
	private List<EmbeddedFeature> embeddedFeaturesList = new ArrayList<EmbeddedFeature>();
	private List<Event> eventsList = new ArrayList<Event>();
	private List<MethodSignature> methodsList = new ArrayList<MethodSignature>();

	public BaseDefinition() {

	}

	/**
	 * Returns the live list, so callers change this definition's contents in place.
	 */
	public List<EmbeddedFeature> getEmbeddedFeaturesList() {
		return embeddedFeaturesList;
	}

	/**
	 * Replaces the list by reference; later changes made through the caller's list show here.
	 */
	public void setEmbeddedFeaturesList(List<EmbeddedFeature> embeddedFeaturesList) {
		this.embeddedFeaturesList = embeddedFeaturesList;
	}

	public List<Event> getEventsList() {
		return eventsList;
	}

	public void setEventsList(List<Event> eventsList) {
		this.eventsList = eventsList;
	}

	public List<MethodSignature> getMethodsList() {
		return methodsList;
	}

	public void setMethodsList(List<MethodSignature> methodsList) {
		this.methodsList = methodsList;
	}

}
