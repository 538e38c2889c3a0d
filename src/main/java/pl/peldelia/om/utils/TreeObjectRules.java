/*
 * Static rule tables and predicates decide, from a tree node's ObjectType and sometimes its
 * parent, grandparent or backing model object, which UI actions apply to it and whether it can be
 * pasted, moved, edited, read, started or persisted. Action rules are fixed sets built once at
 * class load, and getAllowedActions merges a node's set with those of all its ancestors. Several
 * predicates look through the node to a CLU or AbstractInputOutput to report disabled, emergency,
 * inactive or WiFi-related states. getStatisticAccessPaths reads the ObjectManagerModel singleton
 * rather than a given node.
 */
package pl.peldelia.om.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.EmbeddedFeature;
import pl.peldelia.om.model.ProjectProperties;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.interfaces.ISpecificTreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.iomodules.InputOutputDefinition;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.types.AccessTypes;
import pl.peldelia.om.model.types.ObjectType;

public class TreeObjectRules {
    /**
     * The full universe of 17 action identifiers; getAllowedActions subtracts granted actions from
     * a copy of it, and returns this same instance when nothing is granted.
     */
    private static HashSet<String> allActions = setOf("pl.peldelia.om.newContainer",
                                                      "pl.peldelia.om.newCLU",
                                                      "pl.peldelia.om.cleanCLU",
                                                      "pl.peldelia.om.newScript",
                                                      "pl.peldelia.om.addScript",
                                                      "pl.peldelia.om.addPeriphery",
                                                      "pl.peldelia.om.assignIO",
                                                      "pl.peldelia.om.discoverCLU",
                                                      "pl.peldelia.vb.newVisualDiagram",
                                                      "pl.peldelia.vb.addVisualDiagram",
                                                      "pl.peldelia.vb.newVisualDiagramContainer",
                                                      "pl.peldelia.vb.createSkin",
                                                      "pl.peldelia.om.sendChangedCLUs",
                                                      "pl.peldelia.om.generateGUI",
                                                      "pl.peldelia.om.saveZip",
                                                      "pl.peldelia.om.createZip",
                                                      "pl.peldelia.om.cloneInterface");
    /**
     * Keyed by node type; a type with no entry (for example SCRIPT or DIAGRAM) maps to null, which
     * callers treat as "grants nothing".
     */
    private static Map<ObjectType, Set<String>> actionsByType = new HashMap<ObjectType, Set<String>>();

    static {
        actionsByType.put(ObjectType.CLU, setOf("pl.peldelia.om.cleanCLU",
                                                "pl.peldelia.om.addPeriphery",
                                                "pl.peldelia.om.generateGUI",
                                                "pl.peldelia.om.assignIO",
                                                "pl.peldelia.om.newScript",
                                                "pl.peldelia.om.addScript"));
        actionsByType.put(ObjectType.CONTAINER, setOf("pl.peldelia.om.generateGUI"));
        actionsByType.put(ObjectType.SCRIPT_CONTAINER, setOf("pl.peldelia.om.newScript",
                                                             "pl.peldelia.om.addScript"));
        actionsByType.put(ObjectType.OBJECT_MANAGER, setOf("pl.peldelia.om.newContainer",
                                                           "pl.peldelia.om.newCLU",
                                                           "pl.peldelia.om.discoverCLU",
                                                           "pl.peldelia.om.generateGUI",
                                                           "pl.peldelia.om.sendChangedCLUs"));
        actionsByType.put(ObjectType.DIAGRAM_CONTAINER, setOf("pl.peldelia.vb.newVisualDiagram",
                                                              "pl.peldelia.vb.addVisualDiagram",
                                                              "pl.peldelia.om.saveZip",
                                                              "pl.peldelia.om.createZip",
                                                              "pl.peldelia.om.cloneInterface"));
        actionsByType.put(ObjectType.VISUAL_BUILDER, setOf("pl.peldelia.vb.newVisualDiagramContainer",
                                                           "pl.peldelia.vb.createSkin",
                                                           "pl.peldelia.om.generateGUI"));
        // HashMap accepts a null key, used here for the case where no tree object is given, so
        // getActionsFor(null) yields only discoverCLU.
        actionsByType.put(null, setOf("pl.peldelia.om.discoverCLU"));
    }

