package pl.peldelia.om.utils.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import com.thoughtworks.xstream.XStream;

import pl.peldelia.om.model.TreeObject;

/**
 * XStream set-up of the project files (system.xml, properties.xml), and writing and reading of the
 * project tree (system.xml).
 */
public class ProjectXmlSerializer {

	private ProjectXmlSerializer() {
	}

	/**
	 * @return an XStream that reads only the program's own types besides the standard ones.
	 */
	public static XStream createXStream() {
		XStream xstream = new XStream();
		xstream.allowTypesByWildcard(new String[] {"pl.peldelia.**", "org.eclipse.draw2d.geometry.*", "org.eclipse.swt.graphics.RGB",
				"org.eclipse.swt.graphics.FontData"});
		return xstream;
	}

	/**
	 * Writes the tree below root into the file (UTF-8).
	 */
	public static void saveTree(TreeObject root, File file) throws IOException {
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
				ObjectOutputStream out = createXStream().createObjectOutputStream(writer)) {
			out.writeObject(root);
		}
	}

	/**
	 * @return the tree root read from a file written by {@link #saveTree(TreeObject, File)}.
	 */
	public static Object read(File file) throws IOException, ClassNotFoundException {
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
				ObjectInputStream in = createXStream().createObjectInputStream(reader)) {
			return in.readObject();
		}
	}
}
