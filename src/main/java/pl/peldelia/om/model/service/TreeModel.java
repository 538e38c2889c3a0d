/*
 * Holds the project's object tree as a single lazily created instance, rooted at a container with
 * two sub-roots (Object Manager and Visual Builder), and keeps flat indexes of it: real objects by
 * id, and links grouped under the id they share with the object they point to. The tree is the
 * source of truth: most lookups first call flatTree, which clears both indexes and the
 * ObjectManagerModel and rebuilds the indexes by a breadth-first walk, while lastSeqValue tracks
 * the highest id seen so new objects get unused ids. Removal keeps the tree, both indexes and
 * ObjectManagerModel in step. Project properties are read and written as XStream object streams,
 * with the project cipher key prepared before writing and released afterwards.
 */
package pl.peldelia.om.model.service;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.ConversionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;

import pl.peldelia.Messages;
import pl.peldelia.om.cipher.CipherKey;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.mediameasurement.db.DatabaseWrapper;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.ProjectProperties;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.interfaces.ISpecificTreeObject;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.utils.CipherKeyUtils;
import pl.peldelia.om.utils.TreeObjectAccessors;
import pl.peldelia.om.utils.TreeObjectRules;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.om.utils.xml.ProjectXmlSerializer;

public class TreeModel {
	public static final int FAKE_TREE_OBJECT_ID = -1;
	private static final String ENCODING = "UTF-8";
	
	/**
	 * Non-link objects by id, excluding add-action placeholders; rebuilt by every flatTree, so it
	 * is only current right after one.
	 */
	private final Map<Integer, TreeObject> treeObjectMap = new HashMap<Integer, TreeObject>();
	/**
	 * A link carries the same id as its target object, so one key can hold several links in
	 * different places of the tree.
	 */
	private final Map<Integer, Set<TreeObject>> treeObjectLinkMap = new HashMap<Integer, Set<TreeObject>>();
	private ProjectProperties projectProperties = new ProjectProperties();
	private final ObjectManagerModel objectManagerModel = ObjectManagerModel.getInstance();
	private static TreeModel treeModel;
	private TreeObject rootTree;
	private TreeObject objectsRootTree;
	private TreeObject visualDiagramsRootTree;
	/**
	 * Highest id seen or last handed out; -1 means "not seeded", letting
	 * checkAndUpdateLastSeqValue take the first id it meets.
	 */
	private int lastSeqValue;
	private boolean treeSaved;
	private IProject project;
	private File originProjectFilePath;
	private transient DatabaseWrapper measurementDatabase;
	private Long lastCloudSync;
	
	private static Logger log = Logger.getLogger(TreeModel.class);
	
	private boolean change;

	private TreeModel() {
	}

	public static TreeModel getInstance() {
		if (treeModel == null) {
			treeModel = new TreeModel();
		}
		return treeModel;
	}

	/**
	 * With lastSeqValue at -1 and the map cleared, createRootTree hands out ids 0, 1 and 2 to the
	 * root, Object Manager and Visual Builder.
	 */
	public void removeAll() {
		lastSeqValue = -1;
		treeObjectLinkMap.clear();
		treeObjectMap.clear();
		rootTree = createRootTree();
	}

	public TreeObject getObjectsRootTree() {
		return objectsRootTree;
	}

	public TreeObject getVisualDiagramsRootTree() {
		return visualDiagramsRootTree;
	}

	public TreeObject getRootTree() {
		return rootTree;
	}
	
	public DatabaseWrapper getMeasurementDatabase() {
		return measurementDatabase;
	}
	
	public void setMeasurementDatabase(DatabaseWrapper measurementDatabase) {
		this.measurementDatabase = measurementDatabase;
	}

	public Long getLastCloudSync() {
		return lastCloudSync;
	}
	
	public void setLastCloudSync(Long lastCloudSync) {
		this.lastCloudSync = lastCloudSync;
	}

	/**
	 * Called on its own, the three nodes take the next free ids after the current lastSeqValue and
	 * are registered in the id map before being linked; the Object Manager node is also passed to
	 * ObjectManagerModel.
	 */
	public TreeObject createRootTree() {
		incrementSeqValue();
		rootTree = new TreeObject(lastSeqValue, Messages.tree_lblSystem, ObjectType.CONTAINER);
		treeObjectMap.put(rootTree.getId(), rootTree);
		
		incrementSeqValue();
		objectsRootTree = new TreeObject(lastSeqValue, "Object Manager", ObjectType.OBJECT_MANAGER);
		treeObjectMap.put(objectsRootTree.getId(), objectsRootTree);
		rootTree.addChild(objectsRootTree);
		
		incrementSeqValue();
		visualDiagramsRootTree = new TreeObject(lastSeqValue, "Visual Builder", ObjectType.VISUAL_BUILDER);
		treeObjectMap.put(visualDiagramsRootTree.getId(), visualDiagramsRootTree);
		rootTree.addChild(visualDiagramsRootTree);
		
		// updating model list
		objectManagerModel.setObjectsRootTree(objectsRootTree);
		return rootTree;
	}

