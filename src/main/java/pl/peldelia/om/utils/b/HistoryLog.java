package pl.peldelia.om.utils.b;

import pl.peldelia.om.model.CLU;

/**
 * One log entry of a CLU: the CLU, the time and the logged text.
 */
public class HistoryLog {

	private final CLU clu;
	private final String time;
	private final String log;

	public HistoryLog(CLU clu, String time, String log) {
		this.clu = clu;
		this.time = time;
		this.log = log;
	}

	@Override
	public String toString() {
		return clu.getName() + " [" + time + "] " + log;
	}
}
