package pl.peldelia.om.apps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What an application needs from the user: its variables and its IO groups.
 */
public class AppInterface {
	private List<AppVariable> variables = new ArrayList<>();
	private final List<AppIoGroup> ioGroups = new ArrayList<>();

	public List<AppVariable> getVariables() {
		return variables;
	}

	public void setVariables(List<AppVariable> variables) {
		this.variables = variables;
	}

	public List<AppIoGroup> getIoGroups() {
		return ioGroups;
	}

	public void addIoGroup(AppIoGroup group) {
		ioGroups.add(group);
	}
}
