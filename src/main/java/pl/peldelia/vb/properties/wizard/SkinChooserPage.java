/*
 * Wizard page where the user picks a skin. Radio buttons on the left choose native, application or
 * individual skins, and a list on the right shows the skin names for the chosen kind. The page
 * owns one SkinProperties object, which the button listeners and SkinSelectionListener edit
 * directly through package-visible fields. setSkinProperties copies incoming values into it and
 * should run before createControl, so that the initial button and list state reflects them; the
 * wizard reads the result back through getSkinProperties.
 */
package pl.peldelia.vb.properties.wizard;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import pl.peldelia.om.model.DiagramContainer;
import pl.peldelia.vb.model.SkinType;
import pl.peldelia.vb.properties.model.SkinProperties;
import pl.peldelia.om.utils.layout.LayoutUtils;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.vb.images.ImageLoader;

/**
 * Strona wyboru skina.
 */
public class SkinChooserPage extends WizardPage
{
	ListViewer skinList;
	/**
	 * Final so every listener keeps editing the same object; setSkinProperties copies values into
	 * it rather than replacing it.
	 */
	final SkinProperties skinProperties = new SkinProperties();
	/**
	 * Passed to ImageLoader to choose which set of skins is listed.
	 */
	final String skinKey;

	private static Logger log = Logger.getLogger(SkinChooserPage.class);
	
	protected SkinChooserPage(String pageName, String skinKey) {
		super(pageName);
		
		this.skinKey = skinKey;
	}

	//---------------------------------------------------------------------------------
	
	public void createControl(final Composite parent) 
	{
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FillLayout());
		
		// The FillLayout on the outer composite places the button column and the list side by side
		// at equal widths.
		final Composite containerLeft = new Composite(composite, SWT.NONE);
		containerLeft.setLayout(new GridLayout());
		
		final Composite containerRight = new Composite(composite, SWT.NONE);
		containerRight.setLayout(new FillLayout());
		
		// The list viewer must exist before the buttons are made, because createSkinButtons fills
		// and selects skinList when the initial type is not native.
		createListViewer(containerRight);
		createSkinButtons(containerLeft);

		setControl(composite);
		// The page is always complete; the choice is checked in SkinChooserWizard.performFinish.
		setPageComplete(true);
	}	
	
	//---------------------------------------------------------------------------------------
	
	private void createListViewer(final Composite containerRight) 
	{
		skinList = new ListViewer(containerRight, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		skinList.setContentProvider(new SkinContentProvider(this));
		skinList.addSelectionChangedListener(new SkinSelectionListener(this));
		// Hidden for NATIVE, visible for the other two types.
		skinList.getControl().setVisible(skinProperties.getSkinType() == SkinType.NATIVE ? false : true);
	}
	
	//---------------------------------------------------------------------------------------

	private void createSkinButtons(final Composite containerLeft) 
	{
		Button btnNative = LayoutUtils.createRadioButton(containerLeft, SkinType.NATIVE.toString(), new NativeSkinListener(this));
		if (skinProperties.getSkinType() == SkinType.NATIVE) {
			btnNative.setSelection(true);
		}
		
		// The interface of the page edited in the active editor.
		final DiagramContainer d = (DiagramContainer)WorkbenchUtils.getActiveTreeObject().getParent().getSpecificObject();
		
		Button btnApp = LayoutUtils.createRadioButton(containerLeft, SkinType.APPSKIN.toString(), new AppSkinListener(this, d, containerLeft));
		if (skinProperties.getSkinType() == SkinType.APPSKIN) {
			btnApp.setSelection(true);
		}
		// Without an application skin name this option cannot be picked, though a page opened with
		// APPSKIN still shows it selected.
		btnApp.setEnabled(!d.getAppSkinName().isEmpty());
		
		Button btnIndividual = LayoutUtils.createRadioButton(containerLeft, SkinType.INDIVIDUAL.toString(), new IndividualSkinListener(this, containerLeft));
		if (skinProperties.getSkinType() == SkinType.INDIVIDUAL) {
			btnIndividual.setSelection(true);
		}
		
		// wstawianie skinów
		if (skinProperties.getSkinType() != SkinType.NATIVE)
		{
			List<String> data = null;						
			if (skinProperties.getSkinType() == SkinType.APPSKIN) {
				data = ImageLoader.getAppSkins(containerLeft, skinKey, d.getAppSkinName());	
			}
			else {
				data = ImageLoader.getIndividualSkins(containerLeft, skinKey);			
			}
			skinList.setInput(data);
			
			if (skinProperties.getSkinName() != null) {
				// Passing true scrolls the list so the selected entry is visible.
				skinList.setSelection(new StructuredSelection(skinProperties.getSkinName()), true);
			}
			else {
				log.error("No defined name of the skin");
			}
			
			skinList.getControl().setVisible(true);
		}
	}
	
	//---------------------------------------------------------------------------------------

	public SkinProperties getSkinProperties()
	{
		return skinProperties;
	}
	
	//---------------------------------------------------------------------------------------

	public void setSkinProperties(SkinProperties skinProperties)
	{
		// A null argument keeps the defaults: NATIVE with no name.
		if (skinProperties == null) {
			return; 
		}
		
		this.skinProperties.setSkinName(skinProperties.getSkinName());
		this.skinProperties.setSkinType(skinProperties.getSkinType());
	}
}
