package pl.peldelia.om.commands.files;

/**
 * Shortcut captions shown after the context-menu entries; the keys are those that
 * NavigationKeyListener and TrashKeyListener handle.
 */
public class ShortcutLabels {
	public static final String OPEN_IN = "Ctrl+Alt+O";
	public static final String DELETE = "Ctrl+D";
	public static final String RESTORE = "Ctrl+Alt+R";
}
