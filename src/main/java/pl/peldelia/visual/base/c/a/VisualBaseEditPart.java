/*
 * Base edit part for diagram model elements. Between activate and deactivate it listens to its
 * ModelElement and re-applies the layout constraint when size or location change. On an open or
 * "reqCreate" request it opens a non-blocking dialog for the component. SWT resources registered
 * by subclasses are disposed when the part is deactivated.
 */
package pl.peldelia.visual.base.c.a;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import pl.peldelia.om.dialogs.ao;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.utils.c.e;
import pl.peldelia.visual.base.c.a_2;
import pl.peldelia.visual.base.model.ModelElement;
import pl.peldelia.visual.base.model.VisualBaseComponent;

public abstract class VisualBaseEditPart extends AbstractGraphicalEditPart implements PropertyChangeListener {

	private final List<Resource> resources = new LinkedList<Resource>();
	
	public void activate() {
		// The guard keeps a second activate call from registering this listener twice.
		if (!isActive()) {
			super.activate();
			((ModelElement) getModel()).addPropertyChangeListener(this);
		}
	}

	/**
	 * Final, so subclasses supply the figure only through createFigureInstance; a null figure is
	 * returned without being made opaque.
	 */
	protected final IFigure createFigure() {
		IFigure f = createFigureInstance();
		if (f != null) {
			f.setOpaque(true); // non-transparent figure
		}
		return f;
	}

	protected abstract IFigure createFigureInstance();

	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new pl.peldelia.vb.editors.d.a());
	}

	public void deactivate() {
		if (isActive()) {
			super.deactivate();
			((ModelElement) getModel()).removePropertyChangeListener(this);
		}
	}
	
	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		if ("Shape.Size".equals(prop)
				|| "Shape.Location".equals(prop)) {
			refreshVisuals();
		}
	}

	/**
	 * Bounds come from the model's location and size, e.g. location (10,20) and size (80,40) give
	 * Rectangle(10,20,80,40); with no parent there is nothing to lay out, so nothing happens.
	 */
	protected void refreshVisuals() {
		VisualBaseComponent component = getComponent();
		Rectangle r = new Rectangle(component.getLocation(), component
				.getSize());
		if (getParent() != null)
			((GraphicalEditPart) getParent()).setLayoutConstraint(this,
					getFigure(), r);
	}

	protected VisualBaseComponent getComponent() {
		return (VisualBaseComponent) getModel();
	}

	public void performRequest(Request request) {
		if (request.getType() == RequestConstants.REQ_OPEN
				|| request.getType() == "reqCreate")
			openDialog();
	}

	protected void openDialog() {
		IWorkbenchWindow win = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		Shell shell = win.getShell();
		
		pl.peldelia.visual.base.c.b editor = getEditor();
		// The dialog opens only for this editor input type; any other input does nothing.
		if(editor.getEditorInput() instanceof pl.peldelia.vb.editors.a.a){
			pl.peldelia.vb.editors.a.a input = (pl.peldelia.vb.editors.a.a) editor.getEditorInput();
			TreeObject object = input.a();
			ao dialog = new ao(shell, object, getComponent());
			// Non-blocking, so open returns at once and the editor stays usable.
			dialog.setBlockOnOpen(false);
			dialog.open();
		}
	}

	protected pl.peldelia.visual.base.c.b getEditor() {
		a_2 plugin = (a_2) e.e();
		pl.peldelia.visual.base.c.b editor = plugin.d();
		return editor;
	}
	
	protected void addResource(Resource res){
		resources.add(res);
	}
	
	/**
	 * The part owns every resource added through addResource and disposes each of them here.
	 */
	protected void fireDeactivated() {
		super.fireDeactivated();
		for(Resource res : resources){
			res.dispose();
		}
	}
}
