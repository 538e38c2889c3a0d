/*
 * Keeps the controller (CLU) configuration tree in step with the CLU domain objects: it creates
 * tree nodes for CLUs, I/O modules, peripheries, applications, scripts and containers, and answers
 * lookups over them. Every node it creates takes a fresh id from the shared TreeModel sequence and
 * is registered with TreeModel before or just after being attached to its parent. Lookups mostly
 * walk TreeModel's flat object list or the CLU objects it holds, and return the first match or
 * null. It also validates a CLU's whole configuration and rewrites stored commands and manually
 * edited scripts from LUA into OML form.
 */
package pl.peldelia.om.model.service;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

import pl.peldelia.Messages;
import pl.peldelia.om.apps.ApplicationUtils;
import pl.peldelia.om.cluInterface.CLUIOMInterface;
import pl.peldelia.om.cluInterface.EventDefinition;
import pl.peldelia.om.cluInterface.IfFeature;
import pl.peldelia.om.cluInterface.IfMethod;
import pl.peldelia.om.cluInterface.ModuleInterface;
import pl.peldelia.om.commands.files.CluRemovalChecker;
import pl.peldelia.om.configurations.FilesGeneratorFacade;
import pl.peldelia.om.configurations.ScriptCompiler;
import pl.peldelia.om.dialogs.periphery.thermostat.data.InitialDataProvider;
import pl.peldelia.om.editors.inputs.TreeObjectEditorInput;
import pl.peldelia.om.exceptions.IncorrectCluCommandException;
import pl.peldelia.om.exceptions.InvalidScriptException;
import pl.peldelia.om.exceptions.ScriptCompileException;
import pl.peldelia.om.exceptions.UnsupportedCLUException;
import pl.peldelia.om.exceptions.UnsupportedNameInInterfacesBase;
import pl.peldelia.om.model.ApplicationInstance;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.Container;
import pl.peldelia.om.model.EmbeddedFeature;
import pl.peldelia.om.model.Event;
import pl.peldelia.om.model.HardwarePeripheryCLU;
import pl.peldelia.om.model.MethodSignature;
import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.model.PeripheryCLU;
import pl.peldelia.om.model.PeripheryObjects;
import pl.peldelia.om.model.Script;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.interfaces.IEventsHolder;
import pl.peldelia.om.model.interfaces.ISpecificTreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.iomodules.Input;
import pl.peldelia.om.model.iomodules.Output;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.scripts.lua.conversion.LuaScriptConverter;
import pl.peldelia.om.scripts.lua.preprocessing.OMLtoLUA;
import pl.peldelia.om.utils.LUAtoOML;
import pl.peldelia.om.utils.SortComparators;
import pl.peldelia.om.utils.TreeObjectAccessors;
import pl.peldelia.om.utils.format.SignatureFormatter;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.scriptbuilder.generator.DiagramBuilder;
import pl.peldelia.scriptbuilder.model.VisualScriptDiagram;

/**
 * Lazily created singleton; CLU nodes and top-level containers are attached under objectsRootTree,
 * which must be set through setObjectsRootTree before addCLU, or before createInputOutput or
 * createContainer is called with a null parent.
 */
public class ObjectManagerModel {
	public static final int VERSION = 6;
	/**
	 * Labels of fixed tree nodes, filled by getInstance; since it is a Set, the repeated adds on
	 * each call leave one entry per label.
	 */
	public static Set<String> KeyNames = new HashSet<String>();

	private static ObjectManagerModel model;
	private TreeObject objectsRootTree;

	private static Logger log = Logger.getLogger(ObjectManagerModel.class);

	private ObjectManagerModel() {

	}

	/**
	 * The instance is built on the first call only, but the label set is refilled on every call,
	 * so KeyNames is populated once any code has asked for the model.
	 */
	public static ObjectManagerModel getInstance() {
		if (model == null) {
			model = new ObjectManagerModel();
		}
		KeyNames.add("Object Manager");
		KeyNames.add("Discovered CLU");
		KeyNames.add(Messages.tree_lblApplications);
		KeyNames.add(Messages.tree_lblScripts);
		KeyNames.add("Visual Builder");
		return model;

	}

	public void setObjectsRootTree(TreeObject objectsRootTree) {
		this.objectsRootTree = objectsRootTree;
	}

	/**
	 * Compares the CLU held by each CLU node with equals, including removed ones, so a CLU counts
	 * as present even if its node is marked removed.
	 */
	public boolean containsCLU(CLU clu) {
		for (TreeObject obj : getAllCluObjectList(true, true)) {
			if (TreeObjectAccessors.getClu(obj).equals(clu)) {
				return true;
			}
		}
		return false;
	}

	protected void clearModel() {
	}

	/**
	 * True as soon as any CLU node exists in TreeModel, removed or not.
	 */
	public boolean isConfigurationExists() {
		return !getAllCluObjectList(true, true).isEmpty();
	}

