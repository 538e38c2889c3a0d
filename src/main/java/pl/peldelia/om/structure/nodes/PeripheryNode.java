package pl.peldelia.om.structure.nodes;

import pl.peldelia.om.model.PeripheryObjects;

/**
 * A periphery of a CLU with its features, methods, events and periphery type.
 */
public class PeripheryNode extends ObjectNode {
	private PeripheryObjects peripheryType;

	public void setPeripheryType(PeripheryObjects peripheryType) {
		this.peripheryType = peripheryType;
	}
}
