/*
 * Models one diagram node backed by a structure element. The element's name fills the text label,
 * and its group decides how connected nodes are ordered. The label follows the node on every
 * location change. Moves are animated by an AnimationJob that steps towards a stored target point.
 * refresh derives label boldness, connection visibility and figure selection from the diagram's
 * selected node. setTextLabel must run before attachFigure, setScale or setNestedLevel, which use
 * the label without a null check.
 */
package pl.peldelia.om.smartdiagram.model;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

import pl.peldelia.om.smartdiagram.figures.SmartDiagramFigure;
import pl.peldelia.om.structure.nodes.CluNode;
import pl.peldelia.om.structure.nodes.CommandElement;
import pl.peldelia.om.structure.nodes.EmbeddedFeatureNode;
import pl.peldelia.om.structure.nodes.PeripheryNode;
import pl.peldelia.scriptbuilder.model.ScriptComponent;

/**
 * <b>SmartDiagramNodeModel - klasa opisująca element na diagramie</b>
 */
public class SmartDiagramNodeModel extends ScriptComponent   {
	private static final long serialVersionUID = 7406127041857279140L;
	private final SmartDiagramModel smartDiagramModel;
	private SmartDiagramFigure figure;
	private final CommandElement mapObject;
	private TextLabel textLabel;	
	private boolean visible = true;
	private boolean active = true;
	
	
	private int neastedLevel;
	private SmartDiagramNodeModel parent;
	private List<SmartDiagramNodeModel> childs = new LinkedList<SmartDiagramNodeModel>();
	private final List<SmartDiagramConnectionModel> connections = new LinkedList<SmartDiagramConnectionModel>();
	private final List<SmartDiagramNodeModel> connectedElements = new LinkedList<SmartDiagramNodeModel>(); 	
	/**
	 * Unscaled side length of the node: a scale of 1.5 gives a 36 by 36 size.
	 */
	private static final int BaseSize = 24;
	private float scale;
	/**
	 * Passes this node as both owner and moved node. There is one job per node, so each animated
	 * move restarts the same job.
	 */
	private final AnimationJob animationJob = new AnimationJob(this, this);
	/**
	 * Final position of the latest moveTo; AnimationStep computes every frame from it rather than
	 * from the start position.
	 */
	private final Point targetPoint = new Point();	
	final static Logger log = Logger.getLogger(SmartDiagramNodeModel.class);

	
	public SmartDiagramNodeModel(CommandElement mapObject,SmartDiagramModel smartDiagramModel) {
		this.mapObject = mapObject;
		this.smartDiagramModel = smartDiagramModel;		
	}

	public CommandElement getMapObject() {
		return mapObject;
	}
		
	/**
	 * Stores the figure and applies the magnification, which also rescales the label and resizes
	 * the node.
	 */
	public void attachFigure(SmartDiagramFigure figure,float scaleMagnification){
		this.figure = figure;
		setScale(scaleMagnification);
	}
	
	public void refresh(){
	  if (smartDiagramModel.getSelectedNode() == this) {
    	if (textLabel != null) {
    		textLabel.setBold(true);		
      }
    }
	  else{
	  	if (textLabel != null) {
    		textLabel.setBold(false);		
      }
	  }
	  
	  // A connection is shown only when both its ends are visible; the selection-based passes
	  // below can only hide more.
	  for (SmartDiagramConnectionModel conn : connections) {			
		  if(((SmartDiagramNodeModel)conn.getSourceComponent()).isVisible() && ((SmartDiagramNodeModel)conn.getTargetComponent()).isVisible()){
		    conn.setVisible(true);
		    continue;
		  }
		  conn.setVisible(false);
	  }
	  
	  // When a CluNode is selected, connections whose source is not a CluNode are hidden.
	  if(smartDiagramModel.getSelectedNode() != null && smartDiagramModel.getSelectedNode().getMapObject() instanceof CluNode){
	 	  for (SmartDiagramConnectionModel conn : connections) {			
		    if(!(((SmartDiagramNodeModel)conn.getSourceComponent()).getMapObject() instanceof CluNode)) {
		      conn.setVisible(false);
		    }
		  }
	  }

	  // When a PeripheryNode is selected, connections coming from an EmbeddedFeatureNode are
	  // hidden.
	  if(smartDiagramModel.getSelectedNode() != null && smartDiagramModel.getSelectedNode().getMapObject() instanceof PeripheryNode){
	 	  for (SmartDiagramConnectionModel conn : connections) {			
		    if((((SmartDiagramNodeModel)conn.getSourceComponent()).getMapObject() instanceof EmbeddedFeatureNode)) {
		      conn.setVisible(false);
		    }
		  }
	  }
	  
	  if (figure != null) { 
	    figure.repaint(); 
	    figure.setSelected(this == smartDiagramModel.getSelectedNode());
	  }
  }
	
	public TextLabel getTextLabel() {
		return textLabel;
	}

	public void setTextLabel(TextLabel textLabel) {
		this.textLabel = textLabel;
		if (mapObject != null) {
		  textLabel.setText(mapObject.getName());
		}
		updateLabelLocation();
	}
	
