package pl.peldelia.om.model.iomodules;

/**
 * Class defines the concept of output.
 */
public class Output extends AbstractInputOutput {

}
