/*
 * Runnable that refreshes every open Lua script editor on the active workbench page.
 */
package pl.peldelia.om.utils.tasks;

import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

import pl.peldelia.om.editors.LuaScriptEditor;

class LuaEditorRefresher implements Runnable {
    @Override
    public void run() {
        IWorkbenchPage page = WorkbenchUtils.getWorkbenchWindow().getActivePage();
        IEditorReference[] editors = page.getEditorReferences();
        for (IEditorReference reference : editors) {
            // Passing false avoids restoring editors that were never created; those references
            // return null, fail the instanceof test and are skipped.
            IWorkbenchPart pt = reference.getPart(false);
            if (pt instanceof LuaScriptEditor) {
                ((LuaScriptEditor) pt).refreshContent();
            }
        }
    }
}
