/*
 * Loads a library of XML description files from one directory and answers lookups against it. The
 * library covers controller types, I/O modules, reusable object templates, source receivers and
 * hardware maps. parseXMLFile empties the shared collections and then runs the loaders in a fixed
 * order. loadClus reads the object templates before the controller files, because each
 * controller's objects section copies from those templates. Every file is chosen by a file-name
 * prefix and parsed with DOM, and its element attributes are flattened into string maps. The query
 * methods then scan the filled lists linearly through the single shared instance.
 */
package pl.peldelia.om.cluInterface;

import com.sun.org.apache.xerces.internal.dom.DeferredElementImpl;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import pl.peldelia.om.Application;
import pl.peldelia.om.exceptions.UnsupportedCLUException;
import pl.peldelia.om.model.BaseDefinition;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.MethodParametrizedParameter;
import pl.peldelia.om.model.MethodParametrizedParameter.Parametrization;
import pl.peldelia.om.model.ParamTypeDescriptor;
import pl.peldelia.om.model.ScriptParameter;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.iomodules.InputOutputDefinition;
import pl.peldelia.om.model.types.AccessTypes;
import pl.peldelia.om.model.types.ParamTypes;
import pl.peldelia.om.model.types.RestrictionTypes;

/**
 * The lookup state lives only in the instance fields below and is filled only by parseXMLFile, so
 * a query made before that call searches empty lists and falls back to its not-found result.
 */
public class CLUIOMInterface {
    /**
     * These are the attribute and element names read from the library files; each value is looked
     * up exactly as written, so a spelling change in the XML must be matched here.
     */
    private static final String ACC_KEY = "acc";
    private static final String MAX_INSTANCES_KEY = "maxInstances";
    private static final String ADDRESS_KEY = "address";
    private static final String OPTIONAL_KEY = "optional";
    private static final String DIVISOR_KEY = "divisor";
    private static final String TIMEOUT_KEY = "timeout";
    private static final String RETURN_KEY = "return";
    private static final String VALUE_KEY = "value";
    private static final String ENUM_KEY = "enum";
    private static final String RANGE_KEY = "range";
    private static final String PREVIOUS_VALUE_KEY = "previousValue";
    private static final String UNIT_KEY = "unit";
    private static final String DEFAULT_KEY = "default";
    private static final String INDEX_KEY = "index";
    private static final String GET_KEY = "get";
    private static final String SET_KEY = "set";
    private static final String ID_KEY = "id";
    private static final String TYPE_KEY = "type";
    private static final String COUNT_KEY = "count";
    private static final String CLASS_KEY = "class";
    private static final String VERSION_KEY = "version";
    private static final String NAME_KEY = "name";
    private static final String CLASS_NAME_KEY = "className";
    private static final String TYPE_ID_KEY = "typeId";
    private static final String HARDWARE_VERSION_KEY = "hardwareVersion";
    private static final String HARDWARE_TYPE_KEY = "hardwareType";
    private static final String FIRMWARE_VERSION_KEY = "firmwareVersion";
    private static final String FIRMWARE_TYPE_KEY = "firmwareType";
    private static final String PARAMETRIZED_KEY = "parametrized";
    private static final String PARAM_KEY = "param";
    private static final String SRCV_KEY = "srcv";
    private static final String OBJECT_KEY = "object";
    private static final String FIRMWARE_KEY = "firmware";
    private static final String OBJECTS_KEY = "objects";
    private static final String INTERFACE_KEY = "interface";
    private static final String HINT_KEY = "hint";
    private static final String LANG_KEY = "lang";
    private static final String MODULES_VERSION_CONSTRAINTS_KEY = "modulesVersionConstraints";
    private static final String OPTIONS_KEY = "options";
    private static final String NUMBER_KEY = "number";
    private static final String SYSTEM_KEY = "system";
    private static final String VISIBLE_KEY = "visible";
    private static final String DEPEND_ON_KEY = "dependOn";

    /**
     * Created eagerly when the class loads, so getInstance never returns null; all callers share
     * this one object and its data.
     */
    private static CLUIOMInterface instance = new CLUIOMInterface();
    /**
     * Holds one entry per controller file, in directory-listing order; getClu returns the first
     * entry whose identity matches, so an earlier file shadows a later one with the same identity.
     */
    private final List<IfCluType> cluTypes = new LinkedList<>();
    /**
     * Holds merged module definitions, one per name and typeId pair, filled by loadModules.
     */
    private final List<ModuleDefinition> moduleEntries = new LinkedList<>();
    /**
     * Maps an object name to its object type; parseModuleFile fills it as a side effect, and when
     * another object with the same name appears later, its type overwrites the earlier one.
     */
    private final Map<String, String> objectTypes = new HashMap<>();
    /**
     * Holds source receivers grouped by their type attribute, one SourceReceiverType per distinct
     * type string.
     */
    private final List<SourceReceiverType> sourceReceiverTypes = new LinkedList<>();
    /**
     * Replaced on every load by loadClus before any controller file is read; parseObjects reads it
     * to copy templates into controller types.
     */
    private List<ModuleInterface> objectTemplates;
    /**
     * Unlike the other collections, this list is emptied inside loadHardwareMaps rather than in
     * parseXMLFile.
     */
    private final List<HardwareMap> hardwareMaps = new LinkedList<>();

    private static Logger logger = Logger.getLogger(CLUIOMInterface.class);

    /**
     * Prywatna metoda do tworzenia singletonu
     */
    private CLUIOMInterface() {

    }

    /**
     * Metoda instancja
     * 
     * @return instancja singletona
     */
    public static CLUIOMInterface getInstance() {
        // Returns the shared object, whose content reflects the most recent parseXMLFile call.
        return instance;
    }

    /**
     * Wczytuje pliki xml z podanego katalogu zawierające bibliotekę interfejsów i wypełnia wewnętrzną strukturę danych.
     * 
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     */
    public boolean parseXMLFile(String path) throws ParserConfigurationException, SAXException, IOException {

        // Clearing first means a repeated load replaces the data instead of adding duplicates;
        // objectTemplates is replaced in loadClus and hardwareMaps is cleared in its own loader.
        cluTypes.clear();
        moduleEntries.clear();
        objectTypes.clear();
        sourceReceiverTypes.clear();

        // The loader order matters only for loadClus, which must prepare the templates it copies
        // from. If a loader throws, the exception propagates and the collections keep whatever
        // this call had already added.
        loadClus(path);
        loadModules(path);
        loadSourceReceiverFiles(path);
        loadHardwareMaps(path);
        // The method reports failure only through the declared exceptions; any normal return
        // yields true.
        return true;
    }