	/**
	 * The CLU node gets the next sequence id, then two further ids go to its scripts and
	 * applications containers, so one CLU with no I/O uses three consecutive ids. The I/O nodes
	 * come from the CLU's own list, fetched with the flag true.
	 */
	public TreeObject addCLU(CLU clu) {
		TreeModel.getInstance().incrementSeqValue();
		int seq = TreeModel.getInstance().getSeqValue();
		TreeObject cluObject = new TreeObject(seq, clu.getName(), ObjectType.CLU);
		cluObject.setSpecificObject(clu);
		// addObject needs TreeModel's root, so it is created on demand before the first node is
		// registered.
		if (TreeModel.getInstance().getRootTree() == null) {
			TreeModel.getInstance().createRootTree();
		}
		TreeModel.getInstance().addObject(cluObject);
		objectsRootTree.addChild(cluObject);
		cluObject.addChild(createScriptsObject());
		cluObject.addChild(createApplicationsObject());
		addIOsToCLU(clu.getIOList(true), cluObject);
		return cluObject;
	}

	private TreeObject createApplicationsObject() {
		TreeModel.getInstance().incrementSeqValue();
		return new TreeObject(TreeModel.getInstance().getSeqValue(), Messages.tree_lblApplications,
				ObjectType.APPLICATIONS_CONTAINER);
	}

	private TreeObject createScriptsObject() {
		TreeModel.getInstance().incrementSeqValue();
		return new TreeObject(TreeModel.getInstance().getSeqValue(), Messages.tree_lblScripts,
				ObjectType.SCRIPT_CONTAINER);
	}

	/**
	 * An empty list leaves the node's existing I/O children untouched and returns false; otherwise
	 * all INPUT, OUTPUT and UNKNOWN_IO children are dropped before the new list is added.
	 */
	public boolean setIOsToCLU(List<AbstractInputOutput> iosList, TreeObject cluObject) {
		if (!iosList.isEmpty()) {
			cluObject.removeAllChildrenWithType(ObjectType.INPUT);
			cluObject.removeAllChildrenWithType(ObjectType.OUTPUT);
			cluObject.removeAllChildrenWithType(ObjectType.UNKNOWN_IO);

			addIOsToCLU(iosList, cluObject);
			return true;
		}
		return false;
	}

	/**
	 * Lookup is by name across the whole TreeModel, not only under cluObject: a module whose name
	 * already has a node reuses that node without re-parenting it, and only unknown names get a
	 * new child. The returned list keeps the order of iosList.
	 */
	public List<TreeObject> addIOsToCLU(List<AbstractInputOutput> iosList, TreeObject cluObject) {
		List<TreeObject> treeObjectList = new LinkedList<TreeObject>();
		for (AbstractInputOutput inputOutput : iosList) {
			TreeObject obj = TreeModel.getInstance().getObjectByName(inputOutput.getName());
			if (obj == null) {
				treeObjectList.add(createInputOutput(inputOutput, cluObject));
			} else {
				treeObjectList.add(obj);
			}
		}
		return treeObjectList;

	}

	/**
	 * When the parent is a CLU node, the module is first bound to that CLU so later removeIO and
	 * getParentCLU can reach it through getClu. The node type follows the runtime class: Input,
	 * Output, or UNKNOWN_IO for anything else.
	 */
	private TreeObject createInputOutput(AbstractInputOutput inputOutput, TreeObject parent) {
		TreeModel.getInstance().incrementSeqValue();

		if (parent != null && parent.getType() == ObjectType.CLU) {
			inputOutput.setClu((CLU) parent.getSpecificObject());
		}

		ObjectType type;
		if (inputOutput instanceof Input) {
			type = ObjectType.INPUT;
		} else if (inputOutput instanceof Output) {
			type = ObjectType.OUTPUT;
		} else {
			type = ObjectType.UNKNOWN_IO;
		}
		int seq = TreeModel.getInstance().getSeqValue();
		TreeObject ioObject = new TreeObject(seq, inputOutput.getName(), type);

		TreeModel.getInstance().addObject(ioObject);
		// A null parent puts the module directly under objectsRootTree.
		if (parent != null) {
			parent.addChild(ioObject);
		} else {
			objectsRootTree.addChild(ioObject);
		}
		ioObject.setSpecificObject(inputOutput);
		return ioObject;
	}

	/**
	 * Builds the periphery in the CLU model only; no tree node is made here. Its type name,
	 * events, features and methods are copied from the interface definition found for deviceName
	 * in this CLU's interface base.
	 */
	public PeripheryCLU addPeripheryToCLU(String deviceName, String peripheryName, CLU clu)
			throws UnsupportedCLUException {
		ModuleInterface ifModule = CLUIOMInterface.getInstance().getClu(clu).getModuleInterface(deviceName);

		PeripheryCLU peripheryCLU = PeripheryCLU.createEmptyPeripheryObject(clu,deviceName);
		peripheryCLU.setClu(clu);
		peripheryCLU.setName(peripheryName);
		peripheryCLU.setTypeName(ifModule.getTypeName());
		String nameOnCLU;
		// The loop ends only once getCommandName yields a name that no periphery on this CLU
		// already uses, so the name on the CLU is unique within that CLU.
		do {
			nameOnCLU = new StringBuilder(String.valueOf(peripheryCLU.getTypeName())).append("_")
					.append(CluRemovalChecker.getCommandName()).toString();
		} while (clu.getPeripheryByNameOnCLU(nameOnCLU) != null);
		peripheryCLU.setNameOnCLU(nameOnCLU);

		List<EventDefinition> eventDefinitions = ifModule.getEvents();
		for (EventDefinition def : eventDefinitions) {
			peripheryCLU.addEvent(def.toEventDefinition());
		}

		List<IfFeature> features = ifModule.getFeatures();
		for (IfFeature feature : features) {
			peripheryCLU.addFeature(feature.toEmbeddedFeature());
		}
		List<IfMethod> methodDefinitions = ifModule.getMethods();
		for (IfMethod method : methodDefinitions) {
			peripheryCLU.addMethod(method.toMethodDescriptor());
		}
		clu.addPeriphery(peripheryCLU);
		return peripheryCLU;
	}