	/**
	 * The do-while advances at least once and skips ids already in the id map; for example, with
	 * lastSeqValue 4 and ids 5 and 6 taken, the result is 7. Only treeObjectMap is checked, not
	 * the link map.
	 */
	public void incrementSeqValue() {
		do {
			lastSeqValue++;
		} while (treeObjectMap.containsKey(lastSeqValue));
	}

	public int getSeqValue() {
		return lastSeqValue;
	}

	/**
	 * On an id clash the object gets the next free id by reflection on a field named "id" declared
	 * on its runtime class; if that lookup or write throws, the error is only logged and the
	 * object is stored under its old id, replacing the earlier entry.
	 */
	public void addObject(TreeObject object) {
		if (treeObjectMap.containsKey(object.getId())) {
			log.error("Detected object on the tree with the same ID. Will be assigned a new ID.");
			try {
				incrementSeqValue();
				Field field = object.getClass().getDeclaredField("id");
				field.setAccessible(true);
				field.set(object, getSeqValue());
			} catch (Exception e) {
				log.error("Can't assign new ID to the object.", e);
			}
		} 
		treeObjectMap.put(object.getId(), object);
	}

	/**
	 * Links are collected in a set per id, so set membership follows TreeObject's equals and
	 * hashCode.
	 */
	protected void addObjectLink(TreeObject object) {
		if (!treeObjectLinkMap.containsKey(object.getId())) {
			treeObjectLinkMap.put(object.getId(), new HashSet<TreeObject>());
		}
		treeObjectLinkMap.get(object.getId()).add(object);
	}

	/**
	 * The index is rebuilt even when id is null, which then returns null.
	 */
	public TreeObject getTreeObjectById(Integer id) {
		flatTree();
		if (id != null) {
			return treeObjectMap.get(id);
		}
		return null;
	}
	
	/**
	 * Matches by reference identity of the specific object, not by equals.
	 */
	public List<TreeObject> getTreeObjectsWithSpecificObject(ISpecificTreeObject specificObject) {
		flatTree();
		List<TreeObject> result = new LinkedList<TreeObject>();
		for (Map.Entry<Integer, TreeObject> object : treeObjectMap.entrySet()) {
			if (specificObject == object.getValue().getSpecificObject()) {
				result.add(object.getValue());
			}
		}
		return result;
	}

	public boolean isProjectSaved() {
		if (isTreeSaved() && getProject() != null && getProject().exists()) {
			return true;
		}
		return false;
	}

	public boolean isTreeSaved() {
		return treeSaved;
	}

	/**
	 * Every CLU is re-validated through ObjectManagerModel before the flag is stored, whichever
	 * value is passed; each CLU object's specific object is cast to CLU.
	 */
	public void setTreeSaved(boolean treeSaved) {
		for (TreeObject object : ObjectManagerModel.getInstance().getAllCluObjectList(false, false)) {
			CLU clu = (CLU) object.getSpecificObject();
			ObjectManagerModel.getInstance().checkValidConfigurationOnCLU(clu);
		}
		this.treeSaved = treeSaved;
	}

	/**
	 * The loaded root must have exactly two children, otherwise ConversionException is thrown;
	 * each child is matched by type, so a root reference whose type is not found keeps its
	 * previous value.
	 */
	public void reloadTree(File systemFile) throws FileNotFoundException, IOException, ClassNotFoundException, ConversionException {
		rootTree = (TreeObject) ProjectXmlSerializer.read(systemFile);
		if (rootTree.getChildren().size() != 2) {
			throw new ConversionException("No Visual Builder or Object Manager in system.xml file!");
		}
		for (TreeObject object : rootTree.getChildren()) {
			if (object.getType() == ObjectType.VISUAL_BUILDER) {
				this.visualDiagramsRootTree = object;
			} else if (object.getType() == ObjectType.OBJECT_MANAGER) {
				this.objectsRootTree = object;
				this.objectManagerModel.setObjectsRootTree(objectsRootTree);
			}
		}
		// Resetting to -1 lets flatTree seed the counter from the loaded ids, e.g. ids 0 to 57
		// leave it at 57, so the next new object gets 58.
		lastSeqValue = -1;
		flatTree();
	}

