package pl.peldelia.om.commands.general;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.eclipse.ui.IWorkbenchWindow;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import pl.peldelia.Messages;
import pl.peldelia.om.cluInterface.CLUIOMInterface;
import pl.peldelia.om.cluInterface.EventDefinition;
import pl.peldelia.om.commands.ActionCommand;
import pl.peldelia.om.commands.clu.transferconfig.GrabCLUInputsOutputsAction;
import pl.peldelia.om.configurations.FilesGeneratorFacade;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.dialogs.ReloadInterfacesDialog;
import pl.peldelia.om.exceptions.UnsupportedCLUException;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.EmbeddedFeature;
import pl.peldelia.om.model.Event;
import pl.peldelia.om.model.MethodSignature;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.interfaces.IEmbeddedFeaturesHolder;
import pl.peldelia.om.model.interfaces.ISpecificTreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.iomodules.InputOutputDefinition;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.utils.ConfigurationEntry;
import pl.peldelia.om.utils.InterfaceDiff;
import pl.peldelia.om.utils.ObjectConfigurationFiles;
import pl.peldelia.om.utils.tasks.ScriptParameterTrees;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;

/**
 * Command for reloading interfaces base.
 */
public class ReloadInterfacesAction extends ActionCommand {
  
  /**
   * Workbench window.
   */
  private final IWorkbenchWindow window;
  
  /**
   * List of pending interface objects linked with application configuration.
   */
  private List<ConfigurationEntry> pendingEntries;
  
  /**
   * Logger object.
   */
  private static Logger logger = Logger.getLogger(ReloadInterfacesAction.class);
  
  /**
   * Creates reload interfaces action object.
   * 
   * @param window workbench window
   */
  public ReloadInterfacesAction(final IWorkbenchWindow window) {
	setEnabled(true);
	setId("pl.peldelia.om.reloadInterfaces");
	setActionDefinitionId("pl.peldelia.om.reloadInterfaces");
	setText(Messages.menu_tools_lblReloadInterfaces);
	setToolTipText(Messages.menu_tools_tooltipReloadInterfaces);
	this.window = window;
  }
  
  @Override
  public void run() {
	// First step loads configuration of new interfaces and applies it to the CLUs.
	try {
	  parseInterfacesFile();
	  // Without the interfaces folder the method returns quietly without regenerating files.
	  if (!InterfaceDiff.interfacesDirectoryExists()) {
		return;
	  }
	  // A false result means either there were no differences or the user did not confirm. In both
	  // cases regeneration is skipped, even if modules were already updated.
	  if (!applyInterfacesChanges()) {
		return;
	  }
	} catch (final UnsupportedCLUException e) {
	  // This is the only error case that stops the action. The handlers below show their error and
	  // then continue into step two.
	  final String errorMessage = "In OM exists CLU, which is missing in the current interfaces base. The action was canceled.\n";
	  logger.error(errorMessage, e);
	  MessageDialogs.showError(WorkbenchUtils.getWorkbenchWindow().getShell(), Messages.message_noinformationaboutclu_lblTitle,
		  Messages.message_noinformationaboutclu_lblMessage + e);
	  return;
	} catch (final SAXParseException e) {
	  final String errorMessage = String.format(Messages.message_invalidinterfacesfiledetailed_lblMessage, e.getMessage(), e.getLineNumber(), e.getColumnNumber());
	  logger.error(errorMessage, e);
	  MessageDialogs.showError(WorkbenchUtils.getWorkbenchWindow().getShell(), Messages.message_invalidinterfacesfile_lblTitle, errorMessage);
	} catch (final ParserConfigurationException e) {
	  final String errorMessage = "File with interfaces base is not valid XML file.";
	  logger.error(errorMessage, e);
	  MessageDialogs.showError(WorkbenchUtils.getWorkbenchWindow().getShell(), Messages.message_invalidinterfacesfile_lblTitle, 
		  Messages.message_invalidinterfacesfile_lblMessage);
	} catch (final SAXException e) {
	  final String errorMessage = "File with interfaces base is not valid XML file.";
	  logger.error(errorMessage, e);
	  MessageDialogs.showError(WorkbenchUtils.getWorkbenchWindow().getShell(), Messages.message_invalidinterfacesfile_lblTitle, 
		  Messages.message_invalidinterfacesfile_lblMessage);
	} catch (final FileNotFoundException e) {
	  final String errorMessage = "Interface file not found. The file should be in " + e.getMessage();
	  logger.error(errorMessage);
	  MessageDialogs.showError(WorkbenchUtils.getWorkbenchWindow().getShell(), Messages.common_lblError, Messages.message_notfoundinterfacefile_lblMessage + e.getMessage());
	} catch (final IOException e) {
	  final String errorMessage = "Unknown error while accessing to interfaces base file." + e.getMessage();
	  logger.error(errorMessage);
	  MessageDialogs.showError(WorkbenchUtils.getWorkbenchWindow().getShell(), Messages.common_lblError, Messages.message_unknowninterfacefileioerror_lblMessage + e.getMessage());
	}
	
	// Second step regenerates the full configuration of CLU objects.
	try {
	  // Every CLU's files are regenerated, not only those the diff touched.
	  for (final TreeObject cluAggregate : ObjectManagerModel.getInstance().getAllCluObjectList(true, false)) {
		FilesGeneratorFacade.exportFiles((CLU)cluAggregate.getSpecificObject());
	  }
	} catch (final Exception e) {
	  logger.warn("After loading a new interfaces base detected an inconsistency in the configuration.", e);
	  MessageDialogs.showWarning(window.getShell(), Messages.message_problemafterreloadingbase_lblTitle, Messages.message_problemafterreloadingbase_lblMessage);
	}
  }