    /**
     * Returns the shared set held in actionsByType rather than a copy, or null when the node's
     * type has no entry.
     */
    public static Set<String> getActionsFor(TreeObject object) {
        if (object != null) {
            return actionsByType.get(object.getType());
        } else {
            return actionsByType.get(null);
        }
    }

    /**
     * Returns the complement: every action in allActions that neither the object nor any ancestor
     * grants. For example, a SCRIPT_CONTAINER under a CLU is granted the six CLU actions
     * (newScript and addScript are in both sets), so 11 of the 17 actions come back.
     */
    public static Set<String> getAllowedActions(TreeObject object) {
        Set<String> result = getActionsFor(object);
        // work on a copy so the shared per-type sets stay unchanged
        if (result != null) result = new HashSet<String>(result);
        // Walks the parent chain to the root, so an action granted by any ancestor is inherited; a
        // null object skips the loop entirely.
        for (TreeObject parent = object == null ? null : object.getParent(); parent != null; parent = parent.getParent()) {
            Set<String> availableActions = getActionsFor(parent);
            if (availableActions != null) {
                if (null == result) {
                    // The first non-null ancestor set is copied before use, because the object
                    // itself may have contributed nothing and the shared set must not be filled.
                    result = new HashSet<String>(availableActions);
                } else {
                    result.addAll(availableActions);
                }
            }
        }
        // Neither the node nor any ancestor has an entry, so every action is returned, as the
        // shared allActions instance.
        if (result == null) return allActions;
        // Example: for a null object the result is {discoverCLU}, so 16 of the 17 actions come
        // back.
        Set<String> disallowed = new HashSet<String>(allActions);
        disallowed.removeAll(result);
        return disallowed;
    }

    public static Set<String> getAllActions() {
        return allActions;
    }

    /**
     * Check whether this object can be pasted into target object.
     *
     * @param object            source object
     * @param targetGroupObject target group object
     * @return true when the paste operation is possible
     */
    public static boolean canPasteInto(TreeObject object, TreeObject targetGroupObject) {
        // Missing source or target means no paste.
        if (targetGroupObject == null || object == null) return false;
        ObjectType targetObjectType = targetGroupObject.getType();
        boolean canPaste = false;
        // Types not handled by a case leave canPaste false.
        switch (object.getType()) {
            case INPUT:
            case OUTPUT:
            case UNKNOWN_IO:
            case PROGRAMMABLE_PERIPHERY:
            case HARDWARE_PERIPHERY: {
                // I/O and periphery nodes paste only into a CONTAINER, and only when no existing
                // child has an equal actual name; String.equals makes the check case-sensitive.
                if (targetObjectType == ObjectType.CONTAINER) {
                    canPaste = true;
                    for (TreeObject o : targetGroupObject.getChildren()) {
                        if (o.getActualName().equals(object.getActualName())) {
                            canPaste = false;
                            break;
                        }
                    }
                }
            }
            // Ends the shared I/O case group so it does not fall into the DIAGRAM case.
            break;
            case DIAGRAM:
                // A diagram may go into any diagram container except the one it is already in,
                // compared by reference.
                if (targetObjectType == ObjectType.DIAGRAM_CONTAINER && object.getParent() != targetGroupObject)
                    canPaste = true;
                break;
        }
        return canPaste;
    }

    /**
     * Structural nodes and diagrams are moved, I/O and periphery nodes are pasted as links (the
     * same types canPasteInto accepts for containers), and every other type is copied.
     */
    public static PasteMode getPasteMode(TreeObject object) {
        switch (object.getType()) {
            case CONTAINER:
            case CLU:
            case DIAGRAM:
                return PasteMode.MOVE;
            case INPUT:
            case OUTPUT:
            case UNKNOWN_IO:
            case PROGRAMMABLE_PERIPHERY:
            case HARDWARE_PERIPHERY:
                return PasteMode.LINK;
            default:
                return PasteMode.COPY;
        }
    }

