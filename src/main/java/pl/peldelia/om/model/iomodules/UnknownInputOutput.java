package pl.peldelia.om.model.iomodules;

/**
 * Class represents CLU I/O that is not defined correctly.
 */
public class UnknownInputOutput extends AbstractInputOutput {

   /**
    * Empty ctor, initialise {@link UnknownInputOutput} with default values.
    */
   public UnknownInputOutput() {
      super();

      // Defaults only; createEmptyIO replaces the type afterwards but keeps the placeholder name.
      setName("???");  //$NON-NLS-1$
      setType(InputOutputDefinition.UNKNOWN_MODULE_NAME);
   }
}
