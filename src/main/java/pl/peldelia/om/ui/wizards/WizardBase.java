package pl.peldelia.om.ui.wizards;

import org.eclipse.jface.wizard.Wizard;

import pl.peldelia.om.utils.IconImages;

/**
 * Base of the program's wizards: pages without an image of their own show the default banner.
 */
public abstract class WizardBase extends Wizard {

	protected WizardBase() {
		setDefaultPageImageDescriptor(IconImages.getPluginImageDescriptor(IconImages.defaultBanner));
	}
}
