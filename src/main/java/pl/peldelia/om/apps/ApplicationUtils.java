/*
 * Relates applications to the CLU modules in the object model by picking CLUs that meet an
 * application's requirements, selecting the ports an I/O group accepts, rewriting an instance's
 * source to use its own name, and grouping AppInfo lists by category. All methods are static and
 * keep no state, and the CLU data comes from the ObjectManagerModel singleton.
 */
package pl.peldelia.om.apps;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import pl.peldelia.om.apps.model.AppIoGroup;
import pl.peldelia.om.apps.model.AppRequirements;
import pl.peldelia.om.apps.model.AppInfo;
import pl.peldelia.om.apps.model.AppVariable;
import pl.peldelia.om.model.ApplicationInstance;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.service.ObjectManagerModel;

public class ApplicationUtils {
	/**
	 * A pseudo-category that filterByCategory treats as no filter.
	 */
	public static final String ALL_CATEGORIES = "All categories";

	public static List<CLU> getCompatibleClus(AppRequirements appReq){
		List<CLU>			cluList = new LinkedList<>();
		
		// Walks every CLU node from the model and casts each node's specific object to CLU.
		List<TreeObject>	clusTree = ObjectManagerModel.getInstance().getAllCluObjectList(false, false);
		for(TreeObject treeClu : clusTree){
			CLU		clu = (CLU)treeClu.getSpecificObject();
			
			if(isCompatible(appReq,clu))
				cluList.add(clu);
		}
		
		return cluList;
	}
	
	/**
	 * @return Czy aplikacja (a raczej wymagania stawiane przez nią) może być 
	 * wykorzystane w danym module.
	 */
	private static boolean isCompatible(AppRequirements appReq,CLU clu){
		// The firmware version is parsed as hex: "1A" gives 26 and passes a minimum of 20, while a
		// non-hex string throws NumberFormatException.
		if(appReq.getSupportedCluTypes().contains(clu.getFirmwareType()) &&
		   Integer.valueOf(clu.getFirmwareVersion(),16) >= appReq.getMinCluVersion())
			return true;
				
		return false;
	}
	
	/**
	 * Zastępuje prefix "app." z nazwami zmiennych i callbacków na prefix będący nazwą instancji
	 * aplikacji.
	 * @return Zwraca kod aplikacji, w którym zastąpiono prefix "app." na <code>instance.getName()</code>.
	 */
	public static String replaceAppPrefix(ApplicationInstance instance){
		String replacedCode = "";
		
		// \b requires a word boundary before app, so with the name lamp1, "app.x" becomes
		// "lamp1.x" and "cfg.app.x" becomes "cfg.lamp1.x", while "myapp.x" is unchanged.
		Pattern pattern = Pattern.compile("\\bapp\\.");
		
		replacedCode = pattern.matcher(instance.getSource()).replaceAll(instance.getName()+".");
		
		return replacedCode;
	}
	
	/**
	 * Wyciąga z CLU te porty, które mogą być podłączone do IO.
	 * @param clu
	 * @param ioGroup
	 * @return
	 */
	public static List<AbstractInputOutput> getMatchingIos(CLU clu, AppIoGroup ioGroup){
		List<AbstractInputOutput>	list = new LinkedList<>();
		
		List<AbstractInputOutput>	ios = clu.getIOList(false);
		for(AbstractInputOutput io : ios)
			if(ioGroup.accepts(io)){
				list.add(io);
			}
		
		return list;
	}
	
	public static boolean hasEmptyInterface(ApplicationInstance app){
		// Returns false at the first variable with an empty value or I/O group with no assigned
		// ports, and true only when all of them are filled.
		for(AppVariable variable : app.getAppInterface().getVariables())
			if(variable.getValue().isEmpty())
				return false;
		
		for(AppIoGroup ioGroup : app.getAppInterface().getIoGroups())
			if(ioGroup.getAssignedIos().isEmpty())
				return false;
		
		return true;
	}
	
	public static List<String> listCategories(List<AppInfo> appDefs){
		List<String> categories = new LinkedList<>();
		
		for(AppInfo def : appDefs){
			// Keeps the first-seen order and drops duplicates by equals.
			if(!categories.contains(def.getCategory()))
				categories.add(def.getCategory());
		}
		
		return categories;
	}
	
	public static List<AppInfo> filterByCategory(List<AppInfo> appsFromServer, String category){
		
		List<AppInfo>filtered = new LinkedList<>();
	
		// For ALL_CATEGORIES the given list itself is returned, not a copy.
		if(category.equals(ALL_CATEGORIES))
			return appsFromServer;
		
		for(AppInfo appInfo : appsFromServer){
			if(appInfo.getCategory().equals(category))
				filtered.add(appInfo);
		}
		
		return filtered;
	}
}