    /**
     * Only element children named srcv are read, and they are grouped by type. For example, two
     * srcv elements with type "X" and ids 1 and 2 produce one type "X" holding both entries,
     * because the second lookup finds the type created by the first.
     */
    private void parseSourceReceivers(DeferredElementImpl node) {
        int komponentsLength = node.getLength();
        for (int i = 0; i < komponentsLength; i++) {
            if (node.item(i).getNodeType() == Node.ELEMENT_NODE && SRCV_KEY.equals(node.item(i).getNodeName())) {
                NodeList nodeList = (NodeList)node.item(i);
                Map<String, String> attributes = getAttributes(nodeList);

                // A missing or non-numeric id makes Integer.valueOf throw NumberFormatException,
                // which aborts the whole load.
                int sourceReceiverId = Integer.valueOf(attributes.get(ID_KEY));
                String sourceReceiverName = attributes.get(NAME_KEY);
                String sourceReceiverType = attributes.get(TYPE_KEY);

                // The lookup compares the type attribute exactly with each stored type; on a miss,
                // a new group is created and registered before the receiver is added.
                SourceReceiverType type = findSourceReceiverType(sourceReceiverType);
                if (type == null) {
                    type = new SourceReceiverType(sourceReceiverType);
                    sourceReceiverTypes.add(type);
                }
                type.addSourceReceiver(sourceReceiverId, sourceReceiverName);
            }
        }
    }

    /**
     * Metoda parsująca interface.
     * 
     * @param node
     */
    private IfInterface parseInterface(DeferredElementImpl node) throws ParserConfigurationException {

        IfInterface ifRootInterface = new IfInterface();

        // Sekcje features, methods i events leżą co drugi węzeł (pomiędzy nimi są węzły tekstowe)
        Node interfaceNode = node.getFirstChild().getNextSibling();

        // The three sections are found by position, not by name: the first element after the
        // leading whitespace text node is features, the element two siblings later is methods, and
        // the element two siblings after that is events. The XML must therefore keep that order
        // with exactly one text node between sections. Features are parsed first so that SET
        // methods can bind to them.
        List<IfFeature> features = parseFeatures((DeferredElementImpl)interfaceNode);
        List<IfMethod> methods = parseMethods((DeferredElementImpl)interfaceNode.getNextSibling().getNextSibling(), features);
        List<EventDefinition> events = parseEvents((DeferredElementImpl)interfaceNode.getNextSibling().getNextSibling().getNextSibling()
            .getNextSibling());

        ifRootInterface.setEvents(events);
        ifRootInterface.setFeatures(features);
        ifRootInterface.setMethods(methods);

        return ifRootInterface;
    }

    /**
     * Parsuje Features.
     * 
     * @param node
     */
    private List<IfFeature> parseFeatures(DeferredElementImpl node) {

        // Every element child counts as one feature, whatever its tag name.
        List<IfFeature> features = new LinkedList<>();

        for (int i = 0; i < node.getLength(); ++i) {

            if (node.item(i).getNodeType() == Node.ELEMENT_NODE) {

                NodeList nodeList = (NodeList)node.item(i);
                Map<String, String> attributes = getAttributes(nodeList);

                // Access is derived from the set and get attributes. When both are "true" the
                // result is ALL, when only set is "true" it is WRITE, and any other combination,
                // including get alone or neither, stays READ.
                AccessTypes accessTypes = AccessTypes.READ;
                String setValue = attributes.get(SET_KEY);
                String getValue = attributes.get(GET_KEY);

                if ("true".equals(setValue) && "true".equals(getValue)) {
                    accessTypes = AccessTypes.ALL;
                } else if ("true".equals(setValue)) {
                    accessTypes = AccessTypes.WRITE;
                }

                IfFeature feature = new IfFeature();

                feature.setAccessType(accessTypes);
                // Every feature needs a numeric index; a missing index makes Integer.valueOf throw
                // and aborts the load.
                feature.setIndex(Integer.valueOf(attributes.get(INDEX_KEY)));
                feature.setName(attributes.get(NAME_KEY));
                // toParamType gives null for a missing or unrecognised type name, so the feature
                // then has no type.
                feature.setType(toParamType(attributes.get(TYPE_KEY)));
                feature.setDefaultValue(attributes.get(DEFAULT_KEY)); // wartość domyślna - null odpowiada brakom danych które nie zostały
                                                        // uzupełnione
                feature.setUnit(attributes.get(UNIT_KEY));

                String value = attributes.get(PREVIOUS_VALUE_KEY);
                // Only the exact text "true" turns previousValue on; a missing attribute or any
                // other text leaves it false.
                feature.setPreviousValue(value != null && "true".equals(value));

                // A malformed divisor is logged and skipped, so one bad value does not stop the
                // load, and the feature keeps its default divisor.
                try {
                    String divisorValue = attributes.get(DIVISOR_KEY);
                    if (divisorValue != null && !divisorValue.isEmpty()) {
                        feature.setDivisor(Float.valueOf(divisorValue));
                    }
                } catch (NumberFormatException e) {
                    logger.warn("Wrong divisor value in interfaces base for feature " + feature.getName(), e);
                }

                // A range is read before any enum, so a feature carrying both is treated as a
                // range. For example, "0 - 100" splits on the hyphen into "0 " and " 100", which
                // trim to 0 and 100. Only the first two parts are used, and a leading minus sign
                // yields an empty first part that Integer.valueOf rejects.
                String range = attributes.get(RANGE_KEY);
                if ((range != null) && (range.split("-").length > 1)) {

                    String start = range.split("-")[0];
                    String stop = range.split("-")[1];

                    Integer startValue = Integer.valueOf(start.trim());
                    Integer stopValue = Integer.valueOf(stop.trim());
                    feature.setRange(startValue.intValue(), stopValue.intValue());

                } else if (attributes.get(ENUM_KEY) != null) {

                    // tmp keeps the order in which values are listed in the enum attribute, and
                    // resultMap starts every value with an empty label. For example, enum="0,1,2"
                    // with one child enum element of value 1 and name "On" gives (0,""), (1,"On"),
                    // (2,"").
                    List<Integer> tmp = new LinkedList<>();
                    Map<Integer, String> resultMap = new HashMap<>();

                    // The parts are not trimmed, so "0, 1" fails on " 1" with
                    // NumberFormatException.
                    for (String key : attributes.get(ENUM_KEY).split(",")) {
                        Integer value2 = Integer.valueOf(key);
                        tmp.add(value2);
                        resultMap.put(value2, "");
                    }

                    DeferredElementImpl enumNode = (DeferredElementImpl)node.item(i);
                    for (int k = 0; k < enumNode.getLength(); ++k) {
                        if (enumNode.item(k).getNodeType() == Node.ELEMENT_NODE) {

                            Node enumSubNode = enumNode.item(k);
                            // Child enum elements only supply labels; a value that is absent from
                            // the enum attribute is stored in resultMap but never added, because
                            // only the values in tmp are added to the feature.
                            if ("enum".equals(enumSubNode.getNodeName())) {

                                Map<String, String> atrributes = getAttributes((NodeList)enumSubNode);

                                Integer value2 = Integer.valueOf(atrributes.get(VALUE_KEY));
                                String name = atrributes.get(NAME_KEY);

                                if (value2 != null) {
                                    resultMap.put(value2, name);
                                }
                            }
                        }
                    }

                    // stworzenie listy obkietów Enums

                    for (int key : tmp) {
                        feature.addEnumValue(Integer.valueOf(key), resultMap.get(key));
                    }
                }
                // parseHint returns "" when no hint matches the application language, in which
                // case the feature keeps its unset hint.
                String hint = parseHint((DeferredElementImpl)node.item(i));
                if (!("".equals(hint))) {
                    feature.setHint(hint);
                }
                String acc = attributes.get(ACC_KEY);
                // A missing acc attribute is stored as -1; a non-numeric value throws and aborts
                // the load.
                int acc2 = Integer.valueOf(acc != null ? acc : "-1");
                feature.setAcc(acc2);

                String dependOn = attributes.get(DEPEND_ON_KEY);
                String correctValue = attributes.get("correctValue");
                // A dependency is created only when both dependOn and correctValue are present and
                // non-empty, and dependOn must parse as an integer.
                if (dependOn != null && !dependOn.isEmpty() && correctValue != null && !correctValue.isEmpty()) {
                    FeatureDependency fd = new FeatureDependency(Integer.valueOf(dependOn), correctValue);
                    feature.setDependency(fd);
                }
                // Dodanie feature do listy

                features.add(feature);
            }
        }

        return features;
    }

