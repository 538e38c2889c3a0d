/*
 * Adapts a widget to the Properties view: descriptors come from the widget, with event properties
 * swapped for descriptors bound to the page node and a skin descriptor appended, while reads,
 * resets and writes go straight to the widget.
 */
package pl.peldelia.vb.editors.parts;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

import pl.peldelia.om.model.TreeObject;
import pl.peldelia.vb.model.ContainerComponent;
import pl.peldelia.vb.properties.descriptors.EventPropertyDescriptor;
import pl.peldelia.vb.properties.descriptors.SkinPropertyDescriptor;

/**
 * Properties of a widget in the Properties view: the widget's own descriptors, its events edited
 * as commands and, for a widget that takes a skin, its skin.
 */
class PagePropertySource implements IPropertySource {

	private final ContainerComponent widget;
	/**
	 * Handed to each event descriptor; this class does not otherwise use it.
	 */
	private final TreeObject page;

	PagePropertySource(ContainerComponent widget, TreeObject page) {
		this.widget = widget;
		this.page = page;
	}

	@Override
	public Object getEditableValue() {
		return widget;
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		List<IPropertyDescriptor> result = new ArrayList<IPropertyDescriptor>();
		IPropertyDescriptor[] descriptors = widget.getPropertyDescriptors();
		// A null descriptor array counts as empty; each descriptor whose id is one of the widget's
		// available events is rebuilt as an EventPropertyDescriptor with the same id, name and
		// category.
		for (IPropertyDescriptor descriptor : descriptors != null ? descriptors : new IPropertyDescriptor[0]) {
			if (widget.getAvailableEvents().contains(descriptor.getId())) {
				result.add(new EventPropertyDescriptor(descriptor.getId(), descriptor.getDisplayName(), descriptor.getCategory(), page));
			} else {
				result.add(descriptor);
			}
		}
		if (widget.isSkinAble()) {
			// Appended last, under the SKIN_PROP id, so it follows the widget's own properties.
			result.add(new SkinPropertyDescriptor(ContainerComponent.SKIN_PROP, "Skin", widget.getSkinTypeName()));
		}
		return result.toArray(new IPropertyDescriptor[result.size()]);
	}

	@Override
	public Object getPropertyValue(Object id) {
		return widget.getPropertyValue(id);
	}

	@Override
	public boolean isPropertySet(Object id) {
		return widget.isPropertySet(id);
	}

	@Override
	public void resetPropertyValue(Object id) {
		widget.resetPropertyValue(id);
	}

	@Override
	public void setPropertyValue(Object id, Object value) {
		// Writes the widget directly; undo comes from the sheet's root entry that VisualEditor
		// sets, not from here.
		widget.setPropertyValue(id, value);
	}
}
