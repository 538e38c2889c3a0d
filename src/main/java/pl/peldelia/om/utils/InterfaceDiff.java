/*
 * Compares each CLU in the project model, with its I/O modules and periphery units, against the
 * definitions CLUIOMInterface loads from interface files, and reports features, methods and events
 * that are missing, extra, or whose hints differ. Every diff method walks the same tree from
 * getAllCluObjectList and returns a map from each affected model object to a list, storing only
 * non-empty lists. hasInterfaceDifferences folds these maps into one flag. The removeCommon*Names
 * methods then move same-named pairs out of a missing/extra map pair into a name list, changing
 * the maps passed in.
 */
package pl.peldelia.om.utils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.ResourcesPlugin;

import pl.peldelia.om.cluInterface.CLUIOMInterface;
import pl.peldelia.om.cluInterface.EventDefinition;
import pl.peldelia.om.cluInterface.IfCluType;
import pl.peldelia.om.cluInterface.IfFeature;
import pl.peldelia.om.cluInterface.IfMethod;
import pl.peldelia.om.cluInterface.IfModuleObject;
import pl.peldelia.om.cluInterface.ModuleDescriptor;
import pl.peldelia.om.cluInterface.ModuleInterface;
import pl.peldelia.om.exceptions.UnsupportedCLUException;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.EmbeddedFeature;
import pl.peldelia.om.model.Event;
import pl.peldelia.om.model.MethodSignature;
import pl.peldelia.om.model.PeripheryCLU;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.interfaces.IEmbeddedFeaturesHolder;
import pl.peldelia.om.model.interfaces.ISpecificTreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.iomodules.InputOutputDefinition;
import pl.peldelia.om.model.service.ObjectManagerModel;

public class InterfaceDiff {

	private static Logger logger = Logger.getLogger(InterfaceDiff.class);
	
	/**
	 * Resolves the interfaces folder under the Eclipse workspace root and tries to create it when
	 * no directory is there. A creation failure is only logged, so the path is returned whether or
	 * not the folder now exists. mkdir creates only the last path element, so the workspace root
	 * must already exist for it to succeed.
	 */
	public static String getInterfacesDirectory() {
		String interfaceDir = ResourcesPlugin.getWorkspace().getRoot().getLocation()
				.append("interfaces").toOSString();
		File f = new File(interfaceDir);
		if(!f.isDirectory()) { 
			try {
				f.mkdir();
			} catch (Exception e) {
				InterfaceDiff.logger.error("Error while trying to create interfaces/ folder", e);
			}
		}
		return interfaceDir;
	}
	
	/**
	 * Because getInterfacesDirectory first tries to create the folder, this returns false only
	 * when the folder is still absent after that attempt.
	 */
	public static boolean interfacesDirectoryExists() {
		File f = new File(getInterfacesDirectory());
		return f.exists();
	}
	
	/**
	 * Returns true on the first sign of drift: an unknown I/O module that the interface data can
	 * now name, any non-empty diff map, or an unsupported CLU. When there is no interfaces folder
	 * it returns false without reading the model.
	 */
	public static boolean hasInterfaceDifferences() {
		if(!interfacesDirectoryExists()) {
			return false;
		}
		List<TreeObject> cluObjects = ObjectManagerModel.getInstance().getAllCluObjectList(true, false);
		for(TreeObject cluObject : cluObjects) {
			// The cast assumes every object in this list wraps a CLU; any other specific object
			// would throw ClassCastException, here and in every walk below.
			CLU clu = (CLU)cluObject.getSpecificObject();
			List<AbstractInputOutput> iomodules = clu.getIOList(true);
			for(AbstractInputOutput iomodule : iomodules) {
				// Either marker flags the module as unknown. The "-1" comparison is written with
				// the constant first, so a null class type id does not throw. getType() is
				// dereferenced directly, so it must be non-null.
				if("-1".equals(iomodule.getClassTypeId()) ||
						iomodule.getType().equals("UNKNOW_MODULE")) {
					// an unknown module that the interface files now describe
					if(!"UNKNOW_MODULE".equals(CLUIOMInterface.getInstance().getModuleName(iomodule.getModule().getModuleClass()))) {
						return true;
					}
				}
			}
		}
		// All seven maps are built before any is tested. Each diff kind therefore walks the whole
		// tree, even when the first map already holds an entry.
		try {
			Map<ISpecificTreeObject, List<EmbeddedFeature>> missingEmbeddedFeatures = getMissingEmbeddedFeatures();
			Map<ISpecificTreeObject, List<EmbeddedFeature>> extraEmbeddedFeatures = getExtraEmbeddedFeatures();
			Map<ISpecificTreeObject, List<MethodSignature>> missingMethods = getMissingMethods();
			Map<ISpecificTreeObject, List<MethodSignature>> extraMethods = getExtraMethods();
			Map<ISpecificTreeObject, List<Event>> missingEvents = getMissingEvents();
			Map<ISpecificTreeObject, List<Event>> extraEvents = getExtraEvents();
			Map<ISpecificTreeObject, List<EventDefinition>> eventHintDifference = getEventHintDifferences();
			return !missingEmbeddedFeatures.isEmpty() || !extraEmbeddedFeatures.isEmpty() || !missingMethods.isEmpty() || !extraMethods.isEmpty() ||
					!missingEvents.isEmpty() || !extraEvents.isEmpty() || !eventHintDifference.isEmpty();
		} catch (UnsupportedCLUException e) {
			logger.info("Detecting unsupported CLU while getting information about differences interface base in project and file", e);
			return true;
		}
	}
	
