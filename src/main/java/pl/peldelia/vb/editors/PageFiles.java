package pl.peldelia.vb.editors;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.apache.commons.io.FileUtils;

import pl.peldelia.om.model.Diagram;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.DirType;
import pl.peldelia.om.utils.tasks.PathResolver;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.vb.model.VisualBuilderUtils;

/**
 * The file of a page of an interface: diagrams/&lt;interface&gt;/&lt;page&gt; in the project, the
 * Java-serialised VisualPageDiagram that {@link VisualBuilderUtils#getVisualDiagramFromFile(String)}
 * reads (InterfaceCloner writes them through it). The page model is not kept in the project tree file.
 */
public final class PageFiles {

	private PageFiles() {
	}

	/**
	 * @return the page file of the page node
	 */
	public static File getFile(TreeObject page) {
		return WorkbenchUtils.getProjectFile(TreeModel.getInstance().getProject(),
				PathResolver.getFilePath(DirType.DIAGRAMS, page.getParent().getName(), page.getName()));
	}

	/**
	 * Reads the page model from its file when the page has none yet (a page of a project read from
	 * disk); a page without a file keeps its model.
	 */
	public static void load(TreeObject page) throws IOException, ClassNotFoundException {
		Diagram diagram = (Diagram) page.getSpecificObject();
		File file = getFile(page);
		if (diagram.getDiagram() == null && file.isFile()) {
			diagram.setDiagram(VisualBuilderUtils.getVisualDiagramFromFile(file.getPath()));
		}
	}

	/**
	 * Writes the page model into its file.
	 */
	public static void save(TreeObject page) throws IOException {
		try (ObjectOutputStream out = new ObjectOutputStream(FileUtils.openOutputStream(getFile(page)))) {
			out.writeObject(((Diagram) page.getSpecificObject()).getDiagram());
		}
	}
}
