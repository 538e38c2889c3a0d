/*
 * Edit part factory that asks createPart for a part and then sets the model element on it. The
 * base createPart throws a RuntimeException naming the model's class, or "null", so subclasses
 * must override it for every model type they show.
 */
package pl.peldelia.visual.base.editor.parts;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

public abstract class AbstractComponentEditPartFactory implements EditPartFactory {

	public EditPart createEditPart(EditPart context, Object modelElement) {
		EditPart part = createPart(modelElement);
		part.setModel(modelElement);
		return part;
	}
	
	protected EditPart createPart(Object model) {
		String msg = model != null ? model.getClass().getName() : "null";
		throw new RuntimeException("Can't create part for model element: " + msg);
	}
}
