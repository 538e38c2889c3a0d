/*
 * Checks DataService's range sums for one module's measurements in a folder project, grouped per
 * hour of a day, per day of a month and per month.
 */
package pl.peldelia.om.mediameasurement.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.peldelia.om.mediameasurement.MeasurementProject;
import pl.peldelia.om.mediameasurement.db.DataService.ValuesType;
import pl.peldelia.om.mediameasurement.db.model.Measurement;
import pl.peldelia.om.mediameasurement.db.model.Module;

class DataServiceTest {

	@TempDir
	Path dir;

	@Test
	void rangeValuesAreSummedPerHourDayAndMonthFromIncludedToExcluded() throws Exception {
		DatabaseWrapper database = MeasurementProject.open(dir.toFile());
		try {
			Module module = DataService.save(new Module("00001A2B", 0, 1, 1));
			// The 64 lies before from and the 32 at to, so neither is counted; the other values
			// are distinct powers of two, so each sum shows which values it holds.
			DataService.batchSave(List.of(at("2023-12-31T23:45", 64, module), at("2024-01-15T10:00", 1, module),
					at("2024-01-15T10:15", 2, module), at("2024-01-15T11:00", 4, module), at("2024-01-16T10:00", 8, module),
					at("2024-02-01T00:00", 16, module), at("2024-03-01T00:00", 32, module)));
			long from = at("2024-01-01T00:00", 0, module).getTimestamp();
			long to = at("2024-03-01T00:00", 0, module).getTimestamp();

			// DAILY_RANGE keys by hour and day: 10:00 and 10:15 on day 15 give 1+2=3 under 10-15.
			// MONTHLY keys by day, so 15 gets 1+2+4=7; ANNUAL keys by month, so 01 gets
			// 1+2+4+8=15.
			assertEquals(Map.of("10-15", 3.0, "11-15", 4.0, "10-16", 8.0, "00-01", 16.0),
					DataService.getRangeValuesForModule(module, from, to, ValuesType.DAILY_RANGE));
			assertEquals(Map.of("15", 7.0, "16", 8.0, "01", 16.0), DataService.getRangeValuesForModule(module, from, to, ValuesType.MONTHLY));
			assertEquals(Map.of("01", 15.0, "02", 16.0), DataService.getRangeValuesForModule(module, from, to, ValuesType.ANNUAL));
		} finally {
			database.close();
		}
	}

	/** A value at a local time. */
	private static Measurement at(String time, float value, Module module) {
		// The local time is turned into epoch milliseconds through the system's default zone.
		return new Measurement(LocalDateTime.parse(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), value, module.getId());
	}
}
