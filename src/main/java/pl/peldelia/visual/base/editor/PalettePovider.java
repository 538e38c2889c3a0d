/*
 * Palette viewer provider that adds a TemplateDragSourceListener after the standard configuration,
 * so palette entries can be dragged onto the editor's canvas, where its TemplateDropTargetListener
 * receives them.
 */
package pl.peldelia.visual.base.editor;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.palette.PaletteViewerProvider;

import pl.peldelia.visual.base.dnd.TemplateDragSourceListener;

class PalettePovider extends PaletteViewerProvider {

	final BaseGraphicalEditor editor;

	PalettePovider(BaseGraphicalEditor editor, EditDomain domain) {
		super(domain);
		this.editor = editor;
	}

	@Override
	protected void configurePaletteViewer(PaletteViewer viewer) {
		super.configurePaletteViewer(viewer);
		viewer.addDragSourceListener(new TemplateDragSourceListener(viewer));
	}
}
