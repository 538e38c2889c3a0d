/*
 * Builds an in-memory graph of CLU nodes and visual diagram groups from the project model, and
 * links commands to the nodes that own them. reload clears both lists and first builds one CluNode
 * per CLU, with child nodes for features, events, scripts, I/O, periphery and methods. A second
 * pass parses event commands, the periphery Control and Source init values and script contents
 * into CommandLink objects attached to those child nodes. Diagram groups are built last by walking
 * the top-level components of each diagram. Callers reach the graph through the single shared
 * instance, using findCluNode, findDiagramGroup, getCluNeighbours and getDiagramGroups.
 */
package pl.peldelia.om.structure;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

import pl.peldelia.Messages;
import pl.peldelia.om.structure.parsing.CommandParser;
import pl.peldelia.om.structure.parsing.ComponentCommandExtractor;
import pl.peldelia.om.structure.parsing.ScriptContentParser;
import pl.peldelia.om.structure.nodes.CluNode;
import pl.peldelia.om.structure.nodes.CommandElement;
import pl.peldelia.om.structure.nodes.CommandLink;
import pl.peldelia.om.structure.nodes.ComponentNode;
import pl.peldelia.om.structure.nodes.DefinedFeatureNode;
import pl.peldelia.om.structure.nodes.DiagramGroupNode;
import pl.peldelia.om.structure.nodes.DiagramObjectNode;
import pl.peldelia.om.structure.nodes.EmbeddedFeatureNode;
import pl.peldelia.om.structure.nodes.EventNode;
import pl.peldelia.om.structure.nodes.IoNode;
import pl.peldelia.om.structure.nodes.MethodNode;
import pl.peldelia.om.structure.nodes.PeripheryNode;
import pl.peldelia.om.structure.nodes.QualifiedReference;
import pl.peldelia.om.structure.nodes.ScriptNode;
import pl.peldelia.om.structure.nodes.UnresolvedReference;
import pl.peldelia.om.model.BaseDefinition;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.DefinedFeature;
import pl.peldelia.om.model.Diagram;
import pl.peldelia.om.model.EmbeddedFeature;
import pl.peldelia.om.model.Event;
import pl.peldelia.om.model.MethodSignature;
import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.model.PeripheryCLU;
import pl.peldelia.om.model.PeripheryObjects;
import pl.peldelia.om.model.Script;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.DirType;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.utils.tasks.PathResolver;
import pl.peldelia.vb.model.BeaconZone;
import pl.peldelia.vb.model.Button;
import pl.peldelia.vb.model.Container;
import pl.peldelia.vb.model.ContainerComponent;
import pl.peldelia.vb.model.ImageLabel;
import pl.peldelia.vb.model.Menu;
import pl.peldelia.vb.model.TextLabel;
import pl.peldelia.vb.model.panel.VBPanel;
import pl.peldelia.visual.base.model.VisualBaseComponent;

/**
 * Eager singleton whose two lists stay empty until reload is called, and are replaced in place on
 * every later reload.
 */
public class CluModelRegistry {
    private static CluModelRegistry instance = new CluModelRegistry();
    /**
     * One node per CLU from the last reload, in model order; findCluNode scans it linearly, so
     * that order decides which node wins when names collide.
     */
    private final List<CluNode> cluNodes = new LinkedList<CluNode>();
    /**
     * Filled only by buildDiagramGroups; getDiagramGroups hands out this same list, so a later
     * reload clears what callers hold.
     */
    private final List<DiagramGroupNode> diagramGroups = new LinkedList<DiagramGroupNode>();
    private static Logger logger = Logger.getLogger(CluModelRegistry.class);
    
    private CluModelRegistry() {
    }
    public static CluModelRegistry getInstance() {
        return instance;
    }
    /**
     * Rebuilds everything from scratch, so node objects obtained before a reload are no longer
     * part of the registry afterwards. Each step depends on the one before it: linkReferences and
     * linkScripts look up nodes that the first loop creates, so they must run after it.
     */
    public void reload() {
        cluNodes.clear();
        diagramGroups.clear();

        List<TreeObject> cluObjectList = ObjectManagerModel.getInstance().getAllCluObjectList(false,false);
        for (TreeObject tr : cluObjectList) {
            CLU clu =(CLU) tr.getSpecificObject();
            // The CLU's tree object is looked up again by name and type because buildCluNode needs
            // the tree object, not just the CLU, for the periphery child check.
            TreeObject object = TreeModel.getInstance().getObjectByName(clu.getName(),ObjectType.CLU);
            buildCluNode(object);
        }
        
        // Linking runs only after every CLU has its node, so each findCluNode call below finds a
        // node built in the first loop.
        for (TreeObject tr : cluObjectList) {
            CLU clu =(CLU) tr.getSpecificObject();
            linkReferences(clu);
            linkScripts(clu);
        }
        
        buildDiagramGroups();
    }
    