    /**
     * Scans all child nodes for hint elements and returns the value of one whose lang equals the
     * language of Application.getLocale(). When several match, the last one wins, and "" comes
     * back when none match. Each hint element needs lang and value attributes, because
     * getNodeValue is called on them directly.
     */
    private String parseHint(DeferredElementImpl parentNode) {
        String retValue = "";
        for (int i = 0; i < parentNode.getLength(); i++) {
            Node currentNode = parentNode.item(i);

            // Text nodes are named "#text", so they never match and need no type check here.
            if (currentNode.getNodeName().equals(HINT_KEY)) {
                Locale loc = Application.getLocale();
                NamedNodeMap attributes = currentNode.getAttributes();
                Node lang = attributes.getNamedItem(LANG_KEY);
                // Pobranie jezyka programu
                if (loc.getLanguage().equals(lang.getNodeValue())) {
                    Node value = attributes.getNamedItem(VALUE_KEY);
                    retValue = value.getNodeValue();
                }
            }
        }
        return retValue;
    }

    /**
     * Parsuje Methods.
     * 
     * @param node
     */
    private List<IfMethod> parseMethods(DeferredElementImpl node, List<IfFeature> features) throws ParserConfigurationException {

        // Each element child becomes one method. SET methods are linked to the already parsed
        // feature that has the same index.
        List<IfMethod> methods = new LinkedList<>();

        for (int i = 0; i < node.getLength(); ++i) {

            if (node.item(i).getNodeType() == Node.ELEMENT_NODE) {

                NodeList nodeList = (NodeList)node.item(i);
                Map<String, String> attributes = getAttributes(nodeList);

                IfMethod method = new IfMethod();

                // Only call="set" gives SET; a missing call attribute or any other value gives
                // EXECUTE.
                method.setCallType("set".equals(attributes.get("call")) ? MethodCallType.SET : MethodCallType.EXECUTE);
                method.setName(attributes.get(NAME_KEY));
                // The return type is null when the return attribute is missing or unrecognised.
                method.setReturnType(toParamType(attributes.get(RETURN_KEY)));

                if (attributes.get(TIMEOUT_KEY) != null) {
                    method.setTimeout(Integer.valueOf(attributes.get(TIMEOUT_KEY)));
                }

                // Dodanie feature'a dla ustawień

                int featureIndex = Integer.valueOf(attributes.get(INDEX_KEY));
                // The index is required for every method, and for SET methods it also selects the
                // feature being set.
                method.setIndex(featureIndex);

                if (method.getCallType() == MethodCallType.SET) {

                    // The first feature with an equal index is bound. With no match, a
                    // ParserConfigurationException is thrown, so a SET method without its feature
                    // aborts the entire load.
                    boolean finded = false;
                    for (IfFeature feature : features) {
                        if (feature.getIndex() == featureIndex) {
                            method.setFeature(feature);
                            finded = true;
                            break;
                        }
                    }

                    if (!finded) {
                        // MessageFormat treats a single quote as an escape, so the doubled quote
                        // renders as "Can't".
                        String exceptionMessage = MessageFormat.format("Can''t find feature which is setted by method {0}", method.getName());
                        throw new ParserConfigurationException(exceptionMessage);
                    }

                } else if (attributes.get(SET_KEY) != null) {
                    // For an EXECUTE method, the set attribute becomes a fixed value stored on the
                    // method.
                    method.setValue(attributes.get(SET_KEY));
                }

                // The method element's children are scanned for param elements; hint and other
                // children are handled elsewhere or ignored.
                DeferredElementImpl methodNode = (DeferredElementImpl)node.item(i);
                for (int k = 0; k < methodNode.getLength(); ++k) {
                    if (methodNode.item(k).getNodeType() == Node.ELEMENT_NODE) {

                        Node paramNode = methodNode.item(k);
                        if (PARAM_KEY.equals(paramNode.getNodeName())) {

                            // Each parametrized child contributes a name and value pair; at least
                            // one pair switches the parameter to MethodParametrizedParameter.
                            List<Parametrization> parametrizations = new LinkedList<>();
                            if (paramNode.getChildNodes().getLength() > 0) {
                                for (int s = 0; s < paramNode.getChildNodes().getLength(); s++) {
                                    Node parametrizedNode = null;
                                    if (paramNode.getChildNodes().item(s).getNodeType() == Node.ELEMENT_NODE) {
                                        parametrizedNode = paramNode.getChildNodes().item(s);
                                        if (PARAMETRIZED_KEY.equals(parametrizedNode.getNodeName())) {
                                            Map<String, String> parametrizedAttributes = getAttributes((NodeList)parametrizedNode);
                                            String paramName = parametrizedAttributes.get(NAME_KEY);
                                            String paramValue = parametrizedAttributes.get(VALUE_KEY);
                                            parametrizations.add(new Parametrization(paramName, paramValue));
                                        }
                                    }
                                }
                            }
                            boolean isParametrized = parametrizations.size() > 0 ? true : false;

                            Map<String, String> paramAttributes = getAttributes((NodeList)paramNode);
                            String parameterName = paramAttributes.get(NAME_KEY);

                            ParamTypeDescriptor paramType = null;

                            // A SET method's parameter takes its type and restrictions from the
                            // bound feature, so they agree with that feature and the param's own
                            // type, range and enum attributes are not read.
                            if (method.getFeature() != null) { // W metodzie zmieniającej ma być to samo co w feature
                                paramType = method.getFeature().toEmbeddedFeature().getType();
                            } else {
                                // For other methods, the type and restriction are built from the
                                // param element's own attributes.
                                paramType = buildParamType(paramAttributes);
                            }

                            ScriptParameter param = null;
                            if (isParametrized) {
                                param = new MethodParametrizedParameter(parameterName, paramType);
                                ((MethodParametrizedParameter)param).setParametrizations(parametrizations);
                            } else {
                                param = new ScriptParameter(parameterName, paramType);
                            }
                            // The default stays null when the attribute is absent.
                            param.setDefaultValue(paramAttributes.get(DEFAULT_KEY));
                            try {
                                String divisorValue = paramAttributes.get(DIVISOR_KEY);
                                if (divisorValue != null && !divisorValue.isEmpty()) {
                                    // A malformed divisor is logged with the method name and
                                    // skipped, just as it is for features.
                                    param.setDivisor(Float.valueOf(divisorValue));
                                }
                            } catch (NumberFormatException e) {
                                logger.warn("Wrong divisor value in interfaces base for method " + method.getName(), e);
                            }
                            param.setUnit(paramAttributes.get(UNIT_KEY));
                            // Boolean.parseBoolean gives true only for "true", ignoring case, so a
                            // missing attribute means the parameter is required.
                            param.setOptional(Boolean.parseBoolean(paramAttributes.get(OPTIONAL_KEY)));

                            method.addParameter(param);
                        }
                    }
                }
                // This runs after the param loop. A SET method with no param elements instead
                // carries the fixed text of its value attribute, which is null when that attribute
                // is absent.
                if (method.getCallType() == MethodCallType.SET && method.getParameters().isEmpty()) {
                    String value = attributes.get(VALUE_KEY);
                    method.setValue(value);
                }
                String hint = parseHint(methodNode);
                if (!("".equals(hint))) {
                    method.setHint(hint);
                }
                // visible is applied only when present, so methods without the attribute keep
                // IfMethod's default.
                String visible = attributes.get(VISIBLE_KEY);
                if (visible != null) {
                    method.setVisible(Boolean.parseBoolean(visible));
                }

                // Dodanie methody do listy

                methods.add(method);
            }
        }

        return methods;
    }

