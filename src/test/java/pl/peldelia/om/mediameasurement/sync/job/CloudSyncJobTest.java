/*
 * Tests CloudSyncJob against a separate Java server process run from a source file. Three projects
 * open in turn in subfolders of a temporary directory, save values and run the job; every value
 * must end up marked sent, and the second project must also receive the values the first pushed. A
 * second test checks SyncUtils' private quarter rounding by reflection.
 */
package pl.peldelia.om.mediameasurement.sync.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.Gson;

import pl.peldelia.om.mediameasurement.MeasurementProject;
import pl.peldelia.om.mediameasurement.db.DataService;
import pl.peldelia.om.mediameasurement.db.DatabaseWrapper;
import pl.peldelia.om.mediameasurement.db.model.Measurement;
import pl.peldelia.om.mediameasurement.db.model.Module;
import pl.peldelia.om.mediameasurement.util.SyncUtils;
import pl.peldelia.om.model.service.TreeModel;

class CloudSyncJobTest {

	private static final long QUARTER = 15 * 60 * 1000L;

	@TempDir
	Path dir;

	/**
	 * The same project on two computers: the first pushes its values, the second pulls them and
	 * pushes its own.
	 */
	@Test
	void cloudSyncPushesUnsentValuesMarksThemSentAndPullsTheValuesItLacks() throws Exception {
		Process cloud = startCloudStandIn();
		try {
			// The system id is cleared once, before the first project opens.
			TreeModel.getInstance().getProjectProperties().setSystemId(null);
			// Eight quarters before the end of the current quarter, so the values at start plus
			// four and five quarters lie at least three quarters in the past.
			long start = SyncUtils.calculateEndOfCurrentQuarter() - 8 * QUARTER;

			DatabaseWrapper first = MeasurementProject.open(Files.createDirectories(dir.resolve("first")).toFile());
			Module a = DataService.save(new Module("00001A2B", 0, 1, 1));
			DataService.batchSave(List.of(new Measurement(start + 4 * QUARTER, 1.5f, a.getId()), new Measurement(start + 5 * QUARTER, 2.5f, a.getId())));
			assertEquals(Status.OK_STATUS, new CloudSyncJob(null, false).run(null));
			// An empty list means the run marked every value of module a as sent.
			assertEquals(List.of(), DataService.getMeasurementsToSyncWithValues(a, Long.MAX_VALUE));
			String systemId = TreeModel.getInstance().getProjectProperties().getSystemId();
			// The system id in use after the sync is written to properties.xml in the first
			// project's folder.
			assertTrue(Files.readString(dir.resolve("first/properties.xml")).contains(systemId));
			first.close();

			DatabaseWrapper second = MeasurementProject.open(Files.createDirectories(dir.resolve("second")).toFile());
			Module b = DataService.save(new Module("00001A2C", 1, 2, 1));
			DataService.batchSave(List.of(new Measurement(start, 8f, b.getId())));
			assertEquals(Status.OK_STATUS, new CloudSyncJob(null, false).run(null));
			assertEquals(List.of(), DataService.getMeasurementsToSyncWithValues(b, Long.MAX_VALUE));
			// The second project never saved module 00001A2B; it holds it because its sync pulled
			// it.
			Module pulled = DataService.getModuleByName("00001A2B", 0, 1);
			// Each pulled timestamp is paired with its value, read back as the one-millisecond
			// range starting there.
			assertEquals(List.of((start + 4 * QUARTER) + "=1.5", (start + 5 * QUARTER) + "=2.5"), DataService.getMeasurementsToSync(pulled, 0L)
					.stream().map(m -> m.getTimestamp() + "=" + valueAt(pulled, m.getTimestamp())).toList());
			second.close();

			// a value of the current quarter alone is pushed too
			DatabaseWrapper third = MeasurementProject.open(Files.createDirectories(dir.resolve("third")).toFile());
			Module c = DataService.save(new Module("00001A2D", 2, 1, 1));
			// The current time lies inside the current quarter, before the end the sync reaches
			// to.
			DataService.batchSave(List.of(new Measurement(System.currentTimeMillis(), 3f, c.getId())));
			assertEquals(Status.OK_STATUS, new CloudSyncJob(null, false).run(null));
			assertEquals(List.of(), DataService.getMeasurementsToSyncWithValues(c, Long.MAX_VALUE));
			third.close();
		} finally {
			cloud.destroy();
		}
	}

	/**
	 * The sync reaches to the end of the current quarter: in a quarter's first minute too (15 gives
	 * the end of 15-30, not 15 itself).
	 */
	@Test
	void aMinuteRoundsUpToTheEndOfItsQuarter() throws Exception {
		Method nextQuarter = SyncUtils.class.getDeclaredMethod("getNextQuarter", int.class);
		nextQuarter.setAccessible(true);
		List<Object> ends = new ArrayList<>();
		for (int minute : new int[] { 0, 14, 15, 30, 45, 59 })
			ends.add(nextQuarter.invoke(null, minute));
		assertEquals(List.of(15, 15, 30, 45, 60, 60), ends);
	}

	private static float valueAt(Module module, long timestamp) {
		// A one-millisecond range holds only the value at timestamp, so its first map value is
		// that value.
		return DataService.getRangeValuesForModule(module, timestamp, timestamp + 1, DataService.ValuesType.DAILY_RANGE).values().iterator().next().floatValue();
	}

	/**
	 * Starts stubs/cloud on a free port and points the program at it.
	 */
	private static Process startCloudStandIn() throws Exception {
		// The jar or folder that holds Gson goes on the server's class path.
		String gson = new File(Gson.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", gson,
				"stubs/cloud/CloudStandIn.java", "--port", "0").redirectErrorStream(true).start();
		BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line = output.readLine();
		// The first line of merged output must announce the listening address; otherwise the
		// process is stopped and the test fails.
		if (line == null || !line.contains("listening on ")) {
			process.destroy();
			throw new IllegalStateException("Cloud stand-in did not start: " + line);
		}
		// The URL is everything from the first http in that line.
		System.setProperty("om.cloud.url", line.substring(line.indexOf("http")));
		// Later output is copied to standard output on a daemon thread, so the process does not
		// stall on a full output pipe and the thread does not keep the JVM alive.
		Thread drain = new Thread(() -> output.lines().forEach(System.out::println));
		drain.setDaemon(true);
		drain.start();
		return process;
	}
}
