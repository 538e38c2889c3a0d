/*
 * Abstract base for a periphery object on a CLU: its names, type name, a reference to the owning
 * CLU and ordered lists of embedded features, method signatures and events. Lookups by name scan a
 * list and the first match wins. Adding a feature is ignored when the name is already present,
 * while adding an event replaces the old one of the same name. The static factory picks the
 * programmable or hardware subclass by asking the CLU interface about the named module.
 */
package pl.peldelia.om.model;

import java.util.LinkedList;
import java.util.List;

import pl.peldelia.om.cluInterface.CLUIOMInterface;
import pl.peldelia.om.exceptions.UnsupportedCLUException;
import pl.peldelia.om.model.interfaces.IEmbeddedFeaturesHolder;
import pl.peldelia.om.model.interfaces.IEventsHolder;
import pl.peldelia.om.model.interfaces.IMethodsHolder;
import pl.peldelia.om.model.interfaces.ISpecificTreeObject;

public abstract class PeripheryCLU implements IEmbeddedFeaturesHolder, IEventsHolder, IMethodsHolder, ISpecificTreeObject {
	
	private CLU clu;
	private String name = "";
	/**
	 * Kept apart from name; toString and getAccessPath use name, not this.
	 */
	private String nameOnCLU;
	private String typeName = "";
	private boolean existsOnCLU = false; 
	
	/**
	 * Getters return these live lists, so callers' changes alter this object, and setters swap in
	 * the caller's list.
	 */
	private List<EmbeddedFeature> features	= new LinkedList<EmbeddedFeature>();
	private List<MethodSignature> methods	= new LinkedList<MethodSignature>();
	private List<Event> 		  events 	= new LinkedList<Event>();

	private boolean isRemoved;
	
	@Override
	public String getName() {
		return name;
	}
	@Override
	public void setName(final String name) {
		this.name = name;
	}
	public String getNameOnCLU() {
		return nameOnCLU;
	}
	public void setNameOnCLU(String name) {
		this.nameOnCLU = name;
	}
	public List<EmbeddedFeature> getFeatures() {
		return features;
	}
	
	/**
	 * Unlike addEmbeddedFeature, this does no duplicate-name check.
	 */
	public void addFeature(final EmbeddedFeature feature) {
		this.features.add(feature);
	}
	public void setFeatures(final List<EmbeddedFeature> features) {
		this.features = features;
	}
	
	@Override
	public List<MethodSignature> getMethods(){
		return methods;
	}
	
	@Override
	public void addMethod(MethodSignature m){
		methods.add(m);
	}
	
	@Override
	public void addMethodAtIndex(MethodSignature m, int index){
		// The index must lie between 0 and the list size, or List.add throws
		// IndexOutOfBoundsException.
		methods.add(index, m);
	}
	
	@Override	
	public void setMethods(List<MethodSignature> methods){
		this.methods = methods;
	}
	
	@Override
	public void removeMethodByName(String methodName){
		// Removing during a for-each works only because the loop breaks at once, before the
		// iterator would detect the change; only the first match is removed.
		for(MethodSignature sig : getMethods()){
			if(sig.getName().equals(methodName)){
				getMethods().remove(sig);
				break;
			}
		}
	}
	
	@Override
	public List<Event> getEvents(){
		return events;
	}
	
	@Override
	public void setEvents(List<Event> events){
		this.events = events;
	}
	
	@Override 
	public void addEvent(Event event){
		// The old event is removed and the new one appended, so replacing an event moves it to the
		// end.
		final Event e = getEventByName(event.getName());
		if(e!=null){
			events.remove(e);
		}
		events.add(event);
	}
	
	@Override
	public void addEventAtIndex(Event event, int index){
		// The index applies to the list after removal: with [A,B,C], adding a new B at index 2
		// gives [A,C] and then [A,C,B].
		final Event e = getEventByName(event.getName());
		if(e!=null){
			events.remove(e);
		}
		events.add(index, event);
	}
	
	@Override
	public List<EmbeddedFeature> getEmbeddedFeatures() {
		return features;
	}

	@Override
	public EmbeddedFeature getEmbeddedFeatureByName(String name) {
		for(EmbeddedFeature feature : getEmbeddedFeatures()){
			if(feature.getName().equals(name)){
				return feature;
			}
		}
		return null;
	}

	@Override
	public void removeEmbeddedFeatureByName(String name) {
		for(EmbeddedFeature feature : getEmbeddedFeatures()){
			if(feature.getName().equals(name)){
				getEmbeddedFeatures().remove(feature);
				break;
			}
		}
	}

	@Override
	public void addEmbeddedFeature(EmbeddedFeature feature) {
		// When the name already exists, the existing feature is kept and the new one is dropped
		// silently.
		if(getEmbeddedFeatureByName(feature.getName()) == null){
			getEmbeddedFeatures().add(feature);
		}
	}

	@Override
	public void addEmbeddedFeatureAtIndex(EmbeddedFeature feature, int index) {
		if(getEmbeddedFeatureByName(feature.getName()) == null){
			getEmbeddedFeatures().add(index, feature);
		}
	}
	
	@Override
	public Event getEventByName(String eventName){
		for(Event event : events){
			if(event.getName().equals(eventName)){
				return event;
			}
		}
		return null;
	}
	
	@Override
	public void removeEventByName(String eventName){
		for(Event event : getEvents()){
			if(event.getName().equals(eventName)){
				getEvents().remove(event);
				break;
			}
		}
	}
	public CLU getClu() {
		return clu;
	}
	public void setClu(CLU clu) {
		this.clu = clu;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public boolean isExistsOnCLU() {
		return existsOnCLU;
	}
	public void setExistsOnCLU(boolean existsOnCLU) {
		this.existsOnCLU = existsOnCLU;
	}
	
	/**
	 * clu and nameOnCLU are used only for the lookup and are not stored on the returned object.
	 */
	public static PeripheryCLU createEmptyPeripheryObject(final CLU clu, final String nameOnCLU) throws UnsupportedCLUException {
		
		if(CLUIOMInterface.getInstance().getClu(clu).getModuleInterface(nameOnCLU).isProgrammable()){
			return new ProgrammablePeripheryCLU();
		}else{
			return new HardwarePeripheryCLU();
		}

	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();	
		sb.append(getName()).append(" [").append(getTypeName()).append("]");
		return sb.toString();
	}
	
	@Override 
	public boolean isRemoved(){
		return isRemoved;
	}
	
	@Override 
	public void setRemoved(boolean isRemoved){
		this.isRemoved = isRemoved;
	}
	
	@Override
	public String getAccessPath() {
		final StringBuilder sb = new StringBuilder();	
		// Requires clu to be set; the result is the CLU name, "->" and then this object's name.
		sb.append(getClu().getName()).append("->").append(getName());
		return sb.toString();
	}
	
	public boolean isThermostat(){
		// The type name is compared case-insensitively with the constant's name.
		return typeName.equalsIgnoreCase(PeripheryObjects.THERMOSTAT.name());
	}
}