	/**
	 * Builds a snapshot of each feature's init value, keyed by its holder (the CLU, each I/O
	 * module and each periphery unit), without reading the interface files. Each inner map is a
	 * TreeMap ordered by feature name. If two features share a name, the one later in list order
	 * supplies the value. Holders are HashMap keys, so lookups depend on their equals and
	 * hashCode.
	 */
	public static Map<IEmbeddedFeaturesHolder, Map<String, String>> getEmbeddedFeatureValues() {
		Map<IEmbeddedFeaturesHolder, Map<String, String>> result = new HashMap<IEmbeddedFeaturesHolder, Map<String,String>>();
		List<TreeObject> cluObjects = ObjectManagerModel.getInstance().getAllCluObjectList(true, false);
		for(TreeObject cluObject : cluObjects) {
			CLU clu = (CLU)cluObject.getSpecificObject();
			Map<String, String> finalCluFeatures = new TreeMap<String, String>();
			List<EmbeddedFeature> embeddedFeatures = clu.getEmbeddedFeatures();
			for(EmbeddedFeature embeddedFeature : embeddedFeatures) {
				finalCluFeatures.put(embeddedFeature.getName(), embeddedFeature.getInitValue());
			}
			result.put(clu, finalCluFeatures);
			List<AbstractInputOutput> ioModules = clu.getIOList(true);
			for(AbstractInputOutput ioModule : ioModules) {
				Map<String, String> finalIOMFeatures = new TreeMap<String, String>();
				List<EmbeddedFeature> ioEmbeddedFeatures = ioModule.getEmbeddedFeatures();
				for(EmbeddedFeature embeddedFeature : ioEmbeddedFeatures) {
					finalIOMFeatures.put(embeddedFeature.getName(), embeddedFeature.getInitValue());
				}
				result.put(ioModule, finalIOMFeatures);
			}
			List<PeripheryCLU> peripheryList = clu.getPeripheryList(true);
			for(PeripheryCLU per : peripheryList) {
				Map<String, String> finalCLUPerFeatures = new TreeMap<String, String>();
				List<EmbeddedFeature> perEmbeddedFeatures = per.getEmbeddedFeatures();
				for(EmbeddedFeature embeddedFeature : perEmbeddedFeatures) {
					finalCLUPerFeatures.put(embeddedFeature.getName(), embeddedFeature.getInitValue());
				}
				result.put(per, finalCLUPerFeatures);
			}
		}
		return result;
	}
	
	/**
	 * For each model object, lists the interface features that no feature of the object equals, as
	 * decided by EmbeddedFeature.equals. Example: interface features A and B against object
	 * features B and C give [A] for that object. Objects with nothing missing get no key. The
	 * method declares UnsupportedCLUException, which hasInterfaceDifferences reports as a
	 * difference.
	 */
	public static Map<ISpecificTreeObject, List<EmbeddedFeature>> getMissingEmbeddedFeatures() throws UnsupportedCLUException {
		Map<ISpecificTreeObject, List<EmbeddedFeature>> result = new HashMap<ISpecificTreeObject, List<EmbeddedFeature>>();
		List<TreeObject> cluObjects = ObjectManagerModel.getInstance().getAllCluObjectList(true, false);
		for(TreeObject cluObject : cluObjects) {
			CLU clu = (CLU)cluObject.getSpecificObject();
			// The CLU's interface is looked up once and reused below for its periphery units,
			// whose interfaces are found by type name within it.
			IfCluType cluInterface = CLUIOMInterface.getInstance().getClu(clu);
			List<EmbeddedFeature> missingFeatures = new LinkedList<EmbeddedFeature>();
			for(IfFeature feature : cluInterface.getCluInterface().getFeatures()) {
				// Each interface feature is converted to the model type so that equals compares
				// objects of the same kind.
				EmbeddedFeature interfaceFeature = feature.toEmbeddedFeature();
				boolean exists = false;
				for(EmbeddedFeature ef : clu.getEmbeddedFeatures()) {
					if(interfaceFeature.equals(ef)) {
						exists = true;
						break;
					}
				}
				// The contains check keeps a feature listed once, even when the interface declares
				// two equal features.
				if(!exists && !missingFeatures.contains(interfaceFeature)) {
					missingFeatures.add(interfaceFeature);
				}
			}
			if(!missingFeatures.isEmpty()) {
				result.put(clu, missingFeatures);
			}
			List<AbstractInputOutput> ioModules = clu.getIOList(true);
			for(AbstractInputOutput ioModule : ioModules) {
				List<EmbeddedFeature> missingIOFeatures = new LinkedList<EmbeddedFeature>();
				// I/O module interfaces come from the registry by module, not from the CLU's own
				// interface.
				ModuleInterface ioInterface = CLUIOMInterface.getInstance().getModuleObject(ioModule);
				for(IfFeature feature : ioInterface.getFeatures()) {
					EmbeddedFeature interfaceFeature = feature.toEmbeddedFeature();
					boolean exists = false;
					for(EmbeddedFeature ef : ioModule.getEmbeddedFeatures()) {
						if(interfaceFeature.equals(ef)) {
							exists = true;
							break;
						}
					}
					if(!exists && !missingIOFeatures.contains(interfaceFeature)) {
						// This list stores a copy from getCopy, while the CLU and periphery lists
						// store the converted object itself. The contains check tests the uncopied
						// value, so it relies on equals rather than on identity.
						missingIOFeatures.add(interfaceFeature.getCopy());
					}
				}
				if(!missingIOFeatures.isEmpty()) {
					result.put(ioModule, missingIOFeatures);
				}
			}
			List<PeripheryCLU> perCLUs = clu.getPeripheryList(true);
			for(PeripheryCLU perCLU : perCLUs) {
				List<EmbeddedFeature> missingCluPerFeatures = new LinkedList<EmbeddedFeature>();
				// The periphery unit's type name selects its module interface inside this CLU's
				// interface.
				ModuleInterface perInterface = cluInterface.getModuleInterface(perCLU.getTypeName());
				for(IfFeature feature : perInterface.getFeatures()) {
					EmbeddedFeature interfaceFeature = feature.toEmbeddedFeature();
					boolean exists = false;
					for(EmbeddedFeature ef : perCLU.getEmbeddedFeatures()) {
						if(interfaceFeature.equals(ef)) {
							exists = true;
							break;
						}
					}
					if(!exists && !missingCluPerFeatures.contains(interfaceFeature)) {
						missingCluPerFeatures.add(interfaceFeature);
					}
				}
				if(!missingCluPerFeatures.isEmpty()) {
					result.put(perCLU, missingCluPerFeatures);
				}
			}
		}
		return result;
	}
	
