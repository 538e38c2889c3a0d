/*
 * Drop handling for palette templates on the script diagram. After GEF performs the standard
 * creation drop, the new object's edit part gets a "reqCreate" request. Then, if the dropped
 * element is the last non-navigation child and directly follows a condition, a solid connection
 * from that condition to it is created and executed. The connection step is a public static method
 * that takes any edit part.
 */
package pl.peldelia.visual.base.dnd;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.dnd.TemplateTransferDropTargetListener;

import pl.peldelia.scriptbuilder.commands.ConnectionCreateCommand;
import pl.peldelia.scriptbuilder.editparts.diagram.ScriptDiagramEditPart;
import pl.peldelia.scriptbuilder.model.ScriptComponent;
import pl.peldelia.scriptbuilder.model.ScriptCondition;
import pl.peldelia.scriptbuilder.model.ScriptNavigationComponent;
import pl.peldelia.scriptbuilder.model.VisualScriptDiagram;
import pl.peldelia.visual.base.model.Connection;
import pl.peldelia.visual.base.model.VisualBaseComponent;

public class TemplateDropTargetListener extends
		TemplateTransferDropTargetListener {

	public TemplateDropTargetListener(EditPartViewer viewer) {
		super(viewer);
	}

	protected void handleDrop() {
		super.handleDrop();
		// The created object is read back from the creation request; null means nothing was
		// created, so no follow-up runs.
		Object newCondition = getCreateRequest().getNewObject();
		if(newCondition == null) return;
		// The registry maps model objects to edit parts, so this finds the part made for the new
		// object; without one the follow-up is skipped.
		Object eP = getViewer().getEditPartRegistry().get(newCondition);
 		if(eP instanceof EditPart)
 		{
 			Request r = new Request("reqCreate");
 			((EditPart)eP).performRequest(r);
 			connectConditionToTarget((EditPart)eP);
 		}
	}
	
	/**
	 * przyjmuje za przenoszony element przeze zawsze warunek
	 */
	public static void connectConditionToTarget(EditPart editPart)
	{
		if(editPart == null) return;
 		// Only parts placed directly in a script diagram are handled; any other parent ends the
 		// method with no change.
 		if(!(editPart.getParent() instanceof ScriptDiagramEditPart)) return;
 		ScriptDiagramEditPart parentEP = (ScriptDiagramEditPart)editPart.getParent();
 		if(parentEP == null) return;
 		VisualScriptDiagram sDiag = (VisualScriptDiagram)parentEP.getModel();
 		List<VisualBaseComponent> cList = new LinkedList<VisualBaseComponent>();
		// Navigation components are left out, so the pair examined is the last two other children
		// in the diagram's list order.
		for (VisualBaseComponent child : sDiag.getChildren()) {
			if(child instanceof ScriptNavigationComponent)
				continue;
			cList.add(child);
		}
		// Needs at least two such children; with fewer, there is nothing to connect.
		int size = cList.size();
		if(size < 2) return;
 		Object condition = cList.get(size-2);
 		Object target = cList.get(size-1);
 		// Example: children [A, C, N, X], with N a navigation component, give [A, C, X]; C is
 		// linked to X only when X is this part's model and C is a ScriptCondition.
 		if(target == editPart.getModel())
 		{
 			if(condition instanceof ScriptCondition)
 			{
 				ConnectionCreateCommand c = new ConnectionCreateCommand((ScriptComponent)condition, Connection.SOLID_CONNECTION.intValue());
 				c.setTarget((ScriptComponent)target);
 				// The command is executed directly, not passed to a command stack.
 				c.execute();
 			}
 		}
	}
}
