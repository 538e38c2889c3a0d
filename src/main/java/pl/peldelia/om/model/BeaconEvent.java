/*
 * Pairs an event name with the command run for it. Cloning lets a beacon copy its events without
 * sharing them.
 */
package pl.peldelia.om.model;

import java.io.Serializable;

public class BeaconEvent implements Serializable {
	
	//-- ATTRIBUTES ------------------------------------------------------//
	private static final long serialVersionUID = -5782423556522119814L;
	private String name;
	private OMLCommand command;
	//-- CONSTRUCTOR -----------------------------------------------------//
	public BeaconEvent(String name, OMLCommand command) {
		this.name = name;
		this.command = command;
	}
	
	//-- PUBLIC METHODS --------------------------------------------------//
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public OMLCommand getCommand() {
		return command;
	}
	
	public void setCommand(OMLCommand command) {
		this.command = command;
	}
	
	@Override
	protected Object clone() {
		// Builds a fresh command from getOryginalWithoutStrings() of the current one. This needs a
		// non-null command, or the call fails with a NullPointerException.
		return new BeaconEvent(getName(), new OMLCommand(getCommand().getOryginalWithoutStrings()));
	}

}
