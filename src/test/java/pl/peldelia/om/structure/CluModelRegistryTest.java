/*
 * Checks that CluModelRegistry, reloaded from the project, links a Kitchen script to the feature
 * it reads on Hall. It also checks that a reference to a feature Hall does not have gives no link,
 * and that the two CLUs are recorded as neighbours of each other.
 */
package pl.peldelia.om.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.DefinedFeature;
import pl.peldelia.om.model.Script;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.structure.nodes.CluNode;
import pl.peldelia.om.structure.nodes.CommandLink;
import pl.peldelia.om.structure.nodes.QualifiedReference;

public class CluModelRegistryTest {

	/**
	 * Creates a bare CLU with a name and the loopback address, adds it to the project and returns
	 * it.
	 */
	private static CLU addClu(String name) {
		CLU clu = new CLU();
		clu.setName(name);
		clu.setIpAddress(InetAddress.getLoopbackAddress().getHostAddress());
		ObjectManagerModel.getInstance().addCLU(clu);
		return clu;
	}

	@Test
	public void linksScriptThatCallsFeatureOfAnotherClu() {
		TreeModel.getInstance().removeAll();
		CLU kitchen = addClu("Kitchen");
		CLU hall = addClu("Hall");
		DefinedFeature temp = new DefinedFeature();
		temp.setName("temp");
		hall.getDefinedFeaturesList().add(temp);
		TreeObject kitchenObject = TreeModel.getInstance().getObjectByName("Kitchen", ObjectType.CLU);
		// The script reads Hall->temp in its condition and assigns Hall->missing, a name Hall does
		// not define.
		TreeObject scriptObject = ObjectManagerModel.getInstance().createScript("heating", kitchen,
				kitchenObject.getFirstChildWithType(ObjectType.SCRIPT_CONTAINER));
		((Script) scriptObject.getSpecificObject()).setContent("if Hall->temp < 20 then\n  Hall->missing = 1\nend");

		CluModelRegistry registry = CluModelRegistry.getInstance();
		// Reload builds the CLU nodes and script links from the current project, so it comes after
		// the script content is set.
		registry.reload();

		CluNode kitchenNode = registry.findCluNode("Kitchen");
		CluNode hallNode = registry.findCluNode("Hall");
		List<CommandLink> links = kitchenNode.findScript("heating").getLinks();
		// the unknown feature gives no link
		assertEquals(1, links.size());
		// The single link's element is a QualifiedReference whose target is the node of Hall's
		// temp feature itself, marked as a read because temp is used in the comparison.
		QualifiedReference reference = (QualifiedReference) links.get(0).getElement();
		assertSame(hallNode.findFeature("temp"), reference.getTarget());
		assertTrue(reference.isRead());
		// The neighbour map holds the pair both ways, yet Hall's getConnectedClus(false) leaves
		// Kitchen out, so the two views differ for the CLU that is only referenced.
		assertEquals(List.of(hallNode), registry.getCluNeighbours().get(kitchenNode));
		assertEquals(List.of(kitchenNode), registry.getCluNeighbours().get(hallNode));
		assertFalse(hallNode.getConnectedClus(false).contains(kitchenNode));
	}
}
