/*
 * Finds the places in the project that still refer to one element of a CLU, so that the element's
 * removal can be refused with a message listing those places, and loads periphery window images
 * from disk. buildRemovalMessage runs five searches in a fixed order: scripts, CLU events,
 * input/output events, periphery events and visual diagram events. It stops at the first search
 * that finds anything. Every search matches command text with containsReference. Every search
 * skips anything in removedObjects and tree nodes reported as removed, so objects deleted together
 * do not block each other. loadWindowImage resolves image files in a "periphery" directory next to
 * the workspace location.
 */
package pl.peldelia.om.commands.files;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.graphics.ImageData;

import pl.peldelia.Messages;
import pl.peldelia.om.PanelLocations;
import pl.peldelia.om.commands.clu.CluCommandNames;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.Diagram;
import pl.peldelia.om.model.Event;
import pl.peldelia.om.model.HardwarePeripheryCLU;
import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.model.PeripheryCLU;
import pl.peldelia.om.model.Script;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.interfaces.ISpecificTreeObject;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.utils.TreeObjectAccessors;
import pl.peldelia.vb.model.Component;
import pl.peldelia.vb.model.ThermostatButton;
import pl.peldelia.vb.model.VisualPageDiagram;
import pl.peldelia.visual.base.model.VisualBaseComponent;

public class CluRemovalChecker
{
  private static final Logger logger = Logger.getLogger(CluRemovalChecker.class);
  
  /**
   * Checks whether the text contains "<clu name>-><header>->" (or the same with the CLU's IP address)
   * that is not preceded by an identifier character.
   */
  private static boolean containsReference(CLU clu, String header, String script)
  {
    // The search runs in two phases kept in state: 0 looks for the CLU name, 1 looks for the IP
    // address. prevRefe is the index where the next indexOf starts.
    int prevRefe = 0;
    int state = 0;
    String clar = clu.getName();
    do
    {
      // For example, with name "CLU1" and header "OUT1", the searched marker is "CLU1->OUT1->".
      int refe = script.indexOf(clar + "->" + header + "->", prevRefe);
      // Moving one past the hit makes the next pass find a later occurrence. An occurrence
      // rejected because of its preceding character therefore does not loop forever.
      prevRefe = refe + 1;
      // When the name has no more acceptable hits, the search restarts from index 0 with the IP
      // address. Only a miss in phase 1 ends with false.
      if ((refe == -1) && (state == 0))
      {
        state = 1;
        clar = clu.getIpAddress();
        prevRefe = 0;
        continue;
      }
      if (refe == -1)
      {
        return false;
      }
      // A hit is accepted only if the character before it is not a digit, ASCII letter or
      // underscore. For example, in "xCLU1->OUT1->On" the 'x' rejects the hit at index 1, while "
      // CLU1->OUT1->On" is accepted.
      if (refe > 0)
      {
        char preceding = script.charAt(refe - 1);
        if (((preceding < '0') || (preceding > '9')) && ((preceding < 'A') || (preceding > 'Z')) && ((preceding < 'a') || (preceding > 'z')) && (preceding != '_')) {
          return true;
        }
      }
      else
      {
        // A hit at index 0 has no preceding character, so it always counts.
        return true;
      }
    } while (true);
  }
  
  /**
   * Collects "cluName->eventName" for every event of a CLU that is not removed and has at least
   * one command referring to the element.
   */
  private static List<String> findEventReferences(CLU clu, String header, Set<ISpecificTreeObject> removedObjects)
  {
    List<String> result = new LinkedList();
    
    List<TreeObject> allCluObjectList = ObjectManagerModel.getInstance().getAllCluObjectList(false, false);
    for (TreeObject treeObject : allCluObjectList)
    {
      if ((!treeObject.isObjectOrParentRemoved()) && (!removedObjects.contains(treeObject.getSpecificObject())))
      {
        CLU objClu = TreeObjectAccessors.getClu(treeObject);
        List<Event> events = objClu.getEvents();
        for (Event event : events)
        {
          if (!removedObjects.contains(event))
          {
            List<String> commands = event.getCommands();
            for (String command : commands)
            {
              if (containsReference(clu, header, command))
              {
                result.add(String.format("%s->%s", new Object[] { ((CLU)treeObject.getSpecificObject()).getName(), event.getName() }));
                // One matching command is enough, so each event is listed at most once.
                break;
              }
            }
          }
        }
      }
    }
    return result;
  }
  
