/*
 * Checks how page widgets are written to XML through InterfaceArchive.createConfig and read back
 * with readFromXML, for plain widgets, a beacon zone and a widget nested in a container. It also
 * checks that updateCLUReferences renames one CLU in widget commands. Before each test the
 * TreeModel singleton is cleared and a fresh phone interface with one Home page is created. place
 * puts widgets on that page, and controlsOfMainContainer reads the controls back out of the
 * generated configuration.
 */
package pl.peldelia.vb.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.peldelia.om.commands.files.InterfaceArchive;
import pl.peldelia.om.model.Beacon;
import pl.peldelia.om.model.BeaconEvent;
import pl.peldelia.om.model.Diagram;
import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.vb.properties.model.BackgroundProperty;
import pl.peldelia.vb.properties.model.SkinProperties;

class ContainerComponentTest {

	private TreeObject dcObject;
	private VisualPageDiagram page;

	@BeforeAll
	static void display() {
		Display.getDefault();
	}

	@BeforeEach
	void project() {
		TreeModel.getInstance().removeAll();
		dcObject = VisualBuilderUtils.createVisualBuilderInterface("phone");
		page = ((Diagram) VisualBuilderUtils.createVisualBuilderPageDiagram("Home", dcObject, null).getSpecificObject()).getDiagram();
	}

	/**
	 * Links the widget in three places: its parent field, the main container's child list and the
	 * diagram's flat list. The location is set last.
	 */
	private <T extends ContainerComponent> T place(T widget, int x, int y, VisualPageDiagram diagram) {
		widget.setParent(diagram.getMainContainer());
		diagram.getMainContainer().addChild(widget);
		diagram.addChild(widget);
		widget.setLocation(new Point(x, y));
		return widget;
	}

	/**
	 * Builds a skin by type and name only.
	 */
	private static SkinProperties appSkin(String name) {
		SkinProperties skin = new SkinProperties();
		skin.setSkinType(SkinType.APPSKIN);
		skin.setSkinName(name);
		return skin;
	}

	/** The controls written for the main container's widgets, in page order. */
	private List<Element> controlsOfMainContainer() throws Exception {
		// In document order, the first control element is taken as the main container's. Only its
		// direct control children are collected, so widgets nested in a container are not in the
		// list.
		Element main = (Element) InterfaceArchive.createConfig(dcObject).getElementsByTagName("control").item(0);
		List<Element> controls = new ArrayList<Element>();
		for (Node n = main.getFirstChild(); n != null; n = n.getNextSibling()) {
			if ("control".equals(n.getNodeName())) {
				controls.add((Element) n);
			}
		}
		return controls;
	}

	@Test
	void pageWidgetsWrittenToXmlReadBackEqual() throws Exception {
		Button button = place(new Button(), 10, 20, page);
		button.setText("Light");
		button.setSkin(appSkin("Button"));
		button.setSize(new Dimension(96, 96));
		button.setSource(new OMLCommand("HOUSE->Lamp->Value"));
		button.setOnClick(new OMLCommand("HOUSE->Lamp->SwitchOn()"));
		button.setSourceSyncTime(5);
		button.getFont().setRgb(new RGB(10, 20, 30));

		Slider slider = place(new Slider(), 120, 20, page);
		slider.setText("Dimmer");
		slider.setSkin(appSkin("Slider"));
		slider.setOnSlide(new OMLCommand("HOUSE->Dimmer->Value=50"));
		slider.setMaxValue(80);

		TextLabel label = place(new TextLabel(), 10, 200, page);
		label.setText("Temperature $value$");
		label.setSource(new OMLCommand("HOUSE->Sensor->Value"));
		label.setBackgroundProperties(new BackgroundProperty(new RGB(255, 128, 0)));

		GPSComponent gps = place(new GPSComponent(), 200, 200, page);
		// Event commands and plain properties can also be set by name through setPropertyValue.
		gps.setPropertyValue("ONENTER", new OMLCommand("HOUSE->Gate->Open()"));
		gps.setLatitude(52.25);

		CameraButton camera = place(new CameraButton(), 300, 200, page);
		camera.setText("Gate camera");
		camera.setSource(new OMLCommand("http://camera.example/stream"));

		ThermostatButton thermostat = place(new ThermostatButton(), 10, 300, page);
		thermostat.setPropertyValue("Source", new OMLCommand("HOUSE->Heating"));
		thermostat.setShowTemperature(true);

		List<ContainerComponent> widgets = Arrays.asList(button, slider, label, gps, camera, thermostat);
		List<Element> controls = controlsOfMainContainer();
		assertEquals(widgets.size(), controls.size());

		// The copies go, in the same order, onto a second page after its main container. So the
		// button copy is child 1 there and the thermostat copy is child 6.
		VisualPageDiagram other = ((Diagram) VisualBuilderUtils.createVisualBuilderPageDiagram("Copy", dcObject, null).getSpecificObject()).getDiagram();
		List<String> types = Arrays.asList("button", "slider", "label", "gps", "camera", "thermostat");
		for (int i = 0; i < widgets.size(); i++) {
			ContainerComponent original = widgets.get(i);
			ContainerComponent copy = original.getClass().getDeclaredConstructor().newInstance();
			place(copy, 0, 0, other);
			// readFromXML overwrites the id, text, skin, location and size taken from the control,
			// so placing the copy at 0,0 first has no effect on the comparison.
			copy.readFromXML(null, controls.get(i));

			assertEquals(types.get(i), controls.get(i).getAttribute("type"));
			assertEquals(original.getId(), copy.getId());
			assertEquals(original.getText(), copy.getText());
			assertEquals(original.getSkin(), copy.getSkin());
			assertEquals(original.getLocation(), copy.getLocation());
			assertEquals(original.getSize(), copy.getSize());
			// The thermostat is left out of the per-event comparison. Only its showTemperature
			// flag is checked below.
			if (original != thermostat) {
				for (String event : original.getAvailableEvents()) {
					assertEquals(original.getPropertyValue(event), copy.getPropertyValue(event), original.getId() + " " + event);
				}
			}
		}
		Button buttonCopy = (Button) other.getChildren().get(1);
		// The sync time reads back through the property as the string "5", not as a number.
		assertEquals("5", buttonCopy.getPropertyValue("Source sync time"));
		assertEquals(button.getFont().toMap(), buttonCopy.getFont().toMap());
		assertEquals(80f, ((Slider) other.getChildren().get(2)).getMaxValue());
		assertEquals(new RGB(255, 128, 0), ((TextLabel) other.getChildren().get(3)).getBackgroundProperties().getValue());
		assertEquals(52.25, ((GPSComponent) other.getChildren().get(4)).getLatitude());
		assertTrue(((ThermostatButton) other.getChildren().get(6)).isShowTemperature());
	}

