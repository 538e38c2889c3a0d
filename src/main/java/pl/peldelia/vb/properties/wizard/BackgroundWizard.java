/*
 * Single-page wizard for choosing a background. It keeps the BackgroundSettings it was built with
 * and exposes them through getProperties, and performFinish always accepts, leaving any handling
 * of the result to the caller.
 */
package pl.peldelia.vb.properties.wizard;

import pl.peldelia.Messages;
import pl.peldelia.om.ui.wizards.WizardBase;
import pl.peldelia.vb.properties.background.BackgroundSettings;

public class BackgroundWizard extends WizardBase
{
	private BackgroundPage backgroundPage = null;
	private BackgroundSettings properties = null;

	/**
	 * Konstruktor.
	 */
	public BackgroundWizard(BackgroundSettings properties)
	{
		this.properties = properties;
	}
	
	//-----------------------------------------------------------------------------------------

	public BackgroundSettings getProperties()
	{
		return properties;
	}
	
	//-----------------------------------------------------------------------------------------

    @Override
    public boolean performFinish() {
    	return true;
    }

    public void addPages()  
    {
    	// The page name and its title use the same message text.
    	backgroundPage = new BackgroundPage(Messages.common_lblSetBackground);
    	backgroundPage.setTitle(Messages.common_lblSetBackground);
    	backgroundPage.setWizard(this);
        addPage(backgroundPage);
    }
}