	/**
	 * Clearing ObjectManagerModel here means every flatTree call wipes that model too.
	 */
	public void clearModels() {
		treeObjectMap.clear();
		objectManagerModel.clearModel();
		treeObjectLinkMap.clear();
	}

	/**
	 * Live view of the id map as of the last flatTree; no rebuild happens here.
	 */
	public Collection<TreeObject> getTreeObjectList() {
		return treeObjectMap.values();
	}

	/**
	 * This method is necessary to register every required object in the objectList
	 */
	private void flatTree() {
		clearModels();
		LinkedList<TreeObject> queue = new LinkedList<TreeObject>();
		if (rootTree != null) {
			queue.add(rootTree);
			// Seeds the counter from the root when it is -1; otherwise the counter only grows, so
			// removals never lower it.
			checkAndUpdateLastSeqValue(rootTree.getId());
			while (!queue.isEmpty()) {
				TreeObject object = queue.remove();
				checkAndUpdateLastSeqValue(object.getId());
				// adding the object to objectList
				// new state of an object shouldn't be stored in the tree
				if (!TreeObjectRules.isAddAction(object)) {
					if (object.isLink()){
						addObjectLink(object);
					} else {
						addObject(object);
					}
				}
				if (object.hasChildren()) {
					queue.addAll(object.getChildren());
				}
			}
		}
	}

	private void checkAndUpdateLastSeqValue(int id) {
		if (lastSeqValue == -1) {
			lastSeqValue = id;
		} else {
			if (id > lastSeqValue) { // update last sequence number
				lastSeqValue = id;
			}
		}
	}

	/**
	 * Removes the treeObject together with its subtree (or only the link) and returns the removed non-link objects.
	 */
	public Set<TreeObject> removeObject(TreeObject treeObject) {
		// The result contains only subtree members that were in the id map, so add-action objects
		// and links are left out.
		flatTree();
		Set<TreeObject> result = new HashSet<TreeObject>();
		//if we want to remove the Link - just remove link
		// other rule - remove IO, remove link
		if (!treeObject.isLink()) {
			// we remove object recursively. So - linked objects can be deleted as child object
			Set<TreeObject> trees = new HashSet<TreeObject>();
			// The set includes treeObject itself plus every descendant.
			listObjectsRecursively(treeObject, trees);
			for (TreeObject childTree : trees) {
				if (childTree.isLink()) {
					continue; // a link goes with its parent; the object it points to stays
				}
				if (treeObjectMap.containsKey(childTree.getId())) {
					treeObjectMap.remove(childTree.getId());
					result.add(childTree);
				}
				// the links of a removed object go with it
				if (treeObjectLinkMap.containsKey(childTree.getId())) {
					// Links elsewhere in the tree that point to a removed object are detached from
					// their parents; their map entry has already been removed by this call.
					for (TreeObject link : treeObjectLinkMap.remove(childTree.getId())) {
						removeObjectLinkWithoutMapUpdate(link);
					}
				}
				// Types not listed need no extra cleanup in ObjectManagerModel.
				switch (childTree.getType()) {
				case APPLICATION:
					objectManagerModel.removeApplication(childTree);
					break;
				case HARDWARE_PERIPHERY:
				case PROGRAMMABLE_PERIPHERY:
					objectManagerModel.removePeriphery(childTree);
					break;
				case SCRIPT:
					objectManagerModel.removeScript(childTree);
					break;
				case INPUT:
				case OUTPUT:
				case UNKNOWN_IO:
					objectManagerModel.removeIO(childTree);
					break;
				}
			}
			// Only the subtree's root is detached; its descendants stay attached to it.
			if (treeObject.getParent() != null) {
				treeObject.getParent().removeChild(treeObject);
			}
		} else {
			// Removing a link leaves its target object and other links untouched, and the returned
			// set is empty.
			removeObjectLink(treeObject);
		}
		return result;
	}

	private void listObjectsRecursively(TreeObject tree, Set<TreeObject> trees) {
		trees.add(tree);
		for (TreeObject object : tree.getChildren()) {
			listObjectsRecursively(object, trees);
		}
	}

	private void removeObjectLinkWithoutMapUpdate(TreeObject link) {
		link.getParent().removeChild(link);
	}