	/**
	 * Reverse of getMissingEmbeddedFeatures: lists the object's own features that no interface
	 * feature equals. With interface features A and B and object features B and C, the result for
	 * that object is [C]. Entries are the model's own feature instances, not copies.
	 */
	public static Map<ISpecificTreeObject, List<EmbeddedFeature>> getExtraEmbeddedFeatures() throws UnsupportedCLUException {
		Map<ISpecificTreeObject, List<EmbeddedFeature>> result = new HashMap<ISpecificTreeObject, List<EmbeddedFeature>>();
		List<TreeObject> cluObjects = ObjectManagerModel.getInstance().getAllCluObjectList(true, false);
		for(TreeObject cluObject : cluObjects) {
			CLU clu = (CLU)cluObject.getSpecificObject();
			IfCluType ifclu = CLUIOMInterface.getInstance().getClu(clu);
			List<EmbeddedFeature> extraCluFeatures = new LinkedList<EmbeddedFeature>();
			for(EmbeddedFeature feature : clu.getEmbeddedFeatures()) {
				boolean exists = false;
				// The label exits only this single loop, the same as a plain break. Each interface
				// feature is converted afresh on every comparison.
				outer:
				for(IfFeature ifFeature : ifclu.getCluInterface().getFeatures()) {
					if(ifFeature.toEmbeddedFeature().equals(feature)) {
						exists = true;
						break outer;
					}
				}
				if(!exists && !extraCluFeatures.contains(feature)) {
					extraCluFeatures.add(feature);
				}
			}
			if(!extraCluFeatures.isEmpty()) {
				result.put(clu, extraCluFeatures);
			}
			List<AbstractInputOutput> ioModules = clu.getIOList(true);
			for(AbstractInputOutput ioModule : ioModules) {
				List<EmbeddedFeature> extraIOFeatures = new LinkedList<EmbeddedFeature>();
				ModuleInterface iomin = CLUIOMInterface.getInstance().getModuleObject(ioModule);
				for(EmbeddedFeature feature : ioModule.getEmbeddedFeatures()) {
					boolean exists = false;
					outer:
					for(IfFeature ifFeature : iomin.getFeatures()) {
						if(ifFeature.toEmbeddedFeature().equals(feature)) {
							exists = true;
							break outer;
						}
					}
					if(!exists && !extraIOFeatures.contains(feature)) {
						extraIOFeatures.add(feature);
					}
				}
				if(!extraIOFeatures.isEmpty()) {
					result.put(ioModule, extraIOFeatures);
				}
			}
			List<PeripheryCLU> perClus = clu.getPeripheryList(true);
			for(PeripheryCLU perClu : perClus) {
				List<EmbeddedFeature> extraPerFeatures = new LinkedList<EmbeddedFeature>();
				ModuleInterface perInterface = ifclu.getModuleInterface(perClu.getTypeName());
				for(EmbeddedFeature feature : perClu.getFeatures()) {
					boolean exists = false;
					outer:
					for(IfFeature ifFeature : perInterface.getFeatures()) {
						if(ifFeature.toEmbeddedFeature().equals(feature)) {
							exists = true;
							break outer;
						}
					}
					if(!exists && !extraPerFeatures.contains(feature)) {
						extraPerFeatures.add(feature);
					}
				}
				if(!extraPerFeatures.isEmpty()) {
					result.put(perClu, extraPerFeatures);
				}
			}
		}
		return result;
	}
	
