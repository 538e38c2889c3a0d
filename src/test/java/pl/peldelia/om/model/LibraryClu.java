package pl.peldelia.om.model;

import java.io.File;
import java.net.InetAddress;

import pl.peldelia.om.cluInterface.CLUIOMInterface;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.iomodules.InputOutputDefinition;
import pl.peldelia.om.model.service.TreeModel;

/**
 * CLU1 of the interface library in interfaces/ with its output module (id 6699), in an empty
 * project, for the tests.
 */
public final class LibraryClu {

	private LibraryClu() {
	}

	public static CLU create() throws Exception {
		CLUIOMInterface.getInstance().parseXMLFile(new File("interfaces").getAbsolutePath());
		TreeModel.getInstance().removeAll();
		CLU clu = new CLU("CLU1", InetAddress.getLoopbackAddress().getHostAddress());
		clu.setFirmwareType("1");
		clu.setFirmwareVersion("1");
		clu.setHardwareType("1");
		clu.setHardwareVersion("1");
		InputOutputDefinition outputs = CLUIOMInterface.getInstance().buildDefinition("2", "1", "1");
		outputs.setModuleID(6699);
		clu.addInputOutputDefinition(outputs);
		return clu;
	}

	/**
	 * Adds an output of the module to the CLU: its name on the CLU is the name in capitals.
	 */
	public static AbstractInputOutput output(CLU clu, String classTypeId, String name) {
		InputOutputDefinition module = clu.getModulesList().get(0);
		AbstractInputOutput io = AbstractInputOutput.createEmptyIO(module.getModuleClass(), module.getModuleTypeFirmware(),
				module.getModuleVersion(), classTypeId, 0);
		io.setName(name);
		io.setNameOnCLU(name.toUpperCase());
		io.setModule(module);
		io.setClu(clu);
		clu.addInputOutput(io);
		return io;
	}
}
