package pl.peldelia.om.model.interfaces;

import java.util.List;

import pl.peldelia.om.model.Event;

/**
 * Interface with definition of classes, that may hold specific
 * {@link Event}.
 */
public interface IEventsHolder {

	/**
	 * Returns {@link Event} by given <code>name</code>.
	 * 
	 * @param name - name of event to match.
	 * 
	 * @return {@link Event} with name matching <code>name</code> parameter.
	 */
	Event getEventByName(String name);

	/**
	 * @return list of object's events.
	 */
	List<Event> getEvents();

	/**
	 * Sets new events for current object.
	 * 
	 * @param events - new list of events.
	 */
	void setEvents(List<Event> events);

	/**
	 * Adds specified event to currently existing.
	 * 
	 * @param event - new event. If last with the same name exists, then is
	 *              replaced.
	 */
	void addEvent(Event event);
	/**
	 * Adds {@link Event} at given <code>index</code> position.
	 * 
	 * @param event  - event to add;
	 * @param index  - position to add;
	 */
	void addEventAtIndex(Event event, int index);

	/**
	 * Removes {@link Event} with given <code>name</code>.
	 * 
	 * @param name - name of {@link Event} to remove.
	 */
	void removeEventByName(String name);

}
