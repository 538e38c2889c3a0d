package pl.peldelia.om.utils;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import pl.peldelia.om.cluInterface.EventDefinition;
import pl.peldelia.om.model.EmbeddedFeature;
import pl.peldelia.om.model.Event;
import pl.peldelia.om.model.MethodSignature;
import pl.peldelia.om.model.interfaces.IEmbeddedFeaturesHolder;
import pl.peldelia.om.model.interfaces.IEventsHolder;
import pl.peldelia.om.model.interfaces.IMethodsHolder;
import pl.peldelia.om.model.interfaces.ISpecificTreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.service.TreeModel;

/**
 * Applies an interface reload to the configuration of a CLU, IO or periphery: the entries that the
 * library no longer has are taken out (their positions are returned, so that a changed entry comes
 * back at its place), the new ones are put in, event hints and feature init values are updated.
 */
public class ObjectConfigurationFiles {

	/**
	 * Events taken out by {@link #findEventEntries}; {@link #addEvent} gives their commands to the
	 * new event of the same name.
	 */
	private static final Map<ISpecificTreeObject, List<Event>> removedEvents = new IdentityHashMap<ISpecificTreeObject, List<Event>>();

	private ObjectConfigurationFiles() {
	}

	/**
	 * Takes the features of the given name out of the object.
	 * 
	 * @return the entries taken out, each with the position it had
	 */
	public static Collection<ConfigurationEntry> findFeatureEntries(ISpecificTreeObject object, String name) {
		return takeOut(object, ((IEmbeddedFeaturesHolder) object).getEmbeddedFeatures(), name, null);
	}

	/**
	 * Takes the methods of the given name out of the object.
	 * 
	 * @return the entries taken out, each with the position it had
	 */
	public static Collection<ConfigurationEntry> findMethodEntries(ISpecificTreeObject object, String name) {
		return takeOut(object, ((IMethodsHolder) object).getMethods(), name, null);
	}

	/**
	 * Takes the events of the given name out of the object; their commands stay for
	 * {@link #addEvent}.
	 * 
	 * @return the entries taken out, each with the position it had
	 */
	public static Collection<ConfigurationEntry> findEventEntries(ISpecificTreeObject object, String name) {
		List<Event> removed = removedEvents.get(object);
		if (removed == null) {
			removed = new LinkedList<Event>();
			removedEvents.put(object, removed);
		}
		return takeOut(object, ((IEventsHolder) object).getEvents(), name, removed);
	}

	/**
	 * @param index position, -1 (or past the end) appends
	 */
	public static void addFeature(ISpecificTreeObject object, EmbeddedFeature feature, int index) {
		IEmbeddedFeaturesHolder holder = (IEmbeddedFeaturesHolder) object;
		if (index < 0 || index > holder.getEmbeddedFeatures().size())
			holder.addEmbeddedFeature(feature);
		else
			holder.addEmbeddedFeatureAtIndex(feature, index);
		TreeModel.getInstance().setTreeSaved(false);
	}

	/**
	 * @param index position, -1 (or past the end) appends
	 */
	public static void addMethod(ISpecificTreeObject object, MethodSignature method, int index) {
		IMethodsHolder holder = (IMethodsHolder) object;
		if (object instanceof AbstractInputOutput) {
			// an input/output's methods are the list of its module definition, which the module's
			// inputs/outputs share: the method goes in once
			List<MethodSignature> methods = holder.getMethods();
			if (!methods.contains(method))
				methods.add(index < 0 || index > methods.size() ? methods.size() : index, method);
		} else if (index < 0 || index > holder.getMethods().size())
			holder.addMethod(method);
		else
			holder.addMethodAtIndex(method, index);
		TreeModel.getInstance().setTreeSaved(false);
	}

	/**
	 * Adds the event of the library; an event of the same name taken out before (a changed event)
	 * hands over its commands.
	 * 
	 * @param index position, -1 (or past the end) appends
	 */
	public static void addEvent(ISpecificTreeObject object, Event event, int index) {
		List<Event> removed = removedEvents.get(object);
		if (removed != null) {
			for (Iterator<Event> it = removed.iterator(); it.hasNext();) {
				Event old = it.next();
				if (old.getName().equals(event.getName())) {
					event.setCommands(old.getCommands());
					event.setCustomSchemeCommands(old.getCustomSchemeCommands());
					it.remove();
					break;
				}
			}
		}
		IEventsHolder holder = (IEventsHolder) object;
		if (index < 0 || index > holder.getEvents().size())
			holder.addEvent(event);
		else
			holder.addEventAtIndex(event, index);
		TreeModel.getInstance().setTreeSaved(false);
	}

	/**
	 * Gives the object's event of that name the hint of the library.
	 */
	public static void updateEventHint(ISpecificTreeObject object, EventDefinition definition) {
		Event event = ((IEventsHolder) object).getEventByName(definition.getName());
		if (event != null)
			event.setHint(definition.toEventDefinition().getHint());
	}

	/**
	 * Gives the features the init values they had before the reload (a feature taken out and added
	 * again keeps its value).
	 * 
	 * @param values feature name to init value; a null value leaves the feature's own
	 */
	public static void updateFeatureValues(IEmbeddedFeaturesHolder holder, Map<String, String> values) {
		for (EmbeddedFeature feature : holder.getEmbeddedFeatures()) {
			String value = values.get(feature.getName());
			if (value != null)
				feature.setInitValue(value);
		}
	}

	private static <T extends ISpecificTreeObject> Collection<ConfigurationEntry> takeOut(ISpecificTreeObject object,
			List<T> entries, String name, List<? super T> removed) {
		List<ConfigurationEntry> result = new LinkedList<ConfigurationEntry>();
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).getName().equals(name)) {
				T entry = entries.remove(i);
				if (removed != null)
					removed.add(entry);
				result.add(new ConfigurationEntry(object, name, i--));
			}
		}
		if (!result.isEmpty())
			TreeModel.getInstance().setTreeSaved(false);
		return result;
	}
}
