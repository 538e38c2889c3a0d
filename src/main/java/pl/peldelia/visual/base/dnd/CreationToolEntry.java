/*
 * Palette tool entry that starts a ScriptCreationTool with the given creation factory and also
 * keeps a template object, which TemplateDragSourceListener returns as the drag template for this
 * entry.
 */
package pl.peldelia.visual.base.dnd;

import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.tools.CreationTool;
import org.eclipse.jface.resource.ImageDescriptor;

import pl.peldelia.scriptbuilder.tools.ScriptCreationTool;

public class CreationToolEntry extends ToolEntry {

	private Object model;
	
	public CreationToolEntry(String label, String shortDesc,
			Object template, CreationFactory factory,
			ImageDescriptor iconSmall, ImageDescriptor iconLarge) 
	{
		super(label, shortDesc, iconSmall, iconLarge, ScriptCreationTool.class);
		// The factory is set as a tool property so the creation tool built for this entry uses it
		// to make new objects.
		this.setToolProperty(CreationTool.PROPERTY_CREATION_FACTORY, factory);
		setModel(template);
	}

	public Object getModel() {
		return model;
	}

	public void setModel(Object func) {
		this.model = func;
	}
	
}
