/*
 * Diagram layer laid out with FreeformLayout, so child positions come from their constraints.
 */
package pl.peldelia.visual.base.figures;

import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.Layer;

public class PrimaryLayer extends Layer 
{
	public PrimaryLayer ()
	{
		setLayoutManager(new FreeformLayout());
	}
}
