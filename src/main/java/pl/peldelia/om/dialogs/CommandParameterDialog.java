/*
 * A dialog for choosing a target object and one of its features, methods or scripts, then entering
 * parameters and, for script conditions, an operator and a value, producing a command string such
 * as path->signature followed by the operator and value. createDialogContent builds one object
 * viewer per ObjectType, the feature tree, and in condition mode the operator list and value
 * panel, then preselects everything from the parsed initial command. selectionChanged sends
 * object-viewer clicks to onViewerSelection, which fills the feature tree, and feature-tree clicks
 * to onTreeSelection, which rebuilds the parameter editors and operators. okPressed validates the
 * editors, then buildCommandText assembles the result. Static fields carry the last accepted call
 * and the window size from one dialog to the next.
 */
package pl.peldelia.om.dialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.model.WorkbenchLabelProvider;

import pl.peldelia.Messages;
import pl.peldelia.om.dialogs.customs.BaseCommandDialog;
import pl.peldelia.om.dialogs.customs.CommandDialogMode;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.editors.params.ParamEditor;
import pl.peldelia.om.editors.params.ParametrizedParamEditor;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.DefinedFeature;
import pl.peldelia.om.model.EmbeddedFeature;
import pl.peldelia.om.model.Event;
import pl.peldelia.om.model.MethodParametrizedParameter;
import pl.peldelia.om.model.MethodSignature;
import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.model.ParamTypeDescriptor;
import pl.peldelia.om.model.ParametrizedMethodSignature;
import pl.peldelia.om.model.PeripheryCLU;
import pl.peldelia.om.model.Script;
import pl.peldelia.om.model.ScriptParameter;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.interfaces.IFeature;
import pl.peldelia.om.model.interfaces.ISpecificTreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.OMLCommandType;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.model.types.ParamTypes;
import pl.peldelia.om.providers.ContainerContentProvider;
import pl.peldelia.om.providers.ObjectTreeContentProvider;
import pl.peldelia.om.utils.IconImages;
import pl.peldelia.om.utils.TreeObjectAccessors;
import pl.peldelia.om.utils.format.SignatureFormatter;
import pl.peldelia.om.utils.layout.LayoutUtils;
import pl.peldelia.om.utils.tasks.ScriptParameterTrees;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.om.validation.ValidationResult;
import pl.peldelia.om.views.NavigationView;
import pl.peldelia.scriptbuilder.model.ScriptComponent;
import pl.peldelia.scriptbuilder.model.ScriptCondition;

/**
 * Component definition dialog for script component editor.
 */
public class CommandParameterDialog extends BaseCommandDialog implements ISelectionChangedListener {
	/**
	 * Matches a quoted script argument reference including its quotes, such as "args[0]" or
	 * "args[10]".
	 */
	private static final String ARG_PATTERN = "\"args\\[\\d+\\]\"";
	/**
	 * Delay handed to Display.timerExec when the ValidationTimer is first scheduled in
	 * createDialogContent.
	 */
	static final int TIMER_DELAY_MS = 200;
	/**
	 * Despite the name, this is used only as the width and height of the top-left shell area
	 * redrawn after the message text changes.
	 */
	private static Point MIN_SIZE = new Point(800, 80);

	/**
	 * Component textual definition - main output of this dialog.
	 */
	private String commandText;

	/** presentation mode **/
	private final boolean readOnly;

	/** main dialog composite **/
	Composite contentComposite;

	/**
	 * Holds one viewer per object type, filled by createTypeViewer. The field objectType picks the
	 * visible one through getCurrentViewer. Being a HashMap, it does not keep creation order when
	 * showTypeViewer walks it.
	 */
	private final Map<ObjectType, TreeViewer> viewersByType = new HashMap<>();

	/** tree with features and methods of CLU **/
	TreeViewer treeViewer;

	/** list with operators **/
	private List operatorList;

	/** scrolled params composite **/
	private ScrolledComposite paramsScrolled;

	/** composite with params editors **/
	private Composite paramsComposite;

	/** composite for value definition **/
	private Composite valueComposite;

	/** contains all param editors **/
	private final java.util.List<ParamEditor> paramEditors = new ArrayList<>();

	/** Expected types - from script component level **/
	private java.util.List<ParamTypes> paramTypes;

	/** Display mode - CLU or IO **/
	private ObjectType objectType = ObjectType.CLU;

	/** value editor **/
	private ParamEditor valueEditor;

	/** operator and value are part of the built command **/
	private boolean valueEnabled = true;

	/** script condition mode **/
	private final boolean conditionMode;

	/** compact mode on workspace **/
	private final boolean compact;

	/** owner of component **/
	private final TreeObject owner;

	/** parsed OML command **/
	private final OMLCommand omlCommand;

	/** passed initial parsed command **/
	OMLCommand initialCommand;

	/** object selected in tree **/
	private TreeObject selectedObject;

	/** last selected object in the feature tree **/
	TreeObject lastSelected;

	/** selected target object for condition or command **/
	TreeObject selectedTarget;

	/**
	 * Event for event params resolving.
	 */
	private Event event;

	/**
	 * Parent passed to the content providers of the type viewers. findButtonForType scans its
	 * Button children, and its column count equals the number of viewers created.
	 */
	private Composite typeButtonsComposite;

	/**
	 * Shared by every dialog instance. It supplies the starting text when a dialog is opened with
	 * empty text, and okPressed updates it only for commands ending in ")".
	 */
	private static String lastCommand = "";

	/**
	 * Written by close and read only by the first constructor. Zero means no dialog has been
	 * closed yet, so the default size is used.
	 */
	private static int savedWidth = 0;

	/**
	 * Height counterpart of savedWidth. Zero makes the first constructor fall back to a height of
	 * 550.
	 */
	private static int savedHeight = 0;

	/**
	 * Default constructor for WHEN clause. when clause is considered to be conditionMode=false.
	 * 
	 * @param sheel
	 *            parent Shell
	 * @param commandText
	 *            initial command for editing
	 * @param readOnly
	 *            create dialog only for presentation (if true, dialog works only for presentation)
	 * @param compact
	 *            value editors in compact view
	 * @param owner
	 *            parent TreeObject of current element
	 */
	public CommandParameterDialog(final Shell sheel, final String commandText, final boolean readOnly, final boolean compact, final TreeObject owner) {
		super(sheel, CommandDialogMode.COMMAND_CREATE);

		// Only this constructor restores the saved size. The ScriptComponent constructor keeps the
		// base dialog's size.
		if (savedWidth > 0)
			setWidth(savedWidth);

		if (savedHeight > 0)
			dialogHeight = savedHeight;
		else
			dialogHeight = 550;

		this.commandText = commandText;
		this.readOnly = readOnly;
		this.owner = owner;
		this.compact = compact;
		this.conditionMode = false;
		// The command is parsed once here. Later selections never reparse it, so
		// createParamEditors and updateValueEditor always read the call parameters of this initial
		// text.
		this.omlCommand = new OMLCommand(commandText);
		this.initialCommand = omlCommand;

		initialize();
	}

