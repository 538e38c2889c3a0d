/*
 * Supplies the object carried by a template drag from a palette viewer: when exactly one part is
 * selected, its model entry yields the template, whether a standard GEF template entry or a
 * CreationToolEntry, whose model serves as the template.
 */
package pl.peldelia.visual.base.dnd;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.dnd.TemplateTransferDragSourceListener;
import org.eclipse.gef.palette.CombinedTemplateCreationEntry;
import org.eclipse.gef.palette.PaletteTemplateEntry;

public class TemplateDragSourceListener extends
		TemplateTransferDragSourceListener {

	public TemplateDragSourceListener(EditPartViewer viewer) {
		super(viewer);
	}

	protected Object getTemplate() {
		// With no selection or several selected parts nothing is chosen and null is returned, as
		// it also is for any other kind of entry.
		if (getViewer().getSelectedEditParts().size() == 1) {
			final Object currentFigure = ((EditPart) getViewer()
					.getSelectedEditParts().get(0)).getModel();
			if (currentFigure instanceof PaletteTemplateEntry)
				return ((PaletteTemplateEntry) currentFigure).getTemplate();
			else if (currentFigure instanceof CombinedTemplateCreationEntry)
				return ((CombinedTemplateCreationEntry) currentFigure).getTemplate();
			else if(currentFigure instanceof CreationToolEntry)
				return ((CreationToolEntry) currentFigure).getModel();
		}
		return null;
	}
}
