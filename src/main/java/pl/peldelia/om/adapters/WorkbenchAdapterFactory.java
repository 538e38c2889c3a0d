/*
 * Hands out one shared label provider, with dirty marking on and CLU names off, for
 * IWorkbenchAdapter requests, and one shared styler for IWorkbenchAdapter2, whatever the adaptable
 * object. Any other adapter type gets null.
 */
package pl.peldelia.om.adapters;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.IWorkbenchAdapter2;

public class WorkbenchAdapterFactory implements IAdapterFactory
{
	private final IWorkbenchAdapter workbenchAdapter = new TreeObjectLabelProvider(true, false);
	private final IWorkbenchAdapter2 workbenchAdapter2 = new TreeObjectStyler();

	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType)
	{
		if (adapterType == IWorkbenchAdapter.class)
			return workbenchAdapter;

		if (adapterType == IWorkbenchAdapter2.class)
			return workbenchAdapter2;

		return null;
	}

	@Override
	public Class[] getAdapterList()
	{
		return new Class[] { IWorkbenchAdapter.class, IWorkbenchAdapter2.class };
	}
}
