/*
 * Runs DropLinkObjectsCommand twice on a library CLU's output Relay1. The first run puts a link
 * into container Kitchen, and the second moves that link on to container Hall. The link shares the
 * output's id and model object while the output stays under its CLU. TreeModel's link map keeps
 * one entry for the id after the move.
 */
package pl.peldelia.om.commands.general;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;

import org.eclipse.ui.IWorkbenchWindow;
import org.junit.jupiter.api.Test;

import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.LibraryClu;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.views.NavigationView;

/**
 * "Move to container" (the navigation view's menu and drop): an output is linked into a
 * container, and its link moves on to another container.
 */
class DropLinkObjectsCommandTest {

	@Test
	void anOutputIsLinkedIntoAContainerAndItsLinkMovesOn() throws Exception {
		CLU clu = LibraryClu.create();
		AbstractInputOutput io = LibraryClu.output(clu, "5", "Relay1");
		TreeObject cluObject = ObjectManagerModel.getInstance().addCLU(clu);
		TreeObject relay = cluObject.getChildWithName("Relay1");
		TreeObject kitchen = ObjectManagerModel.getInstance().createContainer("Kitchen", null);
		TreeObject hall = ObjectManagerModel.getInstance().createContainer("Hall", null);
		// A window proxy on which every call returns null; the command takes it along with a fresh
		// NavigationView.
		IWorkbenchWindow window = (IWorkbenchWindow) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IWorkbenchWindow.class }, (proxy, method, args) -> null);
		NavigationView view = new NavigationView();

		// Linking leaves the original tree object under its CLU; the new link carries the same id
		// and the same model object.
		new DropLinkObjectsCommand(window, List.of(relay), kitchen, view).run();
		TreeObject link = kitchen.getChildWithName("Relay1");
		assertTrue(link.isLink());
		assertEquals(relay.getId(), link.getId());
		assertSame(io, link.getSpecificObject());
		assertSame(cluObject, relay.getParent());

		// Dropping the link itself onto Hall moves it: Kitchen becomes empty and Hall holds a
		// single link.
		new DropLinkObjectsCommand(window, List.of(link), hall, view).run();
		assertEquals(List.of(), kitchen.getChildren());
		assertEquals(1, hall.getChildren().size());
		assertTrue(hall.getChildren().get(0).isLink());
		TreeModel.getInstance().getTreeObjectById(relay.getId());
		// One entry for the relay's id, so the move replaced the link rather than adding a second.
		assertEquals(1, TreeModel.getInstance().getTreeObjectLinkMap().get(relay.getId()).size());
	}
}
