package pl.peldelia.vb.properties.wizard;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Content of the skin list of the {@link SkinChooserPage}: the input is a list of skin names.
 */
public class SkinContentProvider implements IStructuredContentProvider {

	public SkinContentProvider(SkinChooserPage page) {
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof List) {
			return ((List<?>) inputElement).toArray();
		}
		return new Object[0];
	}
}