	/**
	 * Same walk as getMissingEmbeddedFeatures, applied to methods. Each interface method becomes a
	 * MethodSignature through toMethodDescriptor and is listed when no method of the object equals
	 * it. Whether parameters or return types take part in the match is decided by
	 * MethodSignature.equals.
	 */
	public static Map<ISpecificTreeObject, List<MethodSignature>> getMissingMethods() throws UnsupportedCLUException {
		Map<ISpecificTreeObject, List<MethodSignature>> result = new HashMap<ISpecificTreeObject, List<MethodSignature>>();
		List<TreeObject> cluObjects = ObjectManagerModel.getInstance().getAllCluObjectList(true, false);
		for(TreeObject cluObject : cluObjects) {
			CLU clu = (CLU)cluObject.getSpecificObject();
			IfCluType ifclu = CLUIOMInterface.getInstance().getClu(clu);
			List<MethodSignature> missingCluMethods = new LinkedList<MethodSignature>();
			for(IfMethod method : ifclu.getCluInterface().getMethods()) {
				MethodSignature interfaceMethod = method.toMethodDescriptor();
				boolean exists = false;
				for(MethodSignature ms : clu.getMethods()) {
					if(interfaceMethod.equals(ms)) {
						exists = true;
						break;
					}
				}
				if(!exists && !missingCluMethods.contains(interfaceMethod)) {
					missingCluMethods.add(interfaceMethod);
				}
			}
			if(!missingCluMethods.isEmpty()) {
				result.put(clu, missingCluMethods);
			}
			List<AbstractInputOutput> ioModules = clu.getIOList(true);
			for(AbstractInputOutput ioModule : ioModules) {
				List<MethodSignature> missingIOMethods = new LinkedList<MethodSignature>();
				ModuleInterface iomin = CLUIOMInterface.getInstance().getModuleObject(ioModule);
				for(IfMethod method : iomin.getMethods()) {
					MethodSignature interfaceMethod = method.toMethodDescriptor();
					boolean exists = false;
					for(MethodSignature ms : ioModule.getMethods()) {
						if(interfaceMethod.equals(ms)) {
							exists = true;
							break;
						}
					}
					if(!exists && !missingIOMethods.contains(interfaceMethod)) {
						missingIOMethods.add(interfaceMethod);
					}
				}
				if(!missingIOMethods.isEmpty()) {
					result.put(ioModule, missingIOMethods);
				}
			}
			List<PeripheryCLU> perClus = clu.getPeripheryList(true);
			for(PeripheryCLU perClu : perClus) {
				List<MethodSignature> missingPerMethods = new LinkedList<MethodSignature>();
				// Periphery methods come from the module interface registered under the unit's
				// type name in this CLU's interface.
				ModuleInterface perInterface = ifclu.getModuleInterface(perClu.getTypeName());
				for(IfMethod method : perInterface.getMethods()) {
					MethodSignature interfaceMethod = method.toMethodDescriptor();
					boolean exists = false;
					for(MethodSignature ms : perClu.getMethods()) {
						if(interfaceMethod.equals(ms)) {
							exists = true;
							break;
						}
					}
					if(!exists && !missingPerMethods.contains(interfaceMethod)) {
						missingPerMethods.add(interfaceMethod);
					}
				}
				if(!missingPerMethods.isEmpty()) {
					result.put(perClu, missingPerMethods);
				}
			}
		}
		return result;
	}
	
	/**
	 * Lists each model method that no interface method equals; entries are the model's own
	 * MethodSignature objects. If equals compares parameters, a method whose parameters differ
	 * from the interface appears here and also in getMissingMethods under the same name.
	 * removeCommonMethodNames later pairs such entries by name.
	 */
	public static Map<ISpecificTreeObject, List<MethodSignature>> getExtraMethods() throws UnsupportedCLUException {
		Map<ISpecificTreeObject, List<MethodSignature>> result = new HashMap<ISpecificTreeObject, List<MethodSignature>>();
		List<TreeObject> cluObjects = ObjectManagerModel.getInstance().getAllCluObjectList(true, false);
		for(TreeObject cluObject : cluObjects) {
			CLU clu = (CLU)cluObject.getSpecificObject();
			IfCluType ifclu = CLUIOMInterface.getInstance().getClu(clu);
			List<MethodSignature> extraCluMethods = new LinkedList<MethodSignature>();
			for(MethodSignature method : clu.getMethods()) {
				boolean exists = false;
				outer:
				for(IfMethod ifMethod : ifclu.getCluInterface().getMethods()) {
					if(ifMethod.toMethodDescriptor().equals(method)) {
						exists = true;
						break outer;
					}
				}
				if(!exists && !extraCluMethods.contains(method)) {
					extraCluMethods.add(method);
				}
			}
			if(!extraCluMethods.isEmpty()) {
				result.put(clu, extraCluMethods);
			}
			List<AbstractInputOutput> ioModules = clu.getIOList(true);
			for(AbstractInputOutput ioModule : ioModules) {
				List<MethodSignature> extraIOMethods = new LinkedList<MethodSignature>();
				ModuleInterface iomin = CLUIOMInterface.getInstance().getModuleObject(ioModule);
				for(MethodSignature method : ioModule.getMethods()) {
					boolean exists = false;
					outer:
					for(IfMethod ifMethod : iomin.getMethods()) {
						if(ifMethod.toMethodDescriptor().equals(method)) {
							exists = true;
							break outer;
						}
					}
					if(!exists && !extraIOMethods.contains(method)) {
						extraIOMethods.add(method);
					}
				}
				if(!extraIOMethods.isEmpty()) {
					result.put(ioModule, extraIOMethods);
				}
			}
			List<PeripheryCLU> perClus = clu.getPeripheryList(true);
			for(PeripheryCLU perClu : perClus) {
				List<MethodSignature> extraPeriphery = new LinkedList<MethodSignature>();
				ModuleInterface perInterface = ifclu.getModuleInterface(perClu.getTypeName());
				for(MethodSignature method : perClu.getMethods()) {
					boolean exists = false;
					outer:
					for(IfMethod ifMethod : perInterface.getMethods()) {
						if(ifMethod.toMethodDescriptor().equals(method)) {
							exists = true;
							break outer;
						}
					}
					if(!exists && !extraPeriphery.contains(method)) {
						extraPeriphery.add(method);
					}
				}
				if(!extraPeriphery.isEmpty()) {
					result.put(perClu, extraPeriphery);
				}
			}
		}
		return result;
	}
	
