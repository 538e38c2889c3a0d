package pl.peldelia.om.model.iomodules;

import java.util.HashMap;
import java.util.Map;

import pl.peldelia.om.cluInterface.CLUIOMInterface;
import pl.peldelia.om.model.BaseDefinition;

/**
 * Module-level definition holding one BaseDefinition per class type ID; its active flag also
 * governs every input/output linked to it.
 */
public class InputOutputDefinition {

   /**
    * Type name given to every UnknownInputOutput when it is created.
    */
   public static final String UNKNOWN_MODULE_NAME = "UNKNOW_MODULE";

   /**
    * Number of module.
    */
   private long moduleID;

   /**
    * Inner name of module.
    */
   private String innerName;

   /**
    * Class of module.
    */
   private String moduleClass;

   /**
    * Firmware type of module.
    */
   private String moduleTypeFirmware;

   /**
    * Version of module.
    */
   private String moduleVersion;

   /**
    * Determine active or not.
    */
   private boolean active = true;

   /**
    * Definitions keyed by class type ID.
    */
   private Map<String, BaseDefinition> moduleInterface = new HashMap<String, BaseDefinition>();

   /**
    * @return the moduleID
    */
   public long getModuleID() {
      return moduleID;
   }

   /**
    * @param moduleID the moduleID to set
    */
   public void setModuleID(long moduleID) {
      this.moduleID = moduleID;
   }

   /**
    * @return the moduleClass
    */
   public String getModuleClass() {
      return moduleClass;
   }

   /**
    * @param moduleClass the moduleClass to set
    */
   public void setModuleClass(String moduleClass) {
      this.moduleClass = moduleClass;
   }

   /**
    * @return the moduleTypeFirmware
    */
   public String getModuleTypeFirmware() {
      return moduleTypeFirmware;
   }

   /**
    * @param moduleTypeFirmware the moduleTypeFirmware to set
    */
   public void setModuleTypeFirmware(String moduleTypeFirmware) {
      this.moduleTypeFirmware = moduleTypeFirmware;
   }

   /**
    * @return the moduleVersion
    */
   public String getModuleVersion() {
      return moduleVersion;
   }

   /**
    * @param moduleVersion the moduleVersion to set
    */
   public void setModuleVersion(String moduleVersion) {
      this.moduleVersion = moduleVersion;
   }

   /**
    * If <code>true</code> this object and all its contents are active.
    * 
    * @return activation of this object.
    */
   public boolean isActive() {
      return this.active;
   }

   /**
    * Sets activation of this object and all its contents.
    * 
    * @param active - {@link InputOutputDefinition} activation.
    */
   public void setActive(boolean active) {
      this.active = active;
   }

   /**
    * @return the inner module name.
    */
   public String getInnerName() {
      return this.innerName;
   }

   /**
    * @param newName - new inner module name.
    */
   public void setInnerName(String newName) {
      this.innerName = newName;
   }

   /**
    * Method returns {@link BaseDefinition} for specific
    * {@link AbstractInputOutput}. Checks if specified <code>io</code> is
    * defined - if yes, then this definition is returned. If no - such single
    * definition is created.
    * 
    * @param io - {@link AbstractInputOutput} instance, for which specific object
    *           should be returned.
    * 
    * @return corresponding specific MODULE object, containing all its
    *         definitions like <code>Events</code>, <code>Features</code>,
    *         <code>defined</code> features.
    */
   public BaseDefinition getBaseDefiniotionForObject(AbstractInputOutput io) {

      // Delegates by the io's class type ID, so the same lookup-or-create rules apply.
      return getBaseDefiniotionForObject(io.getClassTypeId());
   }

   /**
    * Method returns {@link BaseDefinition} for specific base <code>objectClassID</code>.
    * Checks if module specified by given ID is defined - if yes, then this definition is returned.
    * If no - such single definition is created.
    * 
    * @param objectClassID - specific <code>objectClassID</code> that is asked for.
    * 
    * @return corresponding specific MODULE object, containing all its
    *         definitions like <code>Events</code>, <code>Features</code>,
    *         <code>defined</code> features.
    */
   protected BaseDefinition getBaseDefiniotionForObject(String objectClassID) {
      BaseDefinition def = moduleInterface.get(objectClassID);

      // A missing entry, or isUnsupportedModule(this) returning true, installs a fresh empty BaseDefinition under
      // the ID and replaces any stored one; the result is never null.
      if (CLUIOMInterface.getInstance().isUnsupportedModule(this) || def == null) {
         def = new BaseDefinition();
         moduleInterface.put(objectClassID, def);
      }

      return def;
   }

   /**
    * Adds specific defined module to defined interface module.
    *
    * @param objectClassID - id of added object.
    * @param def - definition to add to current module.
    */
   public void addBaseDefiniotionForObject(String objectClassID, BaseDefinition def) {
      // Replaces any definition already stored under the same ID.
      moduleInterface.put(objectClassID, def);
   }

   /**
    * Sets new module interface.
    *
    * @param moduleInterface - new object's interface.
    */
   public void setModuleInterface(Map<String, BaseDefinition> moduleInterface) {
      // The given map is kept by reference, so later changes made to it are visible here.
      this.moduleInterface = moduleInterface;
   }

   /**
    * @return interface of module.
    */
   public Map<String, BaseDefinition> getModuleInterface() {
      return this.moduleInterface;
   }

   @Override
   public String toString() {

      // Formats getModuleName(moduleClass) followed by the ID in parentheses, e.g. moduleID 12 gives
      // "X (12)" when getModuleName(...) returns "X".
      return String.format(
               "%s (%s)", //$NON-NLS-1$
               CLUIOMInterface.getInstance().getModuleName(this.moduleClass),
               this.moduleID);
   }
}
