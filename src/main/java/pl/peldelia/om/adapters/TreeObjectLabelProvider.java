/*
 * Builds the text, icons and children of tree objects for JFace viewers and workbench views. A
 * label starts from the object's name. It gets a CLU-name suffix for links and, when enabled, for
 * scripts and peripheries, plus an asterisk when the object is dirty. An icon comes from I/O
 * module image data when there is any. Otherwise it comes from a per-type path adjusted for CLU
 * state, or from a periphery descriptor looked up by type name. Descriptors made from raw image
 * data live in a static map shared by all instances.
 */
package pl.peldelia.om.adapters;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.ui.model.IWorkbenchAdapter;

import pl.peldelia.Messages;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.PeripheryCLU;
import pl.peldelia.om.model.Script;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.model.types.StateCLU;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.om.utils.IoModuleIcons;

public class TreeObjectLabelProvider implements ILabelProvider, IWorkbenchAdapter
{
	private final boolean showDirty;
	/**
	 * When true, scripts and peripheries that are not links get the name of their CLU appended.
	 */
	private final boolean showCluNames;

	/**
	 * Suffix format appending the owning CLU name to a label.
	 */
	private static final String cluSuffixFormat = " (%s)";

	public TreeObjectLabelProvider(final boolean showDirty, final boolean showCluNames)
	{
		this.showDirty = showDirty;
		this.showCluNames = showCluNames;
	}

	@Override
	public void addListener(final ILabelProviderListener listener)
	{}

	@Override
	public void dispose()
	{}

	@Override
	public Object[] getChildren(final Object element)
	{
		final TreeObject o = (TreeObject) element;
		// Copies the child list into a new TreeObject array of the same size.
		return o.getChildren().toArray(new TreeObject[o.getChildren().size()]);
	}

	/**
	 * Label text, prefixed with "*" when dirty elements are marked and the
	 * element is dirty.
	 */
	@Override
	public String getLabel(final Object element)
	{
		String label = "";
		final TreeObject o = (TreeObject) element;

		label = o.getName();

		// A link to a periphery gets that periphery's CLU name, e.g. a link named Pump on CLU1
		// reads "Pump (CLU1)".
		if (o.isLink()
				&& (o.getType() == ObjectType.HARDWARE_PERIPHERY || o.getType() == ObjectType.PROGRAMMABLE_PERIPHERY))
		{
			final PeripheryCLU pclu = (PeripheryCLU) o.getSpecificObject();
			label += String.format(cluSuffixFormat, pclu.getClu().getName());
		}
		else if (o.isLink())
		{
			final AbstractInputOutput aio = (AbstractInputOutput) o.getSpecificObject();
			label += String.format(cluSuffixFormat, aio.getClu().getName());
		}

		if (o.getType() == ObjectType.SCRIPT_CONTAINER)
		{
			// The fixed scripts caption is used only when the container has no name of its own.
			if (label.isEmpty()) label = Messages.tree_lblScripts;
		}

		// Replaces the whole label, including any suffix added above.
		if (o.getType() == ObjectType.APPLICATIONS_CONTAINER) label = Messages.tree_lblApplications;

		if (o.getType() == ObjectType.SCRIPT && showCluNames)
		{
			final Script script = (Script) o.getSpecificObject();

			// The owning CLU of a script is looked up through the model singleton.
			final CLU parentCLU = ObjectManagerModel.getInstance().getParentCLU(script);
			label += String.format(cluSuffixFormat, parentCLU.getName());
		}

		// Links already got their suffix above, so the !isLink check keeps the suffix from being
		// added twice.
		if ((o.getType() == ObjectType.HARDWARE_PERIPHERY || o.getType() == ObjectType.PROGRAMMABLE_PERIPHERY)
				&& showCluNames && !o.isLink())
		{
			final PeripheryCLU aio = (PeripheryCLU) o.getSpecificObject();
			label += String.format(cluSuffixFormat, aio.getClu().getName());
		}

		// Applied last, so the asterisk comes before every suffix, e.g. "*Pump (CLU1)".
		if (showDirty && o.isDirty()) label = "*" + label;

		return label;
	}

	@Override
	public void removeListener(final ILabelProviderListener listener)
	{}

	@Override
	public boolean isLabelProperty(final Object element, final String property)
	{
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor(final Object object)
	{
		String imageURI = "";
		final TreeObject obj = (TreeObject) object;

		// I/O objects that have module image data skip all type-based icons and get a cached
		// descriptor.
		if (obj.getSpecificObject() instanceof AbstractInputOutput)
		{
			final AbstractInputOutput aio = (AbstractInputOutput) obj.getSpecificObject();

			final ImageData data = IoModuleIcons.getImageData(aio.getSourceReceiverTypeID());

			if (data != null) return getCachedImageDescriptor(data);
		}

		imageURI = IconImages.getIconPath(obj.getType());
		if (obj.getType() == ObjectType.CLU)
		{
			final CLU clu = (CLU) ((TreeObject) object).getSpecificObject();

			// not encrypted - plain CLU icon
			if (!clu.isEncrypted()) imageURI = "icons/om/clu16.png";

			// The CLU state overrides the encryption choice, and any other state keeps the icon
			// chosen above.
			switch (StateCLU.getState(clu))
			{
			case INACTIVE:
				imageURI = "icons/om/clu16_inactive.png";
				break;
			case EMERGENCY_MODE:
				imageURI = "icons/om/clu16_emergency.png";
				break;
			case INVALID_CONFIGURATION:
				imageURI = "icons/om/clu16_invalid.png";
				break;
			default:
				break;
			}
		}

		// Peripheries return a descriptor looked up by type name and ignore imageURI.
		if (obj.getType() == ObjectType.PROGRAMMABLE_PERIPHERY
				|| obj.getType() == ObjectType.HARDWARE_PERIPHERY)
		{
			final PeripheryCLU periphery = (PeripheryCLU) ((TreeObject) object).getSpecificObject();
			return IconImages.getPeripheryImageDescriptor(periphery.getTypeName());
		}

		return IconImages.getPluginImageDescriptor(imageURI);
	}

	//@formatter:off
		static private Map<ImageData, ImageDescriptor> imageCache = new HashMap<ImageData, ImageDescriptor>();
		/**
		 * Returns the descriptor stored for this image data, creating and storing one on the first
		 * request. The map is static, so the recorded owner is whichever provider asked first.
		 */
		private ImageDescriptor getCachedImageDescriptor(ImageData data) {
			// Map.get(Key) calls key.hashCode()
			ImageDescriptor descriptor = imageCache.get(data);
			if (descriptor == null) {
				descriptor = new CachedImageDescriptor(this, data);
				imageCache.put(data, descriptor);
			}
			return imageCache.get(data);
		}
//@formatter:on

	@Override
	public Object getParent(final Object o)
	{
		// Tree objects report no parent through this adapter.
		return null;
	}

	@Override
	public Image getImage(final Object element)
	{
		// The descriptor is turned into an image through the IconImages cache.
		return IconImages.getCachedImage(this.getImageDescriptor(element));
	}

	@Override
	public String getText(final Object element)
	{
		return this.getLabel(element);
	}
}
