/*
 * Top-level diagram model that owns the background cloud and the on-screen controls (navigation,
 * two zoom buttons, refresh, show-all) and tracks the selected and double-clicked nodes.
 * initialize must be called once. It adds these children with the cloud behind everything else and
 * gives the zoom buttons opposite steps. layoutControls can be called again later to move the
 * controls to a new base point.
 */
package pl.peldelia.om.smartdiagram.model;

import org.eclipse.draw2d.geometry.Point;

import pl.peldelia.om.structure.nodes.CommandElement;
import pl.peldelia.vb.model.VisualPageDiagram;

/**
 *	Model diagramu wraz ze wszystkimi modułami 
 */
public class SmartDiagramModel extends VisualPageDiagram  {

	private static final long serialVersionUID = 3535143735562106778L;
	public static final String SELECTED_PROP = "Shape.Selected";//$NON-NLS-1$
  public static final String SELECTED_FROM_TREE_PROP = "TreeSelected";//$NON-NLS-1$
	private float scale = 1;
  private final Cloud cloud = new Cloud();
  private final NavigationUp navigationUp = new NavigationUp();
  private final Zoom zoomUp = new Zoom();
  private final Zoom zoomDown = new Zoom();
  private final ShowAllInCloud showAllInCloud = new ShowAllInCloud();
  private final Refresh refreshBtn = new Refresh();
  private SmartDiagramNodeModel selectedNode;
  private SmartDiagramNodeModel doubleClickedNode;
   
	public SmartDiagramModel(){
		
	}
	
	public void initialize(){	
		addChildToBack(cloud);		
		// Places the controls before they are added; showAllInCloud is not positioned here.
		layoutControls(0,0);		
		addChild(navigationUp);
		addChild(zoomUp);
		addChild(zoomDown);
		addChild(refreshBtn);
		addChild(showAllInCloud);
		// The zoom-in button gets +0.2 and zoom-out gets -0.2, so Zoom.setZommStep reports true
		// and false to their listeners.
		zoomUp.setZommStep(0.2f);
		zoomDown.setZommStep(-0.2f);		
	}
	
	/**
	 * Positions are offsets from the base. With base (100, 50), navigation goes to (110, 60),
	 * zoom-in to (190, 60), zoom-out to (218, 60) and refresh to (250, 60).
	 */
	public void layoutControls(int basex,int basey){			
		zoomUp.setLocation(new Point(basex+90, basey+10));
		zoomDown.setLocation(new Point(basex+118, basey+10));
		refreshBtn.setLocation(new Point(basex+150, basey+10));
		navigationUp.setLocation(new Point(basex+10, basey+10));
	}
	  
	public void clearHover(){
		getNavigationUp().setMouseOver(false);
		getZoomDown().setMouseOver(false);
		getZoomUp().setMouseOver(false);
		getRefresh().setMouseOver(false);
		getShowAllInCloud().setMouseOver(false);
	}
  	
	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public Cloud getCloud() {
		return cloud;
	}

	public NavigationUp getNavigationUp() {
		return navigationUp;
	}

	public Zoom getZoomUp() {
		return zoomUp;
	}

	public Zoom getZoomDown() {
		return zoomDown;
	}
	
	public ShowAllInCloud getShowAllInCloud() {
		return showAllInCloud;
	}

	/**
	 * Keeps the show-all control's visibility in step with the cloud.
	 */
	public void setCloudVisible(boolean visible) {
		cloud.setVisible(visible);
		showAllInCloud.setVisible(visible);
	}

	public Refresh getRefresh() {
	  return refreshBtn;
  }
	
	public SmartDiagramNodeModel getSelectedNode(){
		return selectedNode;
	}
	
	public void setSelectedNode(SmartDiagramNodeModel selectedNode){
		this.selectedNode = selectedNode;
		firePropertyChange(SELECTED_PROP,null,selectedNode);
	}

	public SmartDiagramNodeModel getDoubleClickedNode() {
		return doubleClickedNode;
	}

	public void setDoubleClickedNode(SmartDiagramNodeModel doubleClickedNode) {
		this.doubleClickedNode = doubleClickedNode;
	}

	public void fireTreeSelected(CommandElement target){
		firePropertyChange(SELECTED_FROM_TREE_PROP,null,target);
	}

}