	/**
	 * Adds the periphery to the CLU model, then attaches its node directly under cluObj, whose
	 * specific object must be a CLU.
	 */
	public TreeObject addPeripheryToCLUObject(String deviceName, String peripheryName, TreeObject cluObj)
			throws UnsupportedCLUException {
		CLU clu = (CLU) cluObj.getSpecificObject();
		PeripheryCLU peripheryCLU = addPeripheryToCLU(deviceName, peripheryName, clu);
		return getInstance().addPeriphery(peripheryCLU, cluObj);
	}

	/**
	 * Feature init values are OML access paths: a control named X gives "X->Value". The periphery
	 * definition must provide features named Source, Control, OutputType and Data, since each
	 * lookup result is used without a null check.
	 */
	public TreeObject addThermostatToCLUObject(String deviceName, String peripheryName, TreeObject cluObj,
			String sourceName, String controlName) throws UnsupportedCLUException {
		CLU clu = (CLU) cluObj.getSpecificObject();
		PeripheryCLU thermostat = addPeripheryToCLU(deviceName, peripheryName, clu);

		EmbeddedFeature feature = thermostat.getEmbeddedFeatureByName("Source");
		feature.setInitValue(sourceName + "->" + "Value");

		feature = thermostat.getEmbeddedFeatureByName("Control");
		feature.setInitValue(controlName + "->" + "Value");

		// setting outputType depend on control output
		feature = thermostat.getEmbeddedFeatureByName("OutputType");
		// The control path is resolved back to a CLU object so the output type can depend on the
		// module's class.
		OMLCommand command = new OMLCommand(controlName + "->" + "Value");
		Object object = command.getCLUObject();
		if (object instanceof AbstractInputOutput) {
			AbstractInputOutput inputOutput = (AbstractInputOutput) object;
			if ("5".equals(inputOutput.getClassTypeId()) || "13".equals(inputOutput.getClassTypeId())) {
				// relay output or solid state relay
				feature.setInitValue("1");
			} else {
				feature.setInitValue("0");
			}
		} else {
			feature.setInitValue("0");
		}

		feature = thermostat.getEmbeddedFeatureByName("Data");
		feature.setInitValue(InitialDataProvider.getDefault());

		return getInstance().addPeriphery(thermostat, cluObj);
	}

	/**
	 * HardwarePeripheryCLU instances get the HARDWARE_PERIPHERY node type; every other periphery
	 * is PROGRAMMABLE_PERIPHERY.
	 */
	private TreeObject addPeriphery(PeripheryCLU peripheryCLU, TreeObject parent) {
		TreeModel.getInstance().incrementSeqValue();
		ObjectType type = ObjectType.PROGRAMMABLE_PERIPHERY;
		if (peripheryCLU instanceof HardwarePeripheryCLU) {
			type = ObjectType.HARDWARE_PERIPHERY;
		}
		int seq = TreeModel.getInstance().getSeqValue();
		TreeObject peripheryObject = new TreeObject(seq, peripheryCLU.getName(), type);
		peripheryObject.setSpecificObject(peripheryCLU);

		TreeModel.getInstance().addObject(peripheryObject);
		parent.addChild(peripheryObject);
		return peripheryObject;
	}

	/**
	 * parent must be a CLU node, but the new node is added to the applications container of the
	 * first CLU node whose CLU has the same name, found by getCluObjectByName. Only the tree is
	 * updated here; the CLU model is not touched.
	 */
	public TreeObject addApplicationToCLUObject(ApplicationInstance application, TreeObject parent) {

		CLU clu = (CLU) parent.getSpecificObject();
		TreeModel.getInstance().incrementSeqValue();
		int seq = TreeModel.getInstance().getSeqValue();
		TreeObject appObject = new TreeObject(seq, application.getName(), ObjectType.APPLICATION);
		appObject.setSpecificObject(application);

		TreeObject cluObj = getInstance().getCluObjectByName(clu.getName());
		TreeObject appContainer = cluObj.getFirstChildWithType(ObjectType.APPLICATIONS_CONTAINER);
		appContainer.addChild(appObject);
		TreeModel.getInstance().addObject(appObject);
		return appObject;
	}

	/**
	 * Copies the list, not its elements, so the copy shares every child node with the original;
	 * null in gives null out.
	 */
	private List<TreeObject> getLogicalCopy(List<TreeObject> list) {
		List<TreeObject> copyList = null;
		if (list != null) {
			copyList = new ArrayList<TreeObject>();
			for (TreeObject obj : list) {
				copyList.add(obj);
			}
		}
		return copyList;

	}

