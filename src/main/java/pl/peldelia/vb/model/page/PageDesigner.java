/*
 * Contract every page designer fulfils: per-page control counts and the handled component type.
 */
package pl.peldelia.vb.model.page;

import java.util.List;

public interface PageDesigner {
	public List<Integer> getControlsCountOnPages();
	public VBComponentType getComponentType();
}
