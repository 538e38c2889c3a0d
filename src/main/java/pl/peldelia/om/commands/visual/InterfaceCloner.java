package pl.peldelia.om.commands.visual;

import java.io.IOException;

import org.apache.log4j.Logger;

import pl.peldelia.Messages;
import pl.peldelia.om.cipher.CipherKey;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.vb.editors.PageFiles;

/**
 * Saving of an interface made by cloning another one.
 */
public class InterfaceCloner {

	private static final Logger logger = Logger.getLogger(InterfaceCloner.class);

	private InterfaceCloner() {
	}

	/**
	 * Writes the page files of the interface (diagrams/&lt;interface&gt;/&lt;page&gt;, the form
	 * {@link pl.peldelia.vb.model.VisualBuilderUtils#getVisualDiagramFromFile(String)} reads) and
	 * marks the project changed. A page that cannot be written is reported to the user.
	 * 
	 * @param key - the project key; the page files are written plain, as the page reader reads them.
	 * @param dcObject - the interface (DIAGRAM_CONTAINER node).
	 */
	public static void saveInterface(CipherKey key, TreeObject dcObject) {
		for (TreeObject page : dcObject.getChildren()) {
			try {
				PageFiles.save(page);
			} catch (IOException e) {
				logger.error("Error while writing the page " + page.getName(), e);
				MessageDialogs.showError(Messages.common_lblError, Messages.message_errorsaveingpage_lblMessage);
			}
		}
		dcObject.setDirty(true);
		WorkbenchUtils.setDirty(true);
		WorkbenchUtils.refreshViews();
	}
}