	@Test
	void beaconZoneWrittenToXmlReadsBackItsBeaconsAndFont() throws Exception {
		BeaconZone zone = place(new BeaconZone(), 10, 10, page);
		Beacon beacon = new Beacon();
		beacon.setName("Door");
		beacon.setSerialNumber("B1");
		beacon.addBeaconEvent(new BeaconEvent("ONENTER", new OMLCommand("HOUSE->Lamp->SwitchOn()")));
		zone.getBeacons().add(beacon);
		// The font field is reached directly, which the shared package allows.
		zone.font.setRgb(new RGB(1, 2, 3));

		BeaconZone copy = new BeaconZone();
		// This copy is read without being placed on any page.
		copy.readFromXML(null, controlsOfMainContainer().get(0));
		assertEquals(1, copy.getBeacons().size());
		assertEquals("Door", copy.getBeacons().get(0).getName());
		assertEquals("B1", copy.getBeacons().get(0).getSerialNumber());
		assertEquals("HOUSE->Lamp->SwitchOn()", copy.getBeacons().get(0).getEventByName("ONENTER").getCommand().getOryginal());
		assertEquals(zone.font.toMap(), copy.font.toMap());
	}

	@Test
	void widgetInNestedContainerKeepsItsPlace() throws Exception {
		Container box = place(new Container(), 100, 100, page);
		box.setSize(new Dimension(200, 200));
		Button button = new Button();
		button.setParent(box);
		box.addChild(button);
		page.addChild(button);
		button.setLocation(new Point(130, 150));

		Element boxControl = controlsOfMainContainer().get(0);
		Element buttonControl = (Element) boxControl.getElementsByTagName("control").item(0);
		// A nested widget's x is written relative to its container: 130-100 gives 30.
		assertEquals("30", ((Element) buttonControl.getElementsByTagName("appereance").item(0)).getAttribute("x"));

		Container boxCopy = new Container();
		// Reading adds the parent's location back, so 30+100 gives 130 and the written y of 50
		// gives 150.
		boxCopy.setLocation(new Point(100, 100));
		Button copy = new Button();
		copy.setParent(boxCopy);
		copy.readFromXML(null, buttonControl);
		assertEquals(new Point(130, 150), copy.getLocation());
	}

	@Test
	void cluRenameUpdatesWidgetCommands() {
		TextLabel label = place(new TextLabel(), 0, 0, page);
		label.setSource(new OMLCommand("CLU1->Sensor->Value"));
		Button button = place(new Button(), 0, 0, page);
		button.setOnClick(new OMLCommand("CLU1->Lamp->SwitchOn()"));
		Gauge gauge = place(new Gauge(), 0, 0, page);
		// The command holds both CLU1 and CLU10, and only the whole name CLU1 is renamed.
		gauge.getEventTypes().put("ONCHANGE", new OMLCommand("x = CLU1->Lamp->Value + CLU10->Lamp->Value"));
		Slider slider = place(new Slider(), 0, 0, page);
		OMLCommand otherClu = new OMLCommand("CLU10->Dimmer->Value");
		slider.setSource(otherClu);

		assertTrue(label.updateCLUReferences("CLU1", "Kitchen"));
		assertTrue(button.updateCLUReferences("CLU1", "Kitchen"));
		assertTrue(gauge.updateCLUReferences("CLU1", "Kitchen"));
		// The slider refers only to CLU10, so the call returns false and the same command instance
		// is kept.
		assertFalse(slider.updateCLUReferences("CLU1", "Kitchen"));

		assertEquals("Kitchen->Sensor->Value", label.getSource().getOryginal());
		assertEquals("Kitchen->Lamp->SwitchOn()", button.getOnClick().getOryginal());
		assertEquals("x = Kitchen->Lamp->Value + CLU10->Lamp->Value", gauge.getEventTypes().get("ONCHANGE").getOryginal());
		assertSame(otherClu, slider.getSource());
	}
}