    /**
     * Parsuje Ograniczenia - zwraca deskryptor typu parametru.
     * 
     * @param attributes
     *            - podana mapa
     * @return ParamTypeDescriptor - deskryptor typu parametru
     */
    private ParamTypeDescriptor buildParamType(Map<String, String> attributes) {
        // A range takes priority over an enum, and with neither present both the restriction and
        // the values stay null. For example, range="1-10" gives RANGE with ["1","10"], and " 05-7"
        // normalises to ["5","7"] through the Integer round trip. enum="0,1" gives ENUMERATE with
        // the raw, untrimmed parts ["0","1"].
        ParamTypes paramType = toParamType(attributes.get(TYPE_KEY));
        RestrictionTypes restrictionType = null;
        String[] paramValues = null;
        String range = attributes.get(RANGE_KEY);
        if ((range != null) && (range.split("-").length > 1)) { // miedzy
            restrictionType = RestrictionTypes.RANGE;
            String start = range.split("-")[0];
            String stop = range.split("-")[1];

            Integer startValue = Integer.valueOf(start.trim());
            Integer stopValue = Integer.valueOf(stop.trim());
            paramValues = new String[] {startValue + "", stopValue + ""};
        } else if (attributes.get(ENUM_KEY) != null) { // enumerate
            restrictionType = RestrictionTypes.ENUMERATE;
            paramValues = attributes.get(ENUM_KEY).split(",");
        }
        ParamTypeDescriptor paramTypeDescriptor = new ParamTypeDescriptor(paramType, restrictionType, paramValues);
        return paramTypeDescriptor;
    }

    /**
     * Each element child becomes one event with its name, its address and a hint that is always
     * set, possibly to "".
     */
    private List<EventDefinition> parseEvents(DeferredElementImpl node) {

        List<EventDefinition> events = new LinkedList<>();

        for (int i = 0; i < node.getLength(); ++i) {

            if (node.item(i).getNodeType() == Node.ELEMENT_NODE) {

                NodeList nodeList = (NodeList)node.item(i);
                Map<String, String> attributes = getAttributes(nodeList);

                EventDefinition event = new EventDefinition();

                event.setName(attributes.get(NAME_KEY));
                event.setAddress(attributes.get(ADDRESS_KEY));
                event.setHint(parseHint((DeferredElementImpl)node.item(i)));

                // Dodanie event'u do listy

                events.add(event);
            }
        }

        return events;
    }

    /**
     * Reads every file whose name starts with "hm" and appends all their maps, so entries from
     * several files simply accumulate.
     */
    private void loadHardwareMaps(String path) throws ParserConfigurationException, SAXException, IOException {
        hardwareMaps.clear();
        List<File> files = listFiles2(path, "hm");
        for (File f : files) {
            hardwareMaps.addAll(parseHardwareMapFile(f));
        }
    }

