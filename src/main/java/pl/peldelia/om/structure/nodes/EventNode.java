package pl.peldelia.om.structure.nodes;

/**
 * An event of a CLU, IO or periphery; owns the links found in its commands.
 */
public class EventNode extends CommandElement {
}