	/**
	 * The link reuses the original's id, name, type and specific object, so edits through the link
	 * change the same domain object. It is registered as a link rather than as a plain object, and
	 * it gets the original's children (the same nodes) in a separate list.
	 */
	public TreeObject createLinkToObject(TreeObject absoluteParent) {
		TreeObject objectLink = new TreeObject(absoluteParent.getId(), absoluteParent.getName(),
				absoluteParent.getType());
		objectLink.setSpecificObject(absoluteParent.getSpecificObject());
		objectLink.setLink(true);

		TreeModel.getInstance().addObjectLink(objectLink);
		objectLink.addChildren(getLogicalCopy(absoluteParent.getChildren()));
		return objectLink;
	}

	/**
	 * The new container node carries a fresh Container as its specific object; a null parent
	 * places it under objectsRootTree.
	 */
	public TreeObject createContainer(String containerName, TreeObject parent) {
		if (TreeModel.getInstance().getRootTree() == null) {
			TreeModel.getInstance().createRootTree();
		}
		TreeModel.getInstance().incrementSeqValue();
		TreeObject catalog = new TreeObject(TreeModel.getInstance().getSeqValue(), containerName,
				ObjectType.CONTAINER);
		TreeModel.getInstance().addObject(catalog);
		if (parent != null) {
			parent.addChild(catalog);
		} else {
			objectsRootTree.addChild(catalog);
		}
		catalog.setSpecificObject(new Container());
		return catalog;
	}

	/**
	 * The includeLinks value is passed on, and the list comes back unsorted.
	 */
	public List<TreeObject> getAllCluObjectList(boolean includeRemoved, boolean includeLinks) {
		return getAllCluObjectList(includeRemoved, includeLinks, false);
	}

	/**
	 * With includeRemoved false, a CLU node is left out if it or any ancestor is marked removed.
	 * Sorting, when asked for, uses the shared TREE_OBJECTS comparator on a new list, so
	 * TreeModel's own list is not reordered.
	 */
	public List<TreeObject> getAllCluObjectList(boolean includeRemoved, boolean includeLinks, boolean sort) {
		List<TreeObject> cluObjectList = new ArrayList<TreeObject>();
		for (TreeObject obj : TreeModel.getInstance().getTreeObjectList()) {
			if (obj.getType() == ObjectType.CLU) {
				if (includeRemoved || !obj.isObjectOrParentRemoved()) {
					cluObjectList.add(obj);
				}
			}
		}
		if (sort) {
			Collections.sort(cluObjectList, SortComparators.TREE_OBJECTS);
		}
		return cluObjectList;
	}

	/**
	 * Same filter as getAllCluObjectList, but returns the CLU domain objects in TreeModel order.
	 */
	public List<CLU> getAllCluList(boolean includeRemoved) {
		List<CLU> list = new LinkedList<CLU>();
		for (TreeObject object : TreeModel.getInstance().getTreeObjectList()) {
			if (object.getType() == ObjectType.CLU) {
				if (includeRemoved || !object.isObjectOrParentRemoved()) {
					list.add((CLU) object.getSpecificObject());
				}
			}
		}
		return list;
	}

	/**
	 * A null address is logged and gives null; otherwise it returns the first CLU with that
	 * address, removed CLUs included.
	 */
	public CLU getCluByIp(String ipAddress) {
		if (ipAddress == null) {
			log.error("Trying get CLU by null ip!");
			return null;
		}
		for (CLU clu : getAllCluList(true)) {
			if (ipAddress.equals(clu.getIpAddress())) {
				return clu;
			}
		}
		return null;
	}

	/**
	 * Exact, case-sensitive match on the display name; removed CLUs are searched too.
	 */
	public CLU getCluByName(String nameCLU) {
		if (nameCLU == null) {
			log.error("Trying get CLU by null name!");
			return null;
		}
		for (CLU clu : getAllCluList(true)) {
			if (nameCLU.equals(clu.getName())) {
				return clu;
			}
		}
		return null;
	}

	/**
	 * Scans every CLU node in TreeModel, removed ones included, and returns the first whose CLU
	 * name equals nameCLU.
	 */
	public TreeObject getCluObjectByName(String nameCLU) {
		if (nameCLU == null) {
			log.error("Trying get CLU Object by null name!");
			return null;
		}
		TreeModel tm = TreeModel.getInstance();
		for (TreeObject object : tm.getTreeObjectList()) {
			if (object.getType() == ObjectType.CLU) {
				CLU clu = (CLU) object.getSpecificObject();
				if (nameCLU.equals(clu.getName())) {
					return object;
				}
			}
		}
		return null;
	}

	/**
	 * Matches the name stored on the device (getNameOnCLU), not the display name.
	 */
	public CLU getCluByNameOnCLU(String parameter) {
		if (parameter == null) {
			log.error("Trying get CLU by null name on clu!");
			return null;
		}
		for (CLU clu : getAllCluList(true)) {
			if (parameter.equals(clu.getNameOnCLU())) {
				return clu;
			}
		}
		return null;
	}

