/*
 * Collects CLU log events into a shared history list and broadcasts each one to
 * PropertyChangeListeners under the property name "Log". Adding and replaying run on the SWT UI
 * thread through Display.asyncExec, so listeners receive events there, after the calling method
 * has returned. Listeners attached late can call performHistoryListenerAction to receive the
 * stored history again.
 */
package pl.peldelia.om.model.service;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.widgets.Display;

import pl.peldelia.om.model.CLU;
import pl.peldelia.om.utils.b.HistoryLog;

public class SystemMonitorModel {

	public static final String MONITOR_PACKET_DELEGATE = "Log";

	private static SystemMonitorModel systemMonitor = new SystemMonitorModel();
	final List<HistoryLog> historyLogList = new LinkedList<HistoryLog>();
	final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	private Boolean isOpen = false;

	// private constructor to avoid client applications to use constructor
	private SystemMonitorModel() {
	}

	public static SystemMonitorModel getInstance() {
		return systemMonitor;
	}

	public void addLogEventonClu(final CLU clu, final long time, final String log) {
		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				HistoryLog historyLog = new HistoryLog(clu, String.valueOf(time), log);
				historyLogList.add(historyLog);
				// The old value is null, so PropertyChangeSupport fires for every event, even a
				// repeated one.
				changeSupport.firePropertyChange(MONITOR_PACKET_DELEGATE, null, historyLog);	
			}
		});
	}

	public void performHistoryListenerAction() {
		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				for (final HistoryLog history : historyLogList) {
					changeSupport.firePropertyChange(MONITOR_PACKET_DELEGATE, null, history);
				}				
			}
		});
	}

	public void clearHistoryLogList() {
		// Clears at once on the calling thread, unlike adding and replaying, which are queued.
		historyLogList.clear();
	}

	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(final PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	public Boolean getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(final Boolean isOpen) {
		this.isOpen = isOpen;
	}
}
