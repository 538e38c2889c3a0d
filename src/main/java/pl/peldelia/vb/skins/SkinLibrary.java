package pl.peldelia.vb.skins;

import pl.peldelia.om.ui.wizards.WizardBase;

/**
 * The skin library window: lists and manages the application skins under {@code <workspace>/skins}.
 */
public class SkinLibrary extends WizardBase {

	public SkinLibrary() {
		setWindowTitle("Skins");
	}

	@Override
	public boolean performFinish() {
		return true;
	}
}
