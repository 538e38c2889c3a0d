package pl.peldelia.om.model.iomodules;

/**
 * Class defines the concept of input.
 */
public class Input extends AbstractInputOutput {
}
