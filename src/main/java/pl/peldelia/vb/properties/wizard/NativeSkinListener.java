/*
 * Reacts to the native-skin option: it empties and hides the page's skin list and sets the page's
 * SkinProperties to NATIVE with no name, a state SkinProperties.isValid always accepts.
 */
package pl.peldelia.vb.properties.wizard;

import java.util.LinkedList;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import pl.peldelia.vb.model.SkinType;

class NativeSkinListener extends SelectionAdapter
{
	final SkinChooserPage page;
	
	NativeSkinListener(SkinChooserPage page) {
		this.page = page;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		page.skinList.setInput(new LinkedList<String>());
		page.skinProperties.setSkinType(SkinType.NATIVE);
		page.skinProperties.setSkinName((String)null);
		page.skinList.getControl().setVisible(false);
	}
}
