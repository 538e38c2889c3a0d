/*
 * Builds a CLU node in the TreeModel singleton with thirty active outputs, one inactive output and
 * one input. It asks VisualBuilderAutogenerator for pages and checks the widgets placed on them.
 * The test expects one widget per active input or output, each bound to a "CLU1->name->Value"
 * source, and each inside its page's bounds. The number of widgets on each page must match
 * calculateControlsCountOnPage for 480x640. The default background image must also be written into
 * the temporary directory given to generatePages.
 */
package pl.peldelia.vb.autogenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.Diagram;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.iomodules.Input;
import pl.peldelia.om.model.iomodules.InputOutputDefinition;
import pl.peldelia.om.model.iomodules.Output;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.vb.images.ImageLoader;
import pl.peldelia.vb.model.ContainerComponent;
import pl.peldelia.vb.model.DiStateButton;
import pl.peldelia.vb.model.TextLabel;
import pl.peldelia.vb.model.VisualBuilderUtils;
import pl.peldelia.vb.model.VisualPageDiagram;
import pl.peldelia.visual.base.model.VisualBaseComponent;

class VisualBuilderAutogeneratorTest {

	@TempDir
	Path images;

	@BeforeAll
	static void display() {
		// Creates the SWT display once on the test thread, before any test makes image data or
		// widgets.
		Display.getDefault();
	}

	/**
	 * Increments the TreeModel sequence and then reads it, so each node gets the next id. The io
	 * object becomes the node's specific object; container nodes pass null.
	 */
	private static TreeObject node(TreeObject parent, String name, ObjectType type, AbstractInputOutput io) {
		TreeModel.getInstance().incrementSeqValue();
		TreeObject node = new TreeObject(TreeModel.getInstance().getSeqValue(), name, type);
		node.setSpecificObject(io);
		parent.addChild(node);
		return node;
	}

	/**
	 * One shared InputOutputDefinition serves as the module of every test input and output.
	 */
	private static final InputOutputDefinition MODULE = new InputOutputDefinition();

	private static <T extends AbstractInputOutput> T io(T io, CLU clu, String name) {
		io.setClu(clu);
		io.setName(name);
		io.setModule(MODULE);
		return io;
	}

	@Test
	void pagesForCluOutputsEachWithinItsControlCount() throws Exception {
		// Clears the shared singleton, so no tree objects left by earlier tests in the same run
		// reach the generator.
		TreeModel.getInstance().removeAll();
		CLU clu = new CLU();
		clu.setName("CLU1");
		TreeModel.getInstance().incrementSeqValue();
		TreeObject cluNode = new TreeObject(TreeModel.getInstance().getSeqValue(), "CLU1", ObjectType.CLU);
		TreeModel.getInstance().getObjectsRootTree().addChild(cluNode);
		TreeObject outputs = node(cluNode, "Outputs", ObjectType.OUTPUTS_CONTAINER, null);
		Set<String> expected = new HashSet<String>();
		// Thirty outputs are more than one page holds, which the later check that pages.size() is
		// greater than 1 relies on.
		for (int i = 1; i <= 30; i++) {
			node(outputs, "Lamp" + i, ObjectType.OUTPUT, io(new Output(), clu, "Lamp" + i));
			expected.add("CLU1->Lamp" + i + "->Value");
		}
		// The inactive output is left out of expected, so the test requires that it gets no
		// widget.
		Output inactive = io(new Output(), clu, "Spare");
		inactive.setActive(false);
		node(outputs, "Spare", ObjectType.OUTPUT, inactive);
		TreeObject inputs = node(cluNode, "Inputs", ObjectType.INPUTS_CONTAINER, null);
		node(inputs, "Door", ObjectType.INPUT, io(new Input(), clu, "Door"));
		expected.add("CLU1->Door->Value");

		TreeObject dcObject = VisualBuilderUtils.createVisualBuilderInterface("auto");
		List<TreeObject> pages = VisualBuilderAutogenerator.getInstance().generatePages(dcObject, cluNode, images.toString());

		List<ContainerComponent> all = new ArrayList<ContainerComponent>();
		List<Integer> perPage = new ArrayList<Integer>();
		Set<String> sources = new HashSet<String>();
		for (TreeObject page : pages) {
			VisualPageDiagram diagram = ((Diagram) page.getSpecificObject()).getDiagram();
			// The bounds start at the origin with the diagram's size, and every widget rectangle
			// must lie wholly inside them.
			Rectangle bounds = new Rectangle(0, 0, diagram.getSize().width, diagram.getSize().height);
			assertEquals("defaultBackground_480x640.png", diagram.getMainContainer().getBackgroundFile());
			int count = 0;
			for (VisualBaseComponent component : diagram.getChildren()) {
				// The main container is among the diagram's children but is not a generated
				// widget, so it is skipped and not counted.
				if (component == diagram.getMainContainer()) {
					continue;
				}
				ContainerComponent widget = (ContainerComponent) component;
				assertTrue(bounds.contains(widget.getRect()), widget.getId() + " " + widget.getRect());
				assertTrue(widget instanceof DiStateButton || widget instanceof TextLabel);
				sources.add(widget.getSource().getOryginal());
				all.add(widget);
				count++;
			}
			perPage.add(count);
		}
		assertEquals(expected, sources);
		assertEquals(expected.size(), all.size());
		assertTrue(pages.size() > 1);

		// Recomputes the split from all widgets together. Zero counts are dropped, so the list can
		// be compared in order with the counts of the pages actually returned.
		List<Integer> counts = new ArrayList<Integer>(VisualBuilderUtils.calculateControlsCountOnPage(all, ImageLoader.getDefaultSkinCatalog(), 480, 640));
		counts.removeIf(c -> c == 0);
		assertEquals(counts, perPage);
		// Reads the generated background file back from the temporary directory to check its pixel
		// size.
		ImageData background = new ImageData(new File(images.toFile(), "defaultBackground_480x640.png").getPath());
		assertEquals(new Dimension(480, 640), new Dimension(background.width, background.height));
	}
}
