/*
 * Turns an original SWT ImageData into another ImageData through one method.
 */
package pl.peldelia.om.model.interfaces;

import org.eclipse.swt.graphics.ImageData;

public interface IImageDataTransformer {

	public ImageData transformImageData(ImageData originalImage);

}
