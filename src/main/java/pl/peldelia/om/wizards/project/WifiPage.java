/*
 * A wizard page that shows, read-only, the SSID entered on the network page of the same wizard,
 * refreshed each time the page is shown.
 */
package pl.peldelia.om.wizards.project;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import pl.peldelia.Messages;

/**
 * Shows the Wi-Fi network that the CLUs with Wi-Fi will be given (entered on the network page).
 */
public class WifiPage extends WizardPage {
	private Label networkLabel;

	public WifiPage(String title) {
		super(title);
		setTitle(title);
	}

	@Override
	public void createControl(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		new Label(composite, SWT.NONE).setText(Messages.window_wifi_configurator_lblnetworkName);
		networkLabel = new Label(composite, SWT.NONE);
		networkLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		setControl(composite);
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// If the wizard has several network pages, the last one wins. With none, the label
			// keeps its previous text.
			for (IWizardPage page : getWizard().getPages()) {
				if (page instanceof NetworkPage)
					networkLabel.setText(((NetworkPage) page).getSsid());
			}
		}
		super.setVisible(visible);
	}
}