  /**
   * Loads interface base xml files.
   * 
   * @throws ParserConfigurationException  parser for interfaces configuration not found
   * @throws SAXException                  cannot parse the interface configuration 
   * @throws IOException                   unknown error while accessing to interface configuration
   */
  public void parseInterfacesFile() throws ParserConfigurationException, SAXException, IOException {
	// Reloads the interface base from the directory given by InterfaceDiff. The action reads its
	// diff getters only after this call.
	CLUIOMInterface.getInstance().parseXMLFile(InterfaceDiff.getInterfacesDirectory());
  }

  /**
   * Function of this command. Applies new interfaces setups to existing CLUs.
   * 
   * @return               was an interface reload completed
   * @throws UnsupportedCLUException                   cannot find object that was in the old interface base, but is not found in the current
   * @throws ParserConfigurationException              parser for interfaces configuration not found
   * @throws SAXException                              cannot parse the interface configuration 
   * @throws IOException                               unknown error while accessing to interface configuration
   */
  private boolean applyInterfacesChanges() throws UnsupportedCLUException, ParserConfigurationException, SAXException, IOException {
	// 1. Search changed modules in the project and change inputs/outputs on that modules and all on this modules
	
	for (final TreeObject cluObject : ObjectManagerModel.getInstance().getAllCluObjectList(true, false)) {
	  final CLU clu = (CLU) cluObject.getSpecificObject();
	  
	  final List<InputOutputDefinition> addedModules = new LinkedList<>();
	  final List<AbstractInputOutput> addedIoss = new LinkedList<>();
	  // Search for modules to update
	  for (final AbstractInputOutput io : clu.getIOList(true)) {
		// update only unknown modules that are known in the new base
		if ((io.getClassTypeId().equals("-1") || io.getType().equals("UNKNOW_MODULE")) 
			&& CLUIOMInterface.getInstance().findFirmwareFor(io.getModule()) != null) {
		  // Each module is listed once, however many of its IOs qualify; every such IO is still
		  // collected.
		  if (!addedModules.contains(io.getModule())) {
			addedModules.add(io.getModule());
		  }
		  addedIoss.add(io);
		}
	  }
	  
	  if (!addedIoss.isEmpty()) {
		// usuwamy stare obiekty linkujace do ios z projektu
		for (final AbstractInputOutput oldIos : addedIoss) {
		  // Every tree object pointing at an old IO is removed before the module is grabbed again,
		  // so no tree node is left pointing at a replaced IO.
		  for (final TreeObject treeObject : TreeModel.getInstance().getTreeObjectsWithSpecificObject(oldIos)) {
			TreeModel.getInstance().removeObject(treeObject);
		  }
		}
		
		// based on the found modules, we create the new input/output list
		GrabCLUInputsOutputsAction.addModulesAndInputsOutputsListToClu(clu, addedModules);
		
		// collect the inputs/outputs of the updated CLU modules
		final List<AbstractInputOutput> modulesIos = new LinkedList<>();
		for (final InputOutputDefinition module : addedModules) {
		  // Only IOs of the rebuilt modules are collected, looked up by module ID.
		  modulesIos.addAll(clu.getModuleIoList(module.getModuleID()));
		}
		
		// collect the old inputs/outputs names per module
		final Map<Long, List<String>> names = new HashMap<>();
		// Old names are grouped by module ID in their original order, so that they can be handed
		// out in the same order below.
		for (final AbstractInputOutput oldIos : addedIoss) {
		  final long id = oldIos.getModule().getModuleID();
		  List<String> iosNames = names.get(id);
		  if (iosNames == null) {
			iosNames = new LinkedList<>();
			names.put(id, iosNames);
		  }
		  iosNames.add(oldIos.getName());
		}
		
		// we will manage old names in updated CLU modules
		for (final AbstractInputOutput newIos : modulesIos) {
		  // Names are used up in order per module. For example, old names [A, ???B, C] give the
		  // first three new IOs A, their own generated name, and C. Any further IOs keep their
		  // generated names.
		  final List<String> iosNames = names.get(newIos.getModule().getModuleID());
		  if (iosNames.isEmpty()) {
			continue;
		  }
		  
		  final String newName = iosNames.get(0);
		  // A name starting with "???" is not carried over, but it still uses up its slot.
		  if (!newName.startsWith("???")) {
			newIos.setName(newName);
		  }
		  iosNames.remove(0);
		}
		
		// wykasowanie macierzystych features i eventow
		for (final AbstractInputOutput ios : modulesIos) {
		  // Features and events are emptied on every rebuilt IO before it is added to the project
		  // tree.
		  ios.getEmbeddedFeatures().clear();
		  ios.getEvents().clear();
		}
		
		// add new inputs/outputs objects to the project
		final List<TreeObject> addedIosToTrees = ObjectManagerModel.getInstance().addIOsToCLU(modulesIos, cluObject);
		ScriptParameterTrees.markObjects(addedIosToTrees, true);
	  }
	}
	
	final Map<IEmbeddedFeaturesHolder, Map<String, String>> missingEmbeddedFullfeatures = InterfaceDiff.getEmbeddedFeatureValues();
	final Map<ISpecificTreeObject, List<EmbeddedFeature>> missingEmbeddedFeatures = InterfaceDiff.getMissingEmbeddedFeatures();
	final Map<ISpecificTreeObject, List<EmbeddedFeature>> extraEmbeddedFeatures = InterfaceDiff.getExtraEmbeddedFeatures();
	final Map<ISpecificTreeObject, List<MethodSignature>> missingMethods = InterfaceDiff.getMissingMethods();
	final Map<ISpecificTreeObject, List<MethodSignature>> extraMethods = InterfaceDiff.getExtraMethods();
	final Map<ISpecificTreeObject, List<Event>> missingEvents = InterfaceDiff.getMissingEvents();
	final Map<ISpecificTreeObject, List<Event>> extraEvents = InterfaceDiff.getExtraEvents();
	final Map<ISpecificTreeObject, List<EventDefinition>> eventsHintDiff = InterfaceDiff.getEventHintDifferences();
	
	// Without any differences the user is told so and false is returned, which also skips
	// regeneration in run().
	if (missingEmbeddedFeatures.isEmpty() && extraEmbeddedFeatures.isEmpty() && missingMethods.isEmpty()
		&& extraMethods.isEmpty() && missingEvents.isEmpty() && extraEvents.isEmpty() && eventsHintDiff.isEmpty()) {
	  MessageDialogs.showInformation(window.getShell(), Messages.message_nochangesinbase_lblTitle, Messages.message_nochangesinbase_lblMessage);
	  return false;
	}
	
	// The changes are written only after the user confirms them in the dialog.
	if (!confirmInterfaceChanges()) {
	  return false;
	}
	
	// Check if we have any pending entry in the object configuration files
	pendingEntries = new LinkedList<>();
	for (final Entry<ISpecificTreeObject, List<EmbeddedFeature>> it : extraEmbeddedFeatures.entrySet()) {
	  final ISpecificTreeObject aggregate = it.getKey();
	  for (final EmbeddedFeature feature : it.getValue()) {
		pendingEntries.addAll(ObjectConfigurationFiles.findFeatureEntries(aggregate, feature.getName()));
	  }
	}
	
	for (final Entry<ISpecificTreeObject, List<MethodSignature>> it : extraMethods.entrySet()) {
	  final ISpecificTreeObject aggregate = it.getKey();
	  for (final MethodSignature signature : it.getValue()) {
		pendingEntries.addAll(ObjectConfigurationFiles.findMethodEntries(aggregate, signature.getName()));
	  }
	}
	
	for (final Entry<ISpecificTreeObject, List<Event>> it : extraEvents.entrySet()) {
	  final ISpecificTreeObject aggregate = it.getKey();
	  for (final Event event : it.getValue()) {
		pendingEntries.addAll(ObjectConfigurationFiles.findEventEntries(aggregate, event.getName()));
	  }
	}
	
	// add missing entries to the object configuration files
	for (final Entry<ISpecificTreeObject, List<EmbeddedFeature>> it : missingEmbeddedFeatures.entrySet()) {
	  final ISpecificTreeObject aggregate = it.getKey();
	  for (final EmbeddedFeature feature : it.getValue()) {
		ObjectConfigurationFiles.addFeature(aggregate, feature, findIndex(pendingEntries, aggregate, feature.getName()));
	  }
	}
	
	for (final Entry<ISpecificTreeObject, List<MethodSignature>> it : missingMethods.entrySet()) {
	  final ISpecificTreeObject aggregate = it.getKey();
	  final List<MethodSignature> missingMethodsList = it.getValue();
	  // The list taken from the diff is reversed in place before the methods are added.
	  Collections.reverse(missingMethodsList);
	  for (final MethodSignature signature : missingMethodsList) {
		ObjectConfigurationFiles.addMethod(aggregate, signature, findIndex(pendingEntries, aggregate, signature.getName()));
	  }
	}
	
	for (final Entry<ISpecificTreeObject, List<Event>> it : missingEvents.entrySet()) {
	  final ISpecificTreeObject aggregate = it.getKey();
	  for (final Event event : it.getValue()) {
		ObjectConfigurationFiles.addEvent(aggregate, event, findIndex(pendingEntries, aggregate, event.getName()));
	  }
	}
	
	for (final Entry<ISpecificTreeObject, List<EventDefinition>> it : eventsHintDiff.entrySet()) {
	  final ISpecificTreeObject aggregate = it.getKey();
	  final List<EventDefinition> eventsList = it.getValue();
	  // Event hint updates are likewise applied in reverse order, and this list is also reversed
	  // in place.
	  Collections.reverse(eventsList);
	  for (final EventDefinition eventHint : eventsList) {
		ObjectConfigurationFiles.updateEventHint(aggregate, eventHint);
	  }
	}
	
	// update feature values
	for (final Entry<IEmbeddedFeaturesHolder, Map<String, String>> it : missingEmbeddedFullfeatures.entrySet()) {
	  final IEmbeddedFeaturesHolder aggregate = it.getKey();
	  ObjectConfigurationFiles.updateFeatureValues(aggregate, it.getValue());
	}
	
	// clear temp array
	pendingEntries = null;
	
	// the changed objects are marked, so that the next send sends their CLUs
	for (final Map<ISpecificTreeObject, ?> changes : Arrays.asList(missingEmbeddedFeatures, extraEmbeddedFeatures, missingMethods,
		extraMethods, missingEvents, extraEvents)) {
	  for (final ISpecificTreeObject aggregate : changes.keySet()) {
		ScriptParameterTrees.markObjects(TreeModel.getInstance().getTreeObjectsWithSpecificObject(aggregate), true);
	  }
	}
	
	WorkbenchUtils.refreshViews();
	
	return true;
  }

