/*
 * Static helpers that manage project files on disk for interfaces and their pages, using the
 * project held by the TreeModel singleton. copyPageFiles runs when a page moves to another
 * interface: it copies the page's icon and the images of its top-level components into the target
 * interface's UI image folder, then points the page model at the copied names. removeUnusedFiles
 * first collects the paths the model still refers to, then deletes any file under the scripts and
 * interfaces folders not in that list, and then any interface directory that no used path lies
 * beneath. The remaining helpers list or delete directory trees, compute file CRC32 checksums and
 * read zip archive comments.
 */
package pl.peldelia.om.commands.files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import pl.peldelia.om.model.Diagram;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.DirType;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.utils.TreeObjectAccessors;
import pl.peldelia.om.utils.tasks.PathResolver;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;
import pl.peldelia.vb.model.Container;
import pl.peldelia.vb.model.ImageLabel;
import pl.peldelia.visual.base.model.VisualBaseComponent;

public class ProjectFileCommands {

    private static final Logger logger = Logger.getLogger(ProjectFileCommands.class);

    /**
     * Changes the model as well as the disk: the source Diagram's icon name and the file names of
     * its components are overwritten with the names of the files that copyFileToDir returns. Only
     * a DIAGRAM source moved into a DIAGRAM_CONTAINER copies anything; other pairs fall through
     * without work.
     */
    public static void copyPageFiles(TreeObject src, TreeObject dst) throws IOException, CoreException {
        ObjectType item = src.getType();

        File sourceFile;
        String destDir;
        IProject project = TreeModel.getInstance().getProject();

        switch (item) {
            case DIAGRAM:
                if (dst.getType() == ObjectType.DIAGRAM_CONTAINER) {
                    // copy icon image to UI directory if necessary
                    Object destinationFile = null;
                    Object destDirObj = null;
                    String filename = ((Diagram) src.getSpecificObject()).getIconName();
                    // An empty icon name means the page has no icon, so there is nothing to copy.
                    if (!filename.isEmpty()) {
                        // get source file
                        sourceFile = WorkbenchUtils.getProjectFile(project,
                                PathResolver.getFilePath(DirType.UI_IMAGES, src.getParent().getName(), filename));
                        // A missing icon is logged and its name is kept, but the component images
                        // below are still copied.
                        if (sourceFile.exists()) {
                            // get target directory
                            destDir = WorkbenchUtils.getProjectFolderPath(
                                    TreeModel.getInstance().getProject(),
                                    "interfaces",
                                    dst.getName(),
                                    "ui/images");

                            // copy file to target directory
                            destinationFile = PathResolver.copyFileToDir(sourceFile.toString(), destDir);
                            ((Diagram) src.getSpecificObject()).setIconName(((File) destinationFile).getName());
                        } else {
                            logger.error("Not found icon for page while copying");
                        }
                    }

                    // copy images to UI directory if necessary
                    for (VisualBaseComponent component : ((Diagram) src.getSpecificObject()).getDiagram().getChildren()) {
                        String fName = "";
                        if (component instanceof Container) {
                            fName = ((Container) component).getBackgroundFile();
                            if (!fName.isEmpty()) {
                                File destFile = copyUiImage(src.getParent().getName(), dst.getName(), fName);
                                ((Container) component).setBackgroundFile(destFile.getName());
                            }
                        } else if (component instanceof ImageLabel) {
                            fName = ((ImageLabel) component).getFileName();
                            if (!fName.isEmpty()) {
                                File destFile = copyUiImage(src.getParent().getName(), dst.getName(), fName);
                                ((ImageLabel) component).setFileName(destFile.getName());
                            }
                        }
                    }
                }
                break;

            default:
                logger.info(String.format(
                        "Object %s do not need move any files", src.toString()));
                break;

        }
    }

    /**
     * Looks up the file by name in the source interface's UI image folder and copies it into the
     * destination interface's UI image folder, returning the file that copyFileToDir reports as
     * written.
     */
    public static File copyUiImage(String sourceParent, String destParent, String fileName)
            throws CoreException, IOException {
        IProject project = TreeModel.getInstance().getProject();
        File sourceFile = WorkbenchUtils.getProjectFile(project,
                PathResolver.getFilePath(DirType.UI_IMAGES, sourceParent, fileName));
        String destDir = PathResolver.resolvePath(DirType.UI_IMAGES, destParent);
        return PathResolver.copyFileToDir(sourceFile.toString(), destDir);
    }

