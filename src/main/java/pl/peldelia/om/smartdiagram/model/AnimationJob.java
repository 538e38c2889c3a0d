/*
 * Drives a node's animated move as an Eclipse job that reschedules itself. Each run applies one
 * step on the UI thread through AnimationStep, then queues the next run 25 ms later until
 * STEP_COUNT steps have run. The owner sets the offset and resets the step before scheduling.
 */
package pl.peldelia.om.smartdiagram.model;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.widgets.Display;

/**
 * Moves a node towards its target point in a fixed number of steps.
 */
class AnimationJob extends Job {
	int step;
	final Point offset = new Point();
	private static final int STEP_COUNT = 20;
	final SmartDiagramNodeModel node;
	private long lastStartTime = 0;
	final SmartDiagramNodeModel owner;

	public AnimationJob(SmartDiagramNodeModel owner, SmartDiagramNodeModel node) {
		super("SmartDiagram Animation");
		this.owner = owner;
		this.node = node;
	}

	public IStatus run(IProgressMonitor monitor) {		
		// A fresh animation first waits 500 ms if it starts more than 1500 ms after the previous
		// start. Because lastStartTime starts at 0, the very first animation always waits.
		if (step==0 && System.currentTimeMillis()-lastStartTime>1500) {
			try {
				Thread.sleep(500);
			}
      catch (InterruptedException e) {
	      SmartDiagramNodeModel.log.warn("Sleep method in animation for smartdiagram throw exception. ",e);
      }
		}
		if (step==0) {
			lastStartTime = System.currentTimeMillis();
		}
		Display.getDefault().syncExec(new AnimationStep(this));
		// Step is incremented before the check, so runs happen with step 0 through 19, which is 20
		// runs in all.
		if (++step < STEP_COUNT) {
			schedule(25);
		}
		return Status.OK_STATUS;
	}

	public void setOffset(Point offset) {
		this.offset.setLocation(offset);
	}

	public void reset() {
		step = 0;
	}
}
