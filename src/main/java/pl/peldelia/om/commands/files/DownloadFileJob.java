/*
 * Runs a file download as an Eclipse background job and exposes its outcome through a pending flag
 * and the downloaded File, which callers poll after scheduling it. run() asks FileDownloader for
 * the stored name; an IOException is logged and leaves downloadedFile as it was. getFileSize
 * instead looks at a same-named file in the system temp directory, returning -1 when none exists.
 */
package pl.peldelia.om.commands.files;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class DownloadFileJob extends Job {
  /**
   * Volatile so the false written by run() on the job thread is seen by other threads polling
   * getPending.
   */
  private volatile boolean pending = true;
  private File downloadedFile;
  private final String fileName;
  private static Logger logger = Logger.getLogger(DownloadFileJob.class);
  
  public DownloadFileJob(String fileName) {
    super("Download File Job");
    this.fileName = fileName;
  }

  public boolean getPending() {
    return pending;
  }

  public void setPending(boolean pending) {
    this.pending = pending;
  }

  public File getDownloadedFile() {
    return downloadedFile;
  }
  
  public void setDownloadedFile(File downloadedFile) {
    this.downloadedFile = downloadedFile;
  }

  public long getFileSize(){
    long fileSize = -1;
    File oryginalFile = new File(FileUtils.getTempDirectoryPath() + "/"+ fileName);
    if(oryginalFile.exists()){
      fileSize = FileUtils.sizeOf(oryginalFile);
    }
    return fileSize;
  }
  
  @Override
  protected IStatus run(IProgressMonitor monitor) {
    try {
      downloadedFile = FileDownloader.downloadFile(fileName);
    } catch (IOException ex) {
      logger.warn("Error while downloading file: " + fileName, ex);
    }
    // Cleared on success and on failure alike, so a poller stops waiting either way and the job
    // still reports OK.
    pending = false;
    return Status.OK_STATUS;
  }
  
}