    /**
     * Each element child of the root is one map. A range "a-b" sets start and end as untrimmed
     * strings; otherwise a number attribute sets only the start. When neither is present, both
     * stay unset.
     */
    private List<HardwareMap> parseHardwareMapFile(File file) throws ParserConfigurationException, SAXException, IOException {
        List<HardwareMap> hardwareMaps = new LinkedList<>();
        // The cast relies on the JDK's built-in Xerces parser, whose default deferred DOM produces
        // DeferredElementImpl; that class also acts as a NodeList over its own children, which is
        // why getLength and item are called on elements throughout.
        DeferredElementImpl node = (DeferredElementImpl)parseXmlFile(file);
        for (int i = 0; i < node.getLength(); i++) {
            if (node.item(i).getNodeType() == Node.ELEMENT_NODE) {
                Node tempNode = node.item(i);
                HardwareMap map = new HardwareMap();

                NodeList nodeList = (NodeList)tempNode;
                Map<String, String> attributes = getAttributes(nodeList);
                String range = attributes.get(RANGE_KEY);
                if ((range != null) && (range.split("-").length > 1)) { // miedzy
                    String start = range.split("-")[0];
                    String stop = range.split("-")[1];
                    map.setRangeStart(start);
                    map.setRangeEnd(stop);
                } else {
                    String number = attributes.get(NUMBER_KEY);
                    if (number != null) {
                        map.setRangeStart(number);
                    }
                }
                String system = attributes.get(SYSTEM_KEY);
                map.setSystem(system);

                DeferredElementImpl optionsNode = (DeferredElementImpl)node.item(i);
                for (int k = 0; k < optionsNode.getLength(); k++) {
                    if (optionsNode.item(k).getNodeType() == Node.ELEMENT_NODE) {
                        Node currentNode = optionsNode.item(k);
                        if (currentNode.getNodeName().equals(OPTIONS_KEY)) {
                            // Options become a name-to-value map; if one entry holds several
                            // options elements, the last one replaces the earlier ones.
                            Map<String, String> options = parseNameValues((DeferredElementImpl)optionsNode.item(k));
                            map.setOptions(options);
                        }
                    }
                }
                hardwareMaps.add(map);
            }
        }

        return hardwareMaps;
    }

    /**
     * Loads templates first, then parses every file whose name starts with "clu" and appends one
     * controller type per file to cluTypes.
     */
    private List<IfCluType> loadClus(String path) throws ParserConfigurationException, SAXException, IOException {
        // This must come before parseCluFile, because parseObjects copies from objectTemplates and
        // would otherwise see the previous load's templates or null.
        objectTemplates = loadObjects(path);
        List<IfCluType> dstClus = new ArrayList<>();
        List<File> files = listFiles2(path, "clu");
        for (File f : files) {
            dstClus.add(parseCluFile(f));
        }
        cluTypes.addAll(dstClus);
        return dstClus;
    }

    /**
     * The root attributes give the firmware and hardware identity that getClu matches on. Child
     * sections are dispatched by tag name, unknown tags are ignored, and a repeated section
     * overwrites the earlier one.
     */
    private IfCluType parseCluFile(File file) throws ParserConfigurationException, SAXException, IOException {
        IfCluType dstCluType = new IfCluType();
        Element disk = parseXmlFile(file);
        Map<String, String> attributes = getAttributes((NodeList)disk);

        dstCluType.setFirmwareType(attributes.get(FIRMWARE_TYPE_KEY));
        dstCluType.setFirmwareVersion(attributes.get(FIRMWARE_VERSION_KEY));
        dstCluType.setHardwareType(attributes.get(HARDWARE_TYPE_KEY));
        dstCluType.setHardwareVersion(attributes.get(HARDWARE_VERSION_KEY));
        String typeId = attributes.get(CLASS_NAME_KEY);
        // className falls back to "OBJECT" when the root has no className attribute.
        dstCluType.setClassName(typeId != null ? typeId : "OBJECT");
        DeferredElementImpl deferredElement = (DeferredElementImpl)disk;
        for (int i = 0; i < deferredElement.getLength(); i++) {
            if (deferredElement.item(i).getNodeType() == Node.ELEMENT_NODE) {
                Node tempNode = deferredElement.item(i);
                String nodeName = tempNode.getNodeName();
                if (INTERFACE_KEY.equals(nodeName)) {
                    DeferredElementImpl interfaceNode = (DeferredElementImpl)tempNode;
                    IfInterface dstInterface = parseInterface(interfaceNode);
                    dstCluType.setCluInterface(dstInterface);
                } else
                if (OBJECTS_KEY.equals(nodeName)) {
                    DeferredElementImpl objectsNode = (DeferredElementImpl)tempNode;
                    List<ModuleInterface> objects = parseObjects(objectsNode);
                    dstCluType.setObjects(objects);
                } else
                if (MODULES_VERSION_CONSTRAINTS_KEY.equals(nodeName)) {
                    DeferredElementImpl modulesVersionConstraintsNode = (DeferredElementImpl)tempNode;
                    Map<String, String> versionsMap = parseModuleVersions(modulesVersionConstraintsNode);
                    dstCluType.setModulesVersionConstraints(versionsMap);
                } else
                if (OPTIONS_KEY.equals(nodeName)) {
                    DeferredElementImpl optionsNode = (DeferredElementImpl)tempNode;
                    Map<String, String> options = parseNameValues(optionsNode);
                    // The options section must contain maxIOMs, or Integer.valueOf fails and
                    // aborts the load; a missing accept_wifi becomes false through
                    // Boolean.valueOf.
                    dstCluType.setMaxIOMs(Integer.valueOf(options.get("maxIOMs")));
                    dstCluType.setAcceptWifi(Boolean.valueOf(options.get("accept_wifi")));
                    dstCluType.setFeatureToGetActualTime(options.get("FeatureToGetActualTimeOnClu"));
                    dstCluType.setMethodToSetActualTime(options.get("MethodToSetActualTimeOnClu"));
                }
            }
        }
        return dstCluType;
    }

    /**
     * Collects each element child's name and value attributes into a map; a duplicate name keeps
     * the last value, and a missing name is stored under a null key.
     */
    private Map<String, String> parseNameValues(DeferredElementImpl verionsNode) {
        Map<String, String> verions = new HashMap<>();
        for (int i = 0; i < verionsNode.getLength(); i++) {
            Node tempNode = verionsNode.item(i);
            if (verionsNode.item(i).getNodeType() == Node.ELEMENT_NODE) {
                NodeList nodeList = (NodeList)tempNode;
                Map<String, String> attributes = getAttributes(nodeList);

                verions.put(attributes.get(NAME_KEY), attributes.get(VALUE_KEY));
            }
        }
        return verions;
    }

    /**
     * Maps each constraint's type attribute to its version attribute; duplicates keep the last
     * value.
     */
    private Map<String, String> parseModuleVersions(DeferredElementImpl verionsNode) {
        Map<String, String> verions = new HashMap<>();
        for (int i = 0; i < verionsNode.getLength(); i++) {
            Node tempNode = verionsNode.item(i);

            if (verionsNode.item(i).getNodeType() == Node.ELEMENT_NODE) {
                NodeList nodeList = (NodeList)tempNode;
                Map<String, String> attributes = getAttributes(nodeList);

                verions.put(attributes.get(TYPE_KEY), attributes.get(VERSION_KEY));
            }
        }
        return verions;
    }