	/**
	 * First CLU whose serial number equals sn, removed CLUs included.
	 */
	public CLU getCluBySerialNumber(String sn) {
		if (sn == null) {
			log.error("Trying get CLU by null serial number!");
			return null;
		}
		for (CLU clu : getAllCluList(true)) {
			if (sn.equals(clu.getSerialNumber())) {
				return clu;
			}
		}
		return null;
	}

	/**
	 * Collecting into a Set means two CLUs with the same address give one entry.
	 */
	public Set<String> getCluIpSet() {
		Set<String> ipList = new HashSet<String>();
		List<TreeObject> cluObjectList = getAllCluObjectList(true, false);
		if (cluObjectList != null) {

			for (TreeObject cluObject : cluObjectList) {
				CLU clu = TreeObjectAccessors.getClu(cluObject);
				ipList.add(clu.getIpAddress());
			}
		}
		return ipList;
	}

	/**
	 * Includes removed CLU nodes; only the CLU's active flag decides.
	 */
	public List<TreeObject> getInactiveCluList() {
		List<TreeObject> list = new ArrayList<TreeObject>();
		TreeModel tm = TreeModel.getInstance();
		for (TreeObject object : tm.getTreeObjectList()) {
			if (object.getType() == ObjectType.CLU) {
				CLU clu = TreeObjectAccessors.getClu(object);
				if (!clu.isActive()) {
					list.add(object);
				}
			}
		}
		return list;
	}

	/**
	 * Non-CLU nodes, or a CLU without a scripts container, give an empty list. Each non-removed
	 * script becomes a throwaway node with id -1 that is never registered in TreeModel: a script
	 * node named "Heat.lua" with one parameter becomes a node named "Heat" followed by its
	 * formatted parameter list. Its MethodSignature has no return type.
	 */
	public List<TreeObject> getScriptMethodsForObject(TreeObject object) {
		List<TreeObject> methodsList = new ArrayList<TreeObject>();
		if (object.getType() == ObjectType.CLU) {
			TreeObject conyainer = object.getFirstChildWithType(ObjectType.SCRIPT_CONTAINER);
			if (conyainer != null) {
				for (TreeObject scriptObject : conyainer.getChildren()) {
					Script script = TreeObjectAccessors.getScript(scriptObject);
					if (!script.isRemoved()) {
						String scriptmethod = FilenameUtils.getBaseName(scriptObject.getName());
						String methodWithParameters = scriptmethod + SignatureFormatter.format(script.getParameters());
						TreeObject scriptMethod = new TreeObject(-1, methodWithParameters, ObjectType.SCRIPT);
						MethodSignature sc = new MethodSignature();
						sc.setName(scriptmethod);
						sc.setParameters(script.getParameters());
						sc.setReturnType(null);
						scriptMethod.setSpecificObject(sc);
						methodsList.add(scriptMethod);
					}
				}
			}
		}

		return methodsList;
	}

	/**
	 * Matches by reference, not equals, across CLUs that are not removed. Each of these CLU nodes
	 * is expected to have a scripts container; if nothing matches, the miss is logged and null is
	 * returned.
	 */
	public TreeObject getOwnerVisualScrptDiagram(VisualScriptDiagram rootDiagram) {
		for (TreeObject object : ObjectManagerModel.getInstance().getAllCluObjectList(false, false)) {
			TreeObject container = object.getFirstChildWithType(ObjectType.SCRIPT_CONTAINER);

			for (TreeObject obScript : container.getChildren()) {
				Script script = (Script) obScript.getSpecificObject();
				if (script.getDiagram() == rootDiagram) {
					return obScript;
				}
			}
		}
		log.error("Not found object of script, who contain diagram");
		return null;
	}

	/**
	 * path is resolved inside the TreeModel project. An empty file means a new diagram, and any
	 * read or deserialization failure is logged and also gives an empty diagram, so callers never
	 * get null.
	 */
	public VisualScriptDiagram getVisualScriptFromFile(String path) {

		File scriptFile = TreeModel.getInstance().getProject().getFile(path).getRawLocation().toFile();

		InputStream in = null;
		ObjectInputStream ois = null;
		VisualScriptDiagram diagram = null;
		try {
			if (scriptFile.length() == 0) {

				diagram = new VisualScriptDiagram();
			} else {
				in = FileUtils.openInputStream(scriptFile);
				ois = new ObjectInputStream(in);
				diagram = (VisualScriptDiagram) ois.readObject();
			}

		} catch (Exception e2) {
			log.error("Error on reading visual diagram", e2);
			diagram = new VisualScriptDiagram();
		} finally {
			try {
				// Closing the ObjectInputStream also closes the file stream under it; the raw
				// stream is closed on its own only when the object stream was never built.
				if (ois != null) {
					ois.close();
				} else if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				log.warn("Error while closing ObjectInputStream after reading script diagram from file", e);
			}
		}
		return diagram;

	}

	/**
	 * The script is added in three places: TreeModel, the CLU's script list and the given scripts
	 * container node. The container is expected to belong to the same CLU.
	 */
	public TreeObject createScript(String name, CLU clu, TreeObject scriptsContainer) {
		TreeModel treeModel = TreeModel.getInstance();
		treeModel.incrementSeqValue();
		int seq = TreeModel.getInstance().getSeqValue();
		TreeObject scriptObject = new TreeObject(seq, name, ObjectType.SCRIPT);

		Script script = new Script();
		script.setName(name);
		scriptObject.setSpecificObject(script);

		TreeModel.getInstance().addObject(scriptObject);
		clu.addScript(script);
		scriptsContainer.addChild(scriptObject);
		log.debug(String.format("Creating script: %s on %s", script.getName(), clu.getName()));
		return scriptObject;
	}

