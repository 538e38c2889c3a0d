/*
 * Drives CluSyncManager through a measurement sync in two ways: against a CluStandInProcess
 * reached over its address, and against a binary file written straight into the project directory.
 * The first test calls the start command, download, parse, sync-time update and finish command in
 * turn. It then checks that every parsed row is stored under the module and that the CLU's last
 * sync time equals the newest stored timestamp. The second test checks the module records and
 * values from EXAMPLE, that parsing the same file again adds nothing, and that a storage failure
 * surfaces as SQLException. Both tests change the default time zone and restore it in finally.
 */
package pl.peldelia.om.mediameasurement.sync.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.peldelia.om.cipher.CipherKey;
import pl.peldelia.om.communication.CluStandInProcess;
import pl.peldelia.om.mediameasurement.MeasurementProject;
import pl.peldelia.om.mediameasurement.db.DataService;
import pl.peldelia.om.mediameasurement.db.DatabaseWrapper;
import pl.peldelia.om.mediameasurement.db.model.Measurement;
import pl.peldelia.om.mediameasurement.db.model.Module;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.utils.CipherKeyUtils;

class CluSyncManagerTest {

	/** The example of the file format: two modules, rows 2024-01-15 10:00 and 10:15 local time. */
	private static final String EXAMPLE = "4D4541533031 2A00"
			+ "0000 01 01 00008040 3030303031413242 00"
			+ "0100 02 02 0000003F 3030303031413243 01"
			+ "2002A565 C8 1000"
			+ "A405A565 64 0001";

	/**
	 * JUnit injects a fresh temporary directory for each test, so the library, CLU configuration
	 * and measurement project of one test are not shared with the other.
	 */
	@TempDir
	Path dir;

	@Test
	void measurementsOfTheCluAreStoredAndTheSyncTimeRecorded() throws Exception {
		// The library directory holds one CLU description and is handed to the CluStandInProcess
		// together with the configuration root created next.
		Path library = Files.createDirectories(dir.resolve("interfaces"));
		Files.write(library.resolve("clu_test.xml"), "<clu firmwareType=\"0x01\" firmwareVersion=\"1.0\" hardwareType=\"0x13\" hardwareVersion=\"1\"/>".getBytes());
		// The om.lua line declares mm_6699 with the quoted text 00001A2B, which is the module name
		// queried after the sync.
		Path configuration = Files.createDirectories(dir.resolve("clu/a")).resolve("om.lua");
		Files.write(configuration, "mm_6699 = OBJECT:new(2, 0x00001a2b, 0x13, \"00001A2B\") -- 6699 2 1.0\n".getBytes(StandardCharsets.UTF_8));
		// The key is built from the same material and init vector that are later passed to the
		// process as text, and it is set as the project cipher key before the manager is created.
		byte[] material = CipherKeyUtils.getKeyMaterial();
		byte[] initVector = CipherKeyUtils.getInitVector();
		CipherKey key = new CipherKey(material, initVector);
		key.generate();
		TreeModel.getInstance().getProjectProperties().setProjectCipherKey(key);
		// the stand-in's rows are its local wall-clock quarters; read in a zone without DST each is a slot of its own
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// The project is opened in its own subdirectory, apart from the library and configuration
		// directories; the wrapper is closed in finally.
		DatabaseWrapper database = MeasurementProject.open(Files.createDirectories(dir.resolve("project")).toFile());

		// The key goes to the process as two Base64 parts joined by a colon: material first, then
		// the init vector.
		String storedKey = Base64.getEncoder().encodeToString(material) + ":" + Base64.getEncoder().encodeToString(initVector);
		try (CluStandInProcess standIn = new CluStandInProcess(dir.resolve("clu").toFile(), library.toFile(), "--key", storedKey)) {
			// The process address is registered as an encryption CLU with true before the manager
			// for it is created.
			TreeModel.getInstance().getProjectProperties().addEncryptionClu(standIn.address, true);
			// The manager works with the CLU named Home at the process address; the second
			// argument is left null.
			CluSyncManager manager = new CluSyncManager(new CLU("Home", standIn.address), null);

			// Each step is checked before the next: the start reply must end in SUCCESS_RESPONSE,
			// the download must report true, and the parse must yield 1345 rows.
			assertTrue(manager.sendStartCommand().endsWith(CluSyncManager.SUCCESS_RESPONSE));
			assertTrue(manager.downloadMeasurementFile());
			assertEquals(1345, manager.parseMeasurementFile());
			// The sync time is recorded after parsing and before the finish command; the log line
			// confirms that the process saw the finish, waiting with the 5000 timeout.
			manager.updateLastSyncTime();
			manager.sendFinishCommand(CluSyncManager.FINISH_SUCCESS_COMMAND);
			assertTrue(standIn.logged("Measurement file download finished: ok", 5000));

			// Long.MAX_VALUE as the bound takes every stored row. The count must match the parse
			// result, and the timestamp of the last row, at index 1344, must be the recorded last
			// sync of Home.
			List<Measurement> stored = DataService.getMeasurementsToSyncWithValues(DataService.getModuleByName("00001A2B", 0, 1), Long.MAX_VALUE);
			assertEquals(1345, stored.size());
			assertEquals(stored.get(1344).getTimestamp(), DataService.getCluSyncTime("Home").getLastSync());
		} finally {
			// This runs even when an assertion fails, so later tests see the original default zone
			// and no open database.
			database.close();
			TimeZone.setDefault(zone);
		}
	}

