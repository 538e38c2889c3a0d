/*
 * Copies the name of the first selected entry in the page's skin list into the page's
 * SkinProperties. Empty selections, such as when the list is cleared, are ignored, so the stored
 * name stays.
 */
package pl.peldelia.vb.properties.wizard;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

class SkinSelectionListener implements ISelectionChangedListener
{
	final SkinChooserPage page;
	
	SkinSelectionListener(SkinChooserPage page) {
		this.page = page;
	}

	public void selectionChanged(final SelectionChangedEvent event) {
		if (!event.getSelection().isEmpty()) {
			page.skinProperties.setSkinName(((StructuredSelection)page.skinList.getSelection()).getFirstElement().toString());
		}
	}
}
