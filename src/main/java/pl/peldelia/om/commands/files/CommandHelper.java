package pl.peldelia.om.commands.files;

import java.util.HashSet;

import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.interfaces.ISpecificTreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.service.TreeModel;

/**
 * Look-ups of the commands that refer to CLU objects.
 */
public class CommandHelper {

	private CommandHelper() {
	}

	/**
	 * True when no script, event command or page of the project refers to "clu->ioName->". The
	 * objects in excluded (for example all IOs of the same module) are not searched.
	 */
	public static boolean isUnused(CLU clu, String ioName, HashSet<AbstractInputOutput> excluded) {
		TreeObject ioObject = null;
		AbstractInputOutput io = clu.getIoByName(ioName);
		if (io != null) {
			for (TreeObject object : TreeModel.getInstance().getTreeObjectsWithSpecificObject(io)) {
				if (!object.isLink())
					ioObject = object;
			}
		}
		return CluRemovalChecker.buildRemovalMessage(clu, ioName, new HashSet<ISpecificTreeObject>(excluded), ioObject).isEmpty();
	}
}