	private void updateLabelLocation() {
		if (textLabel == null) {
		  return;
		}			
		// The label sits right of the node and 2 px lower: a node at (40, 10) with width 24 puts
		// it at (64, 12).
		textLabel.setLocation(new Point(getLocation().x + getSize().width, getLocation().y + 2));
	}

	@Override
	public void setLocation(Point aLocation) {
		// Overridden so the label follows every move, including each animation step.
		super.setLocation(aLocation);		
		updateLabelLocation();		
	}
	
	/**
	 * Always records the target. Only a visible node with animate set moves gradually; otherwise
	 * it jumps at once.
	 */
	public void moveTo(Point aLocation, boolean animate){
		targetPoint.setLocation(aLocation);			
		if (animate && isVisible()) {
			// The offset is target minus current location. From (0, 0) to (100, 40) it is (100,
			// 40), and the first step places the node at (100 - 19*5, 40 - 19*2) = (5, 2).
			Point offset = getLocation().getCopy();
			offset.x = offset.x - aLocation.x;
			offset.y = offset.y - aLocation.y;
			offset.x = -offset.x;
			offset.y = -offset.y;

			// Cancels any waiting run of the previous animation before the offset and step are
			// reset and a new run is scheduled.
			animationJob.cancel();
			animationJob.setOffset(offset);
			animationJob.reset();
			animationJob.schedule();
			return;
		}
		setLocation(aLocation);
	}
	
	public boolean isVisible() {
		return visible ;
	}

	/**
	 * Shows or hides the figure and label together, then refreshes so this node's connections
	 * follow.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;		
		if (figure != null) {
		  figure.setVisible(visible);
		}
		if (textLabel != null) {
		  textLabel.setVisible(visible);				
		}
	  refresh();
	}
	
	public int getTotalWidth() {
		// Node width plus a 2 px gap plus the label width; this requires a label.
		return getSize().width + 2 + textLabel.computeSize().width;
	}
	
	public boolean isActive() {
		return active ;
	}

	public void setActive(boolean active) {
		this.active = active;		
		
	  refresh();
	}
	
	public List<SmartDiagramNodeModel> getChilds(){
		return childs;
	}
	
	public void setChilds(List<SmartDiagramNodeModel> childs){
		this.childs = childs;
	}
	
	public void addChild(SmartDiagramNodeModel child){
		childs.add(child);
	}
	
	@Override
	public String toString(){
		if (mapObject != null) {
		  return mapObject.toString();
		}
		return super.toString();
	}
	
	public List<SmartDiagramConnectionModel> getConnections() {
		return connections;
	}
	
	protected void addConnection(SmartDiagramConnectionModel connection) {
		connections.add(connection);
	}

	public List<SmartDiagramNodeModel> getSameGroupElements() {
		List<SmartDiagramNodeModel> result = new LinkedList<SmartDiagramNodeModel>();
		for (Iterator<SmartDiagramNodeModel> iterator = connectedElements.iterator(); iterator.hasNext();) {
			SmartDiagramNodeModel node = iterator.next();
			if (isSameGroup(node)) {
			  result.add(node);
			}
		}
		return result;		
	}		
		
	public List<SmartDiagramNodeModel> getOtherGroupElements() {
		List<SmartDiagramNodeModel> result = new LinkedList<SmartDiagramNodeModel>();
		for (Iterator<SmartDiagramNodeModel> iterator = connectedElements.iterator(); iterator.hasNext();) {
			SmartDiagramNodeModel node = iterator.next();
			if (!isSameGroup(node)) {
			  result.add(node);
			}
		}
		return result;		
	}

	/**
	 * Groups are compared by reference, not with equals.
	 */
	public boolean isSameGroup(SmartDiagramNodeModel otherNode) {
		if (getMapObject().getGroup() == otherNode.getMapObject().getGroup()) {
			return true;
		}
		return false;

	}
  
	public List<SmartDiagramNodeModel> getConnectedElements() {
  	return connectedElements;
  }

	/**
	 * Ignores duplicates. Same-group nodes go to the front and others to the end;
	 * getSameGroupElements and getOtherGroupElements keep that order.
	 */
	public void addConnectedElement(SmartDiagramNodeModel element) {
		if (!connectedElements.contains(element)) {
  		if (isSameGroup(element)) {
  			connectedElements.add(0,element);
  		}
  		else{
  		  connectedElements.add(element);
  		}
  	}
  }

	public Point getTargetPoint() {
		return targetPoint;
	}
	
	public int getNestedLevel() {
  	return neastedLevel;
  }

	public void setNestedLevel(int neastedLevel) {
  	this.neastedLevel = neastedLevel;
  	textLabel.setNestedLevel(neastedLevel);
    if (figure != null) { 
    	figure.setSelected(this == smartDiagramModel.getSelectedNode());
    }
  }

	public SmartDiagramNodeModel getParent() {
  	return parent;
  }

	public void setParent(SmartDiagramNodeModel parent) {
  	this.parent = parent;
  }

	public float getScale() {
  	return scale;
  }

	public void setScale(float scale) {
  	this.scale = scale;
  	textLabel.setScale(scale);
  	setSize(new Dimension(BaseSize,BaseSize).scale(scale));
  }	
		
	@Override
	public void setSize(Dimension aSize){
		if (aSize != null) {
			size.setSize(aSize);
			firePropertyChange("Shape.Size",null,size);
		}	
	}

}
