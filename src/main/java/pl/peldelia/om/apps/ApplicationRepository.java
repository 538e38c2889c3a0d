/*
 * Manages applications for CLU modules: it fetches descriptors, previews, icons and category lists
 * from a repository server over HTTP, and it installs or removes them under the workspace
 * "applications" folder. Server requests go through postForFile, and the files it saves are parsed
 * by parseApplicationInfo (header only) into AppInfo or by parseApplicationDescriptor (header,
 * variables, I/O groups and source) into AppDefinition. Each installed application lives in
 * applications/<directory>/ with its descriptor XML, preview.xml, icon.png and category.txt, and
 * the local listing and lookup read that layout back. The repository address is re-read from the
 * first non-blank line of repositories.txt each time it is needed. Most failures are logged and
 * turned into null or partial results.
 */
package pl.peldelia.om.apps;

import com.sun.org.apache.xerces.internal.dom.DeferredElementImpl;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.peldelia.Messages;
import pl.peldelia.om.apps.model.AppIo;
import pl.peldelia.om.apps.model.AppIoGroup;
import pl.peldelia.om.apps.model.AppDefinition;
import pl.peldelia.om.apps.model.AppInfo;
import pl.peldelia.om.apps.model.AppVariable;
import pl.peldelia.om.dialogs.customs.MessageDialogs;
import pl.peldelia.om.model.ParamTypeDescriptor;
import pl.peldelia.om.model.types.ParamTypes;
import pl.peldelia.om.model.types.RestrictionTypes;
import pl.peldelia.om.utils.tasks.PathResolver;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;

public class ApplicationRepository {

	/**
	 * Used only as the name shown in log messages when the application's name is empty.
	 */
	private static final String					APP_DIR	= "app"; 
	
	//nazwy tagów i atrybutów pomocniczych w definicji aplikacji
	private static final String		TAG_VARIABLE				= "variable",
																ATTR_EVENT_NAME = "eventName",
																ATTR_FUNCTION = "function",
																ATTR_MIN_VERSION = "minVersion",
																ATTR_TYPE = "type",
																ATTR_NAME = "name",
																ATTR_MAX = "max",
																ATTR_MIN = "min",
																ATTR_LABEL = "label",
																ATTR_IS_ARRAY = "isArray",
																ATTR_MAX_COUNT = "maxCount",
																VALUE_TRUE = "1",
																ENCODING_UTF8 = "UTF-8";
	
	//parametry dotyczące pobierania plików z repozytorium
	private static final String		PARAM_HEADER = "header";
	
	/**
	 * Request parameter names: id selects the application, and icon or header set to "1" ask for
	 * its icon or its preview descriptor instead of the full descriptor.
	 */
	private static final String PARAM_ICON = "icon",
								PARAM_ID = "id";
	
	/**
	 * Element names read from the descriptor; category is also reused as the request parameter for
	 * category listings and category-name lookups.
	 */
	private static final String TAG_CATEGORY = "category", TAG_ID="id", TAG_NAME = "name",
								TAG_AUTHOR = "author", TAG_VERSION = "version",
								TAG_DESCRIPTION = "description", TAG_CLU_TYPES = "cluTypes",
								TAG_MIN_CLU_VERSION = "minCluVersion",
								TAG_INFO = "info", TAG_SOURCE = "source",
								TAG_IOGROUP = "iogroup", TAG_VARIABLES = "variables";
	
	private static Logger LOG = Logger.getLogger(ApplicationRepository.class);
	
	/**
	 * Tworzy listę informacji o lokalnie zainstalowanych aplikacjach.
	 * @return
	 */
	public static List<AppInfo> listLocalApplications(){
		List<AppInfo> apps = new LinkedList<>();
		
		// One try covers the whole scan, so the first exception ends it and whatever was gathered
		// is returned; a missing applications folder makes list() return null, which throws and
		// gives an empty list.
		try {
			File appsDir = getApplicationsFolder().toFile();
			
			// Each subdirectory name is taken as the server ID of an installed application, and
			// plain files are skipped.
			for(String appCat : appsDir.list()){
				String appCategory = appsDir+File.separator+appCat;
				
				if(!new File(appCategory).isDirectory() || ".".equals(appCat) || "..".equals(appCat))
					continue;
				
				for(String file : new File(appCategory).list()){
					// preview.xml holds only the header and is skipped, so every other .xml file
					// in the directory produces an entry.
					if(file.equals("preview.xml") || !file.endsWith(".xml"))
						continue;
					
					AppInfo app = parseApplicationInfo(appCategory+File.separator+file);
					if(app != null){
						// The server ID is restored from the directory name, which
						// findLocalApplication and deleteLocalApplication later use to locate the
						// same folder.
						app.setServerId(appCat);
						File catFile = new File(appCategory+File.separator+"category.txt");
						// category.txt is optional; its whole content, read with the platform
						// default charset, becomes the category.
						if(catFile.exists())
							app.setCategory(FileUtils.readFileToString(catFile));
						// A missing icon does not drop the entry: loadIcon logs it, shows an error
						// dialog and yields a null icon.
						app.setIcon(loadIcon(appCategory+File.separator+"icon.png"));  
						apps.add(app);
					}
				}
			}
			
		} catch (Exception e) {
			LOG.error("Error while downloading application from disk: ",e);
		}
		
		return apps;
	}
	
