package pl.peldelia.om.cluInterface;

import java.util.Map;
import java.util.TreeMap;

/**
 * One source receiver type of a sourceReceiver file: its name and its receivers (id to name).
 */
public class SourceReceiverType {

	private final String type;
	private final Map<Integer, String> sourceReceivers = new TreeMap<>();

	public SourceReceiverType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void addSourceReceiver(int id, String name) {
		sourceReceivers.put(id, name);
	}

}
