/*
 * Shows the skin library in a two-column grid: skin names on the left, the selected skin's entries
 * (type, name, image path) on the right, and a row of buttons below. Each button calls the
 * SkinLibrary to change the skins on disk and then reloads the list or the table from disk, so the
 * widgets keep no data of their own. The skin list drives the table: a change of selection
 * rebuilds it, and every action works on the one selected skin.
 */
package pl.peldelia.vb.skins;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Element;

import pl.peldelia.Messages;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.vb.images.ImageLoader;

/**
 * The page of the skin library: the skins on the left, the images of the selected skin on the
 * right, and the buttons that create a skin, add images to it and delete an image or a skin.
 */
class SkinLibraryPage extends WizardPage {

	private static final Logger log = Logger.getLogger(SkinLibraryPage.class);

	private final SkinLibrary library;
	/**
	 * Fully qualified because java.util.List is imported as well.
	 */
	private org.eclipse.swt.widgets.List skins;
	private Table entries;
	/**
	 * The widget type that added images are filed under; its items are SkinLibrary.SKIN_TYPES.
	 */
	private Combo skinType;

	SkinLibraryPage(SkinLibrary library) {
		super("skins");
		this.library = library;
		setTitle(Messages.window_skinmanager_lblTitle);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));

		skins = new org.eclipse.swt.widgets.List(composite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		GridData skinsData = new GridData(SWT.FILL, SWT.FILL, false, true);
		skinsData.widthHint = 160;
		skinsData.heightHint = 300;
		skins.setLayoutData(skinsData);
		skins.addListener(SWT.Selection, e -> showEntries());

		entries = new Table(composite, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		entries.setHeaderVisible(true);
		GridData entriesData = new GridData(SWT.FILL, SWT.FILL, true, true);
		entriesData.widthHint = 420;
		entries.setLayoutData(entriesData);
		new TableColumn(entries, SWT.NONE).setText(Messages.window_skincreator_hdrSelectType);
		new TableColumn(entries, SWT.NONE).setText(Messages.window_skinchooser_hdrSkin);
		new TableColumn(entries, SWT.NONE).setText(Messages.window_appskinmanager_hdrFileList);

		Composite buttons = new Composite(composite, SWT.NONE);
		buttons.setLayout(new GridLayout(5, false));
		// Spans both grid columns, so the buttons sit below the list and the table.
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		button(buttons, Messages.window_skinmanager_btnLblCreateEmptyAppSkin).addListener(SWT.Selection, e -> createSkin());
		new Label(buttons, SWT.NONE).setText(Messages.window_skincreator_hdrSelectType);
		skinType = new Combo(buttons, SWT.READ_ONLY);
		skinType.setItems(SkinLibrary.SKIN_TYPES);
		// Selecting the first type means the read-only combo has text for addImages before the
		// user picks one.
		skinType.select(0);
		button(buttons, Messages.window_appskinmanager_btnLblAddFiles).addListener(SWT.Selection, e -> addImages());
		button(buttons, Messages.window_appskinmanager_btnLblDelete).addListener(SWT.Selection, e -> delete());

		// Starts with no skin selected, so the table stays empty until a skin is chosen.
		showSkins(null);
		setControl(composite);
		setPageComplete(true);
	}

	private static Button button(Composite parent, String text) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		return button;
	}

	private String getSelectedSkin() {
		// Null when no skin is selected; the SINGLE style rules out more than one.
		return skins.getSelectionCount() == 1 ? skins.getSelection()[0] : null;
	}

	private void showSkins(String selected) {
		// setItems drops the old selection, so the given name is reselected afterwards; a name
		// missing from the list leaves nothing selected.
		skins.setItems(library.getSkinNames().toArray(new String[0]));
		if (selected != null) {
			skins.setSelection(new String[] { selected });
		}
		// The table has to follow the new selection, so it is rebuilt here too.
		showEntries();
	}

	private void showEntries() {
		entries.removeAll();
		String skin = getSelectedSkin();
		if (skin != null) {
			try {
				for (Element entry : library.getEntries(skin)) {
					new TableItem(entries, SWT.NONE).setText(
							new String[] { entry.getAttribute("type"), entry.getAttribute("name"), entry.getAttribute("path") });
				}
			} catch (IOException e) {
				// A description that cannot be read leaves the table empty and is only logged.
				log.error("Skin not read: " + skin, e);
			}
		}
		// Resizes each column to its contents after every rebuild.
		for (TableColumn column : entries.getColumns()) {
			column.pack();
		}
	}

	private void createSkin() {
		// The existing names are read once, when the dialog opens.
		final List<String> existing = library.getSkinNames();
		// the name of the default skin stands for the one packed in the plug-in
		IInputValidator validator = text -> text.trim().isEmpty() || !text.matches("[\\w\\- ]+") || existing.contains(text.trim())
				|| ImageLoader.DEFAULT_APP_SKIN.equals(text.trim()) ? Messages.message_objectnameexists_lblMessage : null;
		// The validator rejects blank names, names with characters other than word characters,
		// hyphens and spaces, names already taken, and the default skin's name. For example, "my
		// skin" passes and "a/b" fails. Every rejection shows the same message.
		InputDialog dialog = new InputDialog(getShell(), Messages.window_skinmanager_lblTitle, Messages.window_newappskin_hdrGiveAppSkinName, "", validator);
		if (dialog.open() != Window.OK) {
			return;
		}
		// Trimmed to match the name the validator checked.
		String name = dialog.getValue().trim();
		try {
			library.createSkin(name);
		} catch (IOException e) {
			log.error("Skin not created: " + name, e);
			MessageDialogs.showError(getShell(), Messages.message_errorcreatingskin_lblTitle, Messages.message_errorcreatingskin_lblMessage);
		}
		// Runs after a failure too; the list then shows whichever folders now hold a skin
		// description.
		showSkins(name);
	}

	private void addImages() {
		String skin = getSelectedSkin();
		if (skin == null) {
			return;
		}
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
		// A single filter entry covers all four extensions, separated by semicolons.
		dialog.setFilterExtensions(new String[] { "*.png;*.gif;*.jpg;*.bmp" });
		if (dialog.open() == null) {
			return;
		}
		for (String name : dialog.getFileNames()) {
			// getFileNames gives bare names, so each one is joined to the dialog's folder.
			File file = new File(dialog.getFilterPath(), name);
			try {
				// Files are added one at a time under the combo's current type, so one failure is
				// reported while the rest are still added.
				library.addImage(skin, skinType.getText(), file);
			} catch (IOException e) {
				log.error("Image not added to the skin " + skin + ": " + file, e);
				MessageDialogs.showError(getShell(), Messages.message_errorcreatingskin_lblTitle, Messages.message_errorcreatingskin_lblMessage);
			}
		}
		showEntries();
	}

	/**
	 * Deletes the selected image of the skin or, with no image selected, the skin.
	 */
	private void delete() {
		String skin = getSelectedSkin();
		if (skin == null) {
			return;
		}
		try {
			// A selected row means an image entry is removed; column 0 holds the type and column 1
			// the name, in the order showEntries writes them.
			if (entries.getSelectionCount() == 1) {
				TableItem item = entries.getSelection()[0];
				if (!library.removeEntry(skin, item.getText(0), item.getText(1))) {
					// False comes back both for the skin's last background and for an entry not
					// found, and the same message covers both.
					MessageDialogs.showError(getShell(), Messages.message_errorwhileremoving_lblTitle, Messages.message_cantmanageappskin_lblMinimumOneSkin);
				}
				showEntries();
				return;
			}
			// A skin used by an interface of the open project is kept, and those interfaces are
			// named in the error.
			List<String> users = new ArrayList<String>(library.getUsers(skin));
			if (!users.isEmpty()) {
				MessageDialogs.showError(getShell(), Messages.message_errorwhileremoving_lblTitle,
						Messages.message_errorwhileremoving_lblCantRemoveSkinBecauseIsUsed + " " + String.join(", ", users));
				return;
			}
			// The skin is deleted only after confirmation, and the list is then reloaded with
			// nothing selected.
			if (MessageDialog.openConfirm(getShell(), Messages.message_confirmremoveskin_lblTitle, Messages.message_confirmremoveskin_lblMessage)) {
				library.deleteSkin(skin);
				showSkins(null);
			}
		} catch (IOException e) {
			log.error("Skin not changed: " + skin, e);
			// Any IOException, whether from reading, writing or deleting, shows this same message.
			MessageDialogs.showError(getShell(), Messages.message_errorwhileremoving_lblTitle, Messages.message_errorwhileremoving_lblSkinDirectoryShouldBeDeleted);
		}
	}
}