	/**
	 * Tworzy object opisujący cała aplikacje.
	 * @param infoObject
	 * @return
	 */
	public static AppDefinition findLocalApplication(AppInfo infoObject){
		try {
			File appsDir = getApplicationsFolder().toFile();
			for(String appCat : appsDir.list()){
				String appCategory = appsDir+File.separator+appCat;
				
				// Only the directory named after infoObject's server ID is searched.
				if(!new File(appCategory).isDirectory() || ".".equals(appCat) || "..".equals(appCat) 
					|| !appCat.equals(infoObject.getServerId()))
					continue;
				
				for(String file : new File(appCategory).list()){
					if(file.equals("preview.xml") || !file.endsWith(".xml"))
						continue;
					
					// Returns the first descriptor that parses; File.list gives no fixed order, so
					// with several .xml files the chosen one is not predictable.
					AppDefinition app = parseApplicationDescriptor(appCategory+File.separator+file);
					if(app != null)
						return app;
				}
			}
			
		} catch (Exception e) {
			LOG.error("Error while downloading application from disk: ",e);
		}
		
		// null when no matching directory or parseable descriptor exists, or after any exception.
		return null;
	} 
	
	private static IPath getApplicationsFolder(){
		// Resolves to <workspace root>/applications on disk, and every local listing, install and
		// delete is relative to this path.
		return ResourcesPlugin.getWorkspace().getRoot().getLocation().append("applications");
    }
	
	/**
	 * Pobiera plik z zadanego adresu, zapisuje go lokalnie i zwraca referencję do niego.
     *
     * @param urlStr Adres URL, gdzie znajduje się plik.
     * @param fileName Nazwa docelowa pliku.
     * @return Referencja do pobranego pliku.
     */
    private static File downloadFile(String urlStr, String fileName) {
        BufferedInputStream in = null;
        FileOutputStream  fout = null;
        BufferedOutputStream bout = null;

        try {
            in = new BufferedInputStream(new URL(urlStr).openStream());
            // PathResolver decides where fileName is placed, and an existing file there is
            // overwritten.
            File targetFile = PathResolver.resolveFile(fileName);
            
            fout = new FileOutputStream(targetFile);
            final int LEN_DOWNLOAD_BUFFER = 1024;
            bout = new BufferedOutputStream(fout, LEN_DOWNLOAD_BUFFER);
            
            byte data[] = new byte[LEN_DOWNLOAD_BUFFER];
            int max;
            
            // Copies in chunks of up to 1024 bytes until read returns -1 at end of stream.
            while ((max = in.read(data, 0, LEN_DOWNLOAD_BUFFER)) >= 0)
                bout.write(data, 0, max);

            return targetFile;

        } catch (IOException e) {
        	LOG.error("Error while downloading file for application from server",e);
        	return null;
        } finally {
            // The buffered stream is closed first so its bytes are flushed before the file stream
            // closes; each close failure is only logged.
            try { if (bout!=null) bout.close(); } catch (IOException e) {  LOG.warn("Error while closing BufferedOutputStream after download file for application from server",e);}
            try { if (fout!=null)  fout.close(); } catch (IOException e) { LOG.warn("Error while closing FileOutputStream after download file for application from server",e); }
            try { if (in !=null)   in.close(); } catch (IOException e) { LOG.warn("Error while closing BufferedOutputStream after download file for application from server",e); }
        }
    }

	/**
	 * Wczytuje zawartość strony spod zadanego adresu.
	 * @param page
	 * @return
	 * @throws IOException
	 */
	 private static String readUrlContent(String page) throws IOException {
	        int c;
	        
	        URL url = new URL(page);
	        URLConnection urlConnection = url.openConnection();
	        // Only connecting is limited to 20 seconds; no read timeout is set.
	        urlConnection.setConnectTimeout(20000);
	        
	        InputStream input = urlConnection.getInputStream();

	       StringBuilder text = new StringBuilder();
	       // Each byte is cast straight to a char, so multi-byte UTF-8 text becomes one char per
	       // byte rather than being decoded.
	       while((c = input.read()) != -1)
	           text.append((char)c);

	       return text.toString();
	 }
    
