package pl.peldelia.om.utils.tasks;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

import pl.peldelia.Messages;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.DefinedFeature;
import pl.peldelia.om.model.EmbeddedFeature;
import pl.peldelia.om.model.MethodSignature;
import pl.peldelia.om.model.ScriptParameter;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.interfaces.IEmbeddedFeaturesHolder;
import pl.peldelia.om.model.interfaces.IMethodsHolder;
import pl.peldelia.om.model.interfaces.ISpecificTreeObject;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.utils.TreeObjectRules;
import pl.peldelia.om.utils.format.SignatureFormatter;

/**
 * The feature and method trees of the command dialog, and the change marks of tree objects.
 * <p>
 * A tree is a detached root (id -1) standing for the object, with a container node for its
 * features, its user features and its methods; the nodes hold the model's features and method
 * signatures. A method node is named with its parameters, e.g. "SetValue(value)".
 */
public class ScriptParameterTrees {

	/**
	 * Tree of a CLU: its features, user features, methods and, when asked, its scripts as methods.
	 * 
	 * @param restricted
	 *            only what can be read (no write-only feature): conditions and read-only dialogs
	 * @param withScripts
	 *            the CLU's scripts are offered as methods (commands outside a script)
	 */
	public static TreeObject createCluTree(TreeObject cluObject, boolean restricted, boolean withScripts) {
		final CLU clu = (CLU) cluObject.getSpecificObject();
		final TreeObject root = createRoot(cluObject);
		addFeatures(root, clu, restricted);

		final TreeObject definedFeatures = new TreeObject(-1, Messages.common_lblDefinedFeatures, ObjectType.DEFINED_FEATURES_CONTAINER);
		for (DefinedFeature feature : clu.getDefinedFeaturesList())
			addNode(definedFeatures, feature, feature.getName(), ObjectType.DEFINED_FEATURE, restricted);
		addContainer(root, definedFeatures);

		final TreeObject methods = createMethods(clu, restricted);
		if (withScripts)
			methods.addChildren(ObjectManagerModel.getInstance().getScriptMethodsForObject(cluObject));
		addContainer(root, methods);
		return root;
	}

	/**
	 * Tree of an input/output: its features and methods.
	 * 
	 * @param restricted
	 *            only what can be read
	 */
	public static TreeObject createIoTree(TreeObject ioObject, boolean restricted) {
		return createObjectTree(ioObject, restricted);
	}

	/**
	 * Tree of a periphery: its features and methods.
	 * 
	 * @param restricted
	 *            only what can be read
	 */
	public static TreeObject createPeripheryTree(TreeObject peripheryObject, boolean restricted) {
		return createObjectTree(peripheryObject, restricted);
	}

	/**
	 * @return one SCRIPT_PARAMETER node per parameter, named by it
	 */
	public static List<TreeObject> createParameterTree(List<ScriptParameter> parameters) {
		final List<TreeObject> nodes = new ArrayList<TreeObject>();
		for (ScriptParameter parameter : parameters) {
			final TreeObject node = new TreeObject(-1, parameter.getName(), ObjectType.SCRIPT_PARAMETER);
			node.setSpecificObject(parameter);
			nodes.add(node);
		}
		return nodes;
	}

	/**
	 * @return the first selected tree object, or null
	 */
	public static TreeObject getSelectedTreeObject(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			final Object element = ((IStructuredSelection) selection).getFirstElement();
			if (element instanceof TreeObject)
				return (TreeObject) element;
		}
		return null;
	}

	/**
	 * Marks the object as changed (its label shows "*", TreeObject.isObjectWithDirtyChilds finds
	 * it), or clears the mark.
	 */
	public static void markObject(TreeObject object, boolean changed) {
		object.setDirty(changed);
	}

	/**
	 * {@link #markObject(TreeObject, boolean)} for each object.
	 */
	public static void markObjects(List<TreeObject> objects, boolean changed) {
		for (TreeObject object : objects)
			markObject(object, changed);
	}

	/**
	 * Brings an object restored from the trash back into the project: what lies under it and the
	 * objects above it are no longer removed, and the object is marked.
	 */
	public static void updateObject(TreeObject object, boolean changed) {
		object.markChildsAsNotRemoved(false);
		for (TreeObject parent = object.getParent(); parent != null; parent = parent.getParent()) {
			if (parent.isRemoved())
				parent.setRemoved(false);
		}
		markObject(object, changed);
	}

	private static TreeObject createObjectTree(TreeObject object, boolean restricted) {
		final TreeObject root = createRoot(object);
		addFeatures(root, (IEmbeddedFeaturesHolder) object.getSpecificObject(), restricted);
		addContainer(root, createMethods((IMethodsHolder) object.getSpecificObject(), restricted));
		return root;
	}

	/** A detached copy of the object's node: the trees' nodes take their colours from it. */
	private static TreeObject createRoot(TreeObject object) {
		final TreeObject root = new TreeObject(-1, object.getName(), object.getType());
		root.setSpecificObject(object.getSpecificObject());
		return root;
	}

	private static void addFeatures(TreeObject root, IEmbeddedFeaturesHolder holder, boolean restricted) {
		final TreeObject features = new TreeObject(-1, Messages.common_lblEmbeddedFeatures, ObjectType.EMBEDDED_FEATURES_CONTAINER);
		for (EmbeddedFeature feature : holder.getEmbeddedFeatures())
			addNode(features, feature, feature.getName(), ObjectType.EMBEDDED_FEATURE, restricted);
		addContainer(root, features);
	}

	private static TreeObject createMethods(IMethodsHolder holder, boolean restricted) {
		final TreeObject methods = new TreeObject(-1, Messages.common_lblMethods, ObjectType.METHOD_CONTAINER);
		for (MethodSignature method : holder.getMethods()) {
			if (method.isVisible())
				addNode(methods, method, method.getName() + SignatureFormatter.format(method.getParameters()), ObjectType.METHOD, restricted);
		}
		return methods;
	}

	private static void addNode(TreeObject container, ISpecificTreeObject object, String name, ObjectType type, boolean restricted) {
		final TreeObject node = new TreeObject(-1, name, type);
		node.setSpecificObject(object);
		if (!restricted || TreeObjectRules.isReadable(node))
			container.addChild(node);
	}

	/** Empty containers are left out. */
	private static void addContainer(TreeObject root, TreeObject container) {
		if (container.hasChildren())
			root.addChild(container);
	}
}