	/**
	 * Constructor for editing a script component.
	 * 
	 * @param shell
	 *            parent shell
	 * @param component
	 *            script component for editing
	 * @param owner
	 *            parent TreeObject
	 */
	public CommandParameterDialog(Shell shell, final ScriptComponent component, final TreeObject owner) {
		super(shell, CommandDialogMode.COMMAND_CREATE);
		this.owner = owner;
		// Only a ScriptCondition turns on condition mode. That adds the operator list and value
		// panel, and in createDialogContent it switches the grid from three to five columns.
		this.conditionMode = component instanceof ScriptCondition;
		this.readOnly = false;
		this.compact = false;
		// StringUtils.isEmpty treats null and "" alike, so a component without text starts from
		// the last accepted call command. The field commandText is not set by this constructor and
		// stays null until OK stores the built command.
		this.omlCommand = new OMLCommand(StringUtils.isEmpty(component.getText()) ? lastCommand : component.getText());
		initialCommand = omlCommand;

		initialize();
	}

	/**
	 * Constructor for WHEN clause.
	 * 
	 * @param shell
	 *            parent Shell
	 * @param commandText
	 *            initial command for editing
	 * @param readOnly
	 *            create dialog only for presentation (if true, dialog works only for presentation)
	 * @param compact
	 *            value editors in compact view mode
	 * @param owner
	 *            parent TreeObject
	 * @param event
	 *            event
	 */
	public CommandParameterDialog(Shell shell, final String commandText, final boolean readOnly, final boolean compact, final TreeObject owner, final Event event) {
		// commandText must be non-null here because isEmpty is called on it. Empty text falls back
		// to lastCommand. The event is stored only after the delegated constructor has run, and it
		// is read later when editors are created.
		this(shell, commandText.isEmpty() ? lastCommand : commandText, readOnly, compact, owner);
		this.event = event;
	}

	@Override
	protected void createDialogContent(Composite dialogParent) {
		super.createDialogContent(dialogParent);

		dialogParent.setLayout(LayoutUtils.createGridLayout());
		dialogParent.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// Created before contentComposite so the type buttons sit above the trees. Its layout is
		// set only after all viewers exist, because the column count is derived from them.
		typeButtonsComposite = new Composite(dialogParent, 0);

		contentComposite = new Composite(dialogParent, SWT.NONE);

		GridLayout layout = LayoutUtils.createGridLayout();
		layout.horizontalSpacing = 1;
		layout.marginHeight = 5;
		layout.marginWidth = 5;

		// Condition mode needs five columns: object viewers, feature tree, parameters, operator
		// list and value. Otherwise three equal-width columns hold the viewers, the feature tree
		// and the parameters.
		if (conditionMode) {
			layout.numColumns = 5;
		} else {
			layout.numColumns = 3;
			layout.makeColumnsEqualWidth = true;
		}
		contentComposite.setLayout(layout);
		contentComposite.setLayoutData(new GridData(GridData.FILL, SWT.BOTTOM, true, true));

		// tree of elements
		Composite compositeLeft = new Composite(contentComposite, 0);
		compositeLeft.setLayout(LayoutUtils.createGridLayout());
		compositeLeft.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		compositeLeft.setBackground(ColorConstants.blue);

		// Each call registers one viewer in viewersByType, so six viewers exist after these lines.
		// All but the current type are hidden by showTypeViewer right after.
		createTypeViewer(compositeLeft, typeButtonsComposite, ObjectType.CLU);
		createTypeViewer(compositeLeft, typeButtonsComposite, ObjectType.IO_MODULE);
		createTypeViewer(compositeLeft, typeButtonsComposite, ObjectType.IO_SRCVS_TYPE);
		createTypeViewer(compositeLeft, typeButtonsComposite, ObjectType.CONTAINER);
		createTypeViewer(compositeLeft, typeButtonsComposite, ObjectType.INPUTS_CONTAINER);
		createTypeViewer(compositeLeft, typeButtonsComposite, ObjectType.OUTPUTS_CONTAINER);

		// Must come after the createTypeViewer calls because it uses their count, six here, as the
		// number of button columns.
		typeButtonsComposite.setLayout(LayoutUtils.createGridLayout(viewersByType.size(), false));
		typeButtonsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// Uses the type chosen by setObjectType before opening, defaulting to CLU, and hides the
		// other five viewers.
		showTypeViewer(objectType);

		// The feature tree must exist before selectFromCommand and createParamsPanel run: the
		// first selects into it, and the second places the parameter panel right after its
		// control.
		createTree();

		contentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Object data = contentComposite.getParent().getLayoutData();
		GridData gd = (GridData) data;
		contentComposite.getParent().setLayoutData(gd);

		// Outside condition mode, operatorList and valueComposite stay null. The null checks
		// elsewhere depend on this.
		if (conditionMode) {
			createListWidget();

			createValuePanel();
		}

		// Runs only after every widget exists, because the selections it sets fire
		// selectionChanged. Those events rebuild the feature tree, the editors and the operators.
		selectFromCommand(this.omlCommand);

		// start timer
		final ValidationTimer timerExec = new ValidationTimer(this);
		// Scheduled once here on the display thread, with this dialog passed in.
		getShell().getDisplay().timerExec(TIMER_DELAY_MS, timerExec);

		contentComposite.layout();
		contentComposite.redraw();

		dialogParent.pack();
		dialogParent.layout();
		// Style key and class name read by the e4 CSS engine for theming this area.
		dialogParent.setData("org.eclipse.e4.ui.css.CssClassName", "objectPropertyWnd");

		// Makes every child paint the parent's background instead of its own default.
		dialogParent.setBackgroundMode(SWT.INHERIT_FORCE);

		// Fires the Selection listeners of the button tied to the current type, as if it had been
		// clicked, and then focuses it. If no button carries that type, nothing is fired.
		final Button buttonForType = findButtonForType();
		if (buttonForType != null) {
			buttonForType.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
			buttonForType.setFocus();
		}

	}

	/**
	 * Every Button child of typeButtonsComposite must carry an ObjectType under the key "type",
	 * because equals is called on that value directly.
	 */
	private Button findButtonForType() {
		for (Control control : typeButtonsComposite.getChildren()) {
			if (!(control instanceof Button))
				continue;
			final Button button = (Button) control;
			if (((ObjectType) button.getData("type")).equals(objectType)) {
				return button;
			}
		}
		return null;
	}