    /**
     * Whitelist: only the listed node types are saved; any other type, such as SCRIPT_CONTAINER or
     * METHOD, is not.
     */
    public static boolean isPersistable(TreeObject object) {
        switch (object.getType()) {
            case CONTAINER:
            case INPUT:
            case OUTPUT:
            case UNKNOWN_IO:
            case SCRIPT:
            case PROGRAMMABLE_PERIPHERY:
            case HARDWARE_PERIPHERY:
            case CLU:
            case DIAGRAM:
            case DIAGRAM_CONTAINER:
            case APPLICATION:
                return true;
            default:
                return false;
        }
    }

    /**
     * Blacklist: any type not listed here, including types added to ObjectType later, counts as
     * editable.
     */
    public static boolean isEditable(TreeObject object) {
        switch (object.getType()) {
            case CONTAINER:
            case UNKNOWN_IO:
            case SCRIPT_CONTAINER:
            case OBJECT_MANAGER:
            case VISUAL_BUILDER:
                return false;
            default:
                return true;
        }
    }

    /**
     * I/O, periphery and UNKNOWN_IO nodes answer from their own link flag; CLU and CONTAINER are
     * never linked; any other node counts only when its direct parent is an I/O or periphery node
     * that is a link, and grandparents are not checked.
     */
    public static boolean isLinkOrLinkedChild(TreeObject object) {
        ObjectType t = object.getType();
        if (isIoType(t) || t == ObjectType.UNKNOWN_IO) {
            return object.isLink();
        }
        if (t == ObjectType.CLU || t == ObjectType.CONTAINER) {
            return false;
        }
        TreeObject parent = object.getParent();
        if (parent != null) {
            ObjectType type = parent.getType();
            if (isIoType(type) && parent.isLink()) return true;
        }
        return false;
    }

    /**
     * UNKNOWN_IO is deliberately outside this set; callers that want it test for it separately.
     */
    private static boolean isIoType(ObjectType t) {
        return (t == ObjectType.INPUT || t == ObjectType.OUTPUT
                || t == ObjectType.PROGRAMMABLE_PERIPHERY || t == ObjectType.HARDWARE_PERIPHERY);
    }

    /**
     * A CLU node reports its own inactive state; containers, I/O nodes and script parameters are
     * never disabled here; other nodes inherit the state only from a direct CLU parent.
     */
    public static boolean isDisabledByClu(TreeObject object) {
        ObjectType t = object.getType();
        if (t == ObjectType.CLU) {
            // CLU is disabled, object also
            CLU clu = TreeObjectAccessors.getClu(object);
            // An active CLU does not return here but continues to the parent check below.
            if (clu != null && !clu.isActive()) return true;
        }
        if (t == ObjectType.CONTAINER || t == ObjectType.INPUT
                || t == ObjectType.OUTPUT || t == ObjectType.UNKNOWN_IO) {
            return false;
        }
        if (t == ObjectType.SCRIPT_PARAMETER_CONTAINER || t == ObjectType.SCRIPT_PARAMETER)
            return false;
        // The parent is dereferenced without a null check, so any node reaching this point must
        // have a parent.
        TreeObject treeObject = object.getParent();
        if (treeObject.getType() == ObjectType.CLU) {
            // Parent is disabled, object also
            CLU clu = TreeObjectAccessors.getClu(treeObject);
            if (clu != null && !clu.isActive()) return true;
        }
        return false;
    }

    /**
     * Same decision path as isDisabledByClu, but driven by the CLU's emergency mode instead of its
     * active flag.
     */
    public static boolean isEmergencyByClu(TreeObject object) {
        ObjectType t = object.getType();
        if (t == ObjectType.CLU) {
            // CLU is in emergency, object also
            CLU clu = TreeObjectAccessors.getClu(object);
            if (clu != null && clu.isEmergencyMode()) return true;
        }
        if (t == ObjectType.CONTAINER || t == ObjectType.INPUT
                || t == ObjectType.OUTPUT || t == ObjectType.UNKNOWN_IO) {
            return false;
        }
        if (t == ObjectType.SCRIPT_PARAMETER_CONTAINER || t == ObjectType.SCRIPT_PARAMETER)
            return false;
        // As in isDisabledByClu, a parent is required for types not excluded above.
        TreeObject treeObject = object.getParent();
        if (treeObject.getType() == ObjectType.CLU) {
            // Parent is in emergency, object also
            CLU clu = TreeObjectAccessors.getClu(treeObject);
            if (clu != null && clu.isEmergencyMode()) return true;
        }
        return false;
    }