    /**
     * Wraps a single key/value pair for postForFile; returns null when the request or saving
     * fails.
     */
    private static File downloadWithParam(String urlStr, String param, String paramValue, String fileName){
    	Map<String, String> params = new HashMap<>();
    	params.put(param, paramValue);
    	
    	return postForFile(urlStr, params, fileName);
    }
    
    /**
	 * Tworzy obiekt {@link AppInfo} z dostępnego na serwerze pliku.
	 * @param appId ID, pod jakim aplikacja figuruje na serwerze.
	 * @param category Kategoria aplikacji.
	 * @param urlStr
	 * @return
	 */
	private static AppInfo loadServerApplication(String appId, String category, String urlStr) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_ID, appId);
		params.put(PARAM_HEADER, VALUE_TRUE);
		
		// The CRC32 of the repository URL goes into the cache file names so the same ID from
		// different repositories lands in different files; for ID 42 and a checksum of 123 the
		// files are 42123.xml and 42123.png.
		byte[] url = urlStr.getBytes();
		Checksum checksum = new CRC32();
		checksum.update(url, 0, url.length);
		
		// With header=1 the reply is the preview descriptor, which parseApplicationInfo reads for
		// its info section only.
		File previewFile = postForFile(urlStr, params, appId+checksum.getValue()+".xml");
		if(previewFile == null)
			return null;
		
		
		AppInfo app = parseApplicationInfo(previewFile.getPath());
		
		if(app == null){
			LOG.error("On server "+urlStr+" is invalid file of preview application about ID: "+appId);
			return null;
		}
		else{
			// Category and repository come from the caller, not the file; downloadApplication
			// later posts to this repository URL with this server ID.
			app.setCategory(category);
			app.setRepositoryUrl(urlStr);
			app.setServerId(appId);
		}
		// Clearing drops header so the icon request carries only id and icon.
		params.clear();
		
		params.put(PARAM_ID, appId);
		params.put(PARAM_ICON, VALUE_TRUE);
		
		// A missing or undecodable icon leaves the icon unset, but the application is still
		// returned.
		File iconFile = postForFile(urlStr, params, appId+checksum.getValue()+".png");
		if(iconFile != null)
			app.setIcon(loadIcon(iconFile.getPath()));
			
		return app;
	}
    
    /**
     * Wczytuje z serwera listę aplikacji w danej kategorii.
     * @param category Nazwa kategorii, z której aplikacje mają być pobrane.
     * @return Lista obiektów zawierających podstawowe dane o aplikacjach.
     */
    public static List<AppInfo> loadCategoryApplications(String category){
    	boolean error = false;
    	List<AppInfo> apps = null;
    	String urlStr = getRepositoryUrl();
    	
    	//wczytaj ID aplikacji z serwera
    	List<String> ids = fetchCategoryApplicationIds(category);
    	
    	// null signals that the ID list could not be downloaded, as distinct from an empty
    	// category.
    	if(ids == null)
    		return null;
    	
    	if(apps == null)
    		apps = new LinkedList<>();
    	
    	//wczytaj dla każdego ID wczytaj dane o aplikacji
    	for(String id : ids){
    		id = id.trim();
    		if(id.isEmpty())
    			continue;
    		
    		// Each ID costs two requests (preview and icon); IDs whose preview cannot be loaded
    		// are left out.
    		AppInfo app = loadServerApplication(id, category, urlStr);
    		
    		if(app != null)
    			apps.add(app);
    	}
    	
    	if(error && apps.isEmpty())
    		return null;
    	
		return apps;
    }
    
    /**
     * Lines are trimmed and blank ones dropped; the file is read with the platform default
     * charset.
     */
    private static List<String> readNonEmptyLines(File file) throws IOException {
    	List<String> lines = new LinkedList<>();
    	for(String line : FileUtils.readLines(file)) {
    		line = line.trim();
    		if(line.isEmpty())
    			continue;
    		
    		lines.add(line);
    	}
    	
    	return lines;
	}

	/**
     * Wczytuje z serwera listę aplikacji na podstawie przekazanych parametrów wyszukiwania.
     * 
     */
    public static List<AppInfo> searchServerApplications(Map<String, String> params){
    	List<AppInfo> apps = new LinkedList<>();
    	String urlStr = getRepositoryUrl();
    	
    	//wczytaj ID aplikacji z serwera
		File searchResultFile = postForFile(urlStr, params, "searchResult.txt");
		if(searchResultFile == null)
			return null;
		
		List<String> ids = new LinkedList<>();
		try {
			// All IDs are read before the loop, which matters because fetchCategoryName downloads
			// into a file of the same name.
			ids = readNonEmptyLines(searchResultFile);
		} catch (IOException e) {
			// On a read error, ids stays the initial empty list, so the search yields an empty
			// result rather than null.
			LOG.error("Error while loading the results page ID of the file downloaded from the server: ",e);
		}
    	
    	//wczytaj dla każdego ID wczytaj dane o aplikacji
    	for(String id : ids){
    		id = id.trim();
    		if(id.isEmpty())
    			continue;
    		
    		// One extra request per ID resolves its category, and a failed lookup falls back to an
    		// empty category.
    		String category = fetchCategoryName(id);
    		if(category == null)
    			category = "";
    		
    		AppInfo app = loadServerApplication(id, category, urlStr);
    		
    		if(app != null)
    			apps.add(app);
    	}
    	
    	return apps;
    }
    
    /**
     * Pobiera nazwę kategorii danej aplikacji.
     * @param id
     * @return Nazwa kategorii.
     */
    private static String fetchCategoryName(String id) { 
    	Map<String, String> params = new HashMap<>();
    	params.put(PARAM_ID, id);
    	params.put(TAG_CATEGORY, VALUE_TRUE);
    	
    	File categoryFile = postForFile(getRepositoryUrl(), params, "searchResult.txt");
		if(categoryFile == null)
			return null;
		
		
		try {
			String line;
			// Returns the first line untrimmed; an empty reply gives "", and a failed download or
			// read gives null.
			for(String cat : FileUtils.readLines(categoryFile)){
				line = cat;
				return line;
			}
		} catch (IOException e) {
			LOG.error("Error while loading category name from file, who was downloaded from server: ",e);
			return null;
		}
		
		return "";
	}



	/**
	 * Metoda czytająca definicję aplikacji z pliku XML.
	 * @param urlStr
	 * @return
	 */
	private static AppDefinition parseApplicationDescriptor(String urlStr)   {
		try{
			File descFile = new File(urlStr);
			if(!descFile.exists()){
				LOG.error("Not found file: "+descFile.getPath());
				return null;
			}
				
			AppDefinition app = new AppDefinition();
			
			DocumentBuilderFactory docFact = DocumentBuilderFactory.newInstance();
			//wyłączenie zewnętrznych encji XML
			docFact.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// This also stops the parser from fetching an external DTD named in a DOCTYPE, so
			// parsing reads nothing beyond the descriptor file.
			docFact.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			DocumentBuilder docBuild = docFact.newDocumentBuilder();
			Document doc = docBuild.parse(descFile);
			// normalize merges adjacent text nodes, so parseElementTexts can take an element's
			// text from its first child.
			doc.getDocumentElement().normalize();
			
			NodeList list = doc.getDocumentElement().getChildNodes();
			
			// Only direct children of the root are examined and unknown tags are ignored; a
			// repeated info or source overwrites earlier values, while each iogroup is added.
			for(int i = 0; i < list.getLength(); i++){
				Node n = list.item(i);
				
				if(n instanceof Element){
					String tagName = ((Element)n).getTagName();
					
					if(TAG_INFO.equals(tagName)){
						Map<String, String> info = parseElementTexts(list.item(i).getChildNodes());
						
						app.setId(info.get(TAG_ID));
						app.setName(info.get(TAG_NAME));
						app.setAuthor(info.get(TAG_AUTHOR));
						app.setVersion(info.get(TAG_VERSION));
						app.setDescription(info.get(TAG_DESCRIPTION));
						// cluTypes is split on commas without trimming, so "A, B" yields "A" and "
						// B"; a missing cluTypes or a missing or non-numeric minCluVersion throws,
						// and the whole descriptor yields null.
						app.setSupportedCluTypes(Arrays.asList(info.get(TAG_CLU_TYPES).split(",")));
						app.setMinCluVersion(Long.parseLong(info.get(TAG_MIN_CLU_VERSION)));
					}
					else if(TAG_VARIABLES.equals(tagName)){
						List<AppVariable> variables = parseVariables(list.item(i).getChildNodes());
						app.getAppInterface().setVariables(variables);
					}
					else if(TAG_IOGROUP.equals(tagName)){
						AppIoGroup group = parseIoGroup(list.item(i).getChildNodes());
						app.getAppInterface().addIoGroup(group);
					}
					else if(TAG_SOURCE.equals(tagName)){
						// getTextContent joins all text below source, keeping the code's
						// whitespace and line breaks.
						app.setSource(((Element)n).getTextContent());
					}
				}
			}
			
			return app;
		
		} catch (Exception e) {
			LOG.error("Error while proccessing application file",e);
			return null;
		} 
		
	}
	
	/**
	 * Pobiera z serwera plik z aplikacją i opcjonalnie zapisuje go w katalogu projektu z aplikacjami.
	 * @param info Obiekt z podstawowymi informacjami o aplikacji.
	 * @param toDisk Czy aplikacja ma zostać zapisana na dysku.
	 * @return Obiekt z kodem pobranej aplikacji.
	 * @throws IOException 
	 */
	public static AppDefinition downloadApplication(AppInfo info, boolean toDisk) throws IOException{
		
		String appName = info.getName();
		if(appName.isEmpty())
			appName = APP_DIR;
		
		
		// The full descriptor is requested by id alone and cached as app.xml, and that same file
		// is copied into the install directory.
		File targetFile = downloadWithParam(info.getRepositoryUrl(), PARAM_ID, info.getServerId(), "app.xml");
		if(targetFile == null)
			throw new IOException("Can't download application from server");
		
		// If the descriptor fails to parse, app is null here, and when toDisk is set the files are
		// still installed.
		AppDefinition app = parseApplicationDescriptor(targetFile.getPath());
		
		//skonczono zapisanie pliku z kodem aplikacji
		if(!toDisk)
			return app;
		
		
		//pobierz preview aplikacji i zapisz na dysku
		
		//utworz katalog z plikami aplikacji
		IPath parentPath = ResourcesPlugin.getWorkspace().getRoot().getLocation().append("applications").append(info.getDirectoryName());
		File categoryDir = parentPath.toFile();
		// Directory names that resolve outside the applications folder, such as "..", are refused
		// before anything is created.
		if(!isInsideApplicationsFolder(categoryDir))
			throw new IOException("Invalid application directory name: "+info.getDirectoryName());
		// The mkdir result is ignored, so an existing directory is reused and the copies below
		// overwrite its files.
		categoryDir.mkdir();
		
		// true keeps the source file's modification date on the copy.
		FileUtils.copyFileToDirectory(targetFile, categoryDir, true);
		
		//pobierz preview
		Map<String, String> params = new HashMap<>();
		params.put(PARAM_ID, info.getServerId());
		params.put(PARAM_HEADER,VALUE_TRUE);
		// Preview and icon are optional: a failed download is logged and the install continues.
		File previewFile = postForFile(info.getRepositoryUrl(), params, "preview.xml");
		if(previewFile == null)
			LOG.error("Can't download preview for application "+appName);
		else
			FileUtils.copyFileToDirectory(previewFile, categoryDir, true);
		
		//pobierz ikonę aplikacji
		params.clear();
		
		params.put(PARAM_ID, info.getServerId());
		params.put(PARAM_ICON, VALUE_TRUE);
		File imageFile = postForFile(info.getRepositoryUrl(), params, "icon.png");
		if(imageFile == null){
			LOG.error("Can't download icon for application "+appName);
		}
		else
			FileUtils.copyFileToDirectory(imageFile, categoryDir, true);
		
		// category.txt is written with the platform default charset and is read back by
		// listLocalApplications as the category.
		FileUtils.writeStringToFile(parentPath.append("category.txt").toFile(), info.getCategory());
		
		return app;
	}
	
	/**
	 * Pobiera listę wszystkich istniejących kategorii z serwera.
	 * @return
	 */
	public static List<String> listServerCategories(){
		List<String> listCategories = new LinkedList<>();
		// Sends get=categories, and the reply is read as one category name per line.
		File categoriesFile = downloadWithParam(getRepositoryUrl(), "get", "categories", "categories.txt");
		
		// null means the download failed, while a read error below leaves an empty list.
		if(categoriesFile == null)
			return null;
		
		try {
			listCategories = readNonEmptyLines(categoriesFile);
		} catch (IOException e) {
			LOG.error("Error while loading category name from file, who was downloaded from server: "+e);
		}
		
		return listCategories;
	}
	
	private static File postForFile(String urlStr, Map<String, String> params, String destFile){
        URLConnection conn;
        OutputStream os;
        File targetFile = null;
        OutputStreamWriter writer = null;
        InputStream in = null;
        try {
        	// Builds a form body such as "&id=42&header=1", in HashMap order, with each key and
        	// value URL-encoded as UTF-8; the leading & is sent as part of the body.
        	String strParams = "";
        	for(Map.Entry<String, String> e : params.entrySet()){
        		strParams += "&"+URLEncoder.encode(e.getKey(),ENCODING_UTF8)+"="+URLEncoder.encode(e.getValue(),ENCODING_UTF8);
        	} 
            URL url = new URL(urlStr);

            // The destination depends only on destFile, so each download replaces the previous
            // file of that name.
            targetFile = PathResolver.resolveFile(destFile);
            
            conn = url.openConnection();

            // Enabling output and writing a body makes an HTTP connection send a POST.
            conn.setDoOutput(true);
            os = conn.getOutputStream();
            
            // The writer uses the platform default charset, which leaves the body unchanged
            // because it is already percent-encoded ASCII.
            writer = new OutputStreamWriter(os);
            
            writer.write(strParams);
            writer.flush();
            
            in = conn.getInputStream();
            
            // Names ending in png are decoded and re-encoded as PNG; a reply that is not an image
            // deletes the target and returns null, which callers treat as no icon.
            if(destFile.endsWith("png")){
            	BufferedImage image = ImageIO.read(in);
            	if(image != null)
            		ImageIO.write(image, "png", targetFile);
            	else {
            		targetFile.delete();
            		return null;
            	}
            }
            else
            	FileUtils.writeLines(targetFile, IOUtils.readLines(in));	
           
            writer.close();
            
        } catch (IOException e) {
            // Any IOException, including an HTTP error status raised by getInputStream, yields
            // null.
            e.printStackTrace();
            return null;
        } finally {
            // closeQuietly ignores nulls and close errors, and it covers exits by return or by
            // exception.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(writer);
        }
		
		return targetFile;
	}
	
	/**
	 * Pobiera z serwera listę identyfikatorów aplikacji w danej kategorii.
	 * @param category Nazwa kategorii, z której mają być pobrane ID.
	 * @return Lista ID aplikacji na serwerze.
	 */
	private static List<String> fetchCategoryApplicationIds(String category){
		
		List<String> ids = new LinkedList<>();
		
		String nameQuery = category;
		
		// The category name is posted as the value of the category parameter, and the reply lists
		// one ID per line.
		File appsFile = downloadWithParam(getRepositoryUrl(), TAG_CATEGORY, nameQuery, "apps.txt");
		// null means the download failed, while a category with no applications gives an empty
		// list.
		if(appsFile == null)
			return null;
		
		try {
			String line;
			for(String cat : FileUtils.readLines(appsFile)){
				line = cat.trim();
				if(line.isEmpty()) continue;
				
				ids.add(line);
			}
		} catch (IOException e) {
			LOG.error("Error while loading category name from file, who was downloaded from server: ",e);
			// A read error returns the IDs read so far rather than null.
			return ids;
		}
		
		return ids;
	}

	/**
	 * Usuwa z katalogu projektu katalog lokalnie zainstalowanej aplikacji.
	 * @param info
	 */
	public static void deleteLocalApplication(AppInfo info) throws Exception {
		// The folder is located by server ID, matching the directory names that
		// listLocalApplications reads.
		File dir = ResourcesPlugin.getWorkspace().getRoot().getLocation().append("applications").append(info.getServerId()).toFile();
		// The check keeps the recursive delete inside the applications folder; an ID of ".." would
		// otherwise resolve to the workspace root.
		if(!isInsideApplicationsFolder(dir))
			throw new IOException("Invalid application directory name: "+info.getServerId());
		
		FileUtils.deleteDirectory(dir);
	}
	
	private static boolean isInsideApplicationsFolder(File dir) throws IOException {
		// The trailing separator makes both the folder itself and siblings such as applications2
		// fail. Canonical paths resolve ".." and symbolic links first: for base /ws/applications/,
		// /ws/applications/abc passes, while /ws/applications/../x becomes /ws/x and fails.
		String base = getApplicationsFolder().toFile().getCanonicalPath() + File.separator;
		return dir.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * Metoda do załadowania skróconej deinicji aplikacji (w skrócie sama nagłówek) z pliku na dysku.
	 * @param descriptorPath Ścieżka do pliku opisu aplikacji.
	 * @return
	 */
	private static AppInfo parseApplicationInfo(String descriptorPath){
		
		try{
			File descFile = new File(descriptorPath);
			if(!descFile.exists()){
				LOG.error("Not found file: "+descFile.getPath());
				return null;
			}
				
			AppInfo app = new AppInfo();
			
			DocumentBuilderFactory docFact = DocumentBuilderFactory.newInstance();
			//wyłączenie zewnętrznych encji XML
			docFact.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docFact.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			DocumentBuilder docBuild = docFact.newDocumentBuilder();
			Document doc = docBuild.parse(descFile);
			doc.getDocumentElement().normalize();
			
			NodeList list = doc.getDocumentElement().getChildNodes();
			
			// Parses the same way as parseApplicationDescriptor but reads only the info section,
			// so preview files need no variables, I/O groups or source.
			for(int i = 0; i < list.getLength(); i++){
				Node n = list.item(i);
				
				if(n instanceof Element){
					String tagName = ((Element)n).getTagName();
					
					if(TAG_INFO.equals(tagName)){
						Map<String, String> info = parseElementTexts(list.item(i).getChildNodes());
						
						app.setId(info.get(TAG_ID));
						app.setName(info.get(TAG_NAME));
						app.setAuthor(info.get(TAG_AUTHOR));
						app.setVersion(info.get(TAG_VERSION));
						app.setDescription(info.get(TAG_DESCRIPTION));
						app.setSupportedCluTypes(Arrays.asList(info.get(TAG_CLU_TYPES).split(",")));
						// A missing or non-numeric minCluVersion throws and the file yields null,
						// which drops it from local and server listings.
						app.setMinCluVersion(Long.parseLong(info.get(TAG_MIN_CLU_VERSION)));
					}
				}
			}
			
			return app;
		
		} catch (Exception e) {
			LOG.error("Error while proccessing application file",e);
			return null;
		} 
	}
	
	/**
	 * Wczytuje listę zmiennych aplikacji z definicji aplikacji.
	 * @param nl
	 * @return
	 */
	private static List<AppVariable> parseVariables(NodeList nl){
		List<AppVariable> variables = new LinkedList<>();
		
		for(int i = 0; i < nl.getLength(); i++){
			Node n = nl.item(i);
			
			if(n instanceof Element){
				String tag = ((Element)n).getTagName();
				
				if(TAG_VARIABLE.equals(tag)){
					AppVariable variable = new AppVariable();
					// parseAttributes receives the variable element's child list and reads that
					// element's own attributes from it.
					Map<String, String> attrs = parseAttributes(n.getChildNodes());
					
					variable.setName(attrs.get(ATTR_NAME));
					
					ParamTypeDescriptor typeDescriptor = null;
					String type = attrs.get(ATTR_TYPE);
					// Only num and string are recognized; num gets a RANGE restriction only when
					// both min and max are present, passed as the strings {min, max}.
					if("num".equals(type)){
						typeDescriptor = new ParamTypeDescriptor(ParamTypes.NUMBER);
						
						if(attrs.get(ATTR_MIN) != null && attrs.get(ATTR_MAX) != null){
							String[] range = {attrs.get(ATTR_MIN), attrs.get(ATTR_MAX)};
							typeDescriptor.setRestriction(RestrictionTypes.RANGE, range);
						}
					}
					else if("string".equals(type)){
						typeDescriptor = new ParamTypeDescriptor(ParamTypes.STRING);
					}
					
					// An unknown type is logged, and the variable is still kept with a null type.
					if(typeDescriptor == null)
						LOG.error("Variable type was not found when loading the application OM");
					
					variable.setType(typeDescriptor);
					
					// isArray is required, because a missing attribute throws and rejects the
					// whole descriptor; the test ignores case, so "TRUE" counts as true.
					variable.setArray("true".equals(attrs.get(ATTR_IS_ARRAY).toLowerCase()));
					// maxCount is read only for arrays, and a non-integer value throws.
					if(variable.isArray() && attrs.get(ATTR_MAX_COUNT) != null)
						variable.setMaxCount(Integer.valueOf(attrs.get(ATTR_MAX_COUNT)));
					
					variable.setLabel(attrs.get(ATTR_LABEL));
					
					variables.add(variable);
				}
			}
		}
		return variables;
	}
	
	/**
	 * Wczytuje grupę portów wejściowych/wyjściowych z definicji aplikacji.
	 * @param nl
	 * @return
	 */
	private static AppIoGroup parseIoGroup(NodeList nl){
		// nl is the iogroup element's child list; its own attributes describe the group, while its
		// io children become ports.
		Map<String, String> attrs = parseAttributes(nl);
		
		AppIoGroup group = new AppIoGroup();
		
		// As with variables, a missing isArray throws and the whole descriptor is rejected.
		group.setArray("true".equals(attrs.get(ATTR_IS_ARRAY).toLowerCase()));
		group.setFunction(attrs.get(ATTR_FUNCTION));
		group.setLabel(attrs.get(ATTR_LABEL));
		if(group.isArray() && attrs.get(ATTR_MAX_COUNT) != null)
			group.setMaxCount(Integer.valueOf(attrs.get(ATTR_MAX_COUNT)));
		group.setName(attrs.get(ATTR_NAME));
		
		for(int i = 0; i < nl.getLength(); i++){
			Node n = nl.item(i);
			
			if(n instanceof Element){
				String tag = ((Element)n).getTagName();
				// Only io children count, and each needs an integer minVersion or the whole
				// descriptor parse fails.
				if("io".equals(tag)){
					AppIo io = new AppIo();
					Map<String, String> ioAttrs = parseAttributes(n.getChildNodes());
					
					io.setType(ioAttrs.get(ATTR_TYPE));
					io.setMinVersion(Integer.valueOf(ioAttrs.get(ATTR_MIN_VERSION)));
					io.setEventName(ioAttrs.get(ATTR_EVENT_NAME));
					
					group.addIo(io);
				}
			}
		}
		return group;
	}
	
	/**
	 * 
	 * @param nl Dla elementu.
	 * @return Kluczem jest nazwa elementu. Wartościa jest zawartość.
	 */
	private static Map<String, String> parseElementTexts(NodeList nl){
		// Keys are child tag names, and a repeated tag keeps the last value; the value is the text
		// of the first child node only, and an empty element maps to "".
		Map<String, String> textMap = new HashMap<>();
		
		for(int i = 0; i < nl.getLength(); i++){
			Node n = nl.item(i);
			if(n instanceof Element){
				Element el = (Element)nl.item(i);
			    textMap.put(el.getTagName(), el.getFirstChild() == null ? "" : el.getFirstChild().getTextContent());
			}
		}
		
		return textMap;
	}
	
	/**
	 * 
	 * @param nl Dla elementu.
	 * @return Kluczem jest nazwa atrybutu. Wartością jest wartość atrybutu.
	 */
	private static Map<String, String> parseAttributes(NodeList nl){
		Map<String, String> attrsMap = new HashMap<>();
		
		// The cast relies on the child list being the element object itself, as it is in the
		// Xerces DOM, so this reads the parent element's attributes; a list of any other class
		// throws ClassCastException.
		NamedNodeMap attributes = ((DeferredElementImpl)nl).getAttributes();
		for(int i = 0; i < attributes.getLength(); i++){
			Node attr = attributes.item(i);
			
			attrsMap.put(attr.getNodeName(), attr.getNodeValue());
		}
		
		return attrsMap;
	}
	
	private static String getRepositoryUrl(){
		// This default is used when repositories.txt is missing, holds only blank lines or cannot
		// be read.
		String repo = "https://app-repository.example/app_repo/index.php";
		
		try{
			File urls = ResourcesPlugin.getWorkspace().getRoot().getLocation().append("repositories.txt").toFile();
			
			String line;
			if(!urls.exists())
				return repo;
			
			// Only the first non-blank trimmed line is used, and later lines stay in the file but
			// are ignored here.
			for(String url : FileUtils.readLines(urls)){
				line = url.trim();
				if(!line.isEmpty()){
					repo = line;
					break;
				}
			}
		}
		catch(IOException e){
			LOG.error("Error while loading file with repository addresses: ", e);
		}
		
		return repo;
	}
	
	public static void saveRepositoryUrls(List<String> urls){
		try{
			File file = ResourcesPlugin.getWorkspace().getRoot().getLocation().append("repositories.txt").toFile();
				
			// The file is rebuilt with one URL per line in list order, so the first non-blank
			// entry becomes the active repository.
			if(file.exists())
				file.delete();
				
			file.createNewFile();
			FileUtils.writeLines(file, urls);
			
		}
		catch(IOException e){
			LOG.error("Error while saving file with repository addresses: ", e);
		}
	}
	
	/**
	 * The SWT Image is created on the workbench display; on failure the error is logged, a dialog
	 * names the path and null is returned.
	 */
	private static Image loadIcon(String path){
		try (InputStream in = new FileInputStream(path)) {
			return new Image(PlatformUI.getWorkbench().getDisplay(), in);
		} catch (Exception e) {
			LOG.error("Error while loading icon for preview your application:"+path, e);
			
			MessageDialogs.showError(WorkbenchUtils.getWorkbenchWindow().getShell(),
                Messages.common_lblError, Messages.message_errorloadingicon_lblMessage+path);
			return null;
		}
	}

}
