package pl.peldelia.om.structure.nodes;

/**
 * A script of a CLU; owns the links found in its text.
 */
public class ScriptNode extends CommandElement {
}
