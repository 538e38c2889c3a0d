package pl.peldelia.om.cluInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * One entry of a hardware map file: a serial number range (or a single number), the system it
 * belongs to and its options.
 */
public class HardwareMap {

	private String rangeStart;
	private String rangeEnd;
	private String system;
	private Map<String, String> options = new HashMap<>();

	public void setRangeStart(String rangeStart) {
		this.rangeStart = rangeStart;
	}

	public void setRangeEnd(String rangeEnd) {
		this.rangeEnd = rangeEnd;
	}

	public void setSystem(String system) {
		this.system = system;
	}

	public void setOptions(Map<String, String> options) {
		this.options = options;
	}
}
