/*
 * Chooses foreground colours and fonts for tree objects in workbench views, and always leaves the
 * background at its default. The colour follows the first matching rule among the link, disabled,
 * emergency, inactive and unencrypted checks. The font marks removed objects bold and add-items
 * italic, and otherwise looks at the navigation view's current selection.
 */
package pl.peldelia.om.adapters;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.model.IWorkbenchAdapter2;

import pl.peldelia.om.model.ProjectProperties;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.utils.TreeColors;
import pl.peldelia.om.utils.TreeObjectRules;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;

public class TreeObjectStyler implements IWorkbenchAdapter2
{
	private static Logger log = Logger.getLogger(TreeObjectStyler.class);

	private static final FontData normalFont = new FontData("Verdana", 8, SWT.NORMAL);
	private static final FontData italicFont = new FontData("Verdana", 8, SWT.ITALIC);
	private static final FontData boldFont = new FontData("Verdana", 8, SWT.BOLD);

	@Override
	public RGB getForeground(Object element)
	{
		final TreeObject o = (TreeObject) element;

		// Objects shown in the trash keep the default colour whatever the rules below would say.
		if (o.shouldObjectShowInTrash()) return null;

		if (TreeObjectRules.isLinkOrLinkedChild(o))
		{
			final Object specificObject = o.getSpecificObject();
			// A link to an inactive I/O shows as inactive rather than as a link.
			if (specificObject instanceof AbstractInputOutput)
				if (!((AbstractInputOutput) specificObject).isActive()) return TreeColors.INACTIVE_COLOR;

			return TreeColors.LINK_COLOR;
		}
		// The rules are checked in priority order, and the first match wins.
		if (TreeObjectRules.isDisabledByClu(o)) return TreeColors.DISABLED_COLOR;
		if (TreeObjectRules.isEmergencyByClu(o)) return TreeColors.EMERGENCY_COLOR;
		if (TreeObjectRules.isInactiveIo(o)) return TreeColors.INACTIVE_COLOR;
		if (TreeObjectRules.isInactiveIoModule(o)) return TreeColors.INACTIVE_COLOR;
		if (!TreeObjectRules.isEncrypted2(o)) return TreeColors.UNENCRYPTED_COLOR;
		return null;
	}

	@Override
	public FontData getFont(Object element)
	{
		final TreeObject o = (TreeObject) element;
		// Removed objects are bold whatever their type.
		if (o.isRemoved())
		{
			return boldFont;
		}

		if (o.getType() == ObjectType.ADD_APPLICATION
				|| o.getType() == ObjectType.ADD_PAGE
				|| o.getType() == ObjectType.ADD_SCRIPT)
			return italicFont;

		if (o.getType() == ObjectType.IO_MODULE) return null;

		final ISelectionProvider selectionProvider = WorkbenchUtils.getNavigationView().getSite()
				.getSelectionProvider();
		if (selectionProvider == null) return normalFont;

		ISelection selection = null;
		try
		{
			selection = selectionProvider.getSelection();
		}
		catch(Exception err)
		{
			log.error("Error on getting selection for element " + o.getType());
			// A failed read of the selection is logged and falls back to the default font.
			return null;
		}

		if (selection != null && selection instanceof IStructuredSelection)
		{
			final IStructuredSelection structured = (IStructuredSelection) selection;
			// The check is by identity, so only the first selected element can turn italic, and
			// only when its CLU disables it.
			if (structured.getFirstElement() == o)
			{
				if (TreeObjectRules.isDisabledByClu(o)) return italicFont;
			}
		}
		return null;
	}

	@Override
	public RGB getBackground(Object element)
	{
		return null;
	}

	public void updateProperties(ProjectProperties properties)
	{

	}
}
