/*
 * Finds where a CLU feature, written as "<CLU name or IP>-><feature>", is referenced across the
 * project, to decide whether it may be removed. Each finder walks one kind of owner from the model
 * singletons (scripts, CLU events, input/output events, periphery events and visual diagram
 * component events), skips what usagesToExclude holds and removed tree objects, and tests the text
 * with referencesFeature. describeUsages and checkRemovable run the finders in the same fixed
 * order and stop at the first kind with hits: the first returns a formatted message, the second
 * shows it in an error dialog and returns false.
 */
package pl.peldelia.om.commands.files;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import pl.peldelia.Messages;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.Diagram;
import pl.peldelia.om.model.Event;
import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.model.PeripheryCLU;
import pl.peldelia.om.model.Script;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.interfaces.ISpecificTreeObject;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.utils.TreeObjectAccessors;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.vb.model.Component;
import pl.peldelia.vb.model.VisualPageDiagram;
import pl.peldelia.visual.base.model.VisualBaseComponent;

public class FeatureUsages {

	/**
	 * Lists CLU-level events whose commands reference the feature, as "CluName->EventName". A CLU
	 * is skipped when its tree object reports removal or its CLU is excluded, and an event is
	 * skipped when it is excluded itself.
	 */
	private static List<String> findCluEventUsages(CLU clu, String featureName, Set<ISpecificTreeObject> usagesToExclude) {
		List<String> result = new LinkedList<String>();
		List<TreeObject> cluObjectList = ObjectManagerModel.getInstance().getAllCluObjectList(false, false);
		for (TreeObject treeObject : cluObjectList) {
			if (treeObject.isObjectOrParentRemoved() || usagesToExclude.contains(treeObject.getSpecificObject())) {
				continue;
			}
			List<Event> eventList = TreeObjectAccessors.getClu(treeObject).getEvents();
			events: for (Event currentEvent : eventList) {
				if (usagesToExclude.contains(currentEvent)) {
					continue;
				}
				for (String eventCommand : currentEvent.getCommands()) {
					if (referencesFeature(clu, featureName, eventCommand)) {
						result.add(String.format("%s->%s", ((CLU) treeObject.getSpecificObject()).getName(),
								currentEvent.getName()));
						// Jumps to the next event, so an event with several matching commands
						// still yields one entry.
						continue events;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Lists input and output events that reference the feature, as "CluName->ChildName:EventName",
	 * with a CLU's input hits before its output hits. At CLU level only the exclusion set is
	 * checked; removal is tested on each input and output tree object.
	 */
	private static List<String> findIoEventUsages(CLU clu, String featureName, Set<ISpecificTreeObject> usagesToExclude) {
		List<String> result = new LinkedList<String>();
		List<TreeObject> cluObjectList = ObjectManagerModel.getInstance().getAllCluObjectList(false, false);
		for (TreeObject treeObject : cluObjectList) {
			if (usagesToExclude.contains(treeObject.getSpecificObject())) {
				continue;
			}
			List<TreeObject> inputList = treeObject.getChildsWithType(ObjectType.INPUT);
			for (TreeObject input : inputList) {
				if (input.isObjectOrParentRemoved() || usagesToExclude.contains(input.getSpecificObject())) {
					continue;
				}
				List<Event> eventList = TreeObjectAccessors.getInputOutput(input).getEvents();
				events: for (Event currentEvent : eventList) {
					if (usagesToExclude.contains(currentEvent)) {
						continue;
					}
					for (String eventCommand : currentEvent.getCommands()) {
						if (referencesFeature(clu, featureName, eventCommand)) {
							result.add(String.format("%s->%s:%s", ((CLU) treeObject.getSpecificObject()).getName(),
									input.getName(), currentEvent.getName()));
							continue events;
						}
					}

				}
			}
			// Same scan as for inputs, over the CLU node's OUTPUT children, appended after them.
			List<TreeObject> outputList = treeObject.getChildsWithType(ObjectType.OUTPUT);
			for (TreeObject output : outputList) {
				if (output.isObjectOrParentRemoved() || usagesToExclude.contains(output.getSpecificObject())) {
					continue;
				}
				List<Event> eventList = TreeObjectAccessors.getInputOutput(output).getEvents();
				events: for (Event currentEvent : eventList) {
					if (usagesToExclude.contains(currentEvent)) {
						continue;
					}
					for (String eventCommand : currentEvent.getCommands()) {
						if (referencesFeature(clu, featureName, eventCommand)) {
							result.add(String.format("%s->%s:%s", ((CLU) treeObject.getSpecificObject()).getName(),
									output.getName(), currentEvent.getName()));
							continue events;
						}
					}

				}
			}

		}
		return result;
	}

	/**
	 * Lists periphery events that reference the feature, as "CluName->PeripheryName:EventName".
	 * Peripheries come from the CLU model's getPeripheryList(false), and each is paired with the
	 * CLU tree child of the same name to test removal.
	 */
	private static List<String> findPeripheryEventUsages(CLU clu, String featureName, Set<ISpecificTreeObject> usagesToExclude) {
		List<String> result = new LinkedList<String>();
		List<TreeObject> cluObjectList = ObjectManagerModel.getInstance().getAllCluObjectList(false, false);
		for (TreeObject treeObject : cluObjectList) {
			if (usagesToExclude.contains(treeObject.getSpecificObject())) {
				continue;
			}
			CLU currentClu = (CLU) treeObject.getSpecificObject();
			List<PeripheryCLU> peripheryList = currentClu.getPeripheryList(false);
			for (PeripheryCLU peripheryCLU : peripheryList) {
				TreeObject periphery = treeObject.getChildWithName(peripheryCLU.getName());
				if (usagesToExclude.contains(peripheryCLU)) {
					continue;
				}
				List<Event> eventList = peripheryCLU.getEvents();
				events: for (Event currentEvent : eventList) {
					// Removal is tested per event, so a periphery with no events never reads its
					// tree object, and a removed periphery just has all its events skipped.
					if (usagesToExclude.contains(currentEvent) || periphery.isObjectOrParentRemoved()) {
						continue;
					}
					for (String eventCommand : currentEvent.getCommands()) {
						if (referencesFeature(clu, featureName, eventCommand)) {
							result.add(String.format("%s->%s:%s", currentClu.getName(), peripheryCLU.getName(),
									currentEvent.getName()));
							continue events;
						}
					}
				}

			}
		}
		return result;
	}

	/**
	 * Returns the Script objects themselves rather than text, so callers can list their names.
	 * Scripts are the children of each CLU's first SCRIPT_CONTAINER child, and the whole content
	 * is searched at once, so each script appears at most once.
	 */
	private static List<Script> findScriptUsages(CLU clu, String featureName, Set<ISpecificTreeObject> usagesToExclude) {
		List<Script> result = new LinkedList<Script>();
		List<TreeObject> cluObjectList = ObjectManagerModel.getInstance().getAllCluObjectList(false, false);
		for (TreeObject treeObject : cluObjectList) {
			if (usagesToExclude.contains(treeObject.getSpecificObject())) {
				continue;
			}
			TreeObject scriptContainer = treeObject.getFirstChildWithType(ObjectType.SCRIPT_CONTAINER);
			for (TreeObject treeObjectScript : scriptContainer.getChildren()) {
				Script script = (Script) treeObjectScript.getSpecificObject();
				if (usagesToExclude.contains(script) || treeObjectScript.isObjectOrParentRemoved()) {
					continue;
				}
				String scriptContent = script.getContent();
				if (referencesFeature(clu, featureName, scriptContent)) {
					result.add(script);
				}
			}
		}
		return result;
	}

	/**
	 * Lists component events on visual diagrams that reference the feature, as
	 * "RootChild\Diagram\ComponentId:event", with literal backslashes from the escaped format.
	 * Diagrams sit two levels below the visual diagrams root. Unlike the event finders, every
	 * matching event of a component is listed, not just the first.
	 */
	private static List<String> findDiagramUsages(CLU clu, String featureName, Set<ISpecificTreeObject> usagesToExclude) {
		List<String> result = new LinkedList<String>();
		List<TreeObject> visualDiagramsRootChildren = TreeModel.getInstance().getVisualDiagramsRootTree()
				.getChildren();
		for (TreeObject visualDiagramsRootChild : visualDiagramsRootChildren) {
			for (TreeObject diagramTreeObject : visualDiagramsRootChild.getChildren()) {
				// The page model is fetched before the exclusion and removal checks, so it is read
				// even for diagrams that are then skipped.
				VisualPageDiagram diagram = ((Diagram) diagramTreeObject.getSpecificObject()).getDiagram();

				if (usagesToExclude.contains(diagramTreeObject.getSpecificObject())) {
					continue;
				}
				if (diagramTreeObject.isObjectOrParentRemoved()) {
					continue;
				}
				List<VisualBaseComponent> diagramChildren = diagram.getChildren();
				for (VisualBaseComponent child : diagramChildren) {
					// Each child is cast to Component; every event name it makes available is also
					// the key of a property holding an OMLCommand, whose getOryginal text is the
					// code searched.
					List<String> availableEvents = ((Component) child).getAvailableEvents();
					for (String availableEvent : availableEvents) {
						String eventCode = ((OMLCommand) child.getPropertyValue(availableEvent)).getOryginal();
						if (referencesFeature(clu, featureName, eventCode)) {
							result.add(String.format("%s\\%s\\%s:%s", visualDiagramsRootChild.getName(),
									diagramTreeObject.getName(), ((Component) child).getId(), availableEvent));
						}
					}

				}

			}
		}
		return result;
	}

	// Looks for "<CLU name>-><feature>" and then "<CLU IP address>-><feature>" as a whole identifier in the script.
	private static boolean referencesFeature(CLU clu, String featureName, String script) {
		// Identifier rule, with CLU "CLU1" and feature "Value": "x=CLU1->Value;" matches, and so
		// does a hit at the very end of the text. "MyCLU1->Value" fails (letter before).
		// "CLU1->Value2", "CLU1->Value_2", "CLU1->Value(" and "CLU1->Value.x" fail (letter, digit,
		// underscore, bracket or dot after).
		int startPosition = 0;
		// False while matching by CLU name; set on switching to the IP address, so the second run
		// of misses ends the search with false.
		boolean additionalCheckChecked = false;
		String linkedName = clu.getName();
		do {
			String fullNameForSearch = linkedName + "->" + featureName;
			// startPosition moves one past each rejected hit, so later occurrences are still
			// tried. Trace with "MyCLU1->Value; CLU1->Value": the hit at 2 is rejected (y before
			// it), the search from 3 finds 15 with a space before it, and 15 + 11 reaches length
			// 26, so true.
			int substractStartIndex = script.indexOf(fullNameForSearch, startPosition);
			startPosition = substractStartIndex + 1;
			// No more hits for this prefix: the first time, restart from 0 with the IP address;
			// continue inside this do/while(true) just re-tests the constant condition and starts
			// the next search.
			if (substractStartIndex == -1) {
				if (!additionalCheckChecked) {
					additionalCheckChecked = true;
					startPosition = 0;
					linkedName = clu.getIpAddress();
					continue;
				} else {
					return false;
				}
			}
			char charBefore;
			// Only ASCII letters, digits and underscore count as identifier characters before the
			// hit; a hit at index 0 has nothing before it and passes.
			if (substractStartIndex > 0 && ((charBefore = script.charAt(substractStartIndex - 1)) >= '0' && charBefore <= '9'
					|| (charBefore >= 'A' && charBefore <= 'Z') || (charBefore >= 'a' && charBefore <= 'z')
					|| charBefore == '_'))
				continue;
			// The hit ends the text, so there is no following character that could reject it.
			if (script.length() <= substractStartIndex + fullNameForSearch.length()) {
				return true;
			}
			char charAfter;
			// Any other following character, such as ';', a space, an operator or a newline,
			// confirms the reference.
			if ((charAfter = script.charAt(substractStartIndex + fullNameForSearch.length())) >= '0'
					&& charAfter <= '9'
					|| (charAfter >= 'A' && charAfter <= 'Z') || (charAfter >= 'a' && charAfter <= 'z')
					|| charAfter == '_' || charAfter == '('
					|| charAfter == ')' || charAfter == '[' || charAfter == ']' || charAfter == '.') {
				continue;
			} else {
				return true;
			}
		} while (true);
	}

	/**
	 * Returns a localized message naming the feature and listing, one per line, the usages of the
	 * first kind found in the order scripts, CLU events, I/O events, periphery events, diagrams;
	 * later kinds are not searched. Returns an empty string, not null, when nothing is found.
	 */
	public static String describeUsages(CLU clu, String featureName, Set<ISpecificTreeObject> usagesToExclude) {
		String result = null;
		List<Script> scriptUsages = findScriptUsages(clu, featureName, usagesToExclude);
		if (!scriptUsages.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Script script : scriptUsages) {
				sb.append(script.getName());
				sb.append('\n');
			}
			result = String.format(Messages.message_removingfeaturedefined_lblIsUsedInScripts, featureName,
					sb);
			return result;
		}
		List<String> eventUsages = findCluEventUsages(clu, featureName, usagesToExclude);
		if (!eventUsages.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (String event : eventUsages) {
				sb.append(event);
				sb.append('\n');
			}
			result = String.format(Messages.message_removingfeaturedefined_lblIsUsedInEvents, featureName, sb);
			return result;
		}
		List<String> eventIoUsages = findIoEventUsages(clu, featureName, usagesToExclude);
		if (!eventIoUsages.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (String event : eventIoUsages) {
				sb.append(event);
				sb.append('\n');
			}
			result = String.format(Messages.message_removingfeaturedefined_lblIsUsedInEventsIO, featureName,
					sb);
			return result;
		}
		List<String> eventPeripheryUsages = findPeripheryEventUsages(clu, featureName, usagesToExclude);
		if (!eventPeripheryUsages.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (String event : eventPeripheryUsages) {
				sb.append(event);
				sb.append('\n');
			}
			result = String.format(Messages.message_removingfeaturedefined_lblIsUsedInEventsObject, featureName,
					sb);
			return result;
		}
		List<String> diagramUsages = findDiagramUsages(clu, featureName, usagesToExclude);
		if (!diagramUsages.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (String message : diagramUsages) {
				sb.append(message);
				sb.append('\n');
			}
			result = String.format(Messages.message_removingfeaturedefined_lblIsUsedInDiagrams, featureName,
					sb);
			return result;
		}
		return "";
	}

	/**
	 * Same search order as describeUsages, but reports the first kind found in an error dialog on
	 * the workbench window's shell and returns false; returns true only when no kind has a usage
	 * outside usagesToExclude.
	 */
	public static boolean checkRemovable(CLU clu, String featureName, Set<ISpecificTreeObject> usagesToExclude) {
		List<Script> scriptUsages = findScriptUsages(clu, featureName, usagesToExclude);
		if (!scriptUsages.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Script script : scriptUsages) {
				sb.append(script.getName());
				sb.append('\n');
			}
			MessageDialogs.showError(WorkbenchUtils.getWorkbenchWindow().getShell(),
					Messages.message_errorwhileremoving_lblTitle, String
							.format(Messages.message_errorwhileremoving_lblCanNotRemoveUserFeatures, featureName, sb));
			return false;
		}
		List<String> eventUsages = findCluEventUsages(clu, featureName, usagesToExclude);
		if (!eventUsages.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (String event : eventUsages) {
				sb.append(event);
				sb.append('\n');
			}
			MessageDialogs.showError(WorkbenchUtils.getWorkbenchWindow().getShell(),
					Messages.message_errorwhileremoving_lblTitle, String.format(
							Messages.message_errorwhileremoving_lblCanNotRemoveUserFeaturesBecauseIsUsedInEvents,
							featureName, sb));
			return false;
		}
		List<String> eventIoUsages = findIoEventUsages(clu, featureName, usagesToExclude);
		if (!eventIoUsages.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (String event : eventIoUsages) {
				sb.append(event);
				sb.append('\n');
			}
			MessageDialogs.showError(WorkbenchUtils.getWorkbenchWindow().getShell(),
					Messages.message_errorwhileremoving_lblTitle, String.format(
							Messages.message_errorwhileremoving_lblCanNotRemoveUserFeaturesBecauseIsUsedInEventsIO,
							featureName, sb));
			return false;
		}
		List<String> eventPeripheryUsages = findPeripheryEventUsages(clu, featureName, usagesToExclude);
		if (!eventPeripheryUsages.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (String event : eventPeripheryUsages) {
				sb.append(event);
				sb.append('\n');
			}
			MessageDialogs.showError(WorkbenchUtils.getWorkbenchWindow().getShell(),
					Messages.message_errorwhileremoving_lblTitle, String.format(
							Messages.message_errorwhileremoving_lblCanNotRemoveUserFeaturesBecauseIsUsedInEventsObject,
							featureName, sb));
			return false;
		}
		List<String> diagramUsages = findDiagramUsages(clu, featureName, usagesToExclude);
		if (!diagramUsages.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (String message : diagramUsages) {
				sb.append(message);
				sb.append('\n');
			}
			MessageDialogs.showError(WorkbenchUtils.getWorkbenchWindow().getShell(),
					Messages.message_errorwhileremoving_lblTitle, String.format(
							Messages.message_errorwhileremoving_lblCanNotRemoveUserFeaturesBecauseIsUsedInDiagrams,
							featureName, sb));
			return false;
		}
		return true;
	}

}
