package pl.peldelia.om.apps.model;

import java.util.ArrayList;
import java.util.List;

import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.iomodules.InputOutputDefinition;

/**
 * IOs an application needs ({@code <iogroup>} with its {@code <io>} slots) and the IOs the user
 * assigned to it.
 */
public class AppIoGroup {
	private String name;
	private String label;
	private String function;
	private boolean array;
	private int maxCount;
	private final List<AppIo> ios = new ArrayList<>();
	private final List<AbstractInputOutput> outputs = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	/**
	 * True when the group names a function that the events of its IOs call.
	 */
	public boolean hasFunction() {
		return function != null && !function.isEmpty();
	}

	public boolean isArray() {
		return array;
	}

	public void setArray(boolean array) {
		this.array = array;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(Integer maxCount) {
		this.maxCount = maxCount;
	}

	public List<AppIo> getIos() {
		return ios;
	}

	public void addIo(AppIo io) {
		ios.add(io);
	}

	/**
	 * The IOs assigned by the user (live list).
	 */
	public List<AbstractInputOutput> getOutputs() {
		return outputs;
	}

	public List<AbstractInputOutput> getAssignedIos() {
		return outputs;
	}

	/**
	 * The assigned IO of a group that is not an array; null when none is assigned.
	 */
	public AbstractInputOutput getOutput() {
		return outputs.isEmpty() ? null : outputs.get(0);
	}

	/**
	 * Whether the IO fits one of the slots: same type and a module version (hexadecimal) at least
	 * the slot's minimal version.
	 */
	public boolean accepts(AbstractInputOutput io) {
		InputOutputDefinition module = io.getModule();
		for (AppIo slot : ios) {
			if (slot.getType().equals(io.getType()) && module != null
					&& Long.parseLong(module.getModuleVersion(), 16) >= slot.getMinVersion())
				return true;
		}
		return false;
	}
}
