/*
 * Hosts a single SkinChooserPage. addPages hands the page the skin key and starting SkinProperties
 * given to the constructor, and performFinish takes the page's edited properties and validates
 * them: it accepts valid ones, otherwise it shows the error and keeps the dialog open. After a
 * successful finish getSkinProperties returns the page's object, not the one passed to the
 * constructor.
 */
package pl.peldelia.vb.properties.wizard;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import pl.peldelia.Messages;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.vb.properties.model.SkinProperties;

/**
 * Wizard, used to choose the skin.
 */
public class SkinChooserWizard extends Wizard 
{
	private static final int DIALOG_HEIGHT = 400;
	private static final int DIALOG_WIDTH = 350;
	private SkinChooserPage chooserPage;
	private final String skinKey;
	private SkinProperties skinProperties;

	//--------------------------------------------------------------------

	public SkinChooserWizard(final String skinKey, final SkinProperties skinProperties) {
		this.skinKey = skinKey;
		this.skinProperties = skinProperties;
	}

	//--------------------------------------------------------------------

	public void addPages() {
		final String pageName = "Skin Chooser";

		chooserPage = new SkinChooserPage(pageName, skinKey);
		chooserPage.setTitle(pageName);
		chooserPage.setWizard(this);
		// Copies the values into the page's own object before the page's controls are created.
		chooserPage.setSkinProperties(skinProperties);
		
		addPage(chooserPage);
        // Sizes the shell 350 wide by 400 high.
        getShell().setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
	}

	//--------------------------------------------------------------------

	@Override
	public boolean performFinish() 
	{
		skinProperties = chooserPage.getSkinProperties();
				
		if (skinProperties.isValid())
		{
			return true;
		}
		else {
			// Returning false keeps the wizard open so the user can complete the choice.
			MessageDialogs.showError(Messages.message_errorchooseskin_lblTitle, skinProperties.getErrorMessage());
			return false;
		}
	}

	//--------------------------------------------------------------------

	public void setSkinProperties(SkinProperties skinProperties) {
		this.skinProperties = skinProperties;
	}

	//--------------------------------------------------------------------

	public SkinProperties getSkinProperties() {
		return skinProperties;
	}

	//--------------------------------------------------------------------

	@Override
	public void createPageControls(Composite pageContainer) 
	{
		Composite parentParent = pageContainer.getParent().getParent();
		// Tags the dialog area with a CSS class and forces its children to inherit its background;
		// this runs before super creates the page controls.
		parentParent.setData("org.eclipse.e4.ui.css.CssClassName", "objectPropertyWnd");
	    parentParent.setBackgroundMode(SWT.INHERIT_FORCE);
		
		super.createPageControls(pageContainer);
	}
}
