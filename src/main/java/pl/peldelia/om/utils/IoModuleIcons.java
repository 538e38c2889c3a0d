package pl.peldelia.om.utils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;

/**
 * Icons of the source-receiver types of inputs/outputs: the bundle file
 * <code>icons/srcv/&lt;type id&gt;.png</code>, when the bundle has one.
 */
public class IoModuleIcons {
	private static final String ICON_PATH = "icons/srcv/%d.png";

	/** One ImageData per type id: the label provider caches its descriptors by instance. */
	private static final Map<Integer, ImageData> icons = new HashMap<Integer, ImageData>();

	/**
	 * @return the icon of the source-receiver type, or null when the type has none
	 */
	public static ImageData getImageData(int sourceReceiverTypeId) {
		if (!icons.containsKey(sourceReceiverTypeId)) {
			final ImageDescriptor descriptor = IconImages.getPluginImageDescriptor(String.format(ICON_PATH, sourceReceiverTypeId));
			icons.put(sourceReceiverTypeId, descriptor == null ? null : descriptor.getImageData(100));
		}
		return icons.get(sourceReceiverTypeId);
	}
}