    /**
     * Builds the skeleton for one CLU. Only names are copied into the child nodes, and each child
     * points back to the new CluNode as its parent. Links are added later by linkReferences and
     * linkScripts.
     */
    private void buildCluNode(TreeObject clu) {
        CLU cluData = (CLU) clu.getSpecificObject();
        CluNode cNode = new CluNode();
        cNode.setClu((CLU) clu.getSpecificObject());
        
        // One untyped list holds both feature kinds, with the defined features first and the
        // embedded features after them.
        List embeddedNodes = new LinkedList();  
        for (DefinedFeature df : cluData.getDefinedFeaturesList()) {
            DefinedFeatureNode dfNode = new DefinedFeatureNode();
            dfNode.setName(df.getName());
            dfNode.setParent(cNode);
            embeddedNodes.add(dfNode);
        }
        for (EmbeddedFeature df : cluData.getEmbeddedFeatures()) {
            EmbeddedFeatureNode efNode = new EmbeddedFeatureNode();
            efNode.setName(df.getName());
            efNode.setParent(cNode);
            embeddedNodes.add(efNode);
        }
        cNode.setFeatures(embeddedNodes);
        
        List<EventNode> eventNodes = new LinkedList<EventNode>();  
        for (Event df : cluData.getEvents()) {
            EventNode eNode = new EventNode();
            eNode.setName(df.getName());
            eNode.setParent(cNode);
            eventNodes.add(eNode);
        }
        cNode.setEvents(eventNodes);
        
        List<ScriptNode> scriptNodes = new LinkedList<ScriptNode>();  
        // Uses the same getScripts(false) call as linkScripts, so every script linked there has a
        // node built here with the same name.
        for (Script df : cluData.getScripts(false)) {
            ScriptNode eNode = new ScriptNode();
            eNode.setName(df.getName());
            eNode.setParent(cNode);
            scriptNodes.add(eNode);
        }
        cNode.setScripts(scriptNodes);
        
        List<IoNode> ioNodes = buildIoNodes(cluData,cNode);
        cNode.setIoNodes(ioNodes);
        
        // The tree object is passed along so that periphery entries with no matching child in the
        // tree can be left out.
        List<PeripheryNode> peripheryNodes = buildPeripheryNodes(clu,cluData,cNode);
        cNode.setPeripheryNodes(peripheryNodes);

        List<MethodNode> methodNodes = new LinkedList<MethodNode>();  
        for (MethodSignature df : cluData.getMethods()) {
            MethodNode mNode = new MethodNode();
            mNode.setName(df.getName());
            mNode.setParent(cNode);
            methodNodes.add(mNode);
        }
        cNode.setMethods(methodNodes);

        // The node is added to the registry only after all its child lists are set.
        cluNodes.add(cNode);
    }
    
    /**
     * Each I/O node takes its features, methods and events from the BaseDefinition that the I/O's
     * module returns, not from the I/O object itself. As a result, linkReferences drops any I/O
     * event whose name is not in that definition, because findEvent finds no node for it.
     */
    private List<IoNode> buildIoNodes(CLU clu,CluNode cluNode) {
        List<IoNode> ioNodes = new LinkedList<IoNode>();  
        List<AbstractInputOutput> ioList = clu.getIOList(false);
        for (AbstractInputOutput input:ioList) {
            IoNode node = new IoNode();
            node.setName(input.getName());
            node.setParent(cluNode);
        
            BaseDefinition bd = input.getModule().getBaseDefiniotionForObject(input);
            List embeddedNodes = new LinkedList();  
            for (EmbeddedFeature df : bd.getEmbeddedFeaturesList()) {
                EmbeddedFeatureNode efNode = new EmbeddedFeatureNode();
                efNode.setName(df.getName());
                efNode.setParent(node);
                embeddedNodes.add(efNode);
            }
            node.setFeatures(embeddedNodes);
            
            List<MethodNode> methodNodes = new LinkedList<MethodNode>();  
            for (MethodSignature df : bd.getMethodsList()) {
                MethodNode mNode = new MethodNode();
                mNode.setName(df.getName());
                mNode.setParent(node);
                methodNodes.add(mNode);
            }
            node.setMethods(methodNodes);
            
            List<EventNode> eventNodes = new LinkedList<EventNode>();  
            for (Event df : bd.getEventsList()) {
                EventNode eNode = new EventNode();
                eNode.setName(df.getName());
                eNode.setParent(node);
                eventNodes.add(eNode);
            }
            node.setEvents(eventNodes);
            
            ioNodes.add(node);
        }
        return ioNodes;
    }