	/**
	 * Lists events the interface declares but the object lacks, matching with Event.equals on the
	 * result of toEventDefinition. Hints count here only if Event.equals compares them;
	 * getEventHintDifferences checks hints explicitly.
	 */
	public static Map<ISpecificTreeObject, List<Event>> getMissingEvents() throws UnsupportedCLUException {
		Map<ISpecificTreeObject, List<Event>> result = new HashMap<ISpecificTreeObject, List<Event>>();
		List<TreeObject> cluObjects = ObjectManagerModel.getInstance().getAllCluObjectList(true, false);
		for(TreeObject cluObject : cluObjects) {
			CLU clu = (CLU)cluObject.getSpecificObject();
			IfCluType ifclu = CLUIOMInterface.getInstance().getClu(clu);
			List<Event> missingCluEvents = new LinkedList<Event>();
			for(EventDefinition event : ifclu.getCluInterface().getEvents()) {
				Event interfaceEvent = event.toEventDefinition();
				boolean exists = false;
				for(Event ev : clu.getEvents()) {
					if(interfaceEvent.equals(ev)) {
						exists = true;
						break;
					}
				}
				if(!exists && !missingCluEvents.contains(interfaceEvent)) {
					missingCluEvents.add(interfaceEvent);
				}
			}
			if(!missingCluEvents.isEmpty()) {
				result.put(clu, missingCluEvents);
			}
			List<AbstractInputOutput> ioModules = clu.getIOList(true);
			for(AbstractInputOutput ioModule : ioModules) {
				List<Event> missingIOEvents = new LinkedList<Event>();
				ModuleInterface iomin = CLUIOMInterface.getInstance().getModuleObject(ioModule);
				for(EventDefinition event : iomin.getEvents()) {
					Event interfaceEvent = event.toEventDefinition();
					boolean exists = false;
					for(Event ev : ioModule.getEvents()) {
						if(interfaceEvent.equals(ev)) {
							exists = true;
							break;
						}
					}
					if(!exists && !missingIOEvents.contains(interfaceEvent)) {
						missingIOEvents.add(interfaceEvent);
					}
				}
				if(!missingIOEvents.isEmpty()) {
					result.put(ioModule, missingIOEvents);
				}
			}
			List<PeripheryCLU> perClus = clu.getPeripheryList(true);
			for(PeripheryCLU perClu : perClus) {
				List<Event> missingPerEvents = new LinkedList<Event>();
				ModuleInterface perInterface = ifclu.getModuleInterface(perClu.getTypeName());
				for(EventDefinition event : perInterface.getEvents()) {
					Event interfaceEvent = event.toEventDefinition();
					boolean exists = false;
					for(Event ev : perClu.getEvents()) {
						if(interfaceEvent.equals(ev)) {
							exists = true;
							break;
						}
					}
					if(!exists && !missingPerEvents.contains(interfaceEvent)) {
						missingPerEvents.add(interfaceEvent);
					}
				}
				if(!missingPerEvents.isEmpty()) {
					result.put(perClu, missingPerEvents);
				}
			}
		}
		return result;
	}
	