    /**
     * For each element, the first template with the same name and version is copied and given its
     * maxInstances. An element matching no template is skipped without any message.
     */
    private List<ModuleInterface> parseObjects(DeferredElementImpl objectsNode) {
        List<ModuleInterface> dstObjects = new ArrayList<>();
        for (int i = 0; i < objectsNode.getLength(); i++) {
            Node tempNode = objectsNode.item(i);
            if (objectsNode.item(i).getNodeType() == Node.ELEMENT_NODE) {
                NodeList nodeList = (NodeList)tempNode;
                Map<String, String> attributes = getAttributes(nodeList);

                for (ModuleInterface temp : objectTemplates) {
                    if (temp.getName().equals(attributes.get(NAME_KEY))
                        && temp.getVersion().equals(attributes.get(VERSION_KEY))) {
                        // Copying lets each controller type carry its own maxInstances without
                        // altering the template shared by other controller types.
                        ModuleInterface ii = temp.copy();
                        ii.setMaxInstances(Integer.valueOf(attributes.get(MAX_INSTANCES_KEY)));
                        dstObjects.add(ii);
                        break;
                    }
                }
            }
        }
        return dstObjects;
    }

    /**
     * Files that share a name and typeId are merged: each later file's firmwares are added to the
     * definition that was parsed first. For example, two module files with name "X" and typeId
     * "5", each having one firmware, yield one definition holding two firmwares. The resulting
     * order follows HashMap iteration, not the file order.
     */
    private List<ModuleDefinition> loadModules(String path) throws ParserConfigurationException, SAXException, IOException {
        Map<ModuleKey, ModuleDefinition> modules = new HashMap<>();
        List<File> files = listFiles2(path, "module");
        for (File f : files) {
            ModuleDefinition md = parseModuleFile(f);
            ModuleKey key = new ModuleKey(md.getName(), md.getTypeId());
            ModuleDefinition existing = modules.get(key);
            if (existing == null) {
                modules.put(key, md);
            } else {
                for (ModuleDescriptor descriptor : md.getFirmwares()) {
                    existing.addFirmware(descriptor);
                }
                modules.put(key, existing);
            }
        }
        // Appends the merged definitions to the shared list that findFirmware and getModuleName
        // search.
        moduleEntries.addAll(modules.values());
        return new ArrayList<>(modules.values());
    }

    private ModuleDefinition parseModuleFile(File file) throws ParserConfigurationException, SAXException, IOException {
        Node root = parseXmlFile(file);
        DeferredElementImpl deferredElement = (DeferredElementImpl)root;
        Node module = root;
        if (module.getNodeType() != Node.ELEMENT_NODE) {
            module = deferredElement.item(1);
        }
        module.getNodeName();

        ModuleDefinition md = new ModuleDefinition();
        Map<String, String> attributes = getAttributes((NodeList)module);
        String moduleId = attributes.get(TYPE_ID_KEY);
        String moduleName = attributes.get(NAME_KEY);
        // When the module's name is exactly "MODULE", every firmware's typeId is forced to "0";
        // otherwise each firmware reads its own typeId attribute.
        boolean isModule = "MODULE".equals(moduleName);
        md.setName(moduleName);
        // typeId is set only when the attribute is present, so the definition otherwise keeps its
        // default.
        if (moduleId != null) {
            md.setTypeId(moduleId);
        }

        DeferredElementImpl moduleNode = (DeferredElementImpl)module;
        for (int i = 0; i < moduleNode.getLength(); i++) {
            if (moduleNode.item(i).getNodeType() == Node.ELEMENT_NODE) {
                Node tempNode = moduleNode.item(i);
                String nodeName = tempNode.getNodeName();
                // Each firmware element becomes one descriptor holding the objects listed inside
                // it.
                if (FIRMWARE_KEY.equals(nodeName)) {
                    Map<String, String> fattributes = getAttributes((NodeList)tempNode);
                    String version = fattributes.get(VERSION_KEY);
                    String typeId = !isModule ? fattributes.get(TYPE_ID_KEY) : "0";
                    ModuleDescriptor descriptor = new ModuleDescriptor();
                    descriptor.setVersion(version);
                    descriptor.setTypeId(typeId);

                    DeferredElementImpl firmwareNode = (DeferredElementImpl)tempNode;
                    for (int k = 0; k < firmwareNode.getLength(); k++) {
                        if (firmwareNode.item(k).getNodeType() == Node.ELEMENT_NODE) {
                            Node objectNode = firmwareNode.item(k);
                            if (OBJECT_KEY.equals(objectNode.getNodeName())) {
                                Map<String, String> oattributes = getAttributes((NodeList)objectNode);
                                IfModuleObject object = new IfModuleObject();

                                object.setObjectClass(oattributes.get(CLASS_KEY));
                                // count is required for each object; a missing value throws and
                                // aborts the load.
                                object.setCount(Integer.valueOf(oattributes.get(COUNT_KEY)));
                                object.setName(oattributes.get(NAME_KEY));
                                object.setType(oattributes.get(TYPE_KEY));

                                DeferredElementImpl dobject = (DeferredElementImpl)objectNode;
                                // The interface is expected as the first element after a leading
                                // text node, and it is parsed only when that element is actually
                                // named interface; otherwise the object gets no interface.
                                Node interfaceNode = dobject.getFirstChild().getNextSibling();
                                if (INTERFACE_KEY.equals(interfaceNode.getNodeName())) {
                                    IfInterface dstInterface = parseInterface((DeferredElementImpl)interfaceNode);
                                    object.setInterface(dstInterface);
                                }

                                descriptor.addObject(object);
                                // Records the object's name and type for findModuleClassByType and
                                // getModuleClassNames; a same-named object in a later file
                                // overwrites this entry.
                                objectTypes.put(object.getName(), object.getObjectType());
                            }
                        }
                    }
                    md.addFirmware(descriptor);
                }
            }
        }
        return md;
    }

    /**
     * Parses every file whose name starts with "sourceReceiver"; the receivers are collected into
     * sourceReceiverTypes as a side effect of parsing.
     */
    private List<ModuleInterface> loadSourceReceiverFiles(String path) throws ParserConfigurationException, SAXException, IOException {
        List<ModuleInterface> dstModules = new ArrayList<>();
        List<File> files = listFiles2(path, "sourceReceiver");
        for (File f : files) {
            parseSourceReceiverFile(f);
        }
        return dstModules;
    }

    private void parseSourceReceiverFile(File file) throws ParserConfigurationException, SAXException, IOException {
        // The root's srcv children are handed to parseSourceReceivers, which groups them by type.
        Element module = parseXmlFile(file);
        DeferredElementImpl deferredElement = (DeferredElementImpl)module;
        parseSourceReceivers(deferredElement);
    }

