package pl.peldelia.om;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/** The program's one perspective: the editors beside the project tree. */
public class Perspective implements IPerspectiveFactory {
	public static final String ID = "pl.peldelia.om.perspective";

	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(true);
	}
}
