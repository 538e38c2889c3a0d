/*
 * Links two diagram nodes and, while being built, adds itself to each node's connection list so
 * both ends see it. It also carries a conditional flag that makes the line dashed, a visibility
 * flag and an optional reading value.
 */
package pl.peldelia.om.smartdiagram.model;

import pl.peldelia.scriptbuilder.model.ScriptComponent;

/**
 * <b>SmartDiagramConnectionModel - klasa opisująca logiczne połączenie między elementami na diagramie. </b>
 */
public class SmartDiagramConnectionModel extends pl.peldelia.visual.base.model.Connection {
  private boolean conditional = false;
	private Boolean reading = null;	
	private boolean visible = true;
	private static final long serialVersionUID = -8207123697141190034L;
		 /**
   * Default constructor
   * @param source source model
   * @param target target model
   */
  public SmartDiagramConnectionModel(ScriptComponent source, ScriptComponent target) {
  	this(source,target,false,null);
  }

  public SmartDiagramConnectionModel(ScriptComponent source, ScriptComponent target,boolean conditional, Boolean reading) {
  	// Source and target must be SmartDiagramNodeModel instances; any other ScriptComponent makes
  	// the casts below throw ClassCastException.
  	super(source, target);
  	((SmartDiagramNodeModel)source).addConnection(this);
  	((SmartDiagramNodeModel)target).addConnection(this);
  	this.conditional = conditional;
  	setReading(reading);
  }
  
  @Override
  public int getLineStyle() {
  	if (conditional){
    return DASHED_CONNECTION;
  	}	
    return super.getLineStyle();
  }
  
 
  public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		// Fires the "Shape.logicValue" key with null old and new values, so listeners must call
		// isVisible to learn the state.
		firePropertyChange("Shape.logicValue",null,null);
	}

	public void setReading(Boolean reading) {
	  this.reading = reading;
  }
	
	public Boolean getReading(){
	  return reading;
  }
}