	/**
	 * The node's grandparent must be the CLU node (script, then scripts container, then CLU).
	 * After the first removal, a script with the same name is looked up and removed again, so a
	 * second entry with that name is dropped too. The size comparison only decides whether that is
	 * logged.
	 */
	protected void removeScript(TreeObject treeObject) {

		CLU clu = (CLU) treeObject.getParent().getParent().getSpecificObject();
		Script script = (Script) treeObject.getSpecificObject();
		clu.removeScript(script);

		int numberInstanceBeforeDelete = clu.getScripts(true).size();
		clu.removeScript(clu.getScriptByName(script.getName()));
		int numberInstanceAfterDelete = clu.getScripts(true).size();
		if (numberInstanceBeforeDelete != numberInstanceAfterDelete) {
			log.debug(String.format("Removed twos instance duplicated scripts: %s on %s", script.getName(),
					clu.getName()));
		}

	}

	/**
	 * Removes the periphery from its owning CLU's model; the tree node itself is left to the
	 * caller.
	 */
	protected void removePeriphery(TreeObject treeObject) {
		PeripheryCLU p = (PeripheryCLU) treeObject.getSpecificObject();
		p.getClu().removePeriphery(p);
	}

	/**
	 * Removes the application from its owning CLU's model only.
	 */
	protected void removeApplication(TreeObject treeObject) {
		ApplicationInstance app = (ApplicationInstance) treeObject.getSpecificObject();
		app.getClu().removeApplication(app);

	}

	/**
	 * Removes the module from its CLU's model; the module must have a CLU set, as
	 * createInputOutput does for modules under a CLU node.
	 */
	protected void removeIO(TreeObject treeObject) {
		AbstractInputOutput io = (AbstractInputOutput) treeObject.getSpecificObject();
		io.getClu().removeIO(io);
	}

	/**
	 * Checks run in order: CLU event commands, scripts, module events, periphery events, LUA
	 * generation and script validation, then applications. Before each check, reasonForWarning is
	 * set to describe that step, so if it throws, the outer catch already holds a message naming
	 * the failing command and owner. The result is stored on the CLU and read back from it.
	 */
	public boolean checkValidConfigurationOnCLU(CLU clu) {
		boolean isValid = true;
		LinkedList outputs = new LinkedList();
		LinkedList eventsScript = new LinkedList();
		LinkedList luaEvents = new LinkedList();
		String reasonForWarning = Messages.message_unknownerror_lblTitle;

		// The script open in the active editor is compiled even if it is not marked as manually
		// edited, so unsaved text changes are checked.
		TreeObject editedObj = null;
		if (WorkbenchUtils.getActiveEditor() != null
				&& WorkbenchUtils.getActiveEditor().getEditorInput() instanceof TreeObjectEditorInput) {
			editedObj = ((TreeObjectEditorInput) WorkbenchUtils.getActiveEditor().getEditorInput()).getTreeObject();
		}

		try {
			for (Event e : clu.getEvents()) {
				for (String command : e.getCommands()) {
					reasonForWarning = String.format(Messages.tree_tooltipWrongCommandInEvent, command, clu.getName(),
							e.getName());
					OMLtoLUA.check(new OMLCommand(command), clu);
				}
			}
			ScriptCompiler compiler = new ScriptCompiler(clu);
			for (Script script : clu.getScripts(false)) {

				boolean isActualEdited = editedObj != null && editedObj.getSpecificObject() == script;

				// Manually edited or currently edited scripts are compiled as text. The others are
				// diagram-based and only need DiagramBuilder to produce a result.
				if (script.isManualEdit() || isActualEdited) {
					try {
						// A script that is not valid and has no diagram has nothing to compile, so
						// it is dropped from the CLU and checking moves on.
						if (!script.isValid() && script.getDiagram() == null) {
							clu.removeScript(script);
							log.error(String.format("Invalid script %s. Null content. Script will be removed from CLU.",
									script.getName()));
							continue; // to next script;
						} else {
							compiler.compile(script.getContent(), script.getParameters());

						}
					} catch (IncorrectCluCommandException e) {
						reasonForWarning = String.format(Messages.tree_tooltipWrongCommandInScript, e.getCommand(),
								clu.getName(), "->", script.getName());
						throw e;
					} catch (ScriptCompileException e) {
						reasonForWarning = String.format(
								Messages.message_error_invalidCommandContainingInactiveModuleInCondition, e.getCommand(),
								clu.getName(), "->", script.getName());
						throw e;
					}
				} else {

					if (new DiagramBuilder().build(script.getDiagram()) == null) {

						InvalidScriptException invalidScriptExc = new InvalidScriptException(clu, script);
						reasonForWarning = invalidScriptExc.getMessage();
						throw invalidScriptExc;

					}
				}
			}

			for (AbstractInputOutput io : clu.getIOList(false)) {
				for (Event e : io.getEvents()) {
					for (String command : e.getCommands()) {
						reasonForWarning = String.format(Messages.tree_tooltipWrongCommandInEvent, command,
								io.getAccessPath(), e.getName());
						OMLtoLUA.check(new OMLCommand(command), clu);
					}
				}
			}
			for (PeripheryCLU peripheryCLU : clu.getPeripheryList(false)) {
				for (Event e : peripheryCLU.getEvents()) {
					for (String command : e.getCommands()) {
						reasonForWarning = String.format(Messages.tree_tooltipWrongCommandInEvent, command,
								peripheryCLU.getAccessPath(), e.getName());
						OMLtoLUA.check(new OMLCommand(command), clu);
					}
				}
			}
			// The lists are filled only as a trial generation; any failure here marks the
			// configuration invalid with the exception's message when it has one, or else the
			// generic generation message.
			try {
				reasonForWarning = Messages.tree_tooltipUnknownErrorWhileGenerateLUAConfiguration;
				FilesGeneratorFacade.fillOutputLists(clu, outputs, eventsScript, luaEvents);

				String configurationWarningMessage = FilesGeneratorFacade.validateScripts(clu);
				clu.setConfigurationWaringMessage(configurationWarningMessage);
			} catch (UnsupportedNameInInterfacesBase e) {
				reasonForWarning = e.getMessage();
				throw e;
			} catch (Exception e) {
				if (e.getMessage() != null) {
					reasonForWarning = e.getMessage();
				}
				throw e;
			}

			// An application whose interface is not empty marks the CLU invalid without throwing;
			// only the first such instance is reported.
			for (ApplicationInstance instance : clu.getApplicationsList(false)) {
				if (!ApplicationUtils.hasEmptyInterface(instance)) {
					reasonForWarning = String.format(Messages.tree_tooltipWrongInitializedApplication,
							instance.getAccessPath());
					isValid = false;
					break;
				}
			}

		} catch (Exception e) {
			// If no step ever set a specific reason, the exception is only logged and isValid
			// keeps its earlier value.
			if (reasonForWarning.equals(Messages.message_unknownerror_lblTitle)) {
				log.error("Unknown error while checking CLU configuration valid", e);
			} else {
				isValid = false;
			}

		}

		// An error message is stored only for an invalid result; a valid result leaves any earlier
		// message in place.
		if (!isValid) {
			clu.setConfigurationErrorMessage(reasonForWarning);
		}
		if (clu.isValidConfigurationOnCLU() != isValid) {
			clu.setValidConfigurationOnCLU(isValid);
		}
		return clu.isValidConfigurationOnCLU();
	}

