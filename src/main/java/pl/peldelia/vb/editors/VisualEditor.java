/*
 * Opens a page node of the tree in a GEF graphical editor whose contents are the node's
 * VisualPageDiagram. setInput loads the page's file into the node and then builds the PageImages
 * that the edit part factory and the palette's widget factories draw from. The palette is built
 * once and cached. Each creation entry carries a WidgetFactory that makes the widget and either
 * gives it the app skin's default skin and size or asks an Image widget for its picture. Dirty
 * state joins an own modified flag with the base editor's, and saving writes the file, resets both
 * and marks the page in the tree.
 */
package pl.peldelia.vb.editors;

import java.io.File;
import java.io.IOException;
import java.util.function.Supplier;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.palette.MarqueeToolEntry;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.SelectionToolEntry;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.ui.properties.UndoablePropertySheetEntry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheetPage;

import pl.peldelia.Messages;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.editors.inputs.TreeObjectEditorInput;
import pl.peldelia.om.model.Diagram;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.om.utils.tasks.PathResolver;
import pl.peldelia.om.utils.tasks.ScriptParameterTrees;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.vb.editors.parts.PageEditPartFactory;
import pl.peldelia.vb.model.Button;
import pl.peldelia.vb.model.CameraButton;
import pl.peldelia.vb.model.Container;
import pl.peldelia.vb.model.ContainerComponent;
import pl.peldelia.vb.model.DiStateButton;
import pl.peldelia.vb.model.GPSComponent;
import pl.peldelia.vb.model.Gauge;
import pl.peldelia.vb.model.ImageLabel;
import pl.peldelia.vb.model.IntercomButton;
import pl.peldelia.vb.model.LinkButton;
import pl.peldelia.vb.model.OneButton;
import pl.peldelia.vb.model.RadioButton;
import pl.peldelia.vb.model.SkinType;
import pl.peldelia.vb.model.Slider;
import pl.peldelia.vb.model.StatisticButton;
import pl.peldelia.vb.model.TextLabel;
import pl.peldelia.vb.model.ThermostatButton;
import pl.peldelia.vb.model.VideoStreamComponent;
import pl.peldelia.vb.model.VisualPageDiagram;
import pl.peldelia.vb.model.panel.StatisticPanel;
import pl.peldelia.vb.model.panel.ThermostatPanel;
import pl.peldelia.vb.properties.model.SkinProperties;
import pl.peldelia.vb.skin.model.SkinEntry;
import pl.peldelia.visual.base.dnd.CreationToolEntry;
import pl.peldelia.visual.base.editor.BaseGraphicalEditor;
import pl.peldelia.visual.base.editor.EditorProvider;

/**
 * Editor of a page of an interface (a DIAGRAM node): its widgets drawn on the page, placed from the
 * palette, moved, resized and deleted with undo; their properties are edited in the Properties
 * view. Saving writes the page file (PageFiles) and marks the page changed in the tree.
 */
public class VisualEditor extends BaseGraphicalEditor implements EditorProvider {

	public static final String ID = "pl.peldelia.vb.editors.VisualEditor";

	private static final Logger log = Logger.getLogger(VisualEditor.class);

	/**
	 * Built on the first request by getPaletteRoot and reused afterwards.
	 */
	private PaletteRoot paletteRoot;
	/**
	 * Made in setInput for the page just loaded; shared with the edit part factory and, through a
	 * supplier, with the palette's widget factories.
	 */
	private PageImages images;
	/**
	 * Dirty flag set through setModified, apart from the command stack; isDirty reports it
	 * together with the base editor's state.
	 */
	private boolean modified;

	public VisualEditor() {
		super();
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Runs after the base init; if the page node then holds no diagram, the editor fails to
		// open with a PartInitException naming the page's file.
		super.init(site, input);
		if (getPageDiagram() == null) {
			throw new PartInitException("No page file: " + PageFiles.getFile(getPage()));
		}
	}

