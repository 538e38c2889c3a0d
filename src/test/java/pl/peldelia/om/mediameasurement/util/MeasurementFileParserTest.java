/*
 * Checks that MeasurementFileParser converts each row's local time with the UTC offset in force on
 * that row's own day rather than with one offset for the whole file. The input is a one-module
 * byte array parsed with Europe/Warsaw as the default zone.
 */
package pl.peldelia.om.mediameasurement.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HexFormat;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import pl.peldelia.om.mediameasurement.db.model.Measurement;

class MeasurementFileParserTest {

	@Test
	void eachRowTakesTheZoneOffsetOfItsOwnDate() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"));
		try {
			// one module; rows 2024-01-15 10:00 (winter time) and 2024-07-15 10:00 (summer time), local
			MeasurementFileParser parser = new MeasurementFileParser(HexFormat.of().parseHex("4D4541533031" + "1900"
					+ "0000" + "01" + "01" + "00008040" + "3030303031413242" + "00"
					+ "2002A565" + "C8"
					+ "20F39466" + "C8"));
			// The header, the module list and the body are read in this order, with the body last.
			parser.parseHeader();
			parser.getModulesList();
			List<Measurement> rows = parser.parseBody();

			// Both rows are 10:00 local: the winter row is 09:00 UTC at +1, and the summer row is
			// 08:00 UTC at +2. Using one offset for both would put the second row an hour, 3600000
			// ms, off.
			assertEquals(1705309200000L, rows.get(0).getTimestamp());
			assertEquals(1721030400000L, rows.get(1).getTimestamp());
		} finally {
			// Restoring the zone in finally keeps the Warsaw default from leaking into other
			// tests.
			TimeZone.setDefault(zone);
		}
	}
}
