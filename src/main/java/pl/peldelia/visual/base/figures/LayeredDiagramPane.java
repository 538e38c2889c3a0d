/*
 * Diagram pane holding a grid layer under a primary layer; layers added later paint on top, and
 * the grid starts hidden.
 */
package pl.peldelia.visual.base.figures;

import org.eclipse.draw2d.Layer;
import org.eclipse.draw2d.LayeredPane;
import org.eclipse.gef.editparts.GridLayer;

public class LayeredDiagramPane extends LayeredPane {

	private final Layer gridLayer;

	public LayeredDiagramPane() {
		gridLayer = new GridLayer();
		add(gridLayer, "Grid Layer");
		add(new PrimaryLayer(), "Primary Layer");
		gridLayer.setVisible(false);
	}
	

	protected boolean useLocalCoordinates() {
		return true;
	}

}