    /**
     * Returns component image names in child order, then the icon name last; empty names are
     * skipped and duplicates are kept. A non-diagram object yields an empty list after an error
     * log.
     */
    private static List<String> collectPageFileNames(TreeObject diagramObject){
        List<String> fileNames = new LinkedList<>();
        if (diagramObject.getType() != ObjectType.DIAGRAM) {
            logger.error("Not specified object diagram to check the files which uses page");
            return fileNames;
        }
        // collect images used by page components
        for (VisualBaseComponent component : ((Diagram) diagramObject.getSpecificObject()).getDiagram().getChildren()) {
            String fileName = "";
            if (component instanceof Container) {
                fileName = ((Container) component).getBackgroundFile();
            } else if (component instanceof ImageLabel) {
                fileName = ((ImageLabel) component).getFileName();
            }
            if (!fileName.isEmpty()) {
                fileNames.add(fileName);
            }
        }
        String fileName = ((Diagram) diagramObject.getSpecificObject()).getIconName();
        if (!fileName.isEmpty()) {
            fileNames.add(fileName);
        }
        return fileNames;
    }

    /**
     * The first phase deletes only regular files, matched by exact IPath equality against
     * usedFiles, so a kept file's listed path must equal one built here. The second phase deletes
     * directories under interfaces only. The result is false only when a file could not be
     * deleted; failed directory deletions are logged but leave it true.
     */
    public static boolean removeUnusedFiles(){
        boolean isRemoved = true;
        List<IPath> usedFiles = new LinkedList<>();
        // some are used
        List<TreeObject> interfaces = TreeModel.getInstance().getVisualDiagramsRootTree().getChildren();

        IProject project = TreeModel.getInstance().getProject();

        for (TreeObject interfaceObject : interfaces){

            // config.xml and interface dir
            usedFiles.add(project.getFolder(PathResolver.resolvePath(DirType.INTERFACE, interfaceObject.getName()))
                    .getRawLocation().append("config.xml"));

            // menu image
            usedFiles.add(project.getFolder(PathResolver.resolvePath(DirType.UI_IMAGES, interfaceObject.getName()))
                    .getRawLocation().append(TreeObjectAccessors.getDiagramContainer(interfaceObject).getMenuImageName()));

            // ui dir in interface dir
            // TODO: nie zawsze
            usedFiles.add(project.getFolder(PathResolver.resolvePath(DirType.INTERFACE, interfaceObject.getName()))
                    .getRawLocation().append("ui/images"));
            // Each page's entry in the DIAGRAMS folder is recorded under the page's name, so that
            // entry survives the file phase.
            IPath path;
            for (TreeObject pageObject : interfaceObject.getChildren()){
                path = project.getFolder(PathResolver.resolvePath(DirType.DIAGRAMS, interfaceObject.getName()))
                        .getRawLocation().append(pageObject.getName());
                usedFiles.add(path);
                // icon image
                String iconName = ((Diagram) pageObject.getSpecificObject()).getIconName();
                // The icon is also returned by collectPageFileNames, so it is added twice; the
                // list is only tested with contains, so repeats do no harm.
                if (!iconName.isEmpty()) {
                    usedFiles.add(project.getFolder(PathResolver.resolvePath(DirType.UI_IMAGES, interfaceObject.getName()))
                            .getRawLocation().append(iconName));
                }
                // images in page
                for (String imageName : collectPageFileNames(pageObject)) {
                    usedFiles.add(project.getFolder(PathResolver.resolvePath(DirType.UI_IMAGES, interfaceObject.getName()))
                            .getRawLocation().append(imageName));
                }
            }
        }
        // find all files in source and interface dir
        List<IPath> existingFiles = listScriptAndInterfaceFiles();

        for (IPath existingFile : existingFiles){
            // Directories in the listing are left for the directory phase below.
            if (!existingFile.toFile().isFile()){
                continue;
            }
            if (!usedFiles.contains(existingFile)){
                // When a plain delete fails, FileUtils.forceDelete is tried and throws if the file
                // still cannot be removed; only that failure clears isRemoved.
                if (!existingFile.toFile().delete()){
                    try {
                        FileUtils.forceDelete(existingFile.toFile());
                    } catch (IOException e) {
                        logger.warn("Can't delete unused file form project. ", e);
                        isRemoved = false;
                    }
                }
            }
        }
        // in empty dirs can not be used compression and whole dir structure is only for show
        // empty dir can not be saved in repository
        String projectPath = PathResolver.getProjectDirPath("interfaces", "");
        List<IPath> existingDirs = new LinkedList<>();
        File rootDir = new File(projectPath);
        // Each top-level interface directory is added after its own contents, so nested
        // directories come before their parents in existingDirs.
        for (File dir : rootDir.listFiles()){
            existingDirs.addAll(listFilesRecursively(dir));
            existingDirs.add(new Path(dir.getPath()));
        }

        boolean isUsedDir;
        for (IPath existingDir : existingDirs) {
            if (!existingDir.toFile().isDirectory()){
                continue;
            }
            isUsedDir = false;
            for (IPath usedFile : usedFiles){
                // A plain string-prefix test: a directory is kept when any used path's text begins
                // with its text. For example, a used path ending in
                // interfaces/main/ui/images/logo.png keeps both interfaces/main and
                // interfaces/main/ui.
                if (usedFile.toOSString().startsWith(existingDir.toOSString())){
                    isUsedDir = true;
                    break;
                }
            }
            if (!isUsedDir){
                try {
                    // deleteDirectory removes the whole tree, so any unused files still inside go
                    // with it.
                    FileUtils.deleteDirectory(existingDir.toFile());
                } catch (IOException e) {
                    logger.warn("Can't delete unused directory form project. ", e);
                }
            }
        }
        return isRemoved;
    }

