package pl.peldelia.vb.viewers;

import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;

/**
 * Graphical viewer of the GEF editors built on BaseGraphicalEditor (the visual script and the page
 * editors): a scrolling viewer of their diagrams.
 */
public class VisualGraphicalViewer extends ScrollingGraphicalViewer {

	public VisualGraphicalViewer() {
		super();
	}
}
