package pl.peldelia.om.model.service;

import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.DefinedFeature;
import pl.peldelia.om.model.PeripheryCLU;
import pl.peldelia.om.model.interfaces.ISpecificTreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;

/**
 * Class used to indicate object
 * (usually {@link CLU} but also {@link AbstractInputOutput} and {@link PeripheryCLU})
 * and its feature to set/get value of the feature
 * 
 *
 */
public class SingleMonitorValue {

	private ISpecificTreeObject parent;
	private String featureName;
	
	/**
	 * Constructor of the class
	 * 
	 * @param parent
	 * @param featureName
	 */
	public SingleMonitorValue(ISpecificTreeObject parent, String featureName) {
		this.parent = parent;
		this.featureName = featureName;
	}
	

	/**
	 * Sets value of the feature
	 * @param value - new value of the feature
	 */
	public void setValue(String value){
		// For a CLU, defined features are searched first; an embedded feature is used only when no
		// defined feature has that name. An unknown name changes nothing.
		if(parent instanceof CLU){
			CLU clu = (CLU)parent;
			for(DefinedFeature df : clu.getDefinedFeaturesList()){
				if(!df.getName().equals(featureName)){
					continue;
				}
				df.setValue(value);
				return;
			}
			if(clu.getEmbeddedFeatureByName(featureName) != null){
				clu.getEmbeddedFeatureByName(featureName).setValue(value);
			}
			return;
		}
		if(parent instanceof AbstractInputOutput){
			AbstractInputOutput io = (AbstractInputOutput)parent;
			if(io.getEmbeddedFeatureByName(featureName) != null){
				io.getEmbeddedFeatureByName(featureName).setValue(value);
			}
			return;
		}
		if(parent instanceof PeripheryCLU){
			PeripheryCLU peri = (PeripheryCLU)parent;
			if(peri.getEmbeddedFeatureByName(featureName) != null){
				peri.getEmbeddedFeatureByName(featureName).setValue(value);
			}
			return;
		}
	}
	
	
	/**
	 * Gets value of the feature
	 * @return
	 */
	public String getValue(){
		// Uses the same lookup order as setValue.
		if(parent instanceof CLU){
			CLU clu = (CLU)parent;
			
			if(clu.getDefinedFeatureByName(featureName)!=null){
				return clu.getDefinedFeatureByName(featureName).getValue();
			}
			return clu.getEmbeddedFeatureByName(featureName).getValue();
		}
		
		if(parent instanceof AbstractInputOutput){
			AbstractInputOutput io = (AbstractInputOutput)parent;
			return io.getEmbeddedFeatureByName(featureName).getValue();
		}
		if(parent instanceof PeripheryCLU){
			PeripheryCLU peri = (PeripheryCLU)parent;
			return peri.getEmbeddedFeatureByName(featureName).getValue();
		}
		// Any other parent type yields this fixed text, never null.
		return "Unknow Value";
	}
	
	
	/**
	 * Gets {@link CLU} that has the feature
	 * @return null when {@link #parent} isn't instance of {@link CLU}, {@link AbstractInputOutput} or {@link PeripheryCLU}
	 */
	public CLU getClu(){
		if(parent instanceof CLU){
			return (CLU)parent;
		}
		
		// For I/O objects and peripheries, the owning CLU is taken from the object itself.
		if(parent instanceof AbstractInputOutput){
			AbstractInputOutput io = (AbstractInputOutput)parent;
			return io.getClu();
		}
		
		if(parent instanceof PeripheryCLU){
			PeripheryCLU peri = (PeripheryCLU)parent;
			return peri.getClu();
		}
		
		// This is also reached when parent is null.
		return null;
	} 
	

	/**
	 * Gets name of the object (usually {@link CLU} but also {@link AbstractInputOutput} or {@link PeripheryCLU})
	 * @return
	 */
	public String getObjectName(){
		// Unlike the other methods, this requires parent to be non-null.
		return parent.getName();
	}
	
	/**
	 * Gets name of the feature
	 * @return
	 */
	public String getFeatureName(){
		return featureName;
	}
}
