/*
 * Keeps an interface's pages in the order they are added; built without a parent, so getGroup on
 * it returns itself.
 */
package pl.peldelia.om.structure.nodes;

import java.util.LinkedList;
import java.util.List;

/**
 * A visual-builder interface: a group of pages.
 */
public class DiagramGroupNode extends CommandElement {
	private final List<DiagramObjectNode> diagrams = new LinkedList<DiagramObjectNode>();

	public DiagramGroupNode(String name) {
		setName(name);
	}

	public void addDiagram(DiagramObjectNode diagram) {
		diagrams.add(diagram);
	}
}
