/*
 * Builds the background wizard's page, which edits the wizard's BackgroundSettings directly. Two
 * radio buttons choose between transparent and coloured, and a push button opens a colour dialog.
 * Each change is written to the settings at once, and the colour button is enabled only while the
 * background is not transparent.
 */
package pl.peldelia.vb.properties.wizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;

import pl.peldelia.Messages;
import pl.peldelia.vb.properties.background.BackgroundSettings;

/**
 * Page of the background wizard: transparent, or a colour chosen in the colour dialog. It edits the
 * wizard's {@link BackgroundSettings} in place.
 */
public class BackgroundPage extends WizardPage {

	public BackgroundPage(String pageName) {
		super(pageName);
	}

	@Override
	public void createControl(Composite parent) {
		// The settings come from the owning wizard, so the page must belong to a BackgroundWizard
		// before createControl runs, or the cast fails.
		final BackgroundSettings settings = ((BackgroundWizard) getWizard()).getProperties();
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());

		final Button btnTransparent = new Button(composite, SWT.RADIO);
		btnTransparent.setText(Messages.common_lblTransparentBackground);
		btnTransparent.setSelection(settings.isTransparent());

		final Button btnColor = new Button(composite, SWT.RADIO);
		btnColor.setText(Messages.common_lblSetBackgroundColor);
		btnColor.setSelection(!settings.isTransparent());

		final Button btnChooseColor = new Button(composite, SWT.PUSH);
		btnChooseColor.setText(Messages.window_visualbuilder_tab_parameters_btnLblSetColor);
		btnChooseColor.setEnabled(!settings.isTransparent());

		// Only the transparent radio has a listener: SWT sends selection events to both the newly
		// selected and the deselected radio, so this one handler covers either choice.
		btnTransparent.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				settings.setTransparent(btnTransparent.getSelection());
				btnChooseColor.setEnabled(!settings.isTransparent());
			}
		});
		btnChooseColor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ColorDialog dialog = new ColorDialog(getShell());
				// The dialog opens on the stored colour; a cancelled dialog returns null and the
				// colour stays as it was.
				dialog.setRGB(settings.getColor());
				RGB rgb = dialog.open();
				if (rgb != null) {
					settings.setColor(rgb);
				}
			}
		});

		setControl(composite);
		// Every state of the page is valid, so it is complete from the start.
		setPageComplete(true);
	}
}