	/**
	 * Lists events present on the object that match no interface event; the lists hold the
	 * object's own Event instances.
	 */
	public static Map<ISpecificTreeObject, List<Event>> getExtraEvents() throws UnsupportedCLUException {
		Map<ISpecificTreeObject, List<Event>> result = new HashMap<ISpecificTreeObject, List<Event>>();
		List<TreeObject> cluObjects = ObjectManagerModel.getInstance().getAllCluObjectList(true, false);
		for(TreeObject cluObject : cluObjects) {
			CLU clu = (CLU)cluObject.getSpecificObject();
			IfCluType ifclu = CLUIOMInterface.getInstance().getClu(clu);
			List<Event> extraCluEvents = new LinkedList<Event>();
			for(Event event : clu.getEvents()) {
				boolean exists = false;
				outer:
				for(EventDefinition ifEvent : ifclu.getCluInterface().getEvents()) {
					if(ifEvent.toEventDefinition().equals(event)) {
						exists = true;
						break outer;
					}
				}
				if(!exists && !extraCluEvents.contains(event)) {
					extraCluEvents.add(event);
				}
			}
			if(!extraCluEvents.isEmpty()) {
				result.put(clu, extraCluEvents);
			}
			List<AbstractInputOutput> ioModules = clu.getIOList(true);
			for(AbstractInputOutput ioModule : ioModules) {
				List<Event> extraIOEvents = new LinkedList<Event>();
				ModuleInterface iomin = CLUIOMInterface.getInstance().getModuleObject(ioModule);
				for(Event event : ioModule.getEvents()) {
					boolean exists = false;
					outer:
					for(EventDefinition ifEvent : iomin.getEvents()) {
						if(ifEvent.toEventDefinition().equals(event)) {
							exists = true;
							break outer;
						}
					}
					if(!exists && !extraIOEvents.contains(event)) {
						extraIOEvents.add(event);
					}
				}
				if(!extraIOEvents.isEmpty()) {
					result.put(ioModule, extraIOEvents);
				}
			}
			List<PeripheryCLU> perClus = clu.getPeripheryList(true);
			for(PeripheryCLU perClu : perClus) {
				List<Event> extraPeriphery = new LinkedList<Event>();
				ModuleInterface perInterface = ifclu.getModuleInterface(perClu.getTypeName());
				for(Event event : perClu.getEvents()) {
					boolean exists = false;
					outer:
					for(EventDefinition ifEvent : perInterface.getEvents()) {					
						if(ifEvent.toEventDefinition().equals(event)) {
							exists = true;
							break outer;
						}
					}
					if(!exists && !extraPeriphery.contains(event)) {
						extraPeriphery.add(event);
					}
				}
				if(!extraPeriphery.isEmpty()) {
					result.put(perClu, extraPeriphery);
				}
			}
		}
		return result;
	}
	
	/**
	 * Lists interface event definitions for which the object has no event that is both equal and
	 * carries an equal hint. An event missing outright is therefore listed here as well as in
	 * getMissingEvents. Example: the interface declares an event with hint h1 and the object's
	 * equal event carries h2. That event appears in neither the missing nor the extra lists but is
	 * listed here. Entries are the interface's EventDefinition objects.
	 */
	public static Map<ISpecificTreeObject, List<EventDefinition>> getEventHintDifferences() throws UnsupportedCLUException {
		Map<ISpecificTreeObject, List<EventDefinition>> result = new HashMap<ISpecificTreeObject, List<EventDefinition>>();
		List<TreeObject> cluObjects = ObjectManagerModel.getInstance().getAllCluObjectList(true, false);
		for(TreeObject cluObject : cluObjects) {
			CLU clu = (CLU)cluObject.getSpecificObject();
			IfCluType ifclu = CLUIOMInterface.getInstance().getClu(clu);
			List<EventDefinition> differentEventsDefinitions = new LinkedList<EventDefinition>();
			for(EventDefinition ifEvent : ifclu.getCluInterface().getEvents()) {
				boolean exists = false;
				outer:
				for(Event ev : clu.getEvents()) {
					// The interface hint is the receiver of equals, so it must be non-null; a null
					// hint on the model event just fails the match. toEventDefinition runs twice
					// per comparison.
					if(ifEvent.toEventDefinition().equals(ev) && ifEvent.toEventDefinition().getHint().equals(ev.getHint())) {
						exists = true;
						break outer;
					}
				}
				if(!exists && !differentEventsDefinitions.contains(ifEvent)) {
					differentEventsDefinitions.add(ifEvent);
				}
			}
			if(!differentEventsDefinitions.isEmpty()) {
				result.put(clu, differentEventsDefinitions);
			}
			List<AbstractInputOutput> ioModules = clu.getIOList(true);
			for(AbstractInputOutput ioModule : ioModules) {
				List<EventDefinition> differentIOEventsDefinitions = new LinkedList<EventDefinition>();
				ModuleInterface iomin = CLUIOMInterface.getInstance().getModuleObject(ioModule);
				for(EventDefinition ifEvent : iomin.getEvents()) {
					boolean exists = false;
					outer:
					for(Event ev : ioModule.getEvents()) {
						if(ifEvent.toEventDefinition().equals(ev) && ifEvent.toEventDefinition().getHint().equals(ev.getHint())) {
							exists = true;
							break outer;
						}
					}
					if(!exists && !differentIOEventsDefinitions.contains(ifEvent)) {
						differentIOEventsDefinitions.add(ifEvent);
					}
				}
				if(!differentIOEventsDefinitions.isEmpty()) {
					result.put(ioModule, differentIOEventsDefinitions);
				}
			}
			List<PeripheryCLU> perClus = clu.getPeripheryList(true);
			for(PeripheryCLU perClu : perClus) {
				List<EventDefinition> differentPerEventsDefinitions = new LinkedList<EventDefinition>();
				ModuleInterface perInterface = ifclu.getModuleInterface(perClu.getTypeName());
				for(EventDefinition ifEvent : perInterface.getEvents()) {
					boolean exists = false;
					outer:
					for(Event ev : perClu.getEvents()) {
						if(ifEvent.toEventDefinition().equals(ev) && ifEvent.toEventDefinition().getHint().equals(ev.getHint())) {
							exists = true;
							break outer;
						}
					}
					if(!exists && !differentPerEventsDefinitions.contains(ifEvent)) {
						differentPerEventsDefinitions.add(ifEvent);
					}
				}
				if(!differentPerEventsDefinitions.isEmpty()) {
					result.put(perClu, differentPerEventsDefinitions);
				}
			}
		}
		return result;
	}
	
