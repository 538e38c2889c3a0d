package pl.peldelia.om.structure.nodes;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import pl.peldelia.om.model.CLU;

/**
 * A CLU with its features, events, scripts, IOs, peripheries and methods, and the CLUs its
 * commands refer to.
 */
public class CluNode extends ObjectNode {
	private CLU clu;
	private List<ScriptNode> scripts = new LinkedList<ScriptNode>();
	private List<IoNode> ioNodes = new LinkedList<IoNode>();
	private List<PeripheryNode> peripheryNodes = new LinkedList<PeripheryNode>();
	private final Set<CluNode> referenced = new LinkedHashSet<CluNode>();
	private final Set<CluNode> referencing = new LinkedHashSet<CluNode>();

	public CLU getClu() {
		return clu;
	}

	public void setClu(CLU clu) {
		this.clu = clu;
	}

	@Override
	public String getName() {
		return clu.getName();
	}

	@Override
	CluNode getCluNode() {
		return this;
	}

	public void setScripts(List<ScriptNode> scripts) {
		this.scripts = scripts;
	}

	public void setIoNodes(List<IoNode> ioNodes) {
		this.ioNodes = ioNodes;
	}

	public void setPeripheryNodes(List<PeripheryNode> peripheryNodes) {
		this.peripheryNodes = peripheryNodes;
	}

	public ScriptNode findScript(String name) {
		return find(scripts, name);
	}

	public IoNode findIoNode(String name) {
		return find(ioNodes, name);
	}

	public PeripheryNode findPeripheryNode(String name) {
		return find(peripheryNodes, name);
	}

	void addReferenced(CluNode other) {
		referenced.add(other);
		other.referencing.add(this);
	}

	/**
	 * The other CLUs that the commands of this CLU refer to.
	 * 
	 * @param withReferencing
	 *            also the CLUs whose commands refer to this one
	 */
	public List<CluNode> getConnectedClus(boolean withReferencing) {
		Set<CluNode> result = new LinkedHashSet<CluNode>(referenced);
		if (withReferencing)
			result.addAll(referencing);
		return new LinkedList<CluNode>(result);
	}
}