  /**
   * Collects "cluName->ioName:eventName" for events of the INPUT and OUTPUT children of every CLU
   * not in removedObjects. The children's isObjectOrParentRemoved checks are the only tree-removal
   * tests here.
   */
  private static List<String> findIoEventReferences(CLU clu, String header, Set<ISpecificTreeObject> removedObjects)
  {
    List<String> result = new LinkedList();
    
    List<TreeObject> allCluObjectList = ObjectManagerModel.getInstance().getAllCluObjectList(false, false);
    for (TreeObject treeObject : allCluObjectList)
    {
      if (!removedObjects.contains(treeObject.getSpecificObject()))
      {
        List<TreeObject> treeChilds = treeObject.getChildsWithType(ObjectType.INPUT);
        for (TreeObject treeInput : treeChilds)
        {
          if ((!treeInput.isObjectOrParentRemoved()) && (!removedObjects.contains(treeInput.getSpecificObject())))
          {
            List<Event> events = TreeObjectAccessors.getInputOutput(treeInput).getEvents();
            for (Event event : events)
            {
              if ((!removedObjects.contains(event)) && (!treeInput.isObjectOrParentRemoved()))
              {
                List<String> commands = event.getCommands();
                for (String command : commands)
                {
                  if (containsReference(clu, header, command))
                  {
                    String nn = ((CLU)treeObject.getSpecificObject()).getName();
                    result.add(String.format("%s->%s:%s", new Object[] { nn, treeInput.getName(), event.getName() }));
                    break;
                  }
                }
              }
            }
          }
        }
        // Outputs go through the same filter and entry format as the inputs above.
        List<TreeObject> treeOutputs = treeObject.getChildsWithType(ObjectType.OUTPUT);
        for (TreeObject treeOutput : treeOutputs)
        {
          if ((!treeOutput.isObjectOrParentRemoved()) && (!removedObjects.contains(treeOutput.getSpecificObject())))
          {
            List<Event> events = TreeObjectAccessors.getInputOutput(treeOutput).getEvents();
            for (Event event : events)
            {
              if ((!removedObjects.contains(event)) && (!treeOutput.isObjectOrParentRemoved()))
              {
                List<String> commands = event.getCommands();
                for (String command : commands)
                {
                  if (containsReference(clu, header, command))
                  {
                    String nn = ((CLU)treeObject.getSpecificObject()).getName();
                    result.add(String.format("%s->%s:%s", new Object[] { nn, treeOutput.getName(), event.getName() }));
                    break;
                  }
                }
              }
            }
          }
        }
      }
    }
    return result;
  }
  
