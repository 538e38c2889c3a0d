package pl.peldelia.om.commands.clu;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names of new objects in the Lua configuration of a CLU.
 */
public class CluCommandNames {

	private static final AtomicInteger counter = new AtomicInteger();

	private CluCommandNames() {
	}

	/**
	 * Returns a name part not returned before in this run, usable in a Lua identifier, e.g. "1",
	 * then "2". Callers append it to a type name and retry while the result is taken on the CLU.
	 */
	public static String getCommandName() {
		return String.valueOf(counter.incrementAndGet());
	}
}
