/*
 * A hint label and two text fields for the Wi-Fi name and password; the page does no validation,
 * and the wizard reads both values through the getters.
 */
package pl.peldelia.om.wizards.project;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import pl.peldelia.Messages;

/**
 * The Wi-Fi network that the CLUs with Wi-Fi join: its name (SSID) and password.
 */
public class NetworkPage extends WizardPage {
	private Text ssidText;
	private Text passwordText;

	public NetworkPage(String title) {
		super(title);
		setTitle(title);
	}

	@Override
	public void createControl(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		final Label hint = new Label(composite, SWT.WRAP);
		hint.setText(Messages.message_ifYouHaveCLUWithWiFiChooseNetwork_lblMessage);
		final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		data.widthHint = 400;
		hint.setLayoutData(data);
		new Label(composite, SWT.NONE).setText(Messages.window_wifi_configurator_lblnetworkName);
		ssidText = new Text(composite, SWT.BORDER);
		ssidText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(composite, SWT.NONE).setText(Messages.common_lblPassword);
		// SWT.PASSWORD masks the typed characters.
		passwordText = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		setControl(composite);
	}

	public String getSsid() {
		return ssidText.getText().trim();
	}

	public String getPassword() {
		// Left untrimmed, unlike the SSID, so leading or trailing spaces stay part of the
		// password.
		return passwordText.getText();
	}
}
