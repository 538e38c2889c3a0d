package pl.peldelia.om.smartdiagram.editors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.DefinedFeature;
import pl.peldelia.om.model.EmbeddedFeature;
import pl.peldelia.om.model.Event;
import pl.peldelia.om.model.MethodSignature;
import pl.peldelia.om.model.PeripheryCLU;
import pl.peldelia.om.model.Script;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.interfaces.ISpecificTreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.smartdiagram.model.SmartDiagramConnectionModel;
import pl.peldelia.om.smartdiagram.model.SmartDiagramModel;
import pl.peldelia.om.smartdiagram.model.SmartDiagramNodeModel;
import pl.peldelia.om.smartdiagram.model.TextLabel;
import pl.peldelia.om.structure.CluModelRegistry;
import pl.peldelia.om.structure.nodes.CluNode;
import pl.peldelia.om.structure.nodes.CommandElement;
import pl.peldelia.om.structure.nodes.CommandLink;
import pl.peldelia.om.structure.nodes.ObjectNode;
import pl.peldelia.om.structure.nodes.QualifiedReference;

/**
 * Builds the smart diagram from the graph of {@link CluModelRegistry}: a node for every CLU, for
 * its peripheries, IOs and features, and for the features of those; a connection for every CLU
 * referring to another and for every reference of an event, script or feature. Events, scripts
 * and methods are drawn by the node of the object they belong to.
 */
class SmartDiagramBuilder {

	private SmartDiagramModel model;
	private float scale;
	private final List<SmartDiagramNodeModel> nodes = new ArrayList<SmartDiagramNodeModel>();
	private final List<SmartDiagramNodeModel> cluNodes = new ArrayList<SmartDiagramNodeModel>();
	/** Each element of the graph with the node that draws it. */
	private final Map<CommandElement, SmartDiagramNodeModel> shownBy = new LinkedHashMap<CommandElement, SmartDiagramNodeModel>();
	private final Map<SmartDiagramNodeModel, ISpecificTreeObject> objects = new HashMap<SmartDiagramNodeModel, ISpecificTreeObject>();
	private final Map<ISpecificTreeObject, SmartDiagramNodeModel> nodesOfObjects = new IdentityHashMap<ISpecificTreeObject, SmartDiagramNodeModel>();
	private final Set<List<SmartDiagramNodeModel>> connected = new HashSet<List<SmartDiagramNodeModel>>();

	/**
	 * @param scale the magnification of the nodes and labels
	 * @return the diagram with every node, label and connection and with its controls
	 */
	SmartDiagramModel build(CluModelRegistry registry, float scale) {
		this.scale = scale;
		model = new SmartDiagramModel();
		model.setScale(scale);
		List<CluNode> clus = new ArrayList<CluNode>();
		for (TreeObject object : ObjectManagerModel.getInstance().getAllCluObjectList(false, false)) {
			CluNode cluNode = registry.findCluNode(((CLU) object.getSpecificObject()).getName());
			if (cluNode != null && !shownBy.containsKey(cluNode)) {
				clus.add(cluNode);
				cluNodes.add(addClu(cluNode));
			}
		}
		for (CluNode clu : clus) {
			for (CluNode other : clu.getConnectedClus(false))
				connect(shownBy.get(clu), shownBy.get(other), null);
		}
		for (Map.Entry<CommandElement, SmartDiagramNodeModel> owner : shownBy.entrySet()) {
			for (CommandLink link : owner.getKey().getLinks()) {
				CommandElement element = link.getElement();
				Boolean read = null;
				if (element instanceof QualifiedReference) {
					read = ((QualifiedReference) element).isRead();
					element = ((QualifiedReference) element).getTarget();
				}
				connect(owner.getValue(), shownBy.get(element), read);
			}
		}
		// the controls go on top of the nodes, the cloud beneath them
		model.initialize();
		return model;
	}

	private SmartDiagramNodeModel addClu(CluNode cluNode) {
		CLU clu = cluNode.getClu();
		SmartDiagramNodeModel node = addNode(cluNode, clu, null);
		for (PeripheryCLU periphery : clu.getPeripheryList(false))
			addObject(cluNode.findPeripheryNode(periphery.getName()), periphery, node, periphery.getEmbeddedFeatures(),
					periphery.getEvents(), periphery.getMethods());
		for (AbstractInputOutput io : clu.getIOList(false))
			addObject(cluNode.findIoNode(io.getName()), io, node, io.getEmbeddedFeatures(), io.getEvents(), io.getMethods());
		for (DefinedFeature feature : clu.getDefinedFeaturesList())
			addNode(cluNode.findFeature(feature.getName()), feature, node);
		addMembers(cluNode, node, clu.getEmbeddedFeatures(), clu.getEvents(), clu.getMethods());
		for (Script script : clu.getScripts(false))
			show(cluNode.findScript(script.getName()), node);
		return node;
	}

	private void addObject(ObjectNode element, ISpecificTreeObject object, SmartDiagramNodeModel parent,
			List<EmbeddedFeature> features, List<Event> events, List<MethodSignature> methods) {
		if (element != null)
			addMembers(element, addNode(element, object, parent), features, events, methods);
	}

	private void addMembers(ObjectNode element, SmartDiagramNodeModel node, List<EmbeddedFeature> features,
			List<Event> events, List<MethodSignature> methods) {
		for (EmbeddedFeature feature : features)
			addNode(element.findFeature(feature.getName()), feature, node);
		for (Event event : events)
			show(element.findEvent(event.getName()), node);
		for (MethodSignature method : methods)
			show(element.findMethod(method.getName()), node);
	}

	private SmartDiagramNodeModel addNode(CommandElement element, ISpecificTreeObject object, SmartDiagramNodeModel parent) {
		if (element == null)
			return null;
		SmartDiagramNodeModel node = new SmartDiagramNodeModel(element, model);
		TextLabel label = new TextLabel(scale);
		node.setTextLabel(label);
		node.setScale(scale);
		node.setNestedLevel(parent == null ? 0 : parent.getNestedLevel() + 1);
		if (parent != null) {
			parent.addChild(node);
			node.setParent(parent);
		}
		nodes.add(node);
		show(element, node);
		objects.put(node, object);
		nodesOfObjects.put(object, node);
		model.addChild(node);
		model.addChild(label);
		return node;
	}

	private void show(CommandElement element, SmartDiagramNodeModel node) {
		if (element != null)
			shownBy.put(element, node);
	}

	private void connect(SmartDiagramNodeModel source, SmartDiagramNodeModel target, Boolean read) {
		if (source == null || target == null || source == target || !connected.add(Arrays.asList(source, target)))
			return;
		new SmartDiagramConnectionModel(source, target, false, read);
		source.addConnectedElement(target);
		target.addConnectedElement(source);
	}

	/** Every node, CLUs first in the order of the project. */
	List<SmartDiagramNodeModel> getNodes() {
		return nodes;
	}

	/** The nodes of the CLUs, the first level of the diagram. */
	List<SmartDiagramNodeModel> getCluNodes() {
		return cluNodes;
	}

	/** The node that draws the element: its own, or that of the object an event, script or method belongs to. */
	SmartDiagramNodeModel getNode(CommandElement element) {
		return shownBy.get(element);
	}

	/** The node of a CLU, periphery, IO or feature of the project, or null. */
	SmartDiagramNodeModel getNodeOf(ISpecificTreeObject object) {
		return nodesOfObjects.get(object);
	}

	/** The project object the node stands for. */
	ISpecificTreeObject getObject(SmartDiagramNodeModel node) {
		return objects.get(node);
	}
}