	/**
	 * Every stored command is replaced by its OML form, translated in the context of its own CLU:
	 * those of the CLU's own events, of its modules' events and of its peripheries' events, with
	 * removed CLUs, modules and peripheries included. Each event gets a new list in the original
	 * order.
	 */
	public void translateLUAToOMLOnEveryCLU() {
		for (TreeObject treeObject : getAllCluObjectList(true, false)) {
			CLU clu = (CLU) treeObject.getSpecificObject();
			// update event commands
			for (Event event : clu.getEvents()) {
				List<String> commands = new LinkedList<String>();
				for (String command : event.getCommands()) {
					String updatedCom = new LUAtoOML(command, clu).translate();
					commands.add(updatedCom);
				}
				event.setCommands(commands);
			}
			// update events of AbstractInputOutputs
			for (AbstractInputOutput inputOutput : clu.getIOList(true)) {
				for (Event event : inputOutput.getEvents()) {
					List<String> commands = new LinkedList<String>();
					for (String command : event.getCommands()) {
						String updatedCom = new LUAtoOML(command, clu).translate();
						commands.add(updatedCom);
					}
					event.setCommands(commands);
				}
			}
			// update events of PeripheryCLUs
			for (PeripheryCLU peripheryCLU : clu.getPeripheryList(true)) {
				for (Event event : peripheryCLU.getEvents()) {
					List<String> commands = new LinkedList<String>();
					for (String command : event.getCommands()) {
						String updatedCom = new LUAtoOML(command, clu).translate();
						commands.add(updatedCom);
					}
					event.setCommands(commands);
				}
			}
			// translation of manually edited scripts
			for (Script script : clu.getScripts(true)) {
				if (script.isManualEdit()) {
					String converted = LuaScriptConverter.convert(clu, new StringBuilder(script.getContent()));
					script.setContent(converted);
				}
			}
		}
	}

	/**
	 * CLUs return themselves, and peripheries and modules use their stored CLU. Scripts and events
	 * are found by reference search over all CLUs, removed ones included. Any other type, or an
	 * object found nowhere, gives null.
	 */
	public CLU getParentCLU(ISpecificTreeObject object) {
		if (object instanceof CLU) {
			return (CLU) object;
		} else if (object instanceof Script) {
			Script script = (Script) object;
			for (CLU clu : getAllCluList(true)) {
				for (Script clusScript : clu.getScripts(true)) {
					if (clusScript == script) {
						return clu;
					}
				}
			}
		} else if (object instanceof Event) {
			Event event = (Event) object;
			for (CLU clu : getAllCluList(true)) {
				// Event owners are the CLU plus each of its CLU objects, which must all implement
				// IEventsHolder for the cast to succeed.
				List<IEventsHolder> eventHolders = new LinkedList<IEventsHolder>();
				eventHolders.add(clu);
				for (ISpecificTreeObject cObject : clu.getCluObjects(true)) {
					eventHolders.add((IEventsHolder) cObject);
				}
				for (IEventsHolder eventsHolder : eventHolders) {
					for (Event holderEvent : eventsHolder.getEvents()) {
						if (holderEvent == event) {
							return clu;
						}
					}
				}
			}
		} else if (object instanceof PeripheryCLU) {
			PeripheryCLU periphery = (PeripheryCLU) object;
			return periphery.getClu();
		} else if (object instanceof AbstractInputOutput) {
			return ((AbstractInputOutput) object).getClu();
		}
		return null;
	}
	
