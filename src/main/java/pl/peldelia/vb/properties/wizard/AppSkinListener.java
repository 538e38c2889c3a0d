/*
 * Reacts to the application-skin option by refilling the page's skin list from the container's
 * application skin and switching the page's SkinProperties to APPSKIN. It works directly on the
 * page's skinList and skinProperties fields, so it may only fire after the page has built its list
 * viewer.
 */
package pl.peldelia.vb.properties.wizard;

import java.util.LinkedList;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import pl.peldelia.om.model.DiagramContainer;
import pl.peldelia.vb.images.ImageLoader;
import pl.peldelia.vb.model.SkinType;

class AppSkinListener extends SelectionAdapter
{
	final SkinChooserPage page;
	private final DiagramContainer container;
	private final Composite containerLeft;
	
	AppSkinListener(SkinChooserPage page, DiagramContainer container, final Composite containerLeft) {
		this.page = page;
		this.container = container;
		this.containerLeft = containerLeft;
	}
	
	//--------------------------------------------------------------

	private void refreshSkinList()
	{
		// With no application skin there is nothing to list, so the list is emptied and hidden and
		// the name cleared; the type is still set to APPSKIN below.
		if (container.getAppSkinName().isEmpty())
		{				
			page.skinList.setInput(new LinkedList<String>());
			page.skinProperties.setSkinName((String)null);				
			page.skinList.getControl().setVisible(false);
		}
		else 
		{
			page.skinList.setInput(ImageLoader.getAppSkins(containerLeft, page.skinKey, container.getAppSkinName()));								
			
			// Reselects a previously chosen name, so leaving this option and coming back keeps the
			// choice; SkinSelectionListener ignores empty selections, so reloading the list does
			// not clear the name.
			if (page.skinProperties.getSkinName() != null && !page.skinProperties.getSkinName().isEmpty()) {
				page.skinList.setSelection(new StructuredSelection(page.skinProperties.getSkinName()));				
			}
			else {
				page.skinProperties.setSkinName((String)null);
			}
			
			page.skinList.getControl().setVisible(true);
		}
		
		page.skinProperties.setSkinType(SkinType.APPSKIN);
	}

	//--------------------------------------------------------------
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		refreshSkinList();
	}
	
	//--------------------------------------------------------------
	
	public void widgetDefaultSelected(SelectionEvent e) {
		refreshSkinList();	
	}
}
