/*
 * Keeps an in-memory list of recently opened projects and stores it as recent_projects.properties
 * in the workspace root. The list loads lazily on the first getRecentProjects or addProject call.
 * Lines from the file are read first, then the workspace's project files are appended, and
 * excluded, missing or duplicate paths are dropped. addProject moves a project to the front and
 * removeProjectFromListByName drops one, and both rewrite the file. Backslashes are doubled on
 * save and collapsed on load, so paths survive the round trip.
 */
package pl.peldelia.om.model.service;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.ResourcesPlugin;

import pl.peldelia.om.model.RecentProject;
import pl.peldelia.om.utils.c.WorkspaceProjects;

public class RecentProjectsManager {
	private static final String REGEX_PROJECT_LINE = "^[(A-Za-z0-9_-|\\[|\\])]+[ \t]*=[ \t]*[(A-Za-z0-9_|\\-|\\\\|\\[|\\]|\\:|\\.|\\/)]+[( A-Za-z0-9_|\\-|\\\\|\\[|\\]|\\:|\\.|\\/)]+$";
	/**
	 * Null until first loaded; after addProject the most recent project is first.
	 */
	private LinkedList<RecentProject> recentProjects;
	private static RecentProjectsManager lastProjectsManager;
	private static Logger log = Logger.getLogger(RecentProjectsManager.class);
	
	private RecentProjectsManager() {}
	
	/**
	 * Creates the instance on the first call and returns the same one afterwards, so all callers
	 * share one list.
	 */
	public static RecentProjectsManager getInstance() {
		if(lastProjectsManager==null) {
			lastProjectsManager = new RecentProjectsManager();
		}
		return lastProjectsManager;
	}
		
	/**
	 * Rebuilds the list from scratch. A missing file or an IOException leaves only the entries
	 * from WorkspaceProjects.projectFiles(). Lines not matching REGEX_PROJECT_LINE are skipped.
	 */
	private void readRecentProjects() {
		recentProjects = new LinkedList<RecentProject>();
		BufferedReader br = null;
		try {
			File file = ResourcesPlugin.getWorkspace().getRoot().getLocation().append("recent_projects.properties").toFile();
			if(file.exists()) {
				br = new BufferedReader(new FileReader(file.toString()));
					String line;
				    while ((line = br.readLine()) != null) {
				    	Pattern pattern = Pattern.compile(REGEX_PROJECT_LINE);
				        Matcher matcher = pattern.matcher(line);
				        if(matcher.find()) {
				        	addRecentProject(line);
				        }
				    }
			}
		} catch (IOException e) {
			log.error("Error while loading file with last opened projects: ",e);
		} finally {
			try {
				if(br!=null) {
					br.close();
				}
			} catch (IOException e) {
				log.warn("Error while closing BufferedReader after reading recent projects from file",e);
			}
		}
		
		// Workspace projects are merged after the file entries and are named by the file's base
		// name, e.g. /ws/Home.proj gives Home=/ws/Home.proj.
		for(File file : WorkspaceProjects.projectFiles()) {
			addRecentProject(String.format("%s=%s", FilenameUtils.getBaseName(file.getName()), file.getPath()));
		}
	}
	
	private void addRecentProject(String projectLine) {
		// The name is the text before the first '=' and the path is the text after it, up to any
		// second '='. The doubled backslashes written by saveRecentProjects are collapsed, e.g.
		// file text C:\\p becomes C:\p.
		String projectName = projectLine.split("=")[0].trim();
		String projectPath = projectLine.split("=", -1)[1].trim().replace("\\\\", "\\");
		if(pl.peldelia.om.commands.c.RecentProjectExclusions.isExcluded(projectPath)) {
			return;
		}
		if(!new File(projectPath).exists()) {
			return;
		}
		
		RecentProject newRecentProject = null;
		boolean isProjectAdded = false;
		// An entry is a duplicate only when both name and path match exactly.
		for(RecentProject project : recentProjects) {
			if(project.getName().equals(projectName) && project.getPath().equals(projectPath)) {
				newRecentProject = project;
				isProjectAdded = true;
				break;
			}
		}
		if(!isProjectAdded) {
			newRecentProject = new RecentProject(projectLine);
			recentProjects.add(newRecentProject);
		}
	}
	
	private void saveRecentProjects() {
		BufferedOutputStream bos = null;
		try {
			File file = ResourcesPlugin.getWorkspace().getRoot().getLocation().append("recent_projects.properties").toFile();
			if(file.exists()) {
				// Deleting and recreating the file discards its old contents before the current
				// list is written.
				file.delete();
			}
			file.createNewFile();
			bos = new BufferedOutputStream(new FileOutputStream(file));
			for(RecentProject project : recentProjects) {
				// Each entry is written as its string form on its own line, with backslashes
				// doubled to reverse the collapse in addRecentProject; bytes use the platform
				// default charset.
				bos.write(new String(project+System.getProperty("line.separator")).replace("\\", "\\\\").getBytes());
			}
			bos.flush();
		} catch (IOException e) {
			log.error("Error while saving file with last opened projects: ",e);
		} finally {
			try {
				if(bos!=null) {
					bos.close();
				}
			} catch (IOException e) {
				log.warn("Error while closing BufferedOutputStream after saveing recent projects list to file",e);
			}
		}
	}
	
	protected void addProject(String projectName, String projectPath) {
		// Excluded paths are rejected before the list is even loaded.
		if(pl.peldelia.om.commands.c.RecentProjectExclusions.isExcluded(projectPath)) {
			return;
		}
		if(recentProjects==null) {
			readRecentProjects();
		}
		RecentProject newRecentProject = new RecentProject(projectName, projectPath);
		// Relies on RecentProject.equals to find an existing entry, which is then moved to the
		// front rather than duplicated.
		if(recentProjects.contains(newRecentProject)) {
			recentProjects.remove(newRecentProject);
		}
		recentProjects.addFirst(newRecentProject);
		saveRecentProjects();
	}
	
	public void removeProjectFromListByName(String projectName) {
		// Only the first entry with that name is removed, and breaking right after remove keeps
		// the iterator from failing on the changed list. The file is rewritten even when nothing
		// matched.
		for(RecentProject project : recentProjects) {
			if(project.getName().equals(projectName)) {
				recentProjects.remove(project);
				break;
			}
		}
		saveRecentProjects();
	}
	
	public List<RecentProject> getRecentProjects() {
		if(recentProjects==null) {
			readRecentProjects();
		}
		// Returns the live list, so changes made by callers affect what the next save writes.
		return recentProjects;
	}
}