	/**
	 * Walks CLUs from TreeModel.getAllClu and gathers each CLU's module list with the flag false,
	 * keeping the order of the CLUs.
	 */
	public List<AbstractInputOutput> getAllModules() {
		List<AbstractInputOutput> modules = new LinkedList<AbstractInputOutput>();
		for (CLU clu : TreeModel.getInstance().getAllClu()) {
			for (AbstractInputOutput io : clu.getIOList(false)) {
				modules.add(io);
			}
		}
		return modules;
	}

	/**
	 * StringUtils.equals is null-safe, so a null name matches a module whose name is null; the
	 * first match wins.
	 */
	public AbstractInputOutput getIoByName(String moduleName) {
		for (AbstractInputOutput io : getAllModules()) {
			if (StringUtils.equals(io.getName(), moduleName)) {
				return io;
			}
		}
		return null;
	}

	public List<PeripheryCLU> getAllPeriphery() {
		List<PeripheryCLU> modules = new LinkedList<PeripheryCLU>();
		for (CLU clu : TreeModel.getInstance().getAllClu()) {
			modules.addAll(clu.getPeripheryList(false));
		}
		return modules;
	}

	/**
	 * A periphery matches when its type name equals the enum constant's name, ignoring case.
	 */
	public List<PeripheryCLU> getAllPeripheryByType(PeripheryObjects type) {
		List<PeripheryCLU> modules = new LinkedList<PeripheryCLU>();
		for (PeripheryCLU clu : getAllPeriphery()) {
			if (clu.getTypeName().equalsIgnoreCase(type.name())) {
				modules.add(clu);
			}
		}
		return modules;
	}

	/**
	 * Access paths are compared ignoring case; the first match across all CLUs wins.
	 */
	public PeripheryCLU getPeripheryByAccessPath(String accessPath) {
		for (PeripheryCLU cluPCLU : getAllPeriphery()) {
			if (cluPCLU.getAccessPath().equalsIgnoreCase(accessPath)) {
				return cluPCLU;
			}
		}
		return null;
	}

	/**
	 * Unlike the control list, sources are limited to modules of the given CLU and to three class
	 * ids, then sorted with SOURCE_MODULES.
	 */
	public List<AbstractInputOutput> getAllSourceModulesForThermostat(CLU main) {
		List<AbstractInputOutput> modules = new LinkedList<AbstractInputOutput>();
		for (AbstractInputOutput module : getAllModules()) {
			if (module.getClu().equals(main)){
				if ("12".equals(module.getClassTypeId()) ||
						"20".equals(module.getClassTypeId())||
						"23".equals(module.getClassTypeId()) ) {
					modules.add(module);
				}
			}
		}
		Collections.sort(modules, SortComparators.SOURCE_MODULES);
		return modules;
	}
	/**
	 * Control candidates come from every CLU, with no CLU filter, and are sorted with
	 * CONTROL_MODULES.
	 */
	public List<AbstractInputOutput> getAllControlModulesForThermostat() {
		List<AbstractInputOutput> modules = new LinkedList<AbstractInputOutput>();
		for (AbstractInputOutput module : getAllModules()) {
			if ("4".equals(module.getClassTypeId())|| // voltage output
					"13".equals(module.getClassTypeId()) || // solid state relay
					"5".equals(module.getClassTypeId()) || // relay output
					"52".equals(module.getClassTypeId()) ||	//OC ouput
					"60".equals(module.getClassTypeId()) ) {
				modules.add(module);
			}
		}
		Collections.sort(modules, SortComparators.CONTROL_MODULES);
		return modules;
	}
	
	/**
	 * Both the numeric module id and the exact type string must match; every module is expected to
	 * have a module object set.
	 */
	public List<AbstractInputOutput> getIOByModuleIdAndType(long moduleId, String outputType) {
		List<AbstractInputOutput> modules = new LinkedList<AbstractInputOutput>();
		for (AbstractInputOutput module : getAllModules()) {

			if (module.getModule().getModuleID() == moduleId  && module.getType().equals(outputType)) {
					modules.add(module);
			}
		}
		return modules;
	}

	/**
	 * Null-safe exact match on the display name, first periphery across all CLUs.
	 */
	public PeripheryCLU getPeripheryByName(String name) {
		for (PeripheryCLU cluPCLU : getAllPeriphery()) {
			if (StringUtils.equals(cluPCLU.getName(), name)) {
				return cluPCLU;
			}
		}
		return null;
	}
	

}
