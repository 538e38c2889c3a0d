package pl.peldelia.scriptbuilder.model;

import pl.peldelia.vb.model.VisualPageDiagram;

/**
 * Model of a visual script: its size and nodes. Saved with Java serialization.
 */
public class VisualScriptDiagram extends VisualPageDiagram {

	private static final long serialVersionUID = -6420361853047297365L;

	public VisualScriptDiagram() {
	}
}