    /**
     * Ładuje listę obiektów
     * 
     * @return
     * @throws SAXException
     * @throws IOException
     * @throws ParserConfigurationException
     */
    private List<ModuleInterface> loadObjects(String path) throws ParserConfigurationException, SAXException, IOException {
        // Every file whose name starts with "object" adds one entry, in listing order;
        // parseObjectFile adds null for a file whose root element is not named object.
        List<ModuleInterface> dstModules = new ArrayList<>();
        List<File> files = listFiles2(path, "object");
        for (File f : files) {
            dstModules.add(parseObjectFile(f));
        }
        return dstModules;
    }

    /**
     * Name, class, version and className are read from the root attributes. Then, only when the
     * root is named object, the features, methods and events are read by position directly under
     * the root, in the same sibling pattern parseInterface uses.
     */
    private ModuleInterface parseObjectFile(File file) throws ParserConfigurationException, SAXException, IOException {
        ModuleInterface dstInterface = new ModuleInterface();
        Element module = parseXmlFile(file);
        Map<String, String> attributes = getAttributes((NodeList)module);
        dstInterface.setName(attributes.get(NAME_KEY));
        dstInterface.setObjectClass(attributes.get(CLASS_KEY));
        dstInterface.setVersion(attributes.get(VERSION_KEY));
        String typeId = attributes.get(CLASS_NAME_KEY);
        dstInterface.setClassName(typeId != null ? typeId : "OBJECT");
        if ("object".equals(module.getNodeName())) {
            DeferredElementImpl npm = (DeferredElementImpl)module;
            // This assumes the root's first child is a whitespace text node followed by the
            // features section.
            Node interfaceNode = npm.getFirstChild().getNextSibling();

            List<IfFeature> features = parseFeatures((DeferredElementImpl)interfaceNode);
            List<IfMethod> methods = parseMethods((DeferredElementImpl)interfaceNode.getNextSibling().getNextSibling(), features);

            DeferredElementImpl node = (DeferredElementImpl)interfaceNode;
            List<EventDefinition> events = parseEvents((DeferredElementImpl)node.getNextSibling().getNextSibling().getNextSibling()
                .getNextSibling());

            dstInterface.setFeatures(features);
            dstInterface.setMethods(methods);
            dstInterface.setEvents(events);
            return dstInterface;
        }
        return null;
    }

    /**
     * A new factory is built for each file, with external general and parameter entities turned
     * off, and the root element is returned.
     */
    private Element parseXmlFile(File xmlFile) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // Wyłączenie zewnętrznych encji XML
        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder dBuilder;

        dBuilder = dbFactory.newDocumentBuilder();

        Document doc = dBuilder.parse(xmlFile);

