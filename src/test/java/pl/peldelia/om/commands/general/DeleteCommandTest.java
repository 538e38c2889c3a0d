/*
 * Covers DeleteCommand on a small project built from LibraryClu with ObjectManagerModel. Deleted
 * objects move to a trash that a TreeContentProvider built with true shows and one built with
 * false hides. Restoring clears the removed flag and refreshes the object. findReferences returns
 * an empty string when nothing else uses the selection, and otherwise text naming the user, which
 * changes when the script using an output is deleted with it or the whole CLU goes.
 */
package pl.peldelia.om.commands.general;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.LibraryClu;
import pl.peldelia.om.model.Script;
import pl.peldelia.om.model.TreeObject;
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
		// A library CLU named CLU1 with an output of type "5" named Relay1, added to the tree; the
		// script goes into the CLU's script container.
		CLU clu = LibraryClu.create();
		LibraryClu.output(clu, "5", "Relay1");
		TreeObject cluObject = ObjectManagerModel.getInstance().addCLU(clu);
		ObjectManagerModel.getInstance().createScript("lights", clu, cluObject.getFirstChildWithType(ObjectType.SCRIPT_CONTAINER));
		return cluObject;
	}

	/**
	 * The children a provider shows under parent, as a list for equality checks.
	 */
	private static List<Object> shown(TreeContentProvider provider, TreeObject parent) {
		return Arrays.asList(provider.getChildren(parent));
	}

	@Test
	void aDeletedObjectIsInTheTrashUntilRestored() throws Exception {
		TreeObject cluObject = project();
		TreeObject objects = TreeModel.getInstance().getObjectsRootTree();
		TreeObject kitchen = ObjectManagerModel.getInstance().createContainer("Kitchen", null);
		// False gives the normal tree, true the trash view.
		TreeContentProvider tree = new TreeContentProvider(false);
		TreeContentProvider trash = new TreeContentProvider(true);

		DeleteCommand.moveToTrash(List.of(kitchen));
		assertFalse(shown(tree, objects).contains(kitchen));
		assertEquals(List.of(kitchen), shown(trash, objects));
		// The trash also shows the objects root under the tree root, as the branch leading to the
		// deleted container.
		assertTrue(shown(trash, TreeModel.getInstance().getRootTree()).contains(objects));

		// TrashView.restoreSelection
		kitchen.setRemoved(false);
		// Refreshing after clearing the flag makes the normal tree show the container again and
		// the trash drop it.
		ScriptParameterTrees.updateObject(kitchen, true);
		assertTrue(shown(tree, objects).contains(kitchen));
		assertEquals(List.of(), shown(trash, objects));

		// an output deleted changes what its CLU runs: the CLU is marked for the next send
		assertFalse(cluObject.isDirty());
		// Relay1 is found by name and output type across the whole tree.
		DeleteCommand.moveToTrash(List.of(TreeModel.getInstance().getObjectByName("Relay1", ObjectType.OUTPUT)));
		assertTrue(cluObject.isDirty());
	}

	@Test
	void anObjectThatAScriptUsesIsNotDeletedUnlessTheScriptGoesToo() throws Exception {
		TreeObject cluObject = project();
		TreeObject relay = TreeModel.getInstance().getObjectByName("Relay1", ObjectType.OUTPUT);
		TreeObject lights = TreeModel.getInstance().getObjectByName("lights", ObjectType.SCRIPT);
		// An empty string means no other object refers to the selection.
		assertEquals("", DeleteCommand.findReferences(List.of(relay)));

		((Script) lights.getSpecificObject()).setContent("CLU1->Relay1->SwitchOn()");
		assertTrue(DeleteCommand.findReferences(List.of(relay)).contains("lights"));
		// Once the script is selected too, its reference no longer counts; deleting the whole CLU
		// likewise reports nothing.
		assertEquals("", DeleteCommand.findReferences(List.of(relay, lights)));
		assertEquals("", DeleteCommand.findReferences(List.of(cluObject)));
	}
}