    /**
     * Builds nodes only for periphery entries that also appear as a same-named child of the CLU
     * tree object. For the rest, linkReferences gets null from findPeripheryNode and skips their
     * events and features.
     */
    private List<PeripheryNode> buildPeripheryNodes(TreeObject clu,CLU cluData,CluNode cNode) {
        List<PeripheryNode> nodes = new LinkedList<PeripheryNode>();
        List<PeripheryCLU> peripheryList = cluData.getPeripheryList(false);
        for (PeripheryCLU pf:peripheryList) {
            if (clu.getChildWithName(pf.getName()) == null)
                continue;
            PeripheryNode pNode = new PeripheryNode();
            pNode.setName(pf.getName());
            pNode.setParent(cNode);
            
            List embeddedNodes = new LinkedList();  
            for (EmbeddedFeature df : pf.getFeatures()) {
                EmbeddedFeatureNode efNode = new EmbeddedFeatureNode();
                efNode.setName(df.getName());
                efNode.setParent(pNode);
                embeddedNodes.add(efNode);
            }
            pNode.setFeatures(embeddedNodes);
            
            List<MethodNode> methodNodes = new LinkedList<MethodNode>();  
            for (MethodSignature df : pf.getMethods()) {
                MethodNode mNode = new MethodNode();
                mNode.setName(df.getName());
                mNode.setParent(pNode);
                methodNodes.add(mNode);
            }
            pNode.setMethods(methodNodes);
            
            List<EventNode> eventNodes = new LinkedList<EventNode>();  
            for (Event df : pf.getEvents()) {
                EventNode eNode = new EventNode();
                eNode.setName(df.getName());
                eNode.setParent(pNode);
                eventNodes.add(eNode);
            }
            pNode.setEvents(eventNodes);
            // The periphery type is resolved from the type name string on each call.
            pNode.setPeripheryType(PeripheryObjects.getTypeByName(pf.getTypeName()));
           
            nodes.add(pNode);
        }
        return nodes;
    }

