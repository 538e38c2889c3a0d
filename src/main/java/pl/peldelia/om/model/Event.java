/*
 * Models a named event as a tree object holding argument types, commands, custom scheme commands,
 * a vector that defaults to "0" and a hint. Commands are set as a whole list through setCommands,
 * which drops null and empty entries, or added one at a time through addCommand. Equality rests on
 * name, vector and argument types only. clone builds fresh lists, so a copy can be edited on its
 * own.
 */
package pl.peldelia.om.model;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

import pl.peldelia.om.exceptions.CommandException;
import pl.peldelia.om.model.interfaces.ISpecificTreeObject;
import pl.peldelia.om.model.types.ParamTypes;

public class Event implements Cloneable, ISpecificTreeObject {

	private String				name						= "";
	private List<ParamTypes>	argList						= new LinkedList<ParamTypes>();
	private List<String>		commands					= new LinkedList<String>();
	private List<String>		customSchemeCommands		= new LinkedList<String>();
	private String				vector						= "0";
	private String				hint						= "";
	private static final Logger	log							= Logger
			.getLogger(Event.class);

	public Event() {
			super();
	}

	public Event(String name) {
			super();
			setName(name);
	}

	public Event(String name, List<String> commands) {
			this(name);
			setCommands(commands);
	}

	/**
	 * @return the name
	 */
	@Override
	public String getName() {
			return name;
	}

	/**
	 * @param name the name to set
	 */
	@Override
	public void setName(String name) {
			this.name = name;
	}

	/**
	 * @return the argList
	 */
	public List<ParamTypes> getArgList() {
			return argList;
	}

	/**
	 * @param argList the argList to set
	 */
	public void setArgList(List<ParamTypes> argList) {
			// A null argument empties the current list in place instead of storing null, so
			// getArgList does not return null after this call.
			if (argList == null) {
					this.argList.clear();
			} else {
					this.argList = argList;
			}
	}

	/**
	 * @return the commands
	 */
	public List<String> getCommands() {
			return commands;
	}

	/**
	 * @param commands the commands to set
	 */
	public void setCommands(List<String> commands) {
			// The given list is filtered in place and then kept, so the caller's list loses its
			// null and empty entries too; it must not itself be null. Each kind of bad entry is
			// logged once however many are removed, e.g. ["a", null, null] logs one error and
			// leaves ["a"].
			boolean hasNull = false;
			boolean hasEmpty = false;
			while (commands.contains(null)) {
					commands.remove(null);
					hasNull = true;
			}
			while (commands.contains("")) {
					commands.remove("");
					hasEmpty = true;
			}
			if (hasNull)
					log.error("Trying add null as the CLU command.", new CommandException(null));
			if (hasEmpty)
					log.error("Trying add an empty command.", new CommandException(""));
			this.commands = commands;
	}

	public void addCommand(String command) {
			// A null command is logged and not appended.
			if (command == null) {
					log.error("Trying add null as the CLU command.", new CommandException(command));
					return;
			} else if (command.isEmpty()) {
					log.error("Trying add an empty command.", new CommandException(command));
			}
			commands.add(command);
	}

	public void clearCommands() {
			commands.clear();
	}

	/**
	 * @return the vector
	 */
	public String getVector() {
			return vector;
	}

	/**
	 * @param vector the vector to set
	 */
	public void setVector(String vector) {
			this.vector = vector;
	}

	/**
	 * @return the customSchemeCommands
	 */
	public List<String> getCustomSchemeCommands() {
			return customSchemeCommands;
	}

	/**
	 * @param customSchemeCommands the customSchemeCommands to set
	 */
	public void setCustomSchemeCommands(List<String> customSchemeCommands) {
			this.customSchemeCommands = customSchemeCommands;
	}

	public void clearCustomSchemeCommands() {
			this.customSchemeCommands.clear();
	}

	@Override
	public String toString() {
			// Each command is followed by a pipe, so name "E" with commands a and b and vector "0"
			// gives "E (a|b|) [0]".
			StringBuilder sb = new StringBuilder();
			for (String s : commands) {
					sb.append(s).append('|');
			}
			return getName() + " (" + sb + ") [" + getVector() + "]";
	}

	@Override
	public boolean isRemoved() {
			return false;
	}

	/**
	 * Ignores the flag, keeping isRemoved at false.
	 */
	@Override
	public void setRemoved(boolean removed) {
			/* ZAWSZE FALSE */
	}

	@Override
	public boolean equals(Object obj) {
			// Commands, custom scheme commands and hint take no part in equality; argument types
			// are compared position by position, so their order matters.
			if (!(obj instanceof Event)) {
					return false;
			}
			Event e = (Event) obj;
			if (!e.getName().equals(this.getName())) {
					return false;
			}
			if (!e.getVector().equals(this.getVector())) {
					return false;
			}
			if (e.getArgList().size() != this.getArgList().size()) {
					return false;
			}
			for (int i = 0; i < this.getArgList().size(); i++) {
					if (!e.getArgList().get(i).equals(this.getArgList().get(i))) {
							return false;
					}
			}
			return true;
	}

	@Override
	public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Hashes the same three fields that equals compares, so equal events hash alike.
			result = prime * result + ((argList == null) ? 0 : argList.hashCode());
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			result = prime * result + ((vector == null) ? 0 : vector.hashCode());
			return result;
	}

	@Override
	public Event clone() {
			// Each list is copied into a new LinkedList, so edits to the clone's lists leave this
			// event untouched; the elements themselves are shared, and setCommands filters the
			// copied commands again.
			Event e = new Event();
			e.setArgList(new LinkedList<ParamTypes>(this.getArgList()));
			e.setCommands(new LinkedList<String>(this.getCommands()));
			e.setCustomSchemeCommands(new LinkedList<String>(getCustomSchemeCommands()));
			e.setName(this.getName());
			e.setHint(getHint());
			e.setRemoved(this.isRemoved());
			e.setVector(this.getVector());
			return e;
	}

	@Override
	public String getAccessPath() {
			return getName();
	}

	public String getHint() {
			// A null hint is replaced with an empty string on read, so callers always get a
			// non-null value.
			if (hint == null) {
					hint = "";
			}
			return hint;
	}

	public void setHint(String hint) {
			this.hint = hint;
	}

}
