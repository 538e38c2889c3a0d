/*
 * Wraps image data that is already loaded as a JFace image descriptor, so the label provider can
 * cache one descriptor per image data and return it.
 */
package pl.peldelia.om.adapters;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;

class CachedImageDescriptor extends ImageDescriptor
{
	final TreeObjectLabelProvider owner;

	private final ImageData imageData;

	CachedImageDescriptor(final TreeObjectLabelProvider owner, final ImageData imageData)
	{
		this.owner = owner;
		this.imageData = imageData;
	}

	@Override
	public ImageData getImageData()
	{
		return imageData;
	}
}
