package pl.peldelia.om.cluInterface;

import java.util.LinkedList;
import java.util.List;

import pl.peldelia.om.exceptions.UnsupportedNameInInterfacesBase;

/**
 * Features, methods and events of a CLU or of an object of the interface library.
 */
public class IfInterface {

	private List<IfFeature> features = new LinkedList<>();
	private List<IfMethod> methods = new LinkedList<>();
	private List<EventDefinition> events = new LinkedList<>();

	public List<IfFeature> getFeatures() {
		return features;
	}

	public void setFeatures(List<IfFeature> features) {
		this.features = features;
	}

	public List<IfMethod> getMethods() {
		return methods;
	}

	public void setMethods(List<IfMethod> methods) {
		this.methods = methods;
	}

	public List<EventDefinition> getEvents() {
		return events;
	}

	public void setEvents(List<EventDefinition> events) {
		this.events = events;
	}

	/**
	 * @return the first feature with this name, or null.
	 */
	public IfFeature getFeature(String name) {
		for (IfFeature feature : features) {
			if (feature.getName().equals(name)) {
				return feature;
			}
		}
		return null;
	}

	/**
	 * Like {@link #getFeature(String)}, but a missing feature is an error.
	 */
	public IfFeature getFeatureByName(String name) throws UnsupportedNameInInterfacesBase {
		IfFeature feature = getFeature(name);
		if (feature == null) {
			throw new UnsupportedNameInInterfacesBase("Feature " + name + " not found in interfaces base");
		}
		return feature;
	}

	/**
	 * @return the feature of this index, or null.
	 */
	public IfFeature getFeatureByIndex(int index) {
		for (IfFeature feature : features) {
			if (feature.getIndex() == index) {
				return feature;
			}
		}
		return null;
	}

	/**
	 * @return the event with this name, or null.
	 */
	public EventDefinition getEvent(String name) {
		for (EventDefinition event : events) {
			if (event.getName().equals(name)) {
				return event;
			}
		}
		return null;
	}

	/**
	 * Finds the SET method that writes the feature of the given index.
	 * 
	 * @param index - index of the feature.
	 * @param name - name of the method, or null/empty for any name.
	 * @return the method, or null.
	 */
	public IfMethod findMethod(int index, String name) {
		for (IfMethod method : methods) {
			if (method.getCallType() == MethodCallType.SET && method.getIndex() == index
					&& (name == null || name.isEmpty() || name.equals(method.getName()))) {
				return method;
			}
		}
		return null;
	}

}
