/*
 * A check box switches the four address fields on and off, and every toggle of it or edit of a
 * field runs update, which enables the fields to match the check box and sets the page's error
 * message and completeness from getFormErrors. While the box is unchecked the form has no errors,
 * whatever the fields hold. The getters hand the wizard the trimmed field texts.
 */
package pl.peldelia.om.wizards.project;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import pl.peldelia.Messages;
import pl.peldelia.om.utils.IpValidator;
import pl.peldelia.om.utils.NetworkUtils;

/**
 * The network of the CLUs: when set, the range of their IP addresses, the netmask and the
 * gateway; otherwise the CLUs take their addresses from DHCP.
 */
public class ConnectionPage extends WizardPage {
	private Button configuredButton;
	private Text startText;
	private Text endText;
	private Text netmaskText;
	private Text gatewayText;

	public ConnectionPage(String title) {
		super(title);
		setTitle(title);
	}

	@Override
	public void createControl(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		configuredButton = new Button(composite, SWT.CHECK);
		configuredButton.setText(Messages.window_newproject_hdrRangeIP);
		configuredButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		startText = createField(composite, Messages.window_discovery_hdrBeginRangeIP);
		endText = createField(composite, Messages.window_discovery_hdrEndRangeIP);
		netmaskText = createField(composite, Messages.common_lblNetMask);
		gatewayText = createField(composite, "Gateway");
		final Label warning = new Label(composite, SWT.WRAP);
		warning.setText(Messages.window_newproject_hdrWarningAboutDHCP);
		final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		data.widthHint = 400;
		warning.setLayoutData(data);
		configuredButton.addListener(SWT.Selection, e -> update());
		setControl(composite);
		// Run once at creation so the fields start disabled and the page complete, since an SWT
		// check box starts unchecked.
		update();
	}

	private Text createField(Composite composite, String label) {
		new Label(composite, SWT.NONE).setText(label);
		final Text text = new Text(composite, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Each keystroke revalidates the whole form, so the error message and the Next/Finish
		// state follow the text as it is typed.
		text.addModifyListener(e -> update());
		return text;
	}

	private void update() {
		for (Text text : new Text[] { startText, endText, netmaskText, gatewayText })
			text.setEnabled(configuredButton.getSelection());
		final String errors = getFormErrors();
		// An empty string becomes null, which clears the page's error message instead of showing a
		// blank one.
		setErrorMessage(errors.isEmpty() ? null : errors);
		setPageComplete(errors.isEmpty());
	}

	public boolean isNetworkConfigured() {
		return configuredButton.getSelection();
	}

	/**
	 * @return true when the network is not set or its four addresses are right
	 */
	public boolean isFormValid() {
		return getFormErrors().isEmpty();
	}

	/**
	 * @return what is wrong in the form, one line each; "" when nothing
	 */
	public String getFormErrors() {
		if (!isNetworkConfigured())
			return "";
		final StringBuilder errors = new StringBuilder();
		for (Text text : new Text[] { startText, endText, netmaskText, gatewayText }) {
			// Each field is trimmed before checking, and the message quotes the trimmed text, e.g.
			// " 10.0.0.x " is reported as "10.0.0.x".
			if (!IpValidator.isValidIp(text.getText().trim()))
				errors.append('\n').append(Messages.message_incorrectip_lblMessage).append(' ').append(text.getText().trim());
		}
		// The range is checked only when all four fields passed, so NetworkUtils is never given a
		// malformed address.
		if (errors.length() == 0 && !NetworkUtils.isValidRange(getIpRangeStart(), getIpRangeEnd()))
			errors.append('\n').append(Messages.window_discovery_tooltipRangeEndMustBeGreater);
		// Every error line starts with '\n'; dropping the first character leaves them joined by
		// line breaks, e.g. two bad fields give "msg a\nmsg b".
		return errors.length() > 0 ? errors.substring(1) : "";
	}

	public String getIpRangeStart() {
		return startText.getText().trim();
	}

	public String getIpRangeEnd() {
		return endText.getText().trim();
	}

	public String getNetmask() {
		return netmaskText.getText().trim();
	}

	public String getGateway() {
		return gatewayText.getText().trim();
	}
}