	@Test
	void theExampleFileGivesItsModulesAndValuesAndIsStoredOnce() throws Exception {
		// Warsaw is UTC+1 in winter, so the expected 1705309200000, which is 09:00 UTC, reads as
		// 10:00 local; the second row is 900000 ms, a quarter hour, later.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"));
		// The project is opened in the temp directory itself, which is where meas.bin is written
		// next.
		DatabaseWrapper database = MeasurementProject.open(dir.toFile());
		try {
			// Spaces only group the fields for reading and are stripped before the hex is turned
			// into bytes.
			Files.write(dir.resolve("meas.bin"), HexFormat.of().parseHex(EXAMPLE.replace(" ", "")));
			// Only parseMeasurementFile is called, so no start or download command is sent to this
			// address.
			CluSyncManager manager = new CluSyncManager(new CLU("Home", "127.0.0.1"), null);
			// Two modules with two rows each give 4. The second parse reports 4 again, yet the
			// value lists below still hold two rows per module, so the rows are not stored twice.
			assertEquals(4, manager.parseMeasurementFile());
			assertEquals(4, manager.parseMeasurementFile());

			List<Module> modules = DataService.getAllModules();
			// Each module is rendered as name, index, type and measurement type id, and 00001A2B
			// comes first.
			assertEquals(List.of("00001A2B 0 1 1", "00001A2C 1 2 1"), modules.stream()
					.map(m -> m.getName() + " " + m.getIndex() + " " + m.getType() + " " + m.getMeasurementTypeId()).toList());
			// The two modules hold different values for the same two instants: 1.0 then 0.5, and
			// 8.0 then 128.0.
			assertEquals(List.of("1705309200000=1.0", "1705310100000=0.5"), values(modules.get(0)));
			assertEquals(List.of("1705309200000=8.0", "1705310100000=128.0"), values(modules.get(1)));

			// values that can't be stored are no success for the sync job
			TreeModel.getInstance().getMeasurementDatabase().getConnection().createStatement().execute("DROP TABLE `Measurement`");
			// With the Measurement table dropped through the project's own connection, the parse
			// must throw SQLException instead of returning a count.
			assertThrows(SQLException.class, manager::parseMeasurementFile);
		} finally {
			database.close();
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * Renders every stored row of the module as timestamp=value, in the order the query returns
	 * them; Long.MAX_VALUE as the bound includes all rows.
	 */
	private static List<String> values(Module module) {
		return DataService.getMeasurementsToSyncWithValues(module, Long.MAX_VALUE).stream()
				.map(m -> m.getTimestamp() + "=" + m.getValue()).toList();
	}
}
