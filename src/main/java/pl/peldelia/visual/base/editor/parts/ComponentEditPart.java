/*
 * Base edit part for diagram components whose model is a ModelElement and, for layout, a
 * VisualBaseComponent. While active, the part listens to its model and re-applies the model's
 * location and size as its layout constraint when either changes. Opening the part shows a
 * non-modal properties dialog for the component. SWT resources registered by subclasses are
 * disposed when the part is deactivated.
 */
package pl.peldelia.visual.base.editor.parts;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

import pl.peldelia.om.dialogs.ComponentPropertiesDialog;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.vb.editors.inputs.VisualEditorInput;
import pl.peldelia.vb.editors.policies.VisualComponentEditPolicy;
import pl.peldelia.visual.base.editor.EditorProvider;
import pl.peldelia.visual.base.model.ModelElement;
import pl.peldelia.visual.base.model.VisualBaseComponent;

public abstract class ComponentEditPart extends AbstractGraphicalEditPart implements PropertyChangeListener {

	/**
	 * Filled by addResource; each entry is disposed in fireDeactivated.
	 */
	private final List<Resource> resources = new LinkedList<Resource>();

	@Override
	public void activate() {
		// The guard keeps the listener from being registered twice if activate is called again.
		if (!isActive()) {
			super.activate();
			((ModelElement) getModel()).addPropertyChangeListener(this);
		}
	}

	@Override
	protected final IFigure createFigure() {
		IFigure contentFigure = createFigureContent();
		if (contentFigure != null) {
			// Subclasses may return null; only a real figure is made opaque.
			contentFigure.setOpaque(true);
		}
		return contentFigure;
	}

	protected abstract IFigure createFigureContent();

	@Override
	protected void createEditPolicies() {
		installEditPolicy("ComponentEditPolicy", new VisualComponentEditPolicy());
	}

	@Override
	public void deactivate() {
		if (isActive()) {
			super.deactivate();
			((ModelElement) getModel()).removePropertyChangeListener(this);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		// Only geometry changes are handled here; subclasses handle other property names.
		if (("Shape.Size".equals(prop)) || ("Shape.Location".equals(prop))) {
			refreshVisuals();
		}
	}

	@Override
	protected void refreshVisuals() {
		VisualBaseComponent component = getComponent();
		Rectangle bounds = new Rectangle(component.getLocation(), component.getSize());
		// The constraint can only be applied once the part has a parent; before that the call is
		// skipped.
		if (getParent() != null) {
			((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), bounds);
		}
	}

	protected VisualBaseComponent getComponent() {
		return (VisualBaseComponent) getModel();
	}

	@Override
	public void performRequest(Request req) {
		// Double-click ("open") and "reqCreate" requests open the properties dialog; other
		// requests are ignored.
		if (req.getType() == "open" || req.getType() == "reqCreate") {
			openDialog();
		}
	}

	protected void openDialog() {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		pl.peldelia.visual.base.editor.BaseGraphicalEditor editor = getBaseEditor();
		// Inputs that are not VisualEditorInput have no tree object, so no dialog is shown for
		// them.
		if (editor.getEditorInput() instanceof VisualEditorInput) {
			TreeObject treeObj = ((VisualEditorInput) editor
					.getEditorInput()).getTreeObject();
			ComponentPropertiesDialog dialog = new ComponentPropertiesDialog(shell, treeObj, getComponent());
			// Non-blocking, so open returns at once and the editor stays usable.
			dialog.setBlockOnOpen(false);
			dialog.open();
		}
	}

	protected pl.peldelia.visual.base.editor.BaseGraphicalEditor getBaseEditor() {
		// Assumes the active editor implements EditorProvider; any other editor causes a
		// ClassCastException.
		return ((EditorProvider) WorkbenchUtils.getActiveEditor()).getEditor();
	}

	protected void addResource(Resource resource) {
		resources.add(resource);
	}

	@Override
	protected void fireDeactivated() {
		// Listeners are notified first, then every registered resource is disposed.
		super.fireDeactivated();
		for (Resource resource : resources) {
			resource.dispose();
		}
	}
}
