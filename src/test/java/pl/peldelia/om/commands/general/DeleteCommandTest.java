package pl.peldelia.om.commands.general;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.peldelia.om.cluInterface.CLUIOMInterface;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.Script;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.iomodules.InputOutputDefinition;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.providers.TreeContentProvider;
import pl.peldelia.om.utils.tasks.ScriptParameterTrees;

/**
 * Deleting into the trash, restoring as the trash view does, and the references that stop a
 * delete.
 */
class DeleteCommandTest {

	/** CLU1 with the relay output Relay1 and an empty script "lights". */
	private static TreeObject project() throws Exception {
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
		AbstractInputOutput relay = AbstractInputOutput.createEmptyIO(outputs.getModuleClass(), outputs.getModuleTypeFirmware(),
				outputs.getModuleVersion(), "5", 0);
		relay.setName("Relay1");
		relay.setNameOnCLU("RELAY1");
		relay.setModule(outputs);
		relay.setClu(clu);
		clu.addInputOutput(relay);
		TreeObject cluObject = ObjectManagerModel.getInstance().addCLU(clu);
		ObjectManagerModel.getInstance().createScript("lights", clu, cluObject.getFirstChildWithType(ObjectType.SCRIPT_CONTAINER));
		return cluObject;
	}

	private static List<Object> shown(TreeContentProvider provider, TreeObject parent) {
		return Arrays.asList(provider.getChildren(parent));
	}

	@Test
	void aDeletedObjectIsInTheTrashUntilRestored() throws Exception {
		TreeObject cluObject = project();
		TreeObject objects = TreeModel.getInstance().getObjectsRootTree();
		TreeObject kitchen = ObjectManagerModel.getInstance().createContainer("Kitchen", null);
		TreeContentProvider tree = new TreeContentProvider(false);
		TreeContentProvider trash = new TreeContentProvider(true);

		DeleteCommand.moveToTrash(List.of(kitchen));
		assertFalse(shown(tree, objects).contains(kitchen));
		assertEquals(List.of(kitchen), shown(trash, objects));
		assertTrue(shown(trash, TreeModel.getInstance().getRootTree()).contains(objects));

		// TrashView.restoreSelection
		kitchen.setRemoved(false);
		ScriptParameterTrees.updateObject(kitchen, true);
		assertTrue(shown(tree, objects).contains(kitchen));
		assertEquals(List.of(), shown(trash, objects));

		// an output deleted changes what its CLU runs: the CLU is marked for the next send
		assertFalse(cluObject.isDirty());
		DeleteCommand.moveToTrash(List.of(TreeModel.getInstance().getObjectByName("Relay1", ObjectType.OUTPUT)));
		assertTrue(cluObject.isDirty());
	}

	@Test
	void anObjectThatAScriptUsesIsNotDeletedUnlessTheScriptGoesToo() throws Exception {
		TreeObject cluObject = project();
		TreeObject relay = TreeModel.getInstance().getObjectByName("Relay1", ObjectType.OUTPUT);
		TreeObject lights = TreeModel.getInstance().getObjectByName("lights", ObjectType.SCRIPT);
		assertEquals("", DeleteCommand.findReferences(List.of(relay)));

		((Script) lights.getSpecificObject()).setContent("CLU1->Relay1->SwitchOn()");
		assertTrue(DeleteCommand.findReferences(List.of(relay)).contains("lights"));
		assertEquals("", DeleteCommand.findReferences(List.of(relay, lights)));
		assertEquals("", DeleteCommand.findReferences(List.of(cluObject)));
	}
}