    /**
     * True only for a CLU node whose CLU supports WiFi while the project SSID is empty; thanks to
     * short-circuit evaluation, projectProperties is read only once WiFi support is confirmed.
     */
    public static boolean requiresWifiSsid(TreeObject object, ProjectProperties projectProperties) {
        if (object.getType() == ObjectType.CLU) {
            CLU clu = TreeObjectAccessors.getClu(object);
            return clu != null && clu.getSupportWiFi() && projectProperties.getWifiSSID().isEmpty();
        }
        return false;
    }

    public static boolean isInactiveIoModule(TreeObject object) {
        // Applies only to IO_MODULE nodes sitting directly under a CLU node.
        if (object.getType() == ObjectType.IO_MODULE && object.getParent().getType() == ObjectType.CLU) {
            // Since the parent was just checked to be a CLU node, this lookup finds that parent.
            CLU clu = (CLU) object.getParentWithObjectType(ObjectType.CLU).getSpecificObject();
            String n = object.getName();
            // module id follows the last 'x' in the name
            final InputOutputDefinition ioMod = clu.getModuleById(Long.valueOf(n.substring(n.lastIndexOf('x') + 1)));
            // A module id the CLU does not know is treated as not inactive.
            if (ioMod != null) {
                return !ioMod.isActive();
            }
        }
        return false;
    }

    public static boolean isReadable(final TreeObject treeObject) {
        // Removed nodes are never readable, whatever their type.
        if (treeObject.isRemoved()) return false;
        final ObjectType t = treeObject.getType();
        final ISpecificTreeObject o = treeObject.getSpecificObject();
        // Write-only embedded features are rejected before the type whitelist is consulted.
        if (o instanceof EmbeddedFeature && ((EmbeddedFeature) o).getAccessType().equals(AccessTypes.WRITE))
            return false;
        switch (t) {
            case CONTAINER:
            case DEFINED_FEATURE:
            case EMBEDDED_FEATURE:
            case DEFINED_FEATURES_CONTAINER:
            case EMBEDDED_FEATURES_CONTAINER:
            case SCRIPT:
            case SCRIPT_CONTAINER:
            case PROGRAMMABLE_PERIPHERY:
            case HARDWARE_PERIPHERY:
            case METHOD:
            case METHOD_CONTAINER:
            case SCRIPT_PARAMETER:
                return true;
            default:
                return false;
        }
    }

