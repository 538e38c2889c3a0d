package pl.peldelia.om.commands.files;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import pl.peldelia.om.utils.tasks.PathResolver;

/**
 * Fetches a named file from the temp directory into the work directory (see {@link DownloadFileJob}).
 */
public class FileDownloader {

	/**
	 * @return the fetched copy
	 */
	public static File downloadFile(String fileName) throws IOException {
		File target = PathResolver.resolveFile(fileName);
		FileUtils.copyFile(new File(FileUtils.getTempDirectory(), fileName), target);
		return target;
	}
}
