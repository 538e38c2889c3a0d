package pl.peldelia.om.model.iomodules;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;

import pl.peldelia.om.cluInterface.CLUIOMInterface;
import pl.peldelia.om.cluInterface.IfModuleObject;
import pl.peldelia.om.cluInterface.EventDefinition;
import pl.peldelia.om.model.BaseDefinition;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.EmbeddedFeature;
import pl.peldelia.om.model.Event;
import pl.peldelia.om.model.MethodSignature;
import pl.peldelia.om.model.interfaces.IEmbeddedFeaturesHolder;
import pl.peldelia.om.model.interfaces.IEventsHolder;
import pl.peldelia.om.model.interfaces.IMethodsHolder;
import pl.peldelia.om.model.interfaces.ISpecificTreeObject;

/**
 * Abstract class represents input/output plugged to some CLU. Provide general
 * base for such types - input, output.
 */
public abstract class AbstractInputOutput implements IEmbeddedFeaturesHolder,
         IEventsHolder, IMethodsHolder, ISpecificTreeObject {

   /** Object name. */
   private String name;

   private String nameOnCLU;

   /** Type name of this object. */
   private String type;

   /** All features supported by CLU. */
   private final List<EmbeddedFeature> features = new ArrayList<EmbeddedFeature>();

   /** List of events occured on this modul. */
   private List<Event> events = new LinkedList<Event>();

   /** Reference to CLU to which is this input/modul connected. */
   private CLU clu;

   /**
    * Root CLU module object, that contains all specific definitions for modules
    * of this type.
    */
   private InputOutputDefinition module;

   /** ID of class type for this object. */
   private String classTypeId;

   /** Marks this object as removed. */
   private boolean isRemoved;

   /**
    * Holds info if this object is active or not.
    */
   private Boolean active = true;

   /**
    * Holds information about <code>DefinedEvent</code> configuration of this
    * object.
    */
   private String schemeName;

   private int sourceReceiverTypeID = 0;

   private int number;
   
   /** Statystyka dotycząca obiektu. */
   private Boolean statisticState = false;

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getNameOnCLU() {
      return nameOnCLU;
   }

   public void setNameOnCLU(String nameOnCLU) {
      this.nameOnCLU = nameOnCLU;
   }

   public void setType(String type) {
      this.type = type;
   }

   public String getType() {
      return type;
   }

   public Event getEventByName(String name) {
      for (Event event : this.events) {
         // Exact, case-sensitive name match; the first hit wins and null is returned when none
         // matches.
         if (event.getName().equals(name)) {
            return event;
         }
      }
      return null;
   }

   public List<Event> getEvents() {
      return this.events;
   }

   public void setEvents(List<Event> events) {
      this.events = events;
   }

   public void addEvent(Event event) {
      // Event names stay unique: an event with the same name is removed first, so the new one
      // replaces it at the end of the list.
      Event eve = getEventByName(event.getName());
      if (eve != null) {
         this.events.remove(eve);
      }
      this.events.add(event);
   }

   /**
    * The old entry is removed before inserting, so the index counts positions after that removal;
    * an index beyond the new size throws IndexOutOfBoundsException.
    */
   public void addEventAtIndex(Event event, int index) {
      Event eve = getEventByName(event.getName());
      if (eve != null) {
         this.events.remove(eve);
      }
      this.events.add(index, event);
   }

   public CLU getClu() {
      return clu;
   }

   public void setClu(CLU clu) {
      this.clu = clu;
   }

   public InputOutputDefinition getModule() {
      return module;
   }

   public boolean hasMethod(String methodName) {
      for (MethodSignature signature : getMethods()) {
         // Method names match ignoring case, unlike event and feature names in this class.
         if (signature.getName().equalsIgnoreCase(methodName)) {
            return true;
         }
      }

      return false;
   }

   public MethodSignature getMethod(String methodName) {
      for (MethodSignature signature : getMethods()) {
         if (signature.getName().equalsIgnoreCase(methodName)) {
            return signature;
         }
      }

      return null;
   }

   public void setModule(InputOutputDefinition module) {
      this.module = module;

      // create embedded features copy for selected module
      this.features.clear();
      // Uses getClassTypeId(), so setClassTypeId must come before setModule, or the features come
      // from the definition stored under the old ID.
      BaseDefinition definition = module.getBaseDefiniotionForObject(getClassTypeId());

      for (EmbeddedFeature source : definition.getEmbeddedFeaturesList()) {
         features.add(source.getCopy());
      }
   }

   /**
    * Creates empty {@link AbstractInputOutput} and initialize its global
    * properties.
    * 
    * @param moduleType - string with module type.
    * @param description - short description of module.
    * @return new instance of {@link AbstractInputOutput}.
    */
   public static AbstractInputOutput createEmptyIO(String moduleType, 
   		String description, String firmwareName, 
   		String classTypeID, int number) {
      AbstractInputOutput io = null;

      // A null result from findFirmware(...) selects UnknownInputOutput; otherwise the object class
      // of classInfo equal to "in" gives Input and any other value gives Output.
      boolean isUnknownInput = 
      	CLUIOMInterface.getInstance().findFirmware(moduleType, description, firmwareName) == null;

      IfModuleObject classInfo = CLUIOMInterface.getInstance().getModuleObject(moduleType,
               description, firmwareName, classTypeID);

      if (isUnknownInput) {
         io = new UnknownInputOutput();
         io.setType(CLUIOMInterface.getInstance().getModuleName(moduleType));
      } else {
         if ("in".equals(classInfo.getObjectClass())) { //$NON-NLS-1$
            io = new Input();
         } else {
            io = new Output();
         }
      }

      // Events go through addEvent, so when a name repeats only the last event with that name is
      // kept.
      for (EventDefinition event : classInfo.getEvents()) {
         io.addEvent(event.toEventDefinition());
      }

      if (!isUnknownInput) {
         io.setType(CLUIOMInterface.getInstance().findModuleClassByType(classInfo.getObjectType()));
         io.setClassTypeId(classInfo.getObjectType());
      } else {
         // "-1" is the class type ID that marks unknown input/output, as getClassTypeId documents.
         io.setClassTypeId("-1"); //$NON-NLS-1$
      }

      io.setNumber(number);
      
      return io;
   }

   @Override
   public String toString() {
      // With no CLU set the text reads "null", e.g. type "T" and name "N" give "T N  [null]".
      String cluName = "null";  //$NON-NLS-1$
      if (getClu() != null) {
         cluName = getClu().getName();
      }
      return MessageFormat.format("{0} {1}  [{2}]", getType(), getName(),  //$NON-NLS-1$
               cluName);
   }

   /**
    * Checks this object's activation. If parent {@link InputOutputDefinition}
    * is unactive - then this object is also unactive.
    * 
    * @return <code>true</code> if object is active, <code>false</code> if
    *         unactive.
    */
   public boolean isActive() {
      // An inactive module overrides this object's own flag; the module must be set before
      // calling.
      if (this.module.isActive() == false) {
         return this.module.isActive();
      }

      // active is a Boolean, and null counts as active.
      if (this.active == null) {
         return true;
      }
      return this.active;
   }

   /**
    * Method indicates if this object should be active of unactive.
    * 
    * @param isActive - if <code>true</code> object is active, if
    *           <code>false</code> object will be unactive.
    */
   public void setActive(boolean isActive) {
      this.active = isActive;
   }

   /**
    * @return ID of class type for this object. If value is "-1" - represents
    *         unknown input/output object.
    */
   public String getClassTypeId() {
      return this.classTypeId;
   }

   /**
    * Sets new class type ID.
    * 
    * @param classTypeId - new class ID.
    */
   public void setClassTypeId(String classTypeId) {
      this.classTypeId = classTypeId;
   }

   /**
    * Returns list of methods defined for specified object.
    * 
    * @return {@link List} of {@link MethodSignature}.
    */
   @Override
   public List<MethodSignature> getMethods() {
      LinkedList<MethodSignature> ret = new LinkedList<MethodSignature>();

      // Returns a new empty list when isUnsupportedModule(getModule()) is true; otherwise the list comes from the
      // module's definition for this class type ID.
      if (CLUIOMInterface.getInstance().isUnsupportedModule(getModule())) {
         return ret;
      }

      BaseDefinition def = getModule().getBaseDefiniotionForObject(this.classTypeId);
      if (def == null) {
         return ret;
      }

      return def.getMethodsList();
   }

   @Override
   public void addMethod(MethodSignature method) {
      throw new NotImplementedException();
   }

   /**
    * Inserting a method here throws NotImplementedException.
    */
   public void addMethodAtIndex(MethodSignature method, int index) {
      throw new NotImplementedException();
   }

   @Override
   public void setMethods(List<MethodSignature> methods) {
      throw new NotImplementedException();
   }

   @Override
   public void removeMethodByName(String name) {
      // Unlike hasMethod, the match here is case-sensitive; break stops iteration right after
      // removal, which avoids ConcurrentModificationException.
      for (MethodSignature sign : getMethods()) {
         if (sign.getName().equals(name)) {
            getMethods().remove(sign);
            break;
         }
      }
   }

   @Override
   public void removeEventByName(String name) {

      // remove from object event
      BaseDefinition def = getModule().getBaseDefiniotionForObject(
               this.getClassTypeId());

      for (Event event : def.getEventsList()) {
         if (event.getName().equals(name)) {
            // Leaving the loop right after removal avoids ConcurrentModificationException; only
            // the first match is removed.
            def.getEventsList().remove(event);
            break;
         }
      }

      // remove from specified io
      for (Event event : this.getEvents()) {
         if (event.getName().equals(name)) {
            this.getEvents().remove(event);
            break;
         }
      }
   }

   @Override
   public List<EmbeddedFeature> getEmbeddedFeatures() {
      return this.features;
   }

   @Override
   public EmbeddedFeature getEmbeddedFeatureByName(String name) {
      for (EmbeddedFeature feature : getEmbeddedFeatures()) {
         if (feature.getName().equals(name)) {
            return feature;
         }
      }

      return null;
   }

   @Override
   public void removeEmbeddedFeatureByName(String name) {

      // remove from object event
      BaseDefinition def = getModule().getBaseDefiniotionForObject(
               this.getClassTypeId());

      for (EmbeddedFeature feature : def.getEmbeddedFeaturesList()) {
         if (feature.getName().equals(name)) {
            // Leaving the loop right after removal avoids ConcurrentModificationException; only
            // the first match is removed.
            def.getEmbeddedFeaturesList().remove(feature);
            break;
         }
      }

      // remove from specified io
      for (EmbeddedFeature feature : getEmbeddedFeatures()) {
         if (feature.getName().equals(name)) {
            getEmbeddedFeatures().remove(feature);
            break;
         }
      }

   }

   @Override
   public void addEmbeddedFeature(EmbeddedFeature feature) {
      // A feature whose name already exists is ignored, and the existing feature is kept.
      if (getEmbeddedFeatureByName(feature.getName()) == null) {
         getEmbeddedFeatures().add(feature);
      }
   }

   /**
    * Adds {@link EmbeddedFeature} at given <code>index</code> position.
    * 
    * @param feature - feature to add;
    * @param index - index, where the <code>feature</code> will be added.
    */
   public void addEmbeddedFeatureAtIndex(EmbeddedFeature feature, int index) {
      if (getEmbeddedFeatureByName(feature.getName()) == null) {
         // An index past the end appends instead of throwing; a negative index still throws
         // IndexOutOfBoundsException.
         if (index > this.getEmbeddedFeatures().size()) {
            addEmbeddedFeature(feature);
         } else {
            this.getEmbeddedFeatures().add(index, feature);
         }
      }
   }

   @Override
   public boolean isRemoved() {
      return this.isRemoved;
   }

   @Override
   public void setRemoved(boolean isRemoved) {
      this.isRemoved = isRemoved;
   }

   public String getSchemeName() {
      return this.schemeName;
   }

   public void setSchemeName(String schemeName) {
      this.schemeName = schemeName;
   }

   /**
    * Checks if <code>DefinedEvent</code> class is in use in this object, i.e.
    * whether a scheme name is set.
    * 
    * @return <code>true</code> if class  
    * <code>DefinedEvent</code> is in use,
    *         <code>false</code> if not.
    */
   public boolean isDefinedEventInUse() {
      // Any non-null scheme name, even an empty one, counts as in use.
      if (this.getSchemeName() != null) {
         return true;
      }
      return false;
   }

   public int getSourceReceiverTypeID() {
      return sourceReceiverTypeID;
   }

   public void setSourceReceiverTypeID(int sourceReceiverTypeID) {
      this.sourceReceiverTypeID = sourceReceiverTypeID;
   }

   @Override
   public String getAccessPath() {
      // Form is "<CLU name>-><name>", e.g. "CLU1->Lamp"; a CLU must be set first.
      return this.getClu().getName() + "->" + this.getName(); //$NON-NLS-1$
   }

   public int getNumber() {
      return number;
   }
   
   public void setNumber(int number) {
      this.number = number;
   }

   /**
    * @return objekt statistic state
    */
   public Boolean getStatisticState() {
      // null is normalised to false and stored, so callers never receive null.
      if (this.statisticState == null) {
         this.statisticState = false;
      }
      return statisticState;
   }

   /**
    * @param statisticState - objekt statistic state
    */
   public void setStatisticState(Boolean statisticState) {
      this.statisticState = statisticState;
   }
}