  /**
   * Displays interface changes and obtains confirmation of changes.
   * 
   * @return is confirm updating interface
   * @throws UnsupportedCLUException                   cannot find object that was in the old interface base, but is not found in the current
   * @throws ParserConfigurationException              parser for interfaces configuration not found
   * @throws SAXException                              cannot parse the interface configuration 
   * @throws IOException                               unknown error while accessing to interface configuration
   */
  private boolean confirmInterfaceChanges() throws UnsupportedCLUException, ParserConfigurationException, SAXException, IOException {
	// prepare message
	parseInterfacesFile();

	final StringBuilder description = new StringBuilder();
	final Map<ISpecificTreeObject, List<EmbeddedFeature>> missingEmbeddedFeatures = InterfaceDiff.getMissingEmbeddedFeatures();
	final Map<ISpecificTreeObject, List<EmbeddedFeature>> extraEmbeddedFeatures = InterfaceDiff.getExtraEmbeddedFeatures();
	final Map<ISpecificTreeObject, List<MethodSignature>> missingMethods = InterfaceDiff.getMissingMethods();
	final Map<ISpecificTreeObject, List<MethodSignature>> extraMethods = InterfaceDiff.getExtraMethods();
	final Map<ISpecificTreeObject, List<Event>> missingEvents = InterfaceDiff.getMissingEvents();
	final Map<ISpecificTreeObject, List<Event>> extraEvents = InterfaceDiff.getExtraEvents();
	final Map<ISpecificTreeObject, List<EventDefinition>> eventsDiff = InterfaceDiff.getEventHintDifferences();
	
	// With no differences the dialog is not shown and false is returned.
	if (missingEmbeddedFeatures.isEmpty() && extraEmbeddedFeatures.isEmpty() && missingMethods.isEmpty()
		&& extraMethods.isEmpty() && missingEvents.isEmpty() && extraEvents.isEmpty() && eventsDiff.isEmpty()) {
	  return false;
	}
	
	// remove common entities from both lists
	
	final Map<ISpecificTreeObject, List<String>> commonFeatures = InterfaceDiff.removeCommonFeatureNames(missingEmbeddedFeatures, extraEmbeddedFeatures);
	for (final Entry<ISpecificTreeObject, List<String>> it : commonFeatures.entrySet()) {
	  description.append(String.format(Messages.window_reloadinterfaces_lblDescUpdatedFollowingFeatures, it.getKey().getAccessPath()));
	  for (final String featureName : it.getValue()) {
		description.append(featureName + "\n");
	  }
	}
	
	final Map<ISpecificTreeObject, List<String>> commonMethods = InterfaceDiff.removeCommonMethodNames(missingMethods, extraMethods);
	for (final Entry<ISpecificTreeObject, List<String>> it : commonMethods.entrySet()) {
	  description.append(String.format(Messages.window_reloadinterfaces_lblDescUpdatedFollowingMethods, it.getKey().getAccessPath()));
	  for (final String methodName : it.getValue()) {
		description.append(methodName + "\n");
	  }
	}

	final Map<ISpecificTreeObject, List<String>> commonEvents = InterfaceDiff.removeCommonEventNames(missingEvents, extraEvents);
	for (final Entry<ISpecificTreeObject, List<String>> it : commonEvents.entrySet()) {
	  description.append(String.format(Messages.window_reloadinterfaces_lblDescUpdatedFollowingEvents, it.getKey().getAccessPath()));
	  for (final String eventName : it.getValue()) {
		description.append(eventName + "\n");
	  }
	}

	// add all added entries

	for (final Entry<ISpecificTreeObject, List<EmbeddedFeature>> it : missingEmbeddedFeatures.entrySet()) {
	  description.append(String.format(Messages.window_reloadinterfaces_lblDescAddedFollowingFeatures, it.getKey().getAccessPath()));
	  for (final EmbeddedFeature feature : it.getValue()) {
		description.append(feature.getName() + "\n");
	  }
	}
	for (final Entry<ISpecificTreeObject, List<MethodSignature>> it : missingMethods.entrySet()) {
	  description.append(String.format(Messages.window_reloadinterfaces_lblDescAddedFollowingMethods, it.getKey().getAccessPath()));
	  for (final MethodSignature signature : it.getValue()) {
		description.append(signature.getName() + "()\n");
	  }
	}
	for (final Entry<ISpecificTreeObject, List<Event>> it : missingEvents.entrySet()) {
	  description.append(String.format(Messages.window_reloadinterfaces_lblDescAddedFollowingEvents, it.getKey().getAccessPath()));
	  for (final Event event : it.getValue()) {
		description.append(event.getName() + "\n");
	  }
	}

	// add all removed entries

	for (final Entry<ISpecificTreeObject, List<EmbeddedFeature>> it : extraEmbeddedFeatures.entrySet()) {
	  description.append(String.format(Messages.window_reloadinterfaces_hdrRemovedFollowingFeatures, it.getKey().getAccessPath()));
	  for (final EmbeddedFeature feature : it.getValue()) {
		description.append(feature.getName() + "\n");
	  }
	}
	for (final Entry<ISpecificTreeObject, List<MethodSignature>> it : extraMethods.entrySet()) {
	  description.append(String.format(Messages.window_reloadinterfaces_hdrRemovedFollowingMethods, it.getKey().getAccessPath()));
	  for (final MethodSignature signature : it.getValue()) {
		description.append(signature.getName() + "()\n");
	  }
	}
	for (final Entry<ISpecificTreeObject, List<Event>> it : extraEvents.entrySet()) {
	  description.append(String.format(Messages.window_reloadinterfaces_hdrRemovedFollowingEvents, it.getKey().getAccessPath()));
	  for (final Event event : it.getValue()) {
		description.append(event.getName() + "\n");
	  }
	}
	for (final Entry<ISpecificTreeObject, List<EventDefinition>> it : eventsDiff.entrySet()) {
	  description.append(String.format(Messages.window_reloadinterfaces_hdrUpdatedFollowingEventsHint, it.getKey().getAccessPath()));
	  for (final EventDefinition eventHint: it.getValue()) {
		description.append(eventHint.getName() + "\n");
	  }
	}
	
	final ReloadInterfacesDialog dialog = new ReloadInterfacesDialog(window.getShell());
	dialog.setDescription(description.toString());
	dialog.open();
	
	// The result is true only when the user confirmed in the dialog; closing it any other way
	// counts as cancelled.
	return dialog.isConfirmed();
  }
  
  /**
   * Search for an entry in phantom list.
   * 
   * @param list list of installation entries
   * @param aggregate the managed object
   * @param entryName entry name
   * @return index of entry/-1 if not found
   */
  private int findIndex(final List<ConfigurationEntry> list, final ISpecificTreeObject aggregate, final String entryName) {
	// The object is compared by identity, not equals. The first entry matching both object and
	// name wins, and -1 is returned when there is no match.
	for (final ConfigurationEntry entry : list) {
	  if (entry.getObject() == aggregate && entry.getName().equals(entryName)) {
		return entry.getIndex();
	  }
	}
	return -1;
  }
}