    /**
     * Types that act as entry points for creating new items, including the script and applications
     * containers.
     */
    public static boolean isAddAction(TreeObject treeObject) {
        final ObjectType t = treeObject.getType();
        switch (t) {
            case ADD_SCRIPT:
            case ADD_APPLICATION:
            case ADD_PAGE:
            case SCRIPT_CONTAINER:
            case APPLICATIONS_CONTAINER:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only a CLU backing object is asked; any other backing object, or none, since instanceof is
     * false for null, is reported as encrypted.
     */
    public static boolean isEncrypted2(TreeObject treeObject) {
        if (treeObject.getSpecificObject() instanceof CLU) {
            return ((CLU) treeObject.getSpecificObject()).isEncrypted();
        }
        return true;
    }

    /**
     * Returns a new mutable HashSet; duplicate arguments collapse into one entry.
     */
    private static HashSet<String> setOf(String... strings) {
        return new HashSet<String>(Arrays.asList(strings));
    }

    public static boolean isStartable(TreeObject object) {
        // Removed nodes cannot be started.
        if (object.isRemoved()) return false;
        final ObjectType t = object.getType();
        switch (t) {
            case CONTAINER:
            case DEFINED_FEATURE:
            case EMBEDDED_FEATURE:
            case INPUT:
            case OUTPUT:
            case PROGRAMMABLE_PERIPHERY:
            case HARDWARE_PERIPHERY:
            case CLU:
            case SCRIPT_PARAMETER_CONTAINER:
                return true;
            // These types are listed only for clarity; they fall through to default and return
            // false like any unlisted type.
            case DEFINED_FEATURES_CONTAINER:
            case EMBEDDED_FEATURES_CONTAINER:
            case SCRIPT:
            case SCRIPT_CONTAINER:
            case METHOD:
            case METHOD_CONTAINER:
            case SCRIPT_PARAMETER:
            default:
                return false;
        }
    }

    /**
     * INPUT and OUTPUT nodes need at least one method, and their backing object must be an
     * AbstractInputOutput for the cast to succeed; every other type passes.
     */
    public static boolean hasMethodsOrNotIo(TreeObject object) {
        final ObjectType t = object.getType();
        switch (t) {
            case INPUT:
            case OUTPUT:
                return !((AbstractInputOutput) object.getSpecificObject()).getMethods().isEmpty();
            default:
                return true;
        }
    }

    /**
     * Checks the node, then its parent, then its grandparent; the first I/O node found decides.
     * Example: a node under a feature under an inactive OUTPUT returns true.
     */
    public static boolean isInactiveIo(TreeObject object) {
        final ObjectType t = object.getType();
        if (t == ObjectType.INPUT || t == ObjectType.OUTPUT || t == ObjectType.UNKNOWN_IO) {
            return !((AbstractInputOutput) object.getSpecificObject()).isActive();
        }
        // The null-type guard is needed because a switch on a null enum throws
        // NullPointerException.
        if (object.getParent() != null && object.getParent().getType() != null) {
            final TreeObject parent = object.getParent();
            final ObjectType parentType = parent.getType();
            // A parent that is not I/O matches no case and falls through to the grandparent check.
            switch (parentType) {
                case INPUT:
                case OUTPUT:
                case UNKNOWN_IO:
                    return !((AbstractInputOutput) parent.getSpecificObject()).isActive();
            }
        }
        if (object.getParent() != null && object.getParent().getParent() != null && object.getParent().getParent().getType() != null) {
            final TreeObject parent = object.getParent().getParent();
            final ObjectType parentType = parent.getType();
            switch (parentType) {
                case INPUT:
                case OUTPUT:
                case UNKNOWN_IO:
                    return !((AbstractInputOutput) parent.getSpecificObject()).isActive();
            }
        }
        return false;
    }

    /**
     * Blacklist: any type not listed, including IO and periphery nodes, may be moved.
     */
    public static boolean isMovable(TreeObject o) {
        switch (o.getType()) {
            case CONTAINER:
            case ADD_APPLICATION:
            case ADD_PAGE:
            case ADD_SCRIPT:
            case SCRIPT:
            case SCRIPT_CONTAINER:
            case CLU:
            case VISUAL_BUILDER:
            case DIAGRAM_CONTAINER:
                return false;
            default:
                return true;
        }
    }

    /**
     * Collects access paths of modules whose StatisticState feature has a positive integer init
     * value, sorted by ACCESS_PATH_COMPARATOR.
     */
    public static List<String> getStatisticAccessPaths() {
        final List<String> statisticList = new LinkedList<String>();

        for (AbstractInputOutput ai : ObjectManagerModel.getInstance().getAllModules()) {
            // The isNotEmpty check keeps Integer.valueOf from seeing an empty value; "0" is
            // excluded, "3" included, and a non-numeric value throws NumberFormatException.
            if (!ai.isRemoved() && ai.getEmbeddedFeatureByName("StatisticState") != null &&
                    StringUtils.isNotEmpty(ai.getEmbeddedFeatureByName("StatisticState").getInitValue()) &&
                    Integer.valueOf(ai.getEmbeddedFeatureByName("StatisticState").getInitValue()) > 0) {

                statisticList.add(ai.getAccessPath());
            }
        }
        // Sorts the list in place, so the caller gets it already ordered.
        Collections.sort(statisticList, SortComparators.ACCESS_PATH_COMPARATOR);
        return statisticList;
    }
}
