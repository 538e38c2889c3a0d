package pl.peldelia.vb.commands;

/**
 * A GEF command that must not make the editor dirty (a selection frame, a highlight).
 */
public interface TransientCommand {

	/**
	 * @return true when executing the command changes nothing that is saved.
	 */
	public boolean isTransient();
}
