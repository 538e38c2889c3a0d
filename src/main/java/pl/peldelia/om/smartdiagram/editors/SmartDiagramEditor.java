package pl.peldelia.om.smartdiagram.editors;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.palette.FlyoutPaletteComposite;
import org.eclipse.gef.ui.palette.FlyoutPaletteComposite.FlyoutPreferences;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

import pl.peldelia.Messages;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.smartdiagram.editors.parts.SmartDiagramPartFactory;
import pl.peldelia.om.smartdiagram.model.NavigationUp;
import pl.peldelia.om.smartdiagram.model.Refresh;
import pl.peldelia.om.smartdiagram.model.ShowAllInCloud;
import pl.peldelia.om.smartdiagram.model.SmartDiagramBaseComponent;
import pl.peldelia.om.smartdiagram.model.SmartDiagramModel;
import pl.peldelia.om.smartdiagram.model.SmartDiagramNodeModel;
import pl.peldelia.om.smartdiagram.model.Zoom;
import pl.peldelia.om.structure.CluModelRegistry;
import pl.peldelia.om.structure.nodes.CommandElement;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.om.views.NavigationView;
import pl.peldelia.visual.base.editor.BaseGraphicalEditor;
import pl.peldelia.visual.base.editor.EditorProvider;

/**
 * GEF editor of the smart diagram: the CLUs of the project and the references between them. A
 * double click on a node shows its level (its peripheries, IOs and features beside it), the up
 * control the level above; the nodes move there animated. The elements of other levels linked
 * with the selected node (or, with "show all", with any node of the level) are shown in the
 * cloud. Selecting a node selects its object in the navigation tree and the other way round.
 * Any editor input will do: the diagram is that of the open project.
 */
public class SmartDiagramEditor extends BaseGraphicalEditor implements EditorProvider, PropertyChangeListener {

	private static final int LEFT = 20;
	private static final int TOP = 60;
	private static final int GAP = 40;
	private static final float MIN_SCALE = 0.4f;
	private static final float MAX_SCALE = 3f;

	private SmartDiagramBuilder builder;
	private SmartDiagramModel model;
	/** The node whose level is shown, null for the CLUs. */
	private SmartDiagramNodeModel current;
	private final List<SmartDiagramNodeModel> shown = new ArrayList<SmartDiagramNodeModel>();
	private final List<SmartDiagramNodeModel> inCloud = new ArrayList<SmartDiagramNodeModel>();
	/** Right edge of the shown level, where the cloud begins. */
	private int levelRight;
	/** Set while a selection of the navigation tree is shown, so that it is not sent back. */
	private boolean fromTree;

	public SmartDiagramEditor() {
		super();
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		setPartName(Messages.menu_tools_lblSmartDiagram);
		setTitleImage(IconImages.getImage(IconImages.smartDiagram16Icon));
	}

	@Override
	protected Object getContents() {
		CluModelRegistry.getInstance().reload();
		builder = new SmartDiagramBuilder();
		model = builder.build(CluModelRegistry.getInstance(), model != null ? model.getScale() : 1);
		model.addPropertyChangeListener(this);
		return model;
	}