        // normalize merges adjacent text nodes, so the whitespace between sections forms a single
        // node, which the positional getNextSibling steps elsewhere rely on.
        doc.getDocumentElement().normalize();
        Element module = doc.getDocumentElement();
        return module;
    }

    /**
     * Metoda zwracająca listę plików znajdujących się w podanym katalogu, których nazwa zaczyna się od podanego prefiksu.
     * 
     * @param path - ścieżka do katalogu
     * @param name - prefiks nazwy plików które mają być zbierane
     * @return List<File>
     */
    private List<File> listFiles2(String path, String name) {

        // The match is a case-sensitive prefix test on direct entries only, with no recursion and
        // no filter on file type. The order is whatever File.listFiles returns.
        List<File> files = new ArrayList<>();

        File[] arr = new File(path).listFiles();
        if (arr != null) {
            for (File file : arr) {
                if (file.getName().startsWith(name)) {
                    files.add(file);
                }
            }
        } else {
            // listFiles gives null when the path is missing or is not a directory; a warning is
            // logged and the empty list leads to an empty library.
            logger.warn("Pusta baza interfejsów. Nie znaleziono plików w: " + path);
        }
        return files;
    }

    /**
     * Konwertuje nazwę typu parametru na reprezentację obiektową z wyliczenia.
     * 
     * @param name - nazwa typu parametru
     * @return odpowiednia wartość z wyliczenia
     */
    private ParamTypes toParamType(String name) {

        // Maps "str", "num", "confirmation", "timestamp" and "table" to their types; any other
        // name, including null, returns null.
        if ("str".equals(name)) {
            return ParamTypes.STRING;
        } else if ("num".equals(name)) {
            return ParamTypes.NUMBER;
        } else if ("confirmation".equals(name)) {
            return ParamTypes.BOOLEAN;
        } else if ("timestamp".equals(name)) {
            return ParamTypes.TIME_STAMP;
        } else if ("table".equals(name)) {
            return ParamTypes.TABLE;
        }

        return null;
    }

    /**
     * Metoda pomocnicza zwracajaca mape atrybutów
     * 
     * @param node
     * @return
     */
    private Map<String, String> getAttributes(NodeList node) {

        // Copies every attribute of the element into a map; callers then get null for any
        // attribute the element lacks.
        Map<String, String> result = new HashMap<>();
        NamedNodeMap attributes = ((DeferredElementImpl)node).getAttributes();

        for (int j = 0; j < attributes.getLength(); ++j) {
            Node at = attributes.item(j);
            result.put(at.getNodeName(), at.getNodeValue());
        }

        return result;
    }

    /**
     * The first controller type in file order whose matches accepts all four identity values is
     * returned; if none does, UnsupportedCLUException is thrown instead of returning null.
     */
    private IfCluType getClu(String firmwareType, String firmwareVersion, String hardwareType, String hardwareVersion)
        throws UnsupportedCLUException {
        for (IfCluType clu : cluTypes) {
            if (clu.matches(firmwareType, firmwareVersion, hardwareType, hardwareVersion)) {
                return clu;
            }
        }

        throw new UnsupportedCLUException(firmwareType, firmwareVersion, hardwareType, hardwareVersion);
    }

    /**
     * Matches the given controller by its firmware and hardware type and version.
     */
    public IfCluType getClu(CLU clu) throws UnsupportedCLUException {
        return getClu(clu.getFirmwareType(), clu.getFirmwareVersion(), clu.getHardwareType(), clu.getHardwareVersion());
    }

    /**
     * Throws like getClu when the controller is not in the library.
     */
    public IfInterface getInterface(CLU clu) throws UnsupportedCLUException {
        return getClu(clu).getCluInterface();
    }

    /**
     * Converts the matched controller interface into model lists: embedded features, events and
     * method descriptors, each kept in the interface's order.
     */
    public BaseDefinition getBaseDefinition(CLU clu) throws UnsupportedCLUException {

        BaseDefinition base = new BaseDefinition();

        IfInterface ii = getInterface(clu);

        List efList = new LinkedList<>();
        List<IfFeature> features = ii.getFeatures();
        for (IfFeature f : features) {
            efList.add(f.toEmbeddedFeature());
        }
        base.setEmbeddedFeaturesList(efList);

        List eventList = new LinkedList<>();
        List<EventDefinition> events = ii.getEvents();
        for (EventDefinition e : events) {
            eventList.add(e.toEventDefinition());
        }
        base.setEventsList(eventList);

        List methodsList = new LinkedList<>();
        List<IfMethod> methods = ii.getMethods();
        for (IfMethod m : methods) {
            methodsList.add(m.toMethodDescriptor());
        }
        base.setMethodsList(methodsList);

        return base;
    }

    /**
     * Searches every module whose typeId equals moduleClass and returns the first firmware found
     * by version and firmware type. When a module with that class has no match, the search goes on
     * to the next one, and null is returned when none matches.
     */
    public ModuleDescriptor findFirmware(String moduleClass, String moduleTypeFirmware, String moduleVersion) {

        for (ModuleDefinition md : moduleEntries) {
            if (md.getTypeId().equals(moduleClass)) {
                ModuleDescriptor descriptor = md.findFirmware(moduleVersion, moduleTypeFirmware);
                if (descriptor != null) {
                    return descriptor;
                }
            }
        }
        return null;
    }

    public ModuleDescriptor findFirmwareFor(InputOutputDefinition module) {
        return findFirmware(module.getModuleClass(), module.getModuleTypeFirmware(), module.getModuleVersion());
    }

    /**
     * Runs the same search as findFirmware and returns true exactly when that search would return
     * null.
     */
    public boolean isUnsupportedModule(InputOutputDefinition module) {
        String moduleClass = module.getModuleClass();
        String moduleTypeFirmware = module.getModuleTypeFirmware();
        String moduleVersion = module.getModuleVersion();

        for (ModuleDefinition md : moduleEntries) {
            if (md.getTypeId().equals(moduleClass)) {
                ModuleDescriptor descriptor = md.findFirmware(moduleVersion, moduleTypeFirmware);
                if (descriptor != null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Never returns null: if the firmware or the object of that class is not found, a placeholder
     * named "???" carrying the requested class is returned.
     */
    public IfModuleObject getModuleObject(String moduleClass, String moduleTypeFirmware, String moduleVersion, String classTypeId) {
        IfModuleObject defObj = new IfModuleObject();
        defObj.setObjectClass(classTypeId);
        defObj.setName("???");

        ModuleDescriptor d = findFirmware(moduleClass, moduleTypeFirmware, moduleVersion);

        if (d == null) {
            return defObj;
        }

        IfModuleObject mo = d.findObject(classTypeId);

        if (mo == null) {
            return defObj;
        }
        return mo;
    }

    public IfModuleObject getModuleObject(AbstractInputOutput output) {
        InputOutputDefinition io = output.getModule();
        // The module identity comes from the output's module and the object class from the output
        // itself.
        return getModuleObject(io.getModuleClass(), io.getModuleTypeFirmware(), io.getModuleVersion(), output.getClassTypeId());
    }

    /**
     * Returns the name of the first module whose typeId equals moduleClass, or "UNKNOW_MODULE"
     * when none matches.
     */
    public String getModuleName(String moduleClass) {
        for (ModuleDefinition md : moduleEntries) {
            if (md.getTypeId().equals(moduleClass)) {
                return md.getName();
            }
        }
        return "UNKNOW_MODULE";
    }

    /**
     * The definition always carries the requested class, firmware type and version. Per-object
     * definitions are added only when the firmware is found, so an unknown module yields a
     * definition without objects.
     */
    public InputOutputDefinition buildDefinition(String moduleClass, String moduleTypeFirmware, String moduleVersion) {
        InputOutputDefinition def = new InputOutputDefinition();

        ModuleDescriptor descriptor = findFirmware(moduleClass, moduleTypeFirmware, moduleVersion);
        def.setModuleClass(moduleClass);
        def.setModuleTypeFirmware(moduleTypeFirmware);
        def.setModuleVersion(moduleVersion);
        if (descriptor == null) {
            return def;
        }
        List<IfModuleObject> objects = descriptor.getModuleObjects();
        for (IfModuleObject o : objects) {
            BaseDefinition base = new BaseDefinition();

            List efList = new LinkedList<>();
            List<IfFeature> features = o.getFeatures();
            for (IfFeature f : features) {
                efList.add(f.toEmbeddedFeature());
            }
            base.setEmbeddedFeaturesList(efList);

            List eventList = new LinkedList<>();
            List<EventDefinition> events = o.getEvents();
            for (EventDefinition e : events) {
                eventList.add(e.toEventDefinition());
            }
            base.setEventsList(eventList);

            List methodsList = new LinkedList<>();
            List<IfMethod> methods = o.getMethods();
            for (IfMethod m : methods) {
                methodsList.add(m.toMethodDescriptor());
            }
            base.setMethodsList(methodsList);

            // Each object's converted features, events and methods are stored under its object
            // type.
            def.addBaseDefiniotionForObject(o.getObjectType(), base);

        }
        return def;
    }

    public int getVersion() {
        return 0;
    }

    /**
     * This is a reverse lookup in objectTypes. When several names share the type, HashMap
     * iteration order decides which name is returned, and "UNKNOW_MODULE" is returned when no name
     * has that type.
     */
    public String findModuleClassByType(String classTypeId) {
        for (Map.Entry<String, String> entry : objectTypes.entrySet()) {

            if (entry.getValue().equals(classTypeId)) {
                return entry.getKey();
            }
        }
        return "UNKNOW_MODULE";
    }

    /**
     * Returns a new list of the object names, in HashMap iteration order.
     */
    public List<String> getModuleClassNames() {
        List<String> classNames = new LinkedList<>();
        for (String k : objectTypes.keySet()) {
            classNames.add(k);
        }
        return classNames;
    }

    /**
     * Builds a copy without entries that equals already found, keeping the first occurrence and
     * the original order.
     */
    public List<IfCluType> getClus() {
        List<IfCluType> clus = new LinkedList<>();
        for (IfCluType clu : cluTypes) {
            if (!clus.contains(clu)) {
                clus.add(clu);
            }
        }
        return clus;
    }

    public List<SourceReceiverType> getSourceReceiverTypes() {
        // Returns the live list, so additions made by callers become part of the library.
        return sourceReceiverTypes;
    }

    /**
     * Returns the first group whose type equals the argument, or null; parseSourceReceivers relies
     * on the null to create a new group.
     */
    public SourceReceiverType findSourceReceiverType(String sourceReceiverType) {
        for (SourceReceiverType tmp : sourceReceiverTypes) {
            if (tmp.getType().equals(sourceReceiverType)) {
                return tmp;
            }
        }
        return null;
    }

    public List<HardwareMap> getHardwareMaps() {
        // Returns the live list, which the next loadHardwareMaps call clears and refills.
        return hardwareMaps;
    }
}