	/**
	 * Initialize dialog properties.
	 */
	private void initialize() {
		// Sets the window title. The current paramTypes field is passed on to setParamTypes.
		setTitle(Messages.window_interfaceobject_events_hdrParameters);
		setParamTypes(paramTypes);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// CREATE SECTIONS OF LAYOUT
	//
	//////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Create place for param editors.
	 */
	private void createParamsPanel() {
		// params composite
		if (paramsScrolled != null)
			paramsScrolled.dispose();

		// Disposing the previous panel first keeps at most one parameter panel alive. moveBelow
		// places the new one directly after the feature tree in the grid order.
		paramsScrolled = new ScrolledComposite(contentComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);

		paramsScrolled.setBackground(ColorConstants.white);
		paramsScrolled.setForeground(ColorConstants.red);

		paramsScrolled.moveBelow(treeViewer.getControl());

		// default composite
		Composite paramsDefComposite = new Composite(paramsScrolled, 0);
		// The nesting is scrolled panel, then content composite, then a title row (icon and label)
		// followed by paramsComposite, which receives the editors.
		paramsScrolled.setContent(paramsDefComposite);

		// composite with params label
		Composite compTitle = new Composite(paramsDefComposite, 0);
		GridLayout compLayout = LayoutUtils.createGridLayout(2, false);
		compLayout.horizontalSpacing = 5;
		compLayout.marginLeft = 5;
		compLayout.marginTop = 1;
		compTitle.setLayout(compLayout);

		Label imgLbl = new Label(compTitle, 0);
		imgLbl.setImage(IconImages.getImage("icons/om/parameters16.png"));

		// title of params panel
		Label lb = new Label(compTitle, 0);
		lb.setText(Messages.window_interfaceobject_events_hdrParameters);

		paramsScrolled.setLayout(new GridLayout());
		paramsScrolled.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridLayout layout = LayoutUtils.createGridLayout();
		layout.verticalSpacing = 3;
		paramsDefComposite.setLayout(layout);
		paramsDefComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Param editors are created inside this composite. Its parent, the scrolled content, is
		// handed to them through setParent.
		paramsComposite = new Composite(paramsDefComposite, SWT.NONE);
		GridLayout layout2 = new GridLayout();
		layout2.verticalSpacing = 20;
		layout2.marginHeight = 0;
		layout2.marginWidth = 0;
		layout2.marginLeft = 20;
		paramsComposite.setLayout(layout2);
		paramsComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

	}

	/**
	 * Create place for value editor.
	 */
	private void createValuePanel() {
		// The scrolled container itself is not kept in a field. Only valueComposite is, which
		// updateValueEditor fills and refreshLayout packs.
		ScrolledComposite s = new ScrolledComposite(contentComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);

		s.setBackground(ColorConstants.white);

		valueComposite = new Composite(s, SWT.NONE);
		s.setContent(valueComposite);

		// Keeps the value column at least 75 pixels wide inside its scroller.
		s.setMinWidth(75);
		s.setLayout(new GridLayout());
		s.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 20;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginLeft = 5;
		valueComposite.setLayout(layout);
		valueComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
	}

	/**
	 * Force refresh layout for scrolled composites.
	 */
	private void refreshLayout() {
		// Packing resizes the scrolled contents to their preferred size so the scrollbars match
		// the current editors. The params check guards against a panel that was disposed and
		// nulled.
		if (paramsScrolled != null) {
			paramsComposite.pack();
		}

		if (valueComposite != null) {
			valueComposite.pack();
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	//
	// CREATE OR UPDATE DIALOG ELEMENTS
	//
	// ///////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Creates list with operators.
	 */
	private void createListWidget() {
		// create list with operators
		operatorList = new List(contentComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		// The narrow width hint and lack of horizontal grab keep the operator column small while
		// it fills the full height.
		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL;
		gridData.widthHint = 20;
		gridData.grabExcessHorizontalSpace = false;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		operatorList.setLayoutData(gridData);

		// Operator picks are handled by ListSelectionHandler, which is given this dialog.
		operatorList.addSelectionListener(new ListSelectionHandler(this));
	}

	/**
	 * Creates tree with features, methods and functions.
	 */
	private void createTree() {
		// Second-level tree showing the members of the selected object. It has no input until
		// onViewerSelection sets one, and selectionChanged tells it apart from the type viewers by
		// the event source.
		treeViewer = new TreeViewer(contentComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		treeViewer.setContentProvider(new ObjectTreeContentProvider());
		treeViewer.setLabelProvider(new WorkbenchLabelProvider());
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		treeViewer.getControl().setLayoutData(data);
		treeViewer.addSelectionChangedListener(this);
	}

	/**
	 * Update operator list according to the selected feature or method.
	 * 
	 * @param selectedTreeObject
	 *            target to display
	 */
	private void updateOperators(final TreeObject selectedTreeObject) {
		// The old value editor is removed first. valueEnabled ends up true only for an IFeature or
		// in condition mode. A feature's operators come from its param and restriction types. A
		// method's operators come from its return type with no restriction. For a method without a
		// return type, the list keeps whatever it already held.
		disposeValueEditor();
		this.valueEnabled = false;

		if (selectedTreeObject.getSpecificObject() instanceof IFeature) {
			this.valueEnabled = true;

			IFeature feature = (IFeature) selectedTreeObject.getSpecificObject();

			// add all operators available for the feature type
			if (operatorList != null) {
				if (feature.getType() != null) {
					ParamTypeDescriptor type = feature.getType();
					java.util.List<String> operators = ParamTypes.getAvailableOperators(type.getParamType(), type.getRestrictionType());
					fillOperatorList(operators);

				} else {
					operatorList.removeAll();
				}
			}
		} else if (selectedTreeObject.getSpecificObject() instanceof MethodSignature) {
			MethodSignature signature = TreeObjectAccessors.getMethodSignature(selectedTreeObject);

			// add all operators available for the return type
			if (operatorList != null && signature.getReturnType() != null) {
				java.util.List<String> operators = ParamTypes.getAvailableOperators(signature.getReturnType().getParamType(), null);
				fillOperatorList(operators);
			}
		} else {
			if (operatorList != null)
				operatorList.removeAll();
		}
		// In condition mode the operator and value always go into the built command, whatever was
		// selected.
		if (this.conditionMode)
			this.valueEnabled = true;
	}

	/**
	 * Generate param editors according to selected method, function or defined feature.
	 * 
	 * @param selectedTreeObject
	 *            current selection
	 * @param cluObject
	 *            CLU obejct
	 */
	private void createParamEditors(final TreeObject selectedTreeObject, final TreeObject cluObject) {
		// Editors are rebuilt from scratch. valueEnabled is reset here, but for tree clicks
		// updateOperators runs afterwards and decides its final value.
		clearParamEditors();
		this.valueEnabled = false;

		java.util.List<String> callParams = omlCommand.getCallParams();
		boolean isScriptParamsDef = callParams != null && callParams.get(0).matches(ARG_PATTERN);

		// The CLU used by the editors is cluObject itself when it is a CLU, otherwise its nearest
		// CLU ancestor, and null when no object is given.
		TreeObject cluTreeObject = null;
		if (cluObject != null && ObjectType.CLU.equals(cluObject.getType()))
			cluTreeObject = cluObject;
		else if (cluObject != null)
			cluTreeObject = cluObject.getParentWithObjectType(ObjectType.CLU);

		// This branch comes first so that MethodParametrizedParameter entries get a
		// ParametrizedParamEditor instead of a plain one.
		if (selectedTreeObject.getSpecificObject() instanceof ParametrizedMethodSignature) {
			Composite parent = paramsComposite.getParent();

			ParametrizedMethodSignature signature = (ParametrizedMethodSignature) selectedTreeObject.getSpecificObject();
			int index = 0;
			ParamEditor paramEdit;
			for (ScriptParameter parameter : signature.getParameters()) {

				// Parametrized entries do not advance index, so index counts only plain
				// parameters. With parameters [P, a, b], where P is parametrized, a is compared
				// with callParams[0] and b with callParams[1].
				if (parameter instanceof MethodParametrizedParameter) {
					ParametrizedParamEditor parametrizedEditor = new ParametrizedParamEditor(paramsComposite, parent, owner, (MethodParametrizedParameter) parameter, this.compact);

					// update editor data
					paramEditors.add(parametrizedEditor);
					continue;
				}

				boolean isArgument = false;
				// An editor is flagged as a script argument when the call parameter at its
				// position is a quoted reference. For initial call params ["\"args[0]\"", "5"],
				// the first editor is an argument and the second is not.
				if (callParams != null && callParams.size() > index && callParams.get(index).matches(ARG_PATTERN)) {
					isArgument = true;
				}
				paramEdit = new ParamEditor(paramsComposite, owner, signature, event, cluTreeObject);

				// update editor data
				paramEdit.setParamName(parameter.getName());
				paramEdit.setParamType(parameter.getType());
				paramEdit.setExpectedTypes(paramTypes);
				paramEdit.setParent(parent);
				// In this branch a parameter is optional when it has a default or is marked
				// optional. The plain method branch below uses only isDefault.
				paramEdit.setOptional(parameter.isDefault() || parameter.isOptional());
				paramEdit.setUnit(parameter.getUnit());
				paramEdit.setArgument(isArgument);
				paramEdit.setCompact(this.compact);

				// create GUI
				paramEdit.create();

				// save param editor to field
				paramEditors.add(paramEdit);

				index++;
			}
		} else if (selectedTreeObject.getSpecificObject() instanceof MethodSignature) {
			Composite parent = paramsComposite.getParent();
			final MethodSignature signature = TreeObjectAccessors.getMethodSignature(selectedTreeObject);
			ParamEditor paramEdit;

			int index = 0;
			for (ScriptParameter parameter : signature.getParameters()) {
				boolean isArgument = false;
				if (callParams != null && callParams.size() > index && callParams.get(index).matches(ARG_PATTERN)) {
					isArgument = true;
				}

				paramEdit = new ParamEditor(paramsComposite, owner, signature, event, cluTreeObject);

				// update editor data
				paramEdit.setParamName(parameter.getName());
				paramEdit.setParamType(parameter.getType());
				paramEdit.setExpectedTypes(paramTypes);
				paramEdit.setParent(parent);
				paramEdit.setOptional(parameter.isDefault());
				paramEdit.setUnit(parameter.getUnit());
				paramEdit.setArgument(isArgument);
				paramEdit.setCompact(this.compact);

				// create GUI
				paramEdit.create();

				// save param editor to field
				paramEditors.add(paramEdit);

				index++;
			}

		} else if (selectedTreeObject.getSpecificObject() instanceof DefinedFeature) {
			// Defined features get a single value editor, but only in an editable command dialog.
			// Condition and read-only modes show none.
			if (readOnly || this.conditionMode) {
				// do nothing
			} else {
				Composite parent = paramsComposite.getParent();
				DefinedFeature feature = (DefinedFeature) selectedTreeObject.getSpecificObject();

				// create default value param editor
				ParamEditor paramEdit = new ParamEditor(paramsComposite, owner);

				// update editor data
				paramEdit.setParamType(feature.getType());
				paramEdit.setExpectedTypes(paramTypes);
				paramEdit.setParamName(feature.getName());
				paramEdit.setParent(parent);
				paramEdit.setCompact(this.compact);

				// create GUI
				paramEdit.create();

				// save param editor to field
				paramEditors.add(paramEdit);
			}
		}

		// An empty panel is hidden rather than disposed, so it can be reused when new editors are
		// added.
		if (paramsScrolled != null && paramEditors.isEmpty()) {
			paramsScrolled.setVisible(false);
		}
		refreshLayout();
		if (this.conditionMode)
			this.valueEnabled = true;
	}

	/**
	 * Updates value editor according selected feature.
	 * 
	 * @param selection
	 *            current selection of the feature tree
	 */
	void updateValueEditor(ITreeSelection selection) {
		// Needs valueComposite, so it may only run in condition mode. The one caller,
		// selectFromCommand, calls it only when the operator list has items, which exists only
		// then.
		final TreeObject selectedTreeObject = (TreeObject) selection.getFirstElement();
		TreeObject cluObject = null;
		if (selectedTreeObject != null && ObjectType.CLU.equals(selectedTreeObject.getType()))
			cluObject = selectedTreeObject;
		else
			cluObject = selectedTreeObject.getParentWithObjectType(ObjectType.CLU);

		// dispose old editor widget if exists
		disposeValueEditor();
		this.valueEnabled = false;

		// update new layout
		java.util.List<String> params = omlCommand.getCallParams();
		boolean isScriptParamsDef = params != null && params.get(0).matches(ARG_PATTERN);

		if (selectedTreeObject.getSpecificObject() instanceof IFeature) {
			this.valueEnabled = true;
			IFeature feature = (IFeature) selectedTreeObject.getSpecificObject();

			// update unit for periphery features
			String unit = "";
			// Only embedded features supply a unit. Every other feature shows an empty unit.
			if (feature instanceof EmbeddedFeature)
				unit = ((EmbeddedFeature) feature).getUnit();

			if (!readOnly) {
				if (feature.getType() != null) {
					// create default value param editor
					ParamEditor paramEdit = new ParamEditor(this.valueComposite, owner);

					// update editor data
					paramEdit.setParamName(Messages.window_interfaceobject_tab_control_hdrValue);
					paramEdit.setParamType(feature.getType());
					paramEdit.setExpectedTypes(paramTypes);
					paramEdit.setParent(valueComposite);
					paramEdit.setUnit(unit);
					// The whole value editor counts as a script argument when the first call
					// parameter of the initial command is a quoted args reference.
					paramEdit.setArgument(isScriptParamsDef);
					paramEdit.setCompact(this.compact);

					// create GUI
					paramEdit.create();

					// save param editor to field
					valueEditor = paramEdit;
				}
			}
		} else if (selectedTreeObject.getSpecificObject() instanceof MethodSignature) {
			final MethodSignature signature = TreeObjectAccessors.getMethodSignature(selectedTreeObject);

			// A method gets a value editor only in condition mode and only if it returns
			// something. The editor's type is the return type.
			if (signature.getReturnType() != null && this.conditionMode) {

				ParamEditor paramEdit = new ParamEditor(valueComposite, owner, signature, event, cluObject);

				// update editor data
				paramEdit.setParamName(Messages.window_interfaceobject_tab_control_hdrValue);
				paramEdit.setParamType(signature.getReturnType());
				paramEdit.setExpectedTypes(paramTypes);
				paramEdit.setParent(valueComposite);
				paramEdit.setArgument(isScriptParamsDef);
				paramEdit.setCompact(this.compact);

				// create GUI
				paramEdit.create();

				// save value editor to field
				valueEditor = paramEdit;
			}
		}

		// pack new GUI
		valueComposite.layout(false);
		refreshLayout();
		if (this.conditionMode)
			this.valueEnabled = true;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	//
	// CLEAR EDITORS
	//
	//////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Destroy all param editors from dialog.
	 */
	private void clearParamEditors() {
		// Without a parameter panel this returns at once and leaves the paramEditors list as it
		// is.
		if (paramsScrolled == null)
			return;

		for (ParamEditor e : paramEditors) {
			e.dispose();
		}
		paramEditors.clear();

		// clean GUI, the first child stays
		int index = 0;
		// Disposes every child of paramsComposite except the first.
		for (Control control : paramsComposite.getChildren()) {
			if (index++ != 0)
				control.dispose();
		}
	}

	/**
	 * Clears tree selection.
	 */
	private void clearTreeSelection() {
		if (treeViewer == null)
			return;

		// Clearing the selection produces an empty selection, which selectionChanged ignores, so
		// no handler runs for it.
		treeViewer.setSelection(null);
	}

	/**
	 * Dispose value editor.
	 */
	private void disposeValueEditor() {
		// Nulling the field lets getValueText, validate and selectFromCommand treat the value
		// editor as absent.
		if (valueEditor != null) {
			valueEditor.dispose();
			valueEditor = null;
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// FILL CONTROLS VALUES
	//
	//////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Creates CLU and IO objects viewer.
	 * 
	 * @param compositeLeft
	 *            parent of the viewer
	 * @param typeButtonsComposite
	 *            parent of the type buttons
	 * @param objectType
	 *            type shown by the viewer
	 */
	private void createTypeViewer(Composite compositeLeft, Composite typeButtonsComposite, ObjectType objectType) {
		// A provider and a ViewerTypeListener are made for every type, using the button composite.
		// For CLU the provider is then replaced by a ContainerContentProvider, which shows its
		// root only in editable command mode.
		IContentProvider contentProvider = NavigationView.createContentProvider(typeButtonsComposite, objectType, false, new ViewerTypeListener(this, objectType));
		// create tree viewer
		if (objectType == ObjectType.CLU) {
			contentProvider = new ContainerContentProvider();
			if (!this.conditionMode && !this.readOnly)
				((ContainerContentProvider) contentProvider).setShowRoot(true);
		}
		TreeViewer viewer = new TreeViewer(compositeLeft, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		Tree tree = viewer.getTree();
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tree.setLayoutData(layoutData);
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(new WorkbenchLabelProvider());
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		viewer.getControl().setLayoutData(data);
		viewer.addSelectionChangedListener(this);
		TreeObject rootElement;
		// getScriptParameterNames is non-null only when the owner is a script with parameters, so
		// the cast to Script holds. The input then becomes a synthetic root: a script-parameters
		// node first, followed by the real root's children, added without changing their parents.
		if (getScriptParameterNames() != null && this.conditionMode) {
			// add to the tree script parameters

			Script script = (Script) this.owner.getSpecificObject();
			rootElement = new TreeObject(-1, "", ObjectType.CONTAINER);

			for (TreeObject child : TreeModel.getInstance().getObjectsRootTree().getChildren()) {
				rootElement.addChildNoChangeParent(child);
			}

			TreeObject parameters = new TreeObject(-1, Messages.tree_lblScriptParameters, ObjectType.SCRIPT_PARAMETER_CONTAINER);
			rootElement.addChildAtStartNoChangeParent(parameters);

			parameters.addChildren(ScriptParameterTrees.createParameterTree(script.getParameters()));

		} else {
			rootElement = TreeModel.getInstance().getObjectsRootTree();
		}
		viewer.setInput(rootElement);

		// Viewers are fully expanded and registered by type. Creating a second viewer for the same
		// type would replace the first in the map.
		viewer.expandAll();
		viewersByType.put(objectType, viewer);
	}

	/**
	 * Fills operator list with items.
	 * 
	 * @param elements
	 *            operators
	 */
	private void fillOperatorList(final java.util.List<String> elements) {
		// Replaces all items, keeping the order given by ParamTypes.getAvailableOperators.
		operatorList.removeAll();
		for (String operator : elements) {
			operatorList.add(operator);
		}
	}

	/**
	 * Select tree parts and GUI controls according to passed command.
	 * 
	 * @param omlCommand
	 *            parsed OML commands
	 */
	private void selectFromCommand(OMLCommand omlCommand) {
		// Resets the selection state first, so a command that cannot be matched leaves nothing
		// selected.
		selectedObject = null;
		lastSelected = null;
		selectedTarget = null;

		// A null or empty command leaves the dialog unselected.
		if (omlCommand != null && !omlCommand.getOryginal().isEmpty()) {
			final TreeViewer currentViewer = getCurrentViewer();
			ObjectType objectType = this.objectType;

			// check if script parameter
			boolean scriptParameter = false;
			String name = null;

			TreeObject activeTreeObject = WorkbenchUtils.getActiveTreeObject();
			// Only in condition mode with a script owner. The original text must start with a
			// parameter name followed by a non-word character. For parameter speed, "speed >= 10"
			// matches, but "speedy >= 1" does not. The first matching parameter wins.
			if (this.conditionMode && getScriptParameterNames() != null && activeTreeObject != null && activeTreeObject.getSpecificObject() instanceof Script) {
				final java.util.List<ScriptParameter> parameters = ((Script) activeTreeObject.getSpecificObject()).getParameters();
				if (parameters != null && !parameters.isEmpty()) {
					for (final ScriptParameter parameter : parameters) {
						if (omlCommand.getOryginal().matches("\\s*" + parameter.getName() + "\\s*\\W.*")) {
							scriptParameter = true;
							name = parameter.getName();
							break;
						}
					}
				}
			}

			// select script parameter object
			if (scriptParameter) {
				final TreeObject treeObject = TreeModel.getInstance().getObjectByNameStartsWith("", ObjectType.SCRIPT_PARAMETER_CONTAINER);
				final TreeObject input = (TreeObject) getCurrentViewer().getInput();
				// The first child of the synthetic root is the script-parameters node added at the
				// start by createTypeViewer. Selecting it makes onViewerSelection load that node
				// into the feature tree, and the named parameter is then selected there.
				final TreeObject parent = input.getChildren().get(0);
				final StructuredSelection structuredSelection = new StructuredSelection(parent);
				getCurrentViewer().setSelection(structuredSelection, true);

				TreeObject found = null;
				for (TreeObject of : input.getChildren()) {
					found = of.getChildWithStartsName(name);
					if (found != null)
						break;
				}
				if (found == null)
					return;

				StructuredSelection sel = new StructuredSelection(found);
				treeViewer.setSelection(sel, true);

			} else {
				// select CLU or IO module
				TreeObject objToSelect = ObjectManagerModel.getInstance().getCluObjectByName(omlCommand.getCluName());
				if (objToSelect == null) {
					objToSelect = TreeModel.getInstance().getObjectByName(omlCommand.getCluName(), ObjectType.CONTAINER);
				}
				if (objToSelect == null)
					return;

				// select IO

				if (omlCommand.getCluObjectName() != null) {
					boolean foundPeriphery = false;

					for (TreeObject ioObj : objToSelect.getChildren()) {
						boolean isIo = ioObj.getType() == ObjectType.INPUT || ioObj.getType() == ObjectType.OUTPUT || ioObj.getType() == ObjectType.UNKNOWN_IO;
						boolean isPeriphery = ioObj.getType() == ObjectType.PROGRAMMABLE_PERIPHERY || ioObj.getType() == ObjectType.HARDWARE_PERIPHERY;

						if (ioObj.getName().equals(omlCommand.getCluObjectName()) && (isIo || isPeriphery)) {
							foundPeriphery = true;
							objToSelect = ioObj;
							break;
						}
					}
					if (!foundPeriphery)
						return;

				}

				// Script calls viewed outside the CLU and IO module viewers skip the direct object
				// selection. The script is selected further down through its script container.
				boolean cluTransform = omlCommand.isScriptInvoke() && (objectType != ObjectType.CLU && objectType != ObjectType.IO_MODULE);

				if (!cluTransform) {
					// Selecting the object fires onViewerSelection, which fills the feature tree.
					// If this viewer cannot show the object, the selection stays empty, so the
					// feature tree, operators, parameters and value widgets are all cleared and
					// matching stops.
					currentViewer.setSelection(new StructuredSelection(objToSelect), true);
					if (currentViewer.getSelection().isEmpty()) {
						treeViewer.setInput(new TreeObject(-1, "", ObjectType.CONTAINER));
						if (operatorList != null)
							operatorList.removeAll();
						if (paramsScrolled != null) {
							clearParamEditors();
							paramsScrolled.dispose();
							paramsScrolled = null;
						}

						if (valueComposite != null) {
							for (Control ctr : valueComposite.getChildren()) {
								ctr.dispose();
							}
						}

						return;
					}
				}

				// select method or feature of CLU

				String objectToSelect = null;
				// Call names get "(" appended because method entries are named with their
				// signature. A call to setValue then matches "setValue(..." but not
				// "setValueX(...".
				if (omlCommand.getType() == OMLCommandType.INVOKE) {
					objectToSelect = omlCommand.getCallFunctionName() + "(";
					// For a script call, the tree child whose specific object is the command's CLU
					// is found. Its script container child is searched for the script by name, and
					// that script is selected.
					if (omlCommand.isScriptInvoke() && objectType != ObjectType.CLU) {
						String name2 = omlCommand.getCallFunctionName();
						TreeObject script = ((TreeObject) currentViewer.getInput()).getChildWithSpecificObject(omlCommand.getCLU());

						TreeObject scriptsTree = script.getFirstChildWithType(ObjectType.SCRIPT_CONTAINER);
						TreeObject neededFunction = scriptsTree.getChildWithName(name2);
						currentViewer.setSelection(new StructuredSelection(neededFunction), true);
					}
				} else {
					objectToSelect = omlCommand.getFeatureName();
				}

				TreeObject neededFeature = null;
				// Only expanded nodes are searched. This works because onViewerSelection expands
				// the whole feature tree after setting its input.
				for (Object object : treeViewer.getExpandedElements()) {
					neededFeature = ((TreeObject) object).getChildWithStartsName(objectToSelect);
					if (neededFeature != null)
						break;
				}
				if (neededFeature == null)
					return;

				StructuredSelection sel = new StructuredSelection(neededFeature);
				treeViewer.setSelection(sel, true);
			}

			// select operator
			String text = omlCommand.getTextAfter().trim();
			if (text.isEmpty()) {
				text = omlCommand.getOryginal();
				if (scriptParameter) {
					text = text.trim().substring(name.length());
				} else {
					int indexOfAssign = text.indexOf("=");
					if (indexOfAssign != -1)
						text = text.substring(indexOfAssign);
				}
			}
			boolean conditionSelected = false;
			boolean operatorsVisible = operatorList != null && operatorList.getItemCount() > 0;
			// The text counts as a condition expression when it is non-empty and does not start
			// with an operator made of =, <, > or ~ optionally followed by =. For ">= 10" this is
			// false, so the operator path below is taken.
			boolean condition = !omlCommand.getTextAfter().isEmpty() && !omlCommand.getTextAfter().matches("\\s*[=<>~]=?.*");

			if (omlCommand.getType() != OMLCommandType.SETTER && operatorsVisible && !condition) {

				// The operator is read from the first two characters, keeping the second only if
				// it is "=". ">=10" gives ">=", and "<5" gives "<". The text needs at least two
				// characters.
				String operator = text.substring(0, 2);
				if (operator.charAt(1) != '=')
					operator = operator.substring(0, 1);
				operatorList.setSelection(new String[] { operator });
				ITreeSelection selection = (ITreeSelection) treeViewer.getSelection();

				// Rebuilds the value editor and the parameter editors for the selected member,
				// using the CLU found by name, and records that member as the target.
				updateValueEditor(selection);

				final TreeObject selectedTreeObject = (TreeObject) selection.getFirstElement();
				TreeObject obj = ObjectManagerModel.getInstance().getCluObjectByName(omlCommand.getCluName());
				createParamEditors(selectedTreeObject, obj);
				selectedTarget = (TreeObject) selection.getFirstElement();
				conditionSelected = true;
			}

			// if call has params create them
			if (omlCommand.getCallParams() != null || conditionSelected || scriptParameter) {
				int index = 0;
				for (final ParamEditor paramEditor : paramEditors) {
					if (index >= omlCommand.getCallParams().size())
						break;

					String param = omlCommand.getCallParams().get(index++);
					if (param.length() > 0 && param.charAt(0) == '"' && param.endsWith("\"")) {
						param = param.substring(1, param.length() - 1);
					}

					paramEditor.setValue(param);
				}

				if (valueEditor != null) {

					String value;

					// After a chosen operator, the value is the text minus its first character,
					// with a leading "=" also dropped. ">= 10" gives "= 10" and then "10", and
					// "<5" gives "5". Otherwise the first call parameter is used.
					if (conditionSelected || scriptParameter) {
						value = text.substring(1).trim();
						if (value.charAt(0) == '=') {
							value = value.substring(1).trim();

						}
					} else {
						value = omlCommand.getCallParams().get(0);

					}

					if (value.length() > 0 && value.charAt(0) == '"' && value.endsWith("\"")) {
						value = value.substring(1, value.length() - 1);
					}

					valueEditor.setValue(value);
				}

				refreshLayout();
			}

		}

	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// UPDATE INFO SECTION
	//
	//////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Get path to object in format device->clu->io.
	 */
	private String getObjectPath() {
		// Works on the current type viewer's selection. A linked IO or periphery is written as the
		// parent name, then "->", then its own name. Anything else uses its access path. No
		// selection gives "".
		TreeObject correctObject = ScriptParameterTrees.getSelectedTreeObject(getCurrentViewer().getSelection());
		if (correctObject == null)
			return "";
		ISpecificTreeObject controlObject = correctObject.getSpecificObject();
		if (controlObject == null)
			return "";

		String str = "";
		if (isLinkedIO(correctObject)) {
			str = correctObject.getParent().getName() + "->" + controlObject.getName();
		} else {
			str = controlObject.getAccessPath();
		}

		return str;
	}

	/**
	 * Check if selected io is LINKED
	 */
	private boolean isLinkedIO(TreeObject obj) {
		ISpecificTreeObject controlObject = obj.getSpecificObject();
		// Counts as linked only when it is an IO or periphery and the tree node is a link.
		if (!(controlObject instanceof AbstractInputOutput || controlObject instanceof PeripheryCLU)) {
			return false;
		}
		if (!obj.isLink()) {
			return false;
		}

		return true;
	}

	/**
	 * Returns null instead of an empty list when the owner is not a script or the script has no
	 * parameters. Callers test for null.
	 */
	private java.util.List<String> getScriptParameterNames() {
		java.util.List<String> names = null;
		if (this.owner != null && this.owner.getType() == ObjectType.SCRIPT) {
			Script script = (Script) this.owner.getSpecificObject();
			if (!script.getParameters().isEmpty()) {
				names = new LinkedList<String>();
				for (ScriptParameter parameter : script.getParameters()) {
					names.add(parameter.getName());
				}
				return names;
			}
		}
		return names;
	}

	/**
	 * Get selected feature or method signature on CLU object. If non is selected, return null.
	 */
	private String getFeatureSignature() {
		// A feature yields its name. A method or script yields its name cut at "(" plus the format
		// of the current parameter editors. setName alters the signature object itself, so later
		// calls find no "(" and keep the name as it is.
		TreeObject correctObject = ScriptParameterTrees.getSelectedTreeObject(treeViewer.getSelection());

		if (correctObject == null) {
			return null;
		}

		ObjectType type = correctObject.getType();
		if (correctObject.getSpecificObject() instanceof IFeature)
			return correctObject.getName();
		else if (type == ObjectType.METHOD || type == ObjectType.SCRIPT) {
			MethodSignature controlObject = TreeObjectAccessors.getMethodSignature(correctObject);

			int index = controlObject.getName().indexOf("(");
			if (index != -1) {
				controlObject.setName(controlObject.getName().substring(0, index));
			}

			return controlObject.getName() + SignatureFormatter.format(paramEditors, controlObject);
		}

		return null;
	}

	/**
	 * Outside condition mode the operator is always "=". In condition mode it is the selected list
	 * item, or null when none is chosen.
	 */
	private String getOperator() {
		if (!conditionMode)
			return "=";

		if (operatorList.getSelectionCount() != 0)
			return operatorList.getSelection()[0];
		else
			return null;
	}

	/**
	 * The live value editor wins when values are enabled. Otherwise the first parameter editor's
	 * value is used, which covers defined features. Null means there is nothing to read.
	 */
	private String getValueText() {
		if (valueEnabled && valueEditor != null && !valueEditor.isDisposed())
			return valueEditor.getValue();
		else if (!paramEditors.isEmpty())
			return paramEditors.get(0).getValue();
		else
			return null;
	}

	/**
	 * Checks run in order: a missing condition operator, then the value editor, then each
	 * parameter editor while the panel exists. Invalid editors show their own error here.
	 * NO_CONDITION leaves its message to okPressed.
	 */
	private ValidationResult validate() {
		if (conditionMode && getOperator() == null)
			return ValidationResult.NO_CONDITION;
		if (valueEditor != null && !valueEditor.isValid()) {
			MessageDialogs.showError(this.getShell(), Messages.common_lblComponentDefinitionError, valueEditor.getErrorMessage());
			return ValidationResult.INVALID_PARAMETER;
		}
		if (paramsScrolled != null) {
			for (ParamEditor editor : paramEditors) {
				if (!editor.isValid()) {
					MessageDialogs.showError(this.getShell(), Messages.common_lblComponentDefinitionError, editor.getErrorMessage());
					return ValidationResult.INVALID_PARAMETER;
				}
			}
		}
		return ValidationResult.NO_ERROR;
	}

	/**
	 * Sets parameters type for script component.
	 * 
	 * @param paramTypes
	 *            expected parameter types
	 */
	public void setParamTypes(java.util.List<ParamTypes> paramTypes) {
		this.paramTypes = paramTypes;
	}

	/**
	 * Update dialog message according to selected object.
	 */
	final void updateMessage() {
		// A path ending in "()" is shown unchanged. Otherwise the path, member and value are
		// previewed. With path CLU1->OUT2, feature Value, operator ">" and an empty value, the
		// message is "CLU1->OUT2->Value > ???".
		String message = this.getObjectPath();
		if (message.endsWith("()")) {
			// do nothing
		} else {
			String separator = message.isEmpty() ? "" : message + "->";
			String featureSignature = getFeatureSignature();
			if (featureSignature == null) {
				message = separator + "...";
			} else {
				message = separator + featureSignature;
			}
			if (operatorList != null) {
				String value = getValueText();
				if (value == null || value.isEmpty())
					value = "???";
				if (operatorList.getSelectionCount() > 0) {
					message += " " + getOperator() + " " + value;
				} else if (featureSignature != null) {
					message += "...";
				}
			} else {
				// for defined features
				if (!paramEditors.isEmpty()) {
					TreeObject obj = ScriptParameterTrees.getSelectedTreeObject(treeViewer.getSelection());
					if (obj != null && obj.getSpecificObject() instanceof DefinedFeature) {
						String value = getValueText();
						if (value == null || value.isEmpty())
							value = "...";
						message += "=" + value;
					}
				}
			}
		}

		// update message
		if (message.equals(getMessage()))
			return;

		setMessage(message);

		Shell s = getShell();
		// Redraws the top-left 800 by 80 area of the shell, including its children, so the new
		// message is painted.
		s.redraw(0, 0, MIN_SIZE.x, MIN_SIZE.y, true);
	}

	// //////////////////////////////////////////////////////////////////////////
	//
	// DIALOG ACTIONS
	//
	// //////////////////////////////////////////////////////////////////////////

	@Override
	protected void okPressed() {
		final ValidationResult result = validate();
		switch (result) {
		case NO_CONDITION:
			MessageDialogs.showError(this.getShell(), Messages.common_lblComponentDefinitionError, Messages.message_errornoselectedcondition_lblMessage);
			return;

		case INVALID_PARAMETER:
			// already printed
			return;

		default:
			// buildCommandText(true) shows its own error dialogs and returns null, which keeps the
			// dialog open.
			final String command = buildCommandText(true);
			if (command != null) {
				// Only commands ending in ")" are remembered as lastCommand, and later dialogs
				// with empty text start from them.
				if (command.endsWith(")"))
					lastCommand = command;
				commandText = command;
				super.okPressed();
			}
		}
	}

	private String buildCommandText(final boolean messages) {
		final String objectPath = getObjectPath();
		final String featureSignature = getFeatureSignature();
		boolean scriptParameter = false;
		// An empty path is accepted only in condition mode with the script-parameters node
		// selected. Any other case reports that no object is selected.
		if (objectPath.isEmpty()) {
			final TreeObject selectedTreeObject = ScriptParameterTrees.getSelectedTreeObject(getCurrentViewer().getSelection());
			scriptParameter = conditionMode && selectedTreeObject != null && selectedTreeObject.getType() == ObjectType.SCRIPT_PARAMETER_CONTAINER;
			if (!scriptParameter) {
				if (messages)
					MessageDialogs.showError(this.getShell(), Messages.common_lblComponentDefinitionError, Messages.message_errornoselectedobject_lblMessage);
				return null;
			}
		}
		// A path ending in "()" is returned as the whole command, with nothing appended.
		if (objectPath.endsWith("()")) {
			return objectPath;
		}

		if (featureSignature == null) {
			if (messages)
				MessageDialogs.showError(this.getShell(), Messages.common_lblComponentDefinitionError, Messages.message_noselectedfeature_lblMessage);
			return null;
		}

		final StringBuilder builder = new StringBuilder();
		if (!StringUtils.isEmpty(objectPath))
			builder.append(objectPath).append("->");

		builder.append(featureSignature);
		// Parts are joined without spaces. Path CLU1->OUT2, feature Value, operator ">=" and value
		// 10 give "CLU1->OUT2->Value>=10". Outside condition mode a method leaves valueEnabled
		// false, so it gets no "=value".
		if (!readOnly && valueEnabled) {
			String operator = getOperator();
			String value = getValueText();
			if (operator != null)
				builder.append(operator);

			if (value != null)
				builder.append(value);
		}

		String command = builder.toString();
		return command;
	}

	/**
	 * Return component definition - main output of this dialog.
	 * 
	 * @return component definition
	 */
	public String getCommandText() {
		// Until OK this holds the initial text, which is null for the ScriptComponent constructor.
		// After a successful OK it holds the built command.
		return commandText;
	}

	/**
	 * Hidden trees are also excluded from the grid so they take no space. Every tree's layout data
	 * must be GridData, as set in createTypeViewer.
	 */
	void showTypeViewer(ObjectType objectType) {
		this.objectType = objectType;

		for (Map.Entry<ObjectType, TreeViewer> entry : viewersByType.entrySet()) {
			final boolean show = objectType == entry.getKey();

			Tree tree = entry.getValue().getTree();
			tree.setVisible(show);
			GridData data = (GridData) tree.getLayoutData();
			data.exclude = !show;
		}
		getCurrentViewer().getTree().getParent().layout();
	}

	private TreeViewer getCurrentViewer() {
		// Returns null when objectType has no registered viewer.
		return viewersByType.get(objectType);
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////
	//
	// HANDLERS
	//
	// /////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void selectionChanged(final SelectionChangedEvent event) {
		// Both the type viewers and the feature tree report here. Empty selections are ignored,
		// and the event source decides which handler runs.
		final TreeViewer viewer = (TreeViewer) event.getSource();
		final ITreeSelection selection = (ITreeSelection) event.getSelection();

		final TreeObject selectedObject;
		if (!selection.isEmpty())
			selectedObject = (TreeObject) selection.getFirstElement();
		else
			return;

		if (viewer == treeViewer) {
			onTreeSelection(selectedObject);
		} else {
			onViewerSelection(viewer, selectedObject);
		}

	}

	/**
	 * Handle for IO or CLU selection. Handle tree change.
	 * 
	 * @param viewer
	 *            IO or CLU viewer
	 * @param selectedObject
	 *            selected object
	 */
	private void onViewerSelection(TreeViewer viewer, TreeObject selectedObject) {
		// Reselecting the same object is ignored, so the feature tree and editors are not rebuilt.
		if (this.selectedObject == selectedObject)
			return;

		this.selectedObject = selectedObject;
		this.lastSelected = null;

		final ObjectType type = selectedObject.getType();
		switch (type) {
		case CONTAINER: {
			// Clicking a container clears that viewer's selection. The resulting empty event is
			// ignored, and the feature tree then gets an empty input.
			viewer.setSelection(null);
			break;
		}
		default:
			// do nothing
		}

		// clear layout
		clearParamEditors();
		clearTreeSelection();
		disposeValueEditor();

		if (operatorList != null)
			operatorList.removeAll();

		refreshLayout();

		// CREATE PROPER TREE ELEMENT
		if (selectedObject.getType() == ObjectType.SCRIPT_PARAMETER_CONTAINER) {
			treeViewer.setInput(selectedObject);
		} else if (selectedObject.getSpecificObject() instanceof CLU) {
			boolean restricted = conditionMode || readOnly;
			// The last argument is true when the owner is not a script. The owner must be non-null
			// here.
			TreeObject cluTree = ScriptParameterTrees.createCluTree(selectedObject, restricted, !(this.owner.getSpecificObject() instanceof Script));
			treeViewer.setInput(cluTree);
		} else if (selectedObject.getSpecificObject() instanceof AbstractInputOutput) {
			boolean restricted = conditionMode || readOnly;
			TreeObject cluTree = ScriptParameterTrees.createIoTree(selectedObject, restricted);
			treeViewer.setInput(cluTree);
		} else if (selectedObject.getSpecificObject() instanceof PeripheryCLU) {
			boolean restricted = conditionMode || readOnly;
			TreeObject cluTree = ScriptParameterTrees.createPeripheryTree(selectedObject, restricted);
			treeViewer.setInput(cluTree);
		} else {
			treeViewer.setInput(new TreeObject(-1, "", ObjectType.CONTAINER));
		}

		// selectFromCommand depends on this full expansion, because it searches only expanded
		// nodes.
		treeViewer.expandAll();
	}

	/**
	 * Handle selection on tree. Do nothing if last selection on tree was the same.
	 * 
	 * @param selectedTreeObject
	 *            selected object
	 */
	private void onTreeSelection(final TreeObject selectedTreeObject) {
		// The identity check stops repeated events for the same node from rebuilding the editors.
		if (lastSelected == selectedTreeObject)
			return;

		if (selectedTreeObject == null)
			return;

		// The parameter panel is dropped on each new member. It is rebuilt only for editable
		// defined features, scripts and methods.
		if (paramsScrolled != null) {
			clearParamEditors();
			paramsScrolled.dispose();
			paramsScrolled = null;
		}

		lastSelected = selectedTreeObject;
		selectedTarget = null;

		final ObjectType type = selectedTreeObject.getType();
		switch (type) {
		case DEFINED_FEATURE:
			if (!readOnly && !this.conditionMode) {
				createParamsPanel();
				createParamEditors(selectedTreeObject, selectedObject);
			}
			break;
		case DEFINED_FEATURES_CONTAINER:
		case EMBEDDED_FEATURES_CONTAINER:
		case METHOD_CONTAINER:
			// Container nodes cannot stay selected. They are recorded as the target and the tree
			// selection is cleared, and the empty event that follows is ignored.
			treeViewer.setSelection(null);
			selectedTarget = lastSelected;
			break;
		case SCRIPT:
		case METHOD:
			createParamsPanel();
			createParamEditors(selectedTreeObject, selectedObject);
			break;
		default:
			break;
		}

		// Operators are refreshed for every node type, containers included, and this sets the
		// final valueEnabled.
		updateOperators(selectedTreeObject);
		// update content because some widgets was added or removed by other code
		contentComposite.layout();

	}

	// /////////////////////////////////////////////////////////////////////////////////////////////
	//
	// ACCESSORS
	//
	// /////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Get objectType property.
	 * 
	 * @return the objectType
	 */
	public ObjectType getObjectType() {
		return objectType;
	}

	/**
	 * Set objectType property.
	 * 
	 * @param objectType
	 *            the objectType to set
	 */
	public void setObjectType(ObjectType objectType) {
		// Null is ignored. Calling this before the dialog opens chooses the viewer and button that
		// createDialogContent shows first.
		if (objectType != null)
			this.objectType = objectType;
	}

	/**
	 * Get selected object on tab (IO or CLU).
	 */
	public TreeObject getSelectedObject() {
		return selectedObject;
	}

	/**
	 * Get last selected object on tree.
	 */
	public TreeObject getLastSelected() {
		return lastSelected;
	}

	@Override
	public boolean close() {
		// Remembers the shell size for the next dialog made by the String constructor.
		savedWidth = getShell().getSize().x;
		savedHeight = getShell().getSize().y;

		return super.close();
	}

}