  /**
   * Collects "cluName->peripheryName:eventName" for events of periphery objects on every CLU not
   * in removedObjects.
   */
  private static List<String> findPeripheryEventReferences(CLU clu, String header, Set<ISpecificTreeObject> removedObjects)
  {
    List<String> result = new LinkedList();
    // The periphery named by header on the checked CLU is compared by identity below. Its own
    // events therefore never count as references to itself.
    PeripheryCLU removedPeriphery = clu.getPeripheryByName(header);
    
    List<TreeObject> allCluObjectList = ObjectManagerModel.getInstance().getAllCluObjectList(false, false);
    for (TreeObject treeObject : allCluObjectList)
    {
      if (!removedObjects.contains(treeObject.getSpecificObject()))
      {
        CLU periphClu = (CLU)treeObject.getSpecificObject();
        List<PeripheryCLU> periphery = periphClu.getPeripheryList(false);
        for (PeripheryCLU per : periphery) {
          if (per != removedPeriphery)
          {
            if (!removedObjects.contains(per))
            {
              // Periphery objects without a tree child of the same name are skipped, because their
              // removed state cannot be checked.
              TreeObject treeChild = treeObject.getChildWithName(per.getName());
              if (treeChild != null)
              {
                List<Event> events = per.getEvents();
                for (Event event : events)
                {
                  if ((!removedObjects.contains(event)) && (!treeChild.isObjectOrParentRemoved()))
                  {
                    List<String> commands = event.getCommands();
                    for (String command : commands)
                    {
                      if (containsReference(clu, header, command))
                      {
                        String nn = periphClu.getName();
                        result.add(String.format("%s->%s:%s", new Object[] { nn, per.getName(), event.getName() }));
                        break;
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    return result;
  }
  
  /**
   * Returns the matching Script objects rather than strings, so buildRemovalMessage can print
   * their paths. The whole script content is searched as one string.
   */
  private static List<Script> findScriptReferences(CLU clu, String header, Set<ISpecificTreeObject> removedObjects)
  {
    List<Script> result = new LinkedList();
    
    List<TreeObject> allCluObjectList = ObjectManagerModel.getInstance().getAllCluObjectList(false, false);
    for (TreeObject treeObject : allCluObjectList)
    {
      if (!removedObjects.contains(treeObject.getSpecificObject()))
      {
        // Each CLU tree node is expected to have a script container child, whose children are all
        // treated as Script nodes.
        TreeObject scriptsContainer = treeObject.getFirstChildWithType(ObjectType.SCRIPT_CONTAINER);
        List<TreeObject> scripts = scriptsContainer.getChildren();
        for (TreeObject treeScript : scripts)
        {
          Script script = (Script)treeScript.getSpecificObject();
          if ((!removedObjects.contains(script)) && (!treeScript.isObjectOrParentRemoved()))
          {
            String content = script.getContent();
            if (containsReference(clu, header, content)) {
              result.add(script);
            }
          }
        }
      }
    }
    return result;
  }
  
  /**
   * Walks the visual diagram tree two levels deep: folders, then diagrams. It checks the text of
   * every event property of every component and collects entries of the form
   * "folder\diagram\componentId:eventName". removedObject is used only for the thermostat case.
   */
  private static List<String> findDiagramReferences(CLU clu, String header, Set<ISpecificTreeObject> removedObjects, TreeObject removedObject)
  {
    List<String> result = new LinkedList();
    
    TreeObject visualDiagramsRootTree = TreeModel.getInstance().getVisualDiagramsRootTree();
    List<TreeObject> mainLevel = visualDiagramsRootTree.getChildren();
    for (TreeObject folder : mainLevel)
    {
      List<TreeObject> children = folder.getChildren();
      for (TreeObject treeObject : children)
      {
        Diagram diagram = (Diagram)treeObject.getSpecificObject();
        VisualPageDiagram diag = diagram.getDiagram();
        
        boolean obj = removedObjects.contains(treeObject.getSpecificObject());
        if ((!obj) && (!treeObject.isObjectOrParentRemoved()))
        {
          List<VisualBaseComponent> diagramChildren = diag.getChildren();
          for (VisualBaseComponent component : diagramChildren)
          {
            // Every child of a diagram is expected to be a Component, and every listed event
            // property is expected to hold an OMLCommand.
            Component visObject = (Component)component;
            
            List<String> evntNames = visObject.getAvailableEvents();
            for (String evntName : evntNames)
            {
              OMLCommand command = (OMLCommand)component.getPropertyValue(evntName);
              // The text returned by getOryginal is the one searched, not any compiled form.
              String compiled = command.getOryginal();
              if (containsReference(clu, header, compiled)) {
                result.add(String.format("%s\\%s\\%s:%s", new Object[] { folder.getName(), treeObject.getName(), visObject.getId(), evntName }));
              }
              // A thermostat button may reference the thermostat without a trailing "->"
              if ((removedObject.getType() == ObjectType.HARDWARE_PERIPHERY) && ("Thermostat".equals(((HardwarePeripheryCLU)removedObject.getSpecificObject()).getTypeName())) && ((component instanceof ThermostatButton)) && (compiled.trim().equals(clu.getName() + "->" + header)))
              {
                result.add(String.format("%s\\%s\\%s:%s", new Object[] { folder.getName(), treeObject.getName(), visObject.getId(), evntName }));
              }
            }
          }
        }
      }
    }
    return result;
  }
  
  /**
   * Returns the error text for the first search that finds references, formatted with header and
   * the newline-separated list. Later, costlier searches are not run once one search succeeds. An
   * empty string means no reference was found, so the removal may go ahead.
   */
  public static String buildRemovalMessage(CLU clu, String header, Set<ISpecificTreeObject> removedObjects, TreeObject removedObject)
  {
    List<Script> scriptRef = findScriptReferences(clu, header, removedObjects);
    StringBuilder buffer;
    if (!scriptRef.isEmpty())
    {
      buffer = new StringBuilder();
      for (Script script : scriptRef)
      {
        buffer.append(script.getPath());
        buffer.append('\n');
      }
      // The StringBuilder is passed as a %s argument, so its toString content is inserted into the
      // message.
      return String.format(Messages.message_errorwhileremoving_lblCanNotRemoveObjectBecauseIsUsedInScripts, new Object[] { header, buffer });
    }
    List<String> eventRef = findEventReferences(clu, header, removedObjects);
    if (!eventRef.isEmpty())
    {
      buffer = new StringBuilder();
      for (String name : eventRef)
      {
        buffer.append(name);
        buffer.append('\n');
      }
      return String.format(Messages.message_errorwhileremoving_lblCanNotRemoveObjectBecauseIsUsedInEvents, new Object[] { header, buffer });
    }
    List<String> ioeventRef = findIoEventReferences(clu, header, removedObjects);
    if (!ioeventRef.isEmpty())
    {
      buffer = new StringBuilder();
      for (String name : ioeventRef)
      {
        buffer.append(name);
        buffer.append('\n');
      }
      return String.format(Messages.message_errorwhileremoving_lblCanNotRemoveObjectBecauseIsUsedInEventsIO, new Object[] { header, buffer });
    }
    List<String> perEventRef = findPeripheryEventReferences(clu, header, removedObjects);
    if (!perEventRef.isEmpty())
    {
      buffer = new StringBuilder();
      for (String name : perEventRef)
      {
        buffer.append(name);
        buffer.append('\n');
      }
      return String.format(Messages.message_errorwhileremoving_lblCanNotRemoveObjectBecauseIsUsedInObjectEvents, new Object[] { header, buffer });
    }
    // Diagrams are checked last, and only this search receives removedObject.
    List<String> diagramRef = findDiagramReferences(clu, header, removedObjects, removedObject);
    if (!diagramRef.isEmpty())
    {
      buffer = new StringBuilder();
      for (String name : diagramRef)
      {
        buffer.append(name);
        buffer.append('\n');
      }
      return String.format(Messages.message_errorwhileremoving_lblCanNotRemoveObjectBecauseIsUsedInDiagrams, new Object[] { header, buffer });
    }
    return "";
  }
  
  public static String getCommandName()
  {
    // Delegates to CluCommandNames.
    return CluCommandNames.getCommandName();
  }
  
  /**
   * Resolves the sibling "periphery" directory of the workspace root location. For example,
   * "/a/b/workspace" becomes "/a/b/periphery".
   */
  private static IPath getPeripheryDirectory()
  {
    IWorkspaceRoot wsRoot = ResourcesPlugin.getWorkspace().getRoot();
    IPath wsPath = wsRoot.getLocation();
    IPath untPath = wsPath.removeLastSegments(1);
    IPath pPath = untPath.append("periphery");
    return pPath;
  }
  
  /**
   * Tries name + "_window" + each suffix from PanelLocations.imageSuffixes in order and uses the
   * first file that exists. Returns null if none exists or the file cannot be opened.
   */
  public static ImageData loadWindowImage(String name)
  {
    // PanelLocations.imageSuffixes must hold at least one entry, because imPath is dereferenced
    // after the loop.
    IPath imPath = null;
    for (String loc : PanelLocations.imageSuffixes)
    {
      String nn = name + "_window" + loc;
      imPath = getPeripheryDirectory().append(nn);
      if (imPath.toFile().exists()) {
        break;
      }
    }
    // If no candidate existed, imPath still holds the last one tried, which fails this check.
    if (!imPath.toFile().exists()) {
      return null;
    }
    FileInputStream input = null;
    try
    {
      // The stream is closed in the finally block, including after a successful return.
      input = new FileInputStream(imPath.toOSString());
      return new ImageData(input);
    }
    catch (FileNotFoundException e)
    {
      // A file that disappears between the existence check and the open is logged and reported as
      // null.
      logger.warn("Can't find window image for periphery for name: " + name, e);
    }
    finally
    {
      try
      {
        if (input != null) {
          input.close();
        }
      }
      catch (IOException e)
      {
        // A failure to close is only logged, so it never replaces the image or the null result.
        logger.warn("Error while closing FileInputStream after reading periphery image for window", e);
      }
    }
    return null;
  }
}
