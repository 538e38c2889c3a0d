/*
 * A wizard page that lists what the other pages of the same wizard hold, one label-and-value line
 * per setting. The text is built afresh each time the page becomes visible, so it follows whatever
 * was changed on earlier pages. It reads the project name from the name page. It reads the IP
 * range, mask and gateway from the connection page, but only when that page reports a configured
 * network. It reads the SSID from the network page only when one is entered.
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
 * What the new project will be: its name and place, and the network of its CLUs.
 */
public class SummaryPage extends WizardPage {
	private Label summary;

	public SummaryPage(String title) {
		super(title);
		setTitle(title);
	}

	@Override
	public void createControl(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		summary = new Label(composite, SWT.WRAP);
		summary.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setControl(composite);
	}

	@Override
	public void setVisible(boolean visible) {
		// The text is rebuilt before showing because the label is created once, while the values
		// on other pages can change between visits.
		if (visible)
			summary.setText(describe());
		super.setVisible(visible);
	}

	private String describe() {
		final StringBuilder text = new StringBuilder();
		// Lines follow the order of the wizard's pages, and a page of none of the three kinds adds
		// nothing.
		for (IWizardPage page : getWizard().getPages()) {
			if (page instanceof ProjectNamePage) {
				final ProjectNamePage namePage = (ProjectNamePage) page;
				line(text, Messages.window_newproject_hdrProjectName, namePage.getProject().getName());
			} else if (page instanceof ConnectionPage && ((ConnectionPage) page).isNetworkConfigured()) {
				final ConnectionPage connection = (ConnectionPage) page;
				line(text, Messages.window_newproject_hdrRangeIP, connection.getIpRangeStart() + " - " + connection.getIpRangeEnd());
				line(text, Messages.common_lblNetMask, connection.getNetmask());
				line(text, "Gateway", connection.getGateway());
			} else if (page instanceof NetworkPage && !((NetworkPage) page).getSsid().isEmpty()) {
				line(text, Messages.window_wifi_configurator_lblnetworkName, ((NetworkPage) page).getSsid());
			}
		}
		return text.toString();
	}

	private static void line(StringBuilder text, String label, String value) {
		// Each setting is one line: its label, a space, its value and a newline, including after
		// the last line.
		text.append(label).append(' ').append(value).append('\n');
	}
}