    /**
     * Turns command text into CommandLinks for one CLU. The text comes from CLU events, I/O
     * events, periphery events and the Control and Source features of periphery objects. Each
     * command string is parsed into elements. An UnresolvedReference is logged and dropped, and
     * every other element becomes a link owned by the matching event or feature node.
     */
    private void linkReferences(CLU clu) {
        CluNode mainNode = findCluNode(clu.getName());
        for (Event evt: clu.getEvents()) {
            // No null check here, unlike the I/O and periphery loops, because these event nodes
            // were built in buildCluNode from the same clu.getEvents() list.
            EventNode eNode = mainNode.findEvent(evt.getName());
            for (String cmd : evt.getCommands()) {
                List<CommandElement> elements = CommandParser.parse(new OMLCommand(cmd));
                for (CommandElement element: elements) {
                    // Example: a command that parses into three elements, one of them unresolved,
                    // yields two links and one warning.
                    if (element instanceof UnresolvedReference) {
                        logger.warn("In event " +mainNode+ ":"+evt.getName()+" found reference to the non-existent element");
                        continue;
                    }
                    CommandLink link = new CommandLink();
                    link.setElement(element);
                    link.setOwner(eNode);
                    eNode.addLink(link);
                }
            }
        }
        // I/O event links copy the read flag from a QualifiedReference. Links for CLU events above
        // are created without setting it.
        List<AbstractInputOutput> ioList = clu.getIOList(false);
        for (AbstractInputOutput input:ioList) {
            // An I/O with no node from buildIoNodes is skipped.
            IoNode node = mainNode.findIoNode(input.getName());
            if (node == null) 
                continue;
            for (Event evt: input.getEvents()) {
                EventNode eNode = node.findEvent(evt.getName());
                if (eNode == null) 
                    continue;
                for (String cmd : evt.getCommands()) {
                    List<CommandElement> elements = CommandParser.parse(new OMLCommand(cmd));
                    for (CommandElement element: elements) {
                        if (element instanceof UnresolvedReference) {
                            logger.warn("In event " +node+ ":"+evt.getName()+" I/O, found reference to the non-existent element");
                            continue;
                        }
                        CommandLink link = new CommandLink();
                        link.setElement(element);
                        link.setOwner(eNode);
                        if (element instanceof QualifiedReference) {
                            link.setRead(((QualifiedReference) element).isRead());
                        }
                        eNode.addLink(link);
                    }
                }
            }
        }
        // Periphery links follow the same pattern as I/O links and keep the read flag of a
        // QualifiedReference.
        List<PeripheryCLU> peripheryList = clu.getPeripheryList(false);
        for (PeripheryCLU p:peripheryList) {
            PeripheryNode pNode  = mainNode.findPeripheryNode(p.getName());
            if (pNode == null)
                continue;
            for (Event evt: p.getEvents()) {
                EventNode eNode  = pNode.findEvent(evt.getName());
                if (eNode == null)
                    continue;
                for (String cmd : evt.getCommands()) {
                    List<CommandElement> elements = CommandParser.parse(new OMLCommand(cmd));
                    for (CommandElement element: elements) {
                        if (element instanceof UnresolvedReference) {
                            logger.warn("In event " +pNode+ ":"+evt.getName()+" pheripherial object, found reference to the non-existent element");
                            continue;
                        }
                        CommandLink link = new CommandLink();
                        link.setElement(element);
                        link.setOwner(eNode);
                        if (element instanceof QualifiedReference) {
                            link.setRead(((QualifiedReference) element).isRead());
                        }
                        eNode.addLink(link);
                    }
                }
            }
            
            // ef is reused for the Control and Source lookups, and each lookup assigns it inside
            // its if condition.
            EmbeddedFeature ef;
            // Links parsed from the Control feature are marked as writes with setRead(false),
            // whatever element type the parser returns.
            if ((ef = p.getEmbeddedFeatureByName("Control")) !=null) {
                EmbeddedFeatureNode f = (EmbeddedFeatureNode) pNode.findFeature(ef.getName());
                List<CommandElement> elements = CommandParser.parse(new OMLCommand(ef.getInitValue()));
                // The retry runs only when the first parse found no elements and the init value has
                // at least seven characters.
                if (elements.isEmpty()) {
                    // Example: an init value of 10 characters that first parses to nothing is
                    // parsed again from its first 3 characters. An init value of 6 characters
                    // keeps the empty list and gets no links.
                    int len = ef.getInitValue().length();
                    // retry without the last seven characters of the init value
                    if (len>=7)
                        elements = CommandParser.parse(new  OMLCommand(ef.getInitValue().substring(0,len-7)));
                }
                for (CommandElement element: elements) {
                    if (element instanceof UnresolvedReference) {
                        logger.warn("In feature " +pNode+ ":"+ef.getName()+" pheripherial object, found reference to the non-existent element");
                        continue;
                    }
                    CommandLink link = new CommandLink();
                    link.setElement(element);
                    link.setOwner(f);
                    link.setRead(false);
                    f.addLink(link);
                }
            }
            
            // Same steps as Control, except that the resulting links are marked as reads.
            if ((ef = p.getEmbeddedFeatureByName("Source")) !=null) {
                EmbeddedFeatureNode f = (EmbeddedFeatureNode) pNode.findFeature(ef.getName());
                List<CommandElement> elements = CommandParser.parse(new OMLCommand(ef.getInitValue()));
                // Same retry rule as for Control: it runs only on an empty first parse and a
                // length of at least seven.
                if (elements.isEmpty()) {
                    int len = ef.getInitValue().length();
                    // retry without the last seven characters of the init value
                    if (len>=7)
                        elements = CommandParser.parse(new  OMLCommand(ef.getInitValue().substring(0,len-7)));
                }
                for (CommandElement element: elements) {
                    if (element instanceof UnresolvedReference) {
                        logger.warn("In feature " +pNode+ ":"+ef.getName()+" pheripherial object, found reference to the non-existent element");
                        continue;
                    }
                    CommandLink link = new CommandLink();
                    link.setElement(element);
                    link.setOwner(f);
                    link.setRead(true);
                    f.addLink(link);
                }
            }
            
            
        }
    }

    /**
     * Attaches links parsed from script contents to the script nodes built in buildCluNode.
     * Scripts whose isValid returns false are skipped before any lookup.
     */
    private void linkScripts(CLU clu) {
        CluNode mainNode = findCluNode(clu.getName());
        for (Script script : clu.getScripts(false)) {
            if (!script.isValid())
                continue;
            ScriptNode scriptNode  = mainNode.findScript(script.getName());
            if (scriptNode==null) {
                // A valid script with no node is logged at error level and skipped, so the
                // remaining scripts are still linked.
                logger.error("Not found MapScript oabout name: "+script.getName() + " for CLU " + clu.getName());
                continue;
            }
            // The parser returns ready-made links, and only their owner is filled in here.
            List<CommandLink> links = ScriptContentParser.parse(script.getContent());
            for (CommandLink link:links) {
                link.setOwner(scriptNode);
                scriptNode.addLink(link);
            }
        }
    }