	@Override
	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();
		getGraphicalViewer().setEditPartFactory(new SmartDiagramPartFactory(this));
	}

	@Override
	protected void initializeGraphicalViewer() {
		super.initializeGraphicalViewer();
		GraphicalViewer viewer = getGraphicalViewer();
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Object part = ((IStructuredSelection) event.getSelection()).getFirstElement();
				Object node = part instanceof EditPart ? ((EditPart) part).getModel() : null;
				SmartDiagramNodeModel selected = node instanceof SmartDiagramNodeModel ? (SmartDiagramNodeModel) node : null;
				if (selected != model.getSelectedNode())
					model.setSelectedNode(selected);
			}
		});
		// the controls keep to the top left corner of the visible area
		final Viewport viewport = ((FigureCanvas) viewer.getControl()).getViewport();
		viewport.addPropertyChangeListener(Viewport.PROPERTY_VIEW_LOCATION, new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Point location = viewport.getViewLocation();
				model.layoutControls(location.x, location.y);
			}
		});
		showLevel(null, null, null);
	}

	/** The palette has no tools here: it stays folded. */
	@Override
	protected FlyoutPreferences getPalettePreferences() {
		return new FlyoutPreferences() {
			public int getDockLocation() {
				return PositionConstants.EAST;
			}

			public int getPaletteState() {
				return FlyoutPaletteComposite.STATE_COLLAPSED;
			}

			public int getPaletteWidth() {
				return 125;
			}

			public void setDockLocation(int location) {
			}

			public void setPaletteState(int state) {
			}

			public void setPaletteWidth(int width) {
			}
		};
	}

	@Override
	protected PaletteRoot getPaletteRoot() {
		return null;
	}

	/** The diagram only shows the project: there is nothing to save. */
	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public void setModified(boolean modified) {
	}

	@Override
	public BaseGraphicalEditor getEditor() {
		return this;
	}

	/**
	 * A double click on a node: a node with children opens its level, any other the level it is on
	 * (a node of the cloud), selected.
	 */
	public void open(SmartDiagramNodeModel node) {
		if (!node.getChilds().isEmpty())
			showLevel(node, node.getLocation(), null);
		else if (!shown.contains(node))
			showLevel(node.getParent(), node.getLocation(), node);
	}

	/**
	 * A press on one of the on-canvas controls.
	 */
	public void press(SmartDiagramBaseComponent control) {
		if (control instanceof NavigationUp) {
			if (current != null)
				showLevel(current.getParent(), current.getLocation(), current);
		} else if (control instanceof Zoom) {
			zoom(((Zoom) control).getZommStep());
		} else if (control instanceof Refresh) {
			getGraphicalViewer().setContents(getContents());
			showLevel(null, null, null);
		} else if (control instanceof ShowAllInCloud) {
			ShowAllInCloud showAll = (ShowAllInCloud) control;
			showAll.setShowAllChilds(!showAll.isShowAllChilds());
			updateSelection();
		}
	}

	private void zoom(float step) {
		float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, model.getScale() + step));
		model.setScale(scale);
		for (SmartDiagramNodeModel node : builder.getNodes()) {
			node.setScale(scale);
			// the label takes its new size with its font
			node.setNestedLevel(node.getNestedLevel());
		}
		layoutLevel(null, false);
		updateSelection();
	}

	/**
	 * Shows the level of the given node (the CLUs for null): the node and its children; the nodes
	 * that appear move there from the origin.
	 * 
	 * @param select the node to select, or null
	 */
	private void showLevel(SmartDiagramNodeModel parent, Point origin, SmartDiagramNodeModel select) {
		current = parent;
		shown.clear();
		if (parent != null) {
			shown.add(parent);
			shown.addAll(parent.getChilds());
		} else {
			shown.addAll(builder.getCluNodes());
		}
		inCloud.clear();
		for (SmartDiagramNodeModel node : builder.getNodes()) {
			if (!shown.contains(node) && node.isVisible())
				node.setVisible(false);
		}
		model.getNavigationUp().setEnabled(parent != null);
		layoutLevel(origin, true);
		EditPart part = select != null ? (EditPart) getGraphicalViewer().getEditPartRegistry().get(select) : null;
		if (part != null) {
			getGraphicalViewer().select(part);
			getGraphicalViewer().reveal(part);
		} else {
			getGraphicalViewer().deselectAll();
		}
		updateSelection();
	}

	/**
	 * Places the shown level: the opened node at the top left, its children in a grid below it.
	 */
	private void layoutLevel(Point origin, boolean animate) {
		float scale = model.getScale();
		int gap = (int) (GAP * scale);
		if (current == null) {
			levelRight = placeGrid(shown, LEFT, TOP, origin, animate).right();
			return;
		}
		place(current, new Point(LEFT, TOP), origin, animate);
		Rectangle grid = placeGrid(shown.subList(1, shown.size()), LEFT + gap, TOP + current.getSize().height + gap, origin, animate);
		levelRight = Math.max(LEFT + current.getTotalWidth(), grid.right());
	}

	/**
	 * Places the nodes in a square grid, column by column.
	 * 
	 * @return the area taken
	 */
	private Rectangle placeGrid(List<SmartDiagramNodeModel> nodes, int left, int top, Point origin, boolean animate) {
		if (nodes.isEmpty())
			return new Rectangle(left, top, 0, 0);
		float scale = model.getScale();
		int width = 0;
		for (SmartDiagramNodeModel node : nodes)
			width = Math.max(width, node.getTotalWidth());
		width += (int) (GAP * scale);
		int height = nodes.get(0).getSize().height + (int) (GAP / 2 * scale);
		int rows = (int) Math.ceil(Math.sqrt(nodes.size()));
		int columns = (nodes.size() + rows - 1) / rows;
		for (int i = 0; i < nodes.size(); i++)
			place(nodes.get(i), new Point(left + i / rows * width, top + i % rows * height), origin, animate);
		return new Rectangle(left, top, columns * width, rows * height);
	}

	private void place(SmartDiagramNodeModel node, Point target, Point origin, boolean animate) {
		if (!node.isVisible()) {
			node.setLocation(origin != null && animate ? origin : target);
			node.setVisible(true);
		}
		node.moveTo(target, animate);
	}

	/**
	 * After a change of the selection: the cloud with the elements of other levels linked with the
	 * selected node (with "show all" with any node of the level), the nodes not linked with the
	 * selected one faded, the labels and connections refreshed, and the object selected in the
	 * navigation tree.
	 */
	private void updateSelection() {
		SmartDiagramNodeModel selected = model.getSelectedNode();
		if (selected == null || shown.contains(selected)) {
			List<SmartDiagramNodeModel> sources = new ArrayList<SmartDiagramNodeModel>();
			if (model.getShowAllInCloud().isShowAllChilds())
				sources.addAll(shown);
			else if (selected != null)
				sources.add(selected);
			List<SmartDiagramNodeModel> cloud = new ArrayList<SmartDiagramNodeModel>();
			for (SmartDiagramNodeModel source : sources) {
				for (SmartDiagramNodeModel node : source.getConnectedElements()) {
					if (!shown.contains(node) && !cloud.contains(node))
						cloud.add(node);
				}
			}
			for (SmartDiagramNodeModel node : inCloud) {
				if (!cloud.contains(node))
					node.setVisible(false);
			}
			inCloud.clear();
			inCloud.addAll(cloud);
			layoutCloud(selected);
		}
		for (SmartDiagramNodeModel node : builder.getNodes()) {
			if (node.isVisible())
				node.setActive(selected == null || node == selected || selected.getConnectedElements().contains(node));
		}
		if (selected != null && !fromTree)
			selectInTree(selected);
	}

	private void layoutCloud(SmartDiagramNodeModel selected) {
		model.setCloudVisible(current != null);
		if (current == null)
			return;
		int pad = (int) (GAP * model.getScale());
		int left = levelRight + 2 * GAP;
		Rectangle nodes = placeGrid(inCloud, left + pad, TOP + pad, selected != null ? selected.getLocation() : null, true);
		Rectangle rect = new Rectangle(left, TOP, Math.max(nodes.width, model.getShowAllInCloud().getSize().width) + 2 * pad, nodes.height + 2 * pad + 24);
		model.getCloud().setRect(rect);
		model.getShowAllInCloud().setLocation(new Point(rect.x + pad, rect.bottom() - 24));
		model.getCloud().setPinned(selected != null && shown.contains(selected) ? selected.getRect().getCenter() : null);
	}

	/**
	 * Selects in the navigation tree the object of the node, or of the nearest node above it that
	 * has one in the tree.
	 */
	private void selectInTree(SmartDiagramNodeModel node) {
		NavigationView view = WorkbenchUtils.getNavigationView();
		for (SmartDiagramNodeModel n = node; n != null && view != null; n = n.getParent()) {
			List<TreeObject> objects = TreeModel.getInstance().getTreeObjectsWithSpecificObject(builder.getObject(n));
			if (!objects.isEmpty()) {
				view.selectObject(objects.get(0));
				return;
			}
		}
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (part instanceof NavigationView && builder != null && selection instanceof IStructuredSelection) {
			Object object = ((IStructuredSelection) selection).getFirstElement();
			if (object instanceof TreeObject) {
				SmartDiagramNodeModel node = builder.getNodeOf(((TreeObject) object).getSpecificObject());
				if (node != null && node != model.getSelectedNode())
					model.fireTreeSelected(node.getMapObject());
			}
		}
		super.selectionChanged(part, selection);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (SmartDiagramModel.SELECTED_PROP.equals(evt.getPropertyName())) {
			updateSelection();
		} else if (SmartDiagramModel.SELECTED_FROM_TREE_PROP.equals(evt.getPropertyName())) {
			SmartDiagramNodeModel node = builder.getNode((CommandElement) evt.getNewValue());
			fromTree = true;
			try {
				if (shown.contains(node))
					getGraphicalViewer().setSelection(new StructuredSelection(getGraphicalViewer().getEditPartRegistry().get(node)));
				else
					showLevel(node.getChilds().isEmpty() ? node.getParent() : node, null, node);
			} finally {
				fromTree = false;
			}
		}
	}
}
