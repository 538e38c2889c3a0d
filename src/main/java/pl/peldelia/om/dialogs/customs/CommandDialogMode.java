package pl.peldelia.om.dialogs.customs;

/**
 * Purpose of a command dialog or of a {@link pl.peldelia.om.ui.dialogs.ButtonBarDialog}.
 */
public enum CommandDialogMode {
	/** A dialog that builds a command. */
	COMMAND_CREATE,
	/** A window of a feature that has no place in the main window (application install, skins). */
	HIDDEN_FEATURE_WINDOW;
}
