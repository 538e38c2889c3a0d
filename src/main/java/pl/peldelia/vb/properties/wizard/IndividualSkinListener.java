/*
 * Reacts to the individual-skin option: it shows the page's skin list, fills it with the
 * individual skins for the page's skin key, keeps a previously chosen name selected, and sets the
 * page's SkinProperties type to INDIVIDUAL.
 */
package pl.peldelia.vb.properties.wizard;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import pl.peldelia.vb.images.ImageLoader;
import pl.peldelia.vb.model.SkinType;

class IndividualSkinListener extends SelectionAdapter
{
	final SkinChooserPage page;
	private final Composite containerLeft;
	
	IndividualSkinListener(SkinChooserPage page, final Composite containerLeft) {
		this.page = page;
		this.containerLeft = containerLeft;
	}
	
	//---------------------------------------------------------------------------------------

	@Override
	public void widgetSelected(SelectionEvent e) 
	{
		page.skinList.getControl().setVisible(true);
			
		page.skinList.setInput(ImageLoader.getIndividualSkins(containerLeft, page.skinKey));
		
		// An empty name is turned into null, so SkinProperties.isValid reports it as missing when
		// the wizard tries to finish.
		if (page.skinProperties.getSkinName() != null && !page.skinProperties.getSkinName().isEmpty()) {
			page.skinList.setSelection(new StructuredSelection(page.skinProperties.getSkinName()));				
		}
		else {
			page.skinProperties.setSkinName((String)null);
		}
		
		page.skinProperties.setSkinType(SkinType.INDIVIDUAL);
	}
}