	/**
	 * Pairs missing and extra features that share a name on the same object, so they read as one
	 * changed feature rather than one removal plus one addition. Both argument maps and their
	 * lists are changed in place, and the result gives, per object, the names that were paired.
	 * Example: missing {obj: [speed]} and extra {obj: [speed, mode]} give {obj: [speed]}; obj
	 * leaves missing, and extra keeps only [mode].
	 */
	public static Map<ISpecificTreeObject, List<String>> removeCommonFeatureNames(
			Map<ISpecificTreeObject, List<EmbeddedFeature>> missing,
			Map<ISpecificTreeObject, List<EmbeddedFeature>> extra) {
		Map<ISpecificTreeObject, List<String>> commonFeatures = new HashMap<ISpecificTreeObject, List<String>>();
		// The first pass only reads, adding one name per matching missing/extra pair, so a name
		// repeated on either side is recorded once per pair. The second pass removes one feature
		// per recorded name on each side and skips names with nothing left to remove.
		for(Map.Entry<ISpecificTreeObject, List<EmbeddedFeature>> missingEntry : missing.entrySet()) {
			List<EmbeddedFeature> extraFeatures = extra.get(missingEntry.getKey());
			// An object absent from extra cannot share names with it and is skipped.
			if(extraFeatures == null) {
				continue;
			}
			for(EmbeddedFeature missingFeature : missingEntry.getValue()) {
				for(EmbeddedFeature extraFeature : extraFeatures) {
					if(missingFeature.getName().equals(extraFeature.getName())) {
						List<String> removedFeaturesList = commonFeatures.get(missingEntry.getKey());
						if(removedFeaturesList == null) {
							removedFeaturesList = new LinkedList<String>();
							commonFeatures.put(missingEntry.getKey(), removedFeaturesList);
						}
						removedFeaturesList.add(missingFeature.getName());
					}
				}
			}
		}
		// The second pass iterates commonFeatures rather than missing or extra, so removing keys
		// from those two maps does not disturb the iteration.
		for(Map.Entry<ISpecificTreeObject, List<String>> commonFeature : commonFeatures.entrySet()) {
			List<EmbeddedFeature> commonExtra = extra.get(commonFeature.getKey());
			if(commonExtra != null) {
				outerExtra:
				for(String removedFeature : commonFeature.getValue()) {
					for(EmbeddedFeature feature : commonExtra) {
						if(feature.getName().equals(removedFeature)) {
							// Removing from the list being iterated is allowed only because
							// continue leaves that loop at once. Advancing the same iterator after
							// the removal would throw ConcurrentModificationException on the
							// java.util lists built by the diff methods.
							commonExtra.remove(feature);
							continue outerExtra;
						}
					}
				}
				// An emptied list drops its key, so callers that test the map with isEmpty see no
				// leftover entry.
				if(commonExtra.isEmpty()) {
					extra.remove(commonFeature.getKey());
				}
			}
			// The missing side is trimmed by the same names, one feature per recorded name, and
			// its key is dropped once the list is empty.
			List<EmbeddedFeature> commonMissing = missing.get(commonFeature.getKey());
			if(commonMissing != null) {
				innerMissing:
				for(String removedFeature : commonFeature.getValue()) {
					for(EmbeddedFeature feature : commonMissing) {
						if(feature.getName().equals(removedFeature)) {
							commonMissing.remove(feature);
							continue innerMissing;
						}
					}
				}
				if(commonMissing.isEmpty()) {
					missing.remove(commonFeature.getKey());
				}
			}
		}
		return commonFeatures;
	}
	
	/**
	 * Same two passes as removeCommonFeatureNames, for method signatures matched by name only. A
	 * method whose parameters changed is therefore reported as one common name. Both maps passed
	 * in are changed in place.
	 */
	public static Map<ISpecificTreeObject, List<String>> removeCommonMethodNames(
			Map<ISpecificTreeObject, List<MethodSignature>> missing,
			Map<ISpecificTreeObject, List<MethodSignature>> extra) {
		Map<ISpecificTreeObject, List<String>> commonMethods = new HashMap<ISpecificTreeObject, List<String>>();
		for(Map.Entry<ISpecificTreeObject, List<MethodSignature>> missingEntry : missing.entrySet()) {
			List<MethodSignature> extraMethods = extra.get(missingEntry.getKey());
			if(extraMethods == null) {
				continue;
			}
			for(MethodSignature missingMethod : missingEntry.getValue()) {
				for(MethodSignature extraMethod : extraMethods) {
					if(missingMethod.getName().equals(extraMethod.getName())) {
						List<String> removedMethodsList = commonMethods.get(missingEntry.getKey());
						if(removedMethodsList == null) {
							removedMethodsList = new LinkedList<String>();
							commonMethods.put(missingEntry.getKey(), removedMethodsList);
						}
						removedMethodsList.add(missingMethod.getName());
					}
				}
			}
		}
		for(Map.Entry<ISpecificTreeObject, List<String>> commonMethod : commonMethods.entrySet()) {
			List<MethodSignature> commonExtra = extra.get(commonMethod.getKey());
			if(commonExtra != null) {
				for(String removedMethod : commonMethod.getValue()) {
					for(MethodSignature feature : commonExtra) {
						if(feature.getName().equals(removedMethod)) {
							// break ends the scan right after the removal, so the iterator is
							// never advanced over the changed list.
							commonExtra.remove(feature);
							break;
						}
					}
				}
				if(commonExtra.isEmpty()) {
					extra.remove(commonMethod.getKey());
				}
			}
			List<MethodSignature> commonMissing = missing.get(commonMethod.getKey());
			if(commonMissing != null) {
				for(String removedMethod : commonMethod.getValue()) {
					for(MethodSignature feature : commonMissing) {
						if(feature.getName().equals(removedMethod)) {
							commonMissing.remove(feature);
							break;
						}
					}
				}
				if(commonMissing.isEmpty()) {
					missing.remove(commonMethod.getKey());
				}
			}
		}
		return commonMethods;
	}
	