	/**
	 * Drops the first set entry whose parent equals the given link's parent, then detaches the
	 * given link itself; with two links to one object under the same parent, only one is removed
	 * per call. An emptied set drops the key.
	 */
	private void removeObjectLink(TreeObject link) {
		if (link.isLink()) {
			Set<TreeObject> links = treeObjectLinkMap.get(link.getId());
			if (links != null) {
				Iterator<TreeObject> linkIterator = links.iterator();
				while (linkIterator.hasNext()) {
					TreeObject object = linkIterator.next();
					if (object.getParent().equals(link.getParent())) {
						linkIterator.remove();
						removeObjectLinkWithoutMapUpdate(link);
						break;
					}
				}
				if (links.size() == 0) {
					treeObjectLinkMap.remove(link.getId());
				}
			}
		}
	}

	public IProject getProject() {
		return project;
	}

	/**
	 * Both arguments are dereferenced to record the project in the recent-projects list, so
	 * neither may be null.
	 */
	public void setProject(IProject project, File projectFilePath) {
		this.project = project;
		this.originProjectFilePath = projectFilePath;
		RecentProjectsManager.getInstance().addProject(project.getName(), projectFilePath.getPath());
	}
	
	public File getOriginProjectFilePath(){
		return originProjectFilePath;
	}

	/**
	 * Returns the first match in HashMap order, so with several matches which one wins is not
	 * defined.
	 */
	public TreeObject getObjectByName(String name, ObjectType singleType) {
		flatTree();
		for (TreeObject object : treeObjectMap.values()) {
			if (object.getType() == singleType && object.getName().equals(name)) {
					return object;
			}
		}
		return null;
	}
	
	/**
	 * No rebuild here, so results reflect the last flatTree; objects flagged as removed are
	 * skipped.
	 */
	public List<TreeObject> getObjectsWithType(ObjectType singleType) {
		List<TreeObject> list = new LinkedList<TreeObject>();
		for (TreeObject object : treeObjectMap.values()) {
			if (object.getType() == singleType && !object.isRemoved()) {
					list.add(object);
			}
		}
		return list;
	}

	public TreeObject getObjectByName(String name) {
		flatTree();
		for (TreeObject object : treeObjectMap.values()) {
			if (object.getName().equals(name)) {
					return object;
			}
		}
		return null;
	}

