package pl.peldelia.om.communication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.FileUtils;

import pl.peldelia.om.cipher.CipherKey;
import pl.peldelia.om.model.CLU;

/**
 * Moves files between the program and a CLU in numbered chunks over the {@link CluConnection} link:
 * {@code req_file_read:..:<chunk>:<path>} is answered {@code <chunk>:<total>:<data>},
 * {@code req_file_write:..:<chunk>:<total>:<data>:<path>} is answered {@code ok} (data in Base64).
 */
public class FileDownloader {

	/** The CLU directory of its configuration files. */
	public static final String DEFAULT_DIRECTORY = "a:\\";

	private static final int CHUNK_SIZE = 1024;

	private static FileDownloader instance;

	private FileDownloader() {
	}

	public static synchronized FileDownloader getInstance() {
		if (instance == null) {
			instance = new FileDownloader();
		}
		return instance;
	}

	/**
	 * Fetches the target's name from the CLU's configuration directory.
	 */
	public void download(CipherKey key, File target, CLU clu) throws IOException, TimeoutException {
		downloadFile(key, DEFAULT_DIRECTORY, target, clu, false);
	}

	/**
	 * Fetches {@code remoteDir} + the target's name into the target, which is written only once every
	 * chunk came.
	 *
	 * @param deleteRemote
	 *            the CLU deletes its file once fetched
	 */
	public void downloadFile(CipherKey key, String remoteDir, File target, CLU clu, boolean deleteRemote) throws IOException, TimeoutException {
		String path = remoteDir + target.getName();
		FileUtils.deleteQuietly(target);
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		CluConnection connection = CluConnection.forClu(key, clu);
		try {
			int total = 1;
			for (int chunk = 0; chunk < total; chunk++) {
				String[] reply = connection.exchange("req_file_read", chunk, path).split(":", 3);
				total = Integer.parseInt(reply[1]);
				content.write(Base64.getDecoder().decode(reply[2]));
			}
			if (deleteRemote) {
				connection.exchange("req_file_delete", path);
			}
		} catch (SocketTimeoutException e) {
			throw new TimeoutException("No reply from CLU " + clu.getIpAddress() + " while fetching " + path);
		} finally {
			connection.close();
		}
		FileUtils.writeByteArrayToFile(target, content.toByteArray());
	}

	/**
	 * Sends the file into the CLU's configuration directory under its own name.
	 */
	public void upload(CipherKey key, File source, CLU clu) throws IOException {
		byte[] content = FileUtils.readFileToByteArray(source);
		int total = Math.max(1, (content.length + CHUNK_SIZE - 1) / CHUNK_SIZE);
		CluConnection connection = CluConnection.forClu(key, clu);
		try {
			for (int chunk = 0; chunk < total; chunk++) {
				byte[] part = Arrays.copyOfRange(content, chunk * CHUNK_SIZE, Math.min(content.length, (chunk + 1) * CHUNK_SIZE));
				connection.exchange("req_file_write", chunk, total, Base64.getEncoder().encodeToString(part), DEFAULT_DIRECTORY + source.getName());
			}
		} finally {
			connection.close();
		}
	}
}