	/**
	 * Event version of removeCommonFeatureNames with the same two passes. It first collects, per
	 * object, names found on both sides, then removes one event per recorded name from each side
	 * and drops emptied keys.
	 */
	public static Map<ISpecificTreeObject, List<String>> removeCommonEventNames(
			Map<ISpecificTreeObject, List<Event>> missing,
			Map<ISpecificTreeObject, List<Event>> extra) {
		Map<ISpecificTreeObject, List<String>> commonEvents = new HashMap<ISpecificTreeObject, List<String>>();
		for(Map.Entry<ISpecificTreeObject, List<Event>> missingEntry : missing.entrySet()) {
			List<Event> extraEvents = extra.get(missingEntry.getKey());
			if(extraEvents == null) {
				continue;
			}
			for(Event missingEvent : missingEntry.getValue()) {
				for(Event extraEvent : extraEvents) {
					if(missingEvent.getName().equals(extraEvent.getName())) {
						List<String> removedFeaturesList = commonEvents.get(missingEntry.getKey());
						if(removedFeaturesList == null) {
							removedFeaturesList = new LinkedList<String>();
							commonEvents.put(missingEntry.getKey(), removedFeaturesList);
						}
						removedFeaturesList.add(missingEvent.getName());
					}
				}
			}
		}
		for(Map.Entry<ISpecificTreeObject, List<String>> commonEvent : commonEvents.entrySet()) {
			List<Event> commonExtra = extra.get(commonEvent.getKey());
			if(commonExtra != null) {
				outerExtra:
				for(String removedEvent : commonEvent.getValue()) {
					for(Event event : commonExtra) {
						if(event.getName().equals(removedEvent)) {
							// continue leaves the scan of commonExtra at once, before its iterator
							// can see the removal.
							commonExtra.remove(event);
							continue outerExtra;
						}
					}
				}
				if(commonExtra.isEmpty()) {
					extra.remove(commonEvent.getKey());
				}
			}
			List<Event> commonMissing = missing.get(commonEvent.getKey());
			if(commonMissing != null) {
				innerMissing:
				for(String removedEvent : commonEvent.getValue()) {
					for(Event event : commonMissing) {
						if(event.getName().equals(removedEvent)) {
							commonMissing.remove(event);
							continue innerMissing;
						}
					}
				}
				if(commonMissing.isEmpty()) {
					missing.remove(commonEvent.getKey());
				}
			}
		}
		return commonEvents;
	}
	
	/**
	 * For each CLU, lists module definitions whose count of I/O objects in the model differs from
	 * the count the matching firmware descriptor declares for an object type. Example: a
	 * descriptor declaring 4 objects of one type against 3 such I/O in the model puts that module
	 * in the list. A module is added once for each mismatching type, so it can appear more than
	 * once. Modules with no descriptor are skipped.
	 */
	public static Map<CLU, List<InputOutputDefinition>> getModulesWithIoCountMismatch() {
		// A TreeMap without a comparator needs the CLU keys to be mutually Comparable, and it
		// orders the result by that ordering.
		Map<CLU, List<InputOutputDefinition>> result = new TreeMap<CLU, List<InputOutputDefinition>>();
		List<TreeObject> cluObjects = ObjectManagerModel.getInstance().getAllCluObjectList(true, false);
		for(TreeObject obj : cluObjects) {
			CLU clu = (CLU)obj.getSpecificObject();
			List<InputOutputDefinition> inputOutputs = new LinkedList<InputOutputDefinition>();
			for(InputOutputDefinition iom : clu.getModulesList()) {
				ModuleDescriptor moduleDescriptor = CLUIOMInterface.getInstance().findFirmwareFor(iom);
				if(moduleDescriptor == null) continue;
				List<IfModuleObject> moduleObjects = moduleDescriptor.getModuleObjects();
				for(IfModuleObject object : moduleObjects) {
					// The actual count comes from the model, looked up by module ID and object
					// type.
					List<AbstractInputOutput> i_o = ObjectManagerModel.getInstance().getIOByModuleIdAndType(iom.getModuleID(), object.getObjectType());
					if(object.getObjectCount() != i_o.size()) {
						inputOutputs.add(iom);
					}
				}
			}
			// CLUs with no mismatching module get no key, as in the other result maps.
			if(inputOutputs.size() > 0) {
				result.put(clu, inputOutputs);
			}
		}
		return result;
	}
	
}
