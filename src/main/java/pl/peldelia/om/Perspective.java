package pl.peldelia.om;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

import pl.peldelia.om.views.NavigationView;
import pl.peldelia.om.views.TrashView;

/**
 * The program's one perspective: the editors beside one folder holding the project tree and the
 * trash as its two tabs (NavigationView reaches that folder, a CTabFolder, from its part).
 */
public class Perspective implements IPerspectiveFactory {
	public static final String ID = "pl.peldelia.om.perspective";

	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(true);
		final IFolderLayout folder = layout.createFolder("pl.peldelia.om.projectFolder", IPageLayout.LEFT, 0.28f,
				layout.getEditorArea());
		folder.addView(NavigationView.VIEW_ID);
		folder.addView(TrashView.VIEW_ID);
		layout.getViewLayout(NavigationView.VIEW_ID).setCloseable(false);
		layout.getViewLayout(TrashView.VIEW_ID).setCloseable(false);
		// the page editor's widgets are edited in the Properties view
		layout.addView(IPageLayout.ID_PROP_SHEET, IPageLayout.BOTTOM, 0.7f, layout.getEditorArea());
	}
}
