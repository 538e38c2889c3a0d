/*
 * Models one script as a visual diagram plus the Lua text generated from it, along with its
 * parameter list and a removed flag. A new instance starts with a diagram that holds only a start
 * node, and generateContentFromDiagram fills content from that diagram unless the script is marked
 * as manually edited. getPath and getAccessPath locate the script through the shared
 * ObjectManagerModel singleton, so the script must already be registered in that model when they
 * are called.
 */
package pl.peldelia.om.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

import pl.peldelia.om.model.interfaces.ISpecificTreeObject;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.types.DirType;
import pl.peldelia.om.utils.tasks.PathResolver;
import pl.peldelia.scriptbuilder.generator.DiagramBuilder;
import pl.peldelia.scriptbuilder.model.ScriptStart;
import pl.peldelia.scriptbuilder.model.VisualScriptDiagram;

public class Script implements ISpecificTreeObject {

	private String name;
	/**
	 * Returned directly by getParameters, so callers change this list in place; final only stops
	 * the reference itself from being replaced.
	 */
	private final List<ScriptParameter> parameters = new ArrayList<>();
	private boolean isManualEdit;
	private transient VisualScriptDiagram diagram;
	/**
	 * Excluded from serialization by transient; readers go through getContent, which turns a null
	 * here into an empty string.
	 */
	private transient String content = "";
	private boolean isRemoved;

	public Script() {
		diagram = new VisualScriptDiagram();
		// A size of (-1, -1) is passed rather than a concrete width and height.
		diagram.setSize(new Dimension(-1, -1));
		ScriptStart start = new ScriptStart();
		// The start node is placed near the top of the canvas at x 540, y 10.
		start.setLocation(new Point(540, 10));
		diagram.addChild(start);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public List<ScriptParameter> getParameters() {
		return parameters;
	}

	public String getFileName() {
		return name + ".lua";
	}

	public boolean isManualEdit() {
		return isManualEdit;
	}

	public void setManualEdit(boolean isManualEdit) {
		this.isManualEdit = isManualEdit;
	}

	public VisualScriptDiagram getDiagram() {
		return diagram;
	}

	public void setDiagram(VisualScriptDiagram diagram) {
		this.diagram = diagram;
	}

	public String getContent() {
		return content != null ? content : "";
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void generateContentFromDiagram() {
		// A manually edited script keeps its hand-written content, so regeneration would otherwise
		// overwrite the user's text.
		if (isManualEdit) {
			return;
		}
		setContent(new DiagramBuilder().build(diagram));
	}

	public String getPath() {
		// The grandparent of the tree node that owns this diagram names the subdirectory; for a
		// grandparent named CLU1 and a script named lights this resolves the scripts path CLU1 +
		// separator + lights.lua.
		TreeObject object = ObjectManagerModel.getInstance().getOwnerVisualScrptDiagram(getDiagram()).getParent().getParent();
		return PathResolver.resolvePath(DirType.SCRIPTS, object.getName() + File.separator + getName() + ".lua");
	}

	@Override
	public boolean isRemoved() {
		return isRemoved;
	}

	@Override
	public void setRemoved(boolean isRemoved) {
		this.isRemoved = isRemoved;
	}

	@Override
	public String getAccessPath() {
		CLU parentCLU = ObjectManagerModel.getInstance().getParentCLU(this);
		// For a parent CLU named CLU1 and a script named lights this yields CLU1->lights().
		return parentCLU.getName() + "->" + getName() + "()";
	}

	public boolean isValid() {
		// False only after setContent(null), because the field starts as an empty string.
		if (content != null) {
			return true;
		}
		return false;
	}

}
