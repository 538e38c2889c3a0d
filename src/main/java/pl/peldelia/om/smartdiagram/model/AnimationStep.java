package pl.peldelia.om.smartdiagram.model;

import org.eclipse.draw2d.geometry.Point;

/**
 * Places the node at the position of the current animation step.
 */
class AnimationStep implements Runnable {
	final AnimationJob job;

	AnimationStep(AnimationJob job) {
		this.job = job;
	}
	
	@Override
	public void run() {
		Point newLoc = job.node.getTargetPoint().getCopy();
		// Step 19 lands exactly on the target. For example, with an offset x of 40, step 0 sits 38
		// px short of it.
		newLoc.x = (int) (newLoc.x - (19-job.step) * (job.offset.x / 20.0F));
		newLoc.y = (int) (newLoc.y - (19-job.step) * (job.offset.y / 20.0F));
		job.node.setLocation(newLoc);
	}
}
