package pl.peldelia.om.utils.ui;

import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.om.views.NavigationView;

/**
 * Selection in the navigation tree.
 */
public class TreeSelectionUtils {

	/**
	 * Selects the object in the trees of the navigation view and, when reveal is set, scrolls the
	 * shown tree to it.
	 */
	public static void select(TreeObject object, boolean reveal) {
		final NavigationView view = WorkbenchUtils.getNavigationView();
		if (view == null)
			return;
		view.selectObject(object);
		if (reveal)
			view.getCurrentViewer().reveal(object);
	}
}