    /**
     * Each child of the visual diagrams root becomes a group, and each child of a group becomes a
     * diagram node. Only the direct children of a diagram's root component are turned into
     * component nodes.
     */
    private void buildDiagramGroups() {
        TreeObject folder = TreeModel.getInstance().getVisualDiagramsRootTree();
        List<TreeObject> groups = folder.getChildren();
        IProject proj = TreeModel.getInstance().getProject();
        for (TreeObject group : groups) {
            DiagramGroupNode groupNode = new DiagramGroupNode(group.getName());
            diagramGroups.add(groupNode);
            for (TreeObject diagram : group.getChildren()) {
                DiagramObjectNode diagramNode = new DiagramObjectNode(groupNode);
                diagramNode.setName(diagram.getName());
                groupNode.addDiagram(diagramNode);
        
                IFolder parentFolder =proj.getFolder(PathResolver.resolvePath(DirType.DIAGRAMS, group.getName()));
                IPath iPath = parentFolder.getRawLocation().append(diagram.getName());

                // Every top-level child is cast to ContainerComponent before the type checks
                // below.
                for (VisualBaseComponent node1:((Diagram)diagram.getSpecificObject()).getDiagram().getChildren()) {
                    ContainerComponent currentContainer = (ContainerComponent)node1;
                    // Containers, image labels, menus, beacon zones and panels get no component
                    // node and contribute no links.
                    if ((currentContainer instanceof Container) || 
                            (currentContainer instanceof ImageLabel) || 
                            (currentContainer instanceof Menu) ||
                            (currentContainer instanceof BeaconZone) ||
                            (currentContainer instanceof VBPanel))
                        continue;
                    // Display name rule: a Button or TextLabel with non-empty text uses that text,
                    // and anything else uses its id. For example, a Button with text "On" is named
                    // "On", while a Button with empty text falls back to its id.
                    String currentComponentName = Messages.common_lblComponent;
                    if ((currentContainer instanceof Button ) && !currentContainer.getText().isEmpty()) {
                        currentComponentName = currentContainer.getText();
                    }
                    else
                    if ((currentContainer instanceof TextLabel ) && !currentContainer.getText().isEmpty()) {
                        currentComponentName = currentContainer.getText();
                    }
                    else {
                        currentComponentName = currentContainer.getId();
                    }
                    
                    // The extractor builds the links for the component, and the owner is set
                    // afterwards because the component node is created after extraction.
                    List<CommandLink> links = ComponentCommandExtractor.extract(currentContainer);
                    ComponentNode componentNode= new ComponentNode(currentComponentName);
                    componentNode.setParent(diagramNode);
                    diagramNode.addComponent(componentNode);
                    for (CommandLink link : links) {
                        link.setOwner(componentNode);
                    }
                    componentNode.setLinks(links);
                }
            }
        }
    }
    /**
     * Returns the first node whose CLU name or IP address equals the argument, or null if none
     * matches. Both are checked for each node before moving on. So if an earlier CLU's IP address
     * equals a later CLU's name, the earlier CLU is returned.
     */
    public CluNode findCluNode(String name) {
        for (CluNode n:cluNodes) {
            if (n.getClu().getName().equals(name)) {
                return n;
            }
            if (n.getClu().getIpAddress().equals(name))
                return n;
        }
        return null;
    }
    /**
     * Exact, case-sensitive name match against the groups from the last reload, or null when none
     * matches.
     */
    public DiagramGroupNode findDiagramGroup(String name) {
        for (DiagramGroupNode dn:diagramGroups) {
            if (dn.getName().equals(name))
                return dn;
        }
        return null;
    }

    /**
     * Builds a new map on each call, keyed by every CluNode, with the list that
     * getConnectedClus(true) returns for that node. A node with no neighbours is still present as
     * a key.
     */
    public Map<CluNode, List<CluNode>> getCluNeighbours() {
        Map<CluNode, List<CluNode>> map = new HashMap<CluNode, List<CluNode>>();
        for (CluNode node:cluNodes) {
            map.put(node, node.getConnectedClus(true));
        }
        return map;
    }
    /**
     * Returns the live internal list, so it changes when reload runs and changes made through it
     * affect the registry.
     */
    public  List<DiagramGroupNode> getDiagramGroups() {
        return diagramGroups;
    }
}