	@Override
	protected void setInput(IEditorInput input) {
		// The base input is set first because getPage reads it back through getEditorInput; the
		// tab then shows the input's name.
		super.setInput(input);
		setPartName(input.getName());
		try {
			// Loads the page file into the node; a read or class error is logged and rethrown
			// unchecked, leaving setInput before the images are made.
			PageFiles.load(getPage());
		} catch (IOException | ClassNotFoundException e) {
			log.error("Page file not read: " + input.getName(), e);
			throw new IllegalStateException("Page file not read: " + input.getName(), e);
		}
		// Built only after a successful load, from the node as loaded.
		images = new PageImages(getPage());
	}

	/**
	 * @return the page node edited
	 */
	public TreeObject getPage() {
		// The input must be a TreeObjectEditorInput, as VisualEditorInput is; any other input
		// fails with a ClassCastException.
		return ((TreeObjectEditorInput) getEditorInput()).getTreeObject();
	}

	private VisualPageDiagram getPageDiagram() {
		// The node's specific object must be a Diagram; the VisualPageDiagram it returns may be
		// null, which init turns into a failure to open.
		return ((Diagram) getPage().getSpecificObject()).getDiagram();
	}

	@Override
	protected Object getContents() {
		// The diagram becomes the viewer's contents, so the factory makes a PageDiagramEditPart
		// for it.
		return getPageDiagram();
	}