	/**
	 * Matches when the name is equal and the type is any one of the given types.
	 */
	public TreeObject getObjectByName(String name, ObjectType[] types) {
		flatTree();
		for (TreeObject object : treeObjectMap.values()) {
			if (object.getName().equals(name)) {
				for (ObjectType type : types) {
					if (object.getType() == type) {
						return object;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Prefix match; an empty prefix matches any object of the type.
	 */
	public TreeObject getObjectByNameStartsWith(String name, ObjectType type) {
		flatTree();
		for (TreeObject object : treeObjectMap.values()) {
			if (object.getName().startsWith(name) && object.getType() == type) {
					return object;
			}
		}
		return null;
	}
	
	public ProjectProperties getProjectProperties() {
		return projectProperties;
	}

	public void setProjectProperties(ProjectProperties projectProperties) {
		this.projectProperties = projectProperties;
	}

	/**
	 * Reads the first object of the stream as ProjectProperties; the cipher key is released and
	 * then initialized, so it must not be null. Close failures are only logged.
	 */
	public void loadProjectProperties(File systemFile) throws FileNotFoundException, IOException, ClassNotFoundException, ConversionException {
		ObjectInputStream in = null;
		FileInputStream fileInputStream = null;
		try {
			XStream xstream = ProjectXmlSerializer.createXStream();
			fileInputStream = new FileInputStream(systemFile);
			in = xstream.createObjectInputStream(fileInputStream);
			projectProperties = (ProjectProperties) in.readObject();
			CipherKey projectCipherKey = projectProperties.getProjectCipherKey();
			CipherKeyUtils.releaseCipherKey(projectCipherKey);
			projectCipherKey.initialize();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				log.warn("Error while closing ObjectInputStream after reading project's property from file", e);
			}
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			} catch (IOException e) {
				log.warn("Error while closing FileInputStream after reading project's property from file", e);
			}
		}
	}

	/**
	 * Returns true only when writing and closing succeed; I/O failures are logged, shown in an
	 * error dialog on the workbench shell, and give false.
	 */
	public boolean saveProjectProperties(File systemFile) {
		ObjectOutputStream out = null;
		FileOutputStream fileOutputStream = null;
		OutputStreamWriter outputStreamWriter = null;
		// The key is prepared before writing and released in the finally block whether or not the
		// write succeeded.
		CipherKeyUtils.prepareCipherKey(projectProperties.getProjectCipherKey());
		try {
			projectProperties.setVersionExt(WorkbenchUtils.generateVersionExt((AtomicInteger) null));
			projectProperties.setVersion(6);
			XStream xstream = ProjectXmlSerializer.createXStream();
			fileOutputStream = new FileOutputStream(systemFile);
			outputStreamWriter = new OutputStreamWriter(fileOutputStream, ENCODING);
			out = xstream.createObjectOutputStream(outputStreamWriter);
			out.writeObject(projectProperties);
			// Closing inside the try lets a failing close reach the IOException handler, and
			// clearing out first stops the finally block from closing it again.
			ObjectOutputStream writtenOut = out;
			out = null;
			writtenOut.close();
			return true;
		} catch (FileNotFoundException e) {
			log.error("Error writing the project properties", e);
			MessageDialogs.showError(WorkbenchUtils.getWorkbenchWindow().getShell(), Messages.common_lblError, Messages.message_errorsaveprojectproperties_lblMessage);
		} catch (IOException e) {
			log.error("Error writing the project properties", e);
			MessageDialogs.showError(WorkbenchUtils.getWorkbenchWindow().getShell(), Messages.common_lblError, Messages.message_errorsaveprojectproperties_lblMessage);
		} finally {
			CipherKeyUtils.releaseCipherKey(projectProperties.getProjectCipherKey());
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				log.warn("Error while closing output stream after saving project properties. ", e);
			}
			try {
				if (outputStreamWriter != null) {
					outputStreamWriter.close();
				}
			} catch (IOException e) {
				log.warn("Error while closing OutputStreamWriter after saving project properties. ", e);
			}
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
				log.warn("Error while closing FileOutputStream after saving project properties. ", e);
			}
		}
		return false;
	}

	/**
	 * Live map; changes by callers affect this model.
	 */
	public Map<Integer, Set<TreeObject>> getTreeObjectLinkMap() {
		return treeObjectLinkMap;
	}

	/**
	 * Method used to update real object (not link) and all it's links in the tree. 
	 * @param realObject - object not in the link
	 */
	public void updateObjectWithLinks(TreeObject realObject) {
		flatTree();
		switch (realObject.getType()) {
		case INPUT:
		case OUTPUT:
		case UNKNOWN_IO:
		case HARDWARE_PERIPHERY:
		case PROGRAMMABLE_PERIPHERY:
			Set<TreeObject> objects = treeObjectLinkMap.get(realObject.getId());
			if (objects != null) {
				for (TreeObject object : objects) {
					object.setName(realObject.getName());
				}
			}
			break;
		}
		treeObjectMap.get(realObject.getId()).setName(realObject.getName());
	}

	/**
	 * Method to transfer links belonging to removedObject to newObject
	 */
	public void transferLinkToAnotherObject(TreeObject removedObject, TreeObject newObject) {
		if (removedObject.getType() != newObject.getType()) {
			return;
		}
		switch (removedObject.getType()) {
		case INPUT:
		case OUTPUT:
		case UNKNOWN_IO:
			Set<TreeObject> links = treeObjectLinkMap.get(removedObject.getId());
			if (links != null) {
				for (TreeObject link : links) {
					link.setNewParentForLink(newObject);
				}
				treeObjectLinkMap.remove(removedObject.getId());
				treeObjectLinkMap.put(newObject.getId(), links);
			}
			break;
		}
	}
	
	/**
	 * Depth-first walk that resets each child's parent reference to the node holding it, e.g.
	 * after children were replaced without parent updates.
	 */
	public void reorganizeTree() {
		fixChildren(rootTree);
	}

	private void fixChildren(TreeObject parent) {
		if (parent == null || parent.getChildren() == null) {
			return;
		}
		for (TreeObject child: parent.getChildren()) {
			child.setParent(parent);
			fixChildren(child);
		}
	}

	/**
	 * Reads only direct CLU children of the Object Manager root through the shared instance,
	 * without rebuilding the indexes.
	 */
	public List<CLU> getAllClu() {
		List<TreeObject> childsWithType = TreeModel.getInstance().getObjectsRootTree().getChildsWithType(ObjectType.CLU);
		List<CLU> result = new ArrayList<CLU>();
		for (TreeObject tObject : childsWithType) {
			result.add(TreeObjectAccessors.getClu(tObject));
		}
		return result;
	}
	
	public boolean isChange() {
		return change;
	}
	
	public void setChange(boolean change) {
		this.change = change;
	}
}