    /**
     * Scripts are listed from the scripts root, while interfaces are listed per top-level entry;
     * listFilesRecursively returns nothing for a plain file, so files lying directly in the
     * interfaces root never appear here and are never deleted.
     */
    private static List<IPath> listScriptAndInterfaceFiles() {
        List<IPath> paths = new LinkedList<>();

        String destDir = PathResolver.getProjectDirPath("scripts", "");
        paths.addAll(listFilesRecursively(new File(destDir)));

        destDir = PathResolver.getProjectDirPath("interfaces", "");
        for (File file : new File(destDir).listFiles()) {
            paths.addAll(listFilesRecursively(file));
        }

        return paths;
    }

    /**
     * The given directory itself is not included, and a non-directory yields an empty list. A
     * subdirectory's contents are added before the subdirectory, so a tree a/b/c.txt plus a/d.txt
     * gives a/b/c.txt and a/b, plus a/d.txt, in whatever order listFiles returns.
     */
    public static List<IPath> listFilesRecursively(File dir){
        List<IPath> paths = new LinkedList<>();
        if (!dir.isDirectory()){
            return paths;
        }
        for (File file : dir.listFiles()){
            if (file.isDirectory()){
                paths.addAll(listFilesRecursively(file));
            }
            paths.add(new Path(file.getPath()));
        }
        return paths;
    }

    /**
     * Deletes the directory itself as well as its contents, recursing into subdirectories first.
     * It keeps going after a failure and returns false if any file or directory could not be
     * deleted. A path that cannot be listed, such as a plain file or a missing path, returns false
     * at once.
     */
    public static boolean deleteDirectoryContents(String directory) {
        boolean flag = true;
        File file = new File(directory);
        if (file.listFiles() == null) {
            return false;
        }
        File[] arrayOfFile;
        int j = (arrayOfFile = file.listFiles()).length;
        for (int i = 0; i < j; i++) {
            File fileTemp = arrayOfFile[i];
            if (fileTemp.isDirectory()) {
                if (!deleteDirectoryContents(fileTemp.getPath())) {
                    flag = false;
                }
            } else if (!fileTemp.delete()) {
                flag = false;
            }
        }
        if (!file.delete()) {
            flag = false;
        }
        return flag;
    }

    /**
     * Checks only the direct children: if any of them is not writable, it returns true without
     * deleting anything. Otherwise deletion is left to deleteDirectoryContents, whose result is
     * returned.
     */
    public static boolean deleteDirectoryIfWritable(String directory) {
        File file = new File(directory);
        if (file.listFiles() == null) {
            return false;
        }
        File[] arrayOfFile;
        int j = (arrayOfFile = file.listFiles()).length;
        for (int i = 0; i < j; i++) {
            if (!arrayOfFile[i].canWrite()) {
                return true;
            }
        }
        return deleteDirectoryContents(directory);
    }

    /**
     * Reads the file in 64 KiB chunks and feeds each chunk into the checksum. A missing file, a
     * read error or a failed close all give 0, which is also the CRC32 of an empty file, so a 0
     * result does not tell these cases apart.
     */
    public static long computeCrc32(String fileName) {
        FileInputStream fileInputStream = null;
        File file = new File(fileName);
        long value;
        try {
            byte[] bytesBuffer = new byte[65536];
            int bytesRead = -1;
            fileInputStream = new FileInputStream(file);
            CRC32 crc = new CRC32();
            while ((bytesRead = fileInputStream.read(bytesBuffer)) != -1) {
                crc.update(bytesBuffer, 0, bytesRead);
            }
            value = crc.getValue();
        } catch (FileNotFoundException e) {
            value = 0L;
        } catch (IOException e) {
            value = 0L;
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                // Returning here overrides the value computed in the try block.
                return 0L;
            }

        }
        return value;
    }

    public List<String> getFileNames(){
        return null;
    }

    /**
     * Each name is resolved relative to dirPath; missing files are skipped and the result of
     * delete is not checked.
     */
    public static void deleteFiles(List<String> files, String dirPath){
        for (String fileName : files){
            File file = new File(dirPath + File.separator + fileName);
            if (file.exists()){
                file.delete();
            }
        }
    }

    /**
     * Try-with-resources closes the archive on every path. The result is null when the archive has
     * no comment, and also when it cannot be opened or read, which is logged as a warning.
     */
    public static String readZipComment(File f){
        try (ZipFile file = new ZipFile(f)) {
            return file.getComment();
        } catch (FileNotFoundException fe){
            logger.warn("File not found " + f.getAbsolutePath());
        } catch (Exception e) {
            logger.warn("Error reading comment from zip" + e);
        }
        return null;
    }
}