	@Override
	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();
		// Uses images, so it must run after setInput has built them; GEF configures the viewer
		// when the part control is created, after init.
		getGraphicalViewer().setEditPartFactory(new PageEditPartFactory(getPage(), images));
	}

	@Override
	protected PaletteRoot getPaletteRoot() {
		// Lazy: every later call returns the same root.
		if (paletteRoot == null) {
			paletteRoot = createPalette();
		}
		return paletteRoot;
	}

	private PaletteRoot createPalette() {
		PaletteRoot root = new PaletteRoot();
		PaletteGroup tools = new PaletteGroup(Messages.window_scriptpalette_lblName);
		// This selection tool is also set as the palette's default entry.
		ToolEntry selection = new SelectionToolEntry(null, Messages.window_scriptpalette_tooltipCursorSelection);
		tools.add(selection);
		tools.add(new MarqueeToolEntry(null, Messages.window_scriptpalette_tooltipRectangularSelection));
		root.add(tools);
		root.setDefaultEntry(selection);

		PaletteDrawer widgets = new PaletteDrawer(Messages.window_scriptpalette_lblComponents,
				IconImages.getPluginImageDescriptor("icons/vb/components16.png"));
		// Each entry passes an icon base name, and entry turns "button" into icons/vb/button16.png
		// and icons/vb/button24.png; several widget types share the "button" icons.
		widgets.add(entry(Messages.window_scriptpalette_shapeLblButton, Messages.window_scriptpalette_shapeTooltipButton, Button.class, "button"));
		widgets.add(entry(Messages.window_scriptpalette_shapeLblDistateButton, Messages.window_scriptpalette_shapeTooltipDistateButton, DiStateButton.class, "toggle"));
		widgets.add(entry(Messages.window_scriptpalette_shapeLblOneButton, Messages.window_scriptpalette_shapeTooltipOneButton, OneButton.class, "oneButton"));
		widgets.add(entry(Messages.window_scriptpalette_shapeLblSlider, Messages.window_scriptpalette_shapeTooltipSlider, Slider.class, "slider"));
		widgets.add(entry(Messages.window_scriptpalette_shapeLblGauge, Messages.window_scriptpalette_shapeTooltipGauge, Gauge.class, "gauge"));
		widgets.add(entry(Messages.window_scriptpalette_shapeLblRadioButton, Messages.window_scriptpalette_shapeTooltipRadioButton, RadioButton.class, "radio"));
		widgets.add(entry(Messages.window_scriptpalette_shapeLblText, Messages.window_scriptpalette_shapeTooltipText, TextLabel.class, "txt"));
		widgets.add(entry(Messages.window_scriptpalette_shapeLblImage, Messages.window_scriptpalette_shapeTooltipImage, ImageLabel.class, "image"));
		widgets.add(entry(Messages.window_scriptpalette_shapeLblLinkButton, Messages.window_scriptpalette_shapeTooltipLinkButton, LinkButton.class, "button"));
		widgets.add(entry(Messages.window_scriptpalette_shapeLblCameraButton, Messages.window_scriptpalette_shapeTooltipCameraButton, CameraButton.class, "button"));
		widgets.add(entry("Video stream", Messages.window_scriptpalette_shapeTooltipCameraPanel, VideoStreamComponent.class, "button"));
		widgets.add(entry("Intercom", Messages.window_scriptpalette_shapeTooltipIntercomButton, IntercomButton.class, "button"));
		widgets.add(entry(Messages.window_scriptpalette_shapeLblThermostatButton, Messages.window_scriptpalette_shapeTooltipThermostatButton, ThermostatButton.class, "button"));
		widgets.add(entry(Messages.window_scriptpalette_shapeLblStatisticButton, Messages.window_scriptpalette_shapeTooltipStatisticButton, StatisticButton.class, "button"));
		widgets.add(entry("Thermostat panel", Messages.window_scriptpalette_shapeTooltipThermostatPanel, ThermostatPanel.class, "button"));
		widgets.add(entry("Statistic panel", "Statistic panel", StatisticPanel.class, "button"));
		widgets.add(entry("GPS", "GPS", GPSComponent.class, "gps"));
		widgets.add(entry(Messages.window_scriptpalette_shapeLblContainer, Messages.window_scriptpalette_shapeTooltipContainer, Container.class, "layout"));
		root.add(widgets);
		return root;
	}

	/**
	 * Builds a creation tool entry whose WidgetFactory makes instances of type; icon is the base
	 * name of a 16 and a 24 pixel icon under icons/vb.
	 */
	private CreationToolEntry entry(String label, String tooltip, Class<? extends ContainerComponent> type, String icon) {
		// the palette is made with the editor, before its input: the factory asks for the page's images when used
		CreationFactory factory = new WidgetFactory(type, () -> images);
		// only the GPS icon has no large form
		String large = "gps".equals(icon) ? "icons/vb/gps16.png" : "icons/vb/" + icon + "24.png";
		// For "gps" the small and the large descriptor both come from icons/vb/gps16.png.
		return new CreationToolEntry(label, tooltip, factory, factory, IconImages.getPluginImageDescriptor("icons/vb/" + icon + "16.png"),
				IconImages.getPluginImageDescriptor(large));
	}

	/**
	 * Makes the palette's widgets: a new widget that takes a skin wears the default skin of its type
	 * in the interface's app skin, with the size of that skin's image.
	 */
	static class WidgetFactory implements CreationFactory {

		/**
		 * The widget class made; getObjectType reports it, the page's layout policy checks it is a
		 * ContainerComponent and CreateWidgetCommand names its command after it.
		 */
		private final Class<? extends ContainerComponent> type;
		private final Supplier<PageImages> pageImages;

		WidgetFactory(Class<? extends ContainerComponent> type, Supplier<PageImages> pageImages) {
			this.type = type;
			this.pageImages = pageImages;
		}

		@Override
		public Object getNewObject() {
			ContainerComponent widget;
			try {
				// Needs a no-argument constructor that can be reached; any reflective failure is
				// logged and null returned, which CreateWidgetCommand treats as nothing to put.
				widget = type.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				log.error("Widget not created: " + type.getName(), e);
				return null;
			}
			// Read on each creation, so it is the images of the page as currently loaded.
			PageImages images = pageImages.get();
			if (widget instanceof ImageLabel) {
				// without a picture the widget stays off the page (CreateWidgetCommand)
				chooseImage((ImageLabel) widget, images.getImagesFolder());
				return widget;
			}
			// A skin entry is looked up only for a widget that takes a skin while an app skin
			// exists, keyed by the widget's skin type name; otherwise the widget keeps its
			// defaults.
			SkinEntry entry = widget.isSkinAble() && images.getAppSkin() != null ? images.getAppSkin().getSkinEntry(widget.getSkinTypeName()) : null;
			if (entry != null) {
				SkinProperties skin = new SkinProperties();
				skin.setSkinType(SkinType.APPSKIN);
				skin.setSkinName(entry.getName());
				widget.setSkin(skin);
				// The image is rendered with the skin just set, so its bounds give the skin's
				// natural size; it is disposed at once because only that size is kept, and with no
				// image the constructor's size stays.
				Image image = images.createImage(widget);
				if (image != null) {
					widget.setSize(new Dimension(image.getBounds().width, image.getBounds().height));
					image.dispose();
				}
			}
			return widget;
		}

		/**
		 * Asks for the picture of an Image widget and copies it into the interface's images folder;
		 * the widget keeps no file name when none was chosen or it could not be read.
		 */
		private static void chooseImage(ImageLabel widget, File imagesFolder) {
			// Modal file dialog on the workbench window's shell; open returns null when it is
			// cancelled.
			final FileDialog dialog = new FileDialog(WorkbenchUtils.getWorkbenchWindow().getShell(), SWT.OPEN);
			dialog.setFilterExtensions(new String[] { "*.png;*.jpg;*.jpeg;*.gif;*.bmp" });
			final String path = dialog.open();
			// Without a chosen file or an images folder nothing is set, so the file name stays as
			// constructed.
			if (path == null || imagesFolder == null)
				return;
			try {
				// Reading the image first means a file SWT cannot decode throws before anything is
				// copied into the images folder.
				final ImageData data = new ImageData(path);
				// The widget keeps only the file name of the copy in the images folder, not the
				// chosen path.
				widget.setFileName(PathResolver.copyFileToDir(path, imagesFolder.getPath()).getName());
				// The picture's pixel size becomes both the widget's dimensions and its size on
				// the page, e.g. a 120 by 80 picture gives a 120 by 80 widget, unless a size is
				// drawn when placing it.
				widget.setDimensions(new java.awt.Dimension(data.width, data.height));
				widget.setSize(new Dimension(data.width, data.height));
			} catch (IOException | SWTException e) {
				log.error("Image not added: " + path, e);
			}
		}

		@Override
		public Object getObjectType() {
			return type;
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		try {
			// On a write error the user is told and the method returns before any state is reset,
			// so the editor stays dirty.
			PageFiles.save(getPage());
		} catch (IOException e) {
			log.error("Error while saving page " + getPage().getName(), e);
			MessageDialogs.showError(getSite().getShell(), Messages.common_lblError, Messages.message_errorsaveingpage_lblMessage);
			return;
		}
		// Only after the file is written is the page node marked in the tree.
		ScriptParameterTrees.markObject(getPage(), true);
		// The save location is set before setModified because setModified fires PROP_DIRTY, and by
		// then the command stack must already be at its save location.
		getCommandStack().markSaveLocation();
		setModified(false);
		// The page file is written, but the tree as a whole is flagged as not saved.
		TreeModel.getInstance().setTreeSaved(false);
		WorkbenchUtils.refreshViews();
	}

	@Override
	public boolean isDirty() {
		// True while either the own flag is set or the base editor reports dirty; a successful
		// save clears both.
		return modified || super.isDirty();
	}

	@Override
	public void setModified(boolean modified) {
		// Each call fires PROP_DIRTY, even when the value does not change, so the workbench reads
		// isDirty again.
		this.modified = modified;
		firePropertyChange(PROP_DIRTY);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class type) {
		if (type == IPropertySheetPage.class) {
			// property changes run on the command stack: they can be undone and make the page dirty
			PropertySheetPage page = new PropertySheetPage();
			page.setRootEntry(new UndoablePropertySheetEntry(getCommandStack()));
			return page;
		}
		return super.getAdapter(type);
	}

	@Override
	public BaseGraphicalEditor getEditor() {
		// Gives EditorProvider callers this editor itself.
		return this;
	}
}
