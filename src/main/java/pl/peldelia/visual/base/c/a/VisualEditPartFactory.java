/*
 * Makes edit parts by letting subclasses choose the part in createPartForModel, then binding the
 * model to it.
 */
package pl.peldelia.visual.base.c.a;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

public abstract class VisualEditPartFactory implements
		EditPartFactory {

	public EditPart createEditPart(EditPart context, Object model) {
		EditPart part = createPartForModel(model);
		part.setModel(model);
		return part;
	}
	
	protected EditPart createPartForModel(Object model){
		// Any model a subclass doesn't handle fails here with its class name, or "null" for a null
		// model.
		String modelName = model != null ? model.getClass().getName() : "null";
		throw new RuntimeException("Can't create part for model element: "
				+ modelName);
	}
}
