/*
 * Static data-access layer over the SQLite measurements database: each database call takes the
 * shared connection from TreeModel's measurement database, runs one SQL statement or batch, and
 * maps rows through the table helper classes. Most methods report failure by printing or
 * swallowing the SQLException and returning null, false or an empty map; batchSave instead rolls
 * back and rethrows. A sent flag on each measurement row separates unsent rows from sent ones, and
 * getSyncTime derives a sync start time from the LAST_CLOUD_SYNC setting, falling back to the
 * stored data.
 */
package pl.peldelia.om.mediameasurement.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.peldelia.om.mediameasurement.db.model.CluSyncTime;
import pl.peldelia.om.mediameasurement.db.model.Measurement;
import pl.peldelia.om.mediameasurement.db.model.MeasurementType;
import pl.peldelia.om.mediameasurement.db.model.Module;
import pl.peldelia.om.mediameasurement.db.table.CluSyncTimeTable;
import pl.peldelia.om.mediameasurement.db.table.MeasurementTable;
import pl.peldelia.om.mediameasurement.db.table.MeasurementTypeTable;
import pl.peldelia.om.mediameasurement.db.table.ModuleTable;
import pl.peldelia.om.mediameasurement.db.table.SettingsTable;
import pl.peldelia.om.mediameasurement.util.SyncUtils;
import pl.peldelia.om.model.service.TreeModel;

public class DataService {

	/**
	 * The single %s is replaced by a ValuesType format through String.format before preparing, so
	 * strftime groups rows by month, day or hour; timestamp is divided by 1000 because 'unixepoch'
	 * expects seconds and the column holds milliseconds, and 'localtime' buckets by the local
	 * clock. The range includes from and excludes to, and each bucket holds the sum of values, not
	 * an average.
	 */
	private static final String MONTH_AVERAGE_QUERY = " SELECT  strftime('%s', timestamp / 1000, 'unixepoch', 'localtime') as interval, sum(value) AS amount  FROM  MEASUREMENT  WHERE moduleId = ? AND timestamp >= ? AND timestamp < ?  GROUP BY interval ORDER BY timestamp ASC;";

	/**
	 * Returns per-bucket sums for one module keyed by the bucket as a number; the result is an
	 * empty map when there are no rows or when the query fails, since the exception is only
	 * printed.
	 */
	@SuppressWarnings("boxing")
	public static Map<Integer, Double> getValuesForModule(Module module, long from, long to, ValuesType valuesType) {
		// LinkedHashMap keeps the buckets in the order the query returns them, which is sorted by
		// timestamp.
		Map<Integer, Double> valuesMap = new LinkedHashMap<>();
		try (PreparedStatement ps = TreeModel.getInstance().getMeasurementDatabase().getConnection()
					.prepareStatement(String.format(MONTH_AVERAGE_QUERY, valuesType.toString()))) {
			ps.setLong(1, module.getId());
			ps.setLong(2, from);
			ps.setLong(3, to);
			ResultSet rs = ps.executeQuery();
			for (; rs.next();) {
				// The text label is read as an int, e.g. hour '07' becomes key 7 and month '03'
				// becomes key 3.
				int hour = rs.getInt("interval");
				float avg = rs.getFloat("amount");
				valuesMap.put(hour, (double) avg);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return valuesMap;
	}

	/**
	 * Runs the same query as getValuesForModule but keeps the label as text, so a composite format
	 * such as DAILY_RANGE yields keys like '07-15' (hour 07 on day 15) that a number cannot hold.
	 */
	@SuppressWarnings("boxing")
	public static Map<String, Double> getRangeValuesForModule(Module module, long from, long to,
			ValuesType valuesType) {
		Map<String, Double> valuesMap = new LinkedHashMap<>();
		try (PreparedStatement ps = TreeModel.getInstance().getMeasurementDatabase().getConnection()
					.prepareStatement(String.format(MONTH_AVERAGE_QUERY, valuesType.toString()))) {
			ps.setLong(1, module.getId());
			ps.setLong(2, from);
			ps.setLong(3, to);
			ResultSet rs = ps.executeQuery();
			for (; rs.next();) {
				String hour = rs.getString("interval");
				float avg = rs.getFloat("amount");
				valuesMap.put(hour, (double) avg);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return valuesMap;
	}

	/**
	 * Each constant carries an SQLite strftime format that toString returns; it is substituted
	 * into MONTH_AVERAGE_QUERY to choose the grouping: %m month 01 to 12, %d day of month, %H hour
	 * 00 to 23, and %H-%d hour plus day.
	 */
	public enum ValuesType {

		ANNUAL("%m"), MONTHLY("%d"), DAILY("%H"), DAILY_RANGE("%H-%d");

		private final String text;

		private ValuesType(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * Matches the serial against the name column together with index and type; returns the first
	 * match, or null both when none exists and when the query fails, so callers cannot tell the
	 * two apart.
	 */
	public static Module getModuleByName(String serial, int index, int type) {
		String query = "SELECT * FROM MODULE WHERE `name` = ? AND `index`  = ? and `type` = ?;";

		Connection con = TreeModel.getInstance().getMeasurementDatabase().getConnection();
		try (PreparedStatement ps = con.prepareStatement(query)) {
			ps.setString(1, serial);
			ps.setInt(2, index);
			ps.setInt(3, type);
			ResultSet rs = ps.executeQuery();

			if (rs.next()) {
				return ModuleTable.map(rs);
			} else
				return null;

		} catch (SQLException e) {
			return null;
		}
	}

	/**
	 * Returns every module row, or null on an SQL error rather than an empty list.
	 */
	public static List<Module> getAllModules() {
		String query = "SELECT * FROM MODULE;";

		Connection con = TreeModel.getInstance().getMeasurementDatabase().getConnection();
		try {
			PreparedStatement ps = con.prepareStatement(query);

			ResultSet rs = ps.executeQuery();
			return ModuleTable.mapList(rs);

		} catch (SQLException e) {
			return null;
		}
	}

	/**
	 * Reads only the timestamp column of the module's rows at or after from, oldest first; value
	 * is not selected here, unlike getMeasurementsToSyncWithValues.
	 */
	public static List<Measurement> getMeasurementsToSync(Module module, long from) {
		String query = "SELECT `timestamp` FROM Measurement WHERE `moduleId` = ? AND `timestamp` >= ? ORDER BY `timestamp` ASC ;";

		Connection con = TreeModel.getInstance().getMeasurementDatabase().getConnection();
		try {
			PreparedStatement ps = con.prepareStatement(query);
			ps.setLong(1, module.getId());
			ps.setLong(2, from);

			ResultSet rs = ps.executeQuery();
			return MeasurementTable.mapList(rs);

		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Earliest measurement across all modules, used by getSyncTime when no sync time is recorded;
	 * null for an empty table or on error.
	 */
	private static Measurement getFirstMeasurement() {
		String query = "SELECT `timestamp` FROM Measurement ORDER BY `timestamp` ASC "
				+ " LIMIT 1;";

		Connection con = TreeModel.getInstance().getMeasurementDatabase().getConnection();
		try {
			PreparedStatement ps = con.prepareStatement(query);

			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return null;
			return MeasurementTable.map(rs);

		} catch (SQLException e) {
			return null;
		}
	}

	/**
	 * Here from acts as an upper bound: the query returns the module's unsent rows (sent = 0) with
	 * timestamp at or before it, oldest first, reading both timestamp and value.
	 */
	public static List<Measurement> getMeasurementsToSyncWithValues(Module module, long from) {
		String query = "SELECT `timestamp`, `value` FROM Measurement WHERE `moduleId` = ? AND `sent` = 0 AND `timestamp` <= ?"
				+ "ORDER BY `timestamp` ASC ;";

		Connection con = TreeModel.getInstance().getMeasurementDatabase().getConnection();
		try {
			PreparedStatement ps = con.prepareStatement(query);
			ps.setLong(1, module.getId());
			ps.setLong(2, from);

			ResultSet rs = ps.executeQuery();
			return MeasurementTable.mapList(rs);

		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sets sent = 1 on all of the module's rows with no timestamp or sent condition, so it also
	 * marks rows outside any range read earlier.
	 */
	public static void updateMeasurementsSentColumn(Module module) {
		String query = "UPDATE Measurement SET `sent` = 1 WHERE `moduleId` = ? ;";

		Connection con = TreeModel.getInstance().getMeasurementDatabase().getConnection();
		try {
			PreparedStatement ps = con.prepareStatement(query);
			ps.setLong(1, module.getId());
			ps.execute();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts the module and then reads it back by name, index and type, so the returned object
	 * comes from the stored row; if the insert fails the error is printed and the lookup still
	 * runs, returning an existing matching row or null.
	 */
	public static Module save(Module module) {
		Connection connection = TreeModel.getInstance().getMeasurementDatabase().getConnection();
		try {
			PreparedStatement ps = ModuleTable.getInsertQuery(connection);

			ModuleTable.bindInsertQuery(ps, module);

			ps.execute();
			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return getModuleByName(module.getName(), module.getIndex(), module.getType());
	}

	/**
	 * Inserts a new sync-time row; updateCluSyncTime only changes existing rows, so a serial must
	 * be saved once before it can be updated.
	 */
	public static void save(CluSyncTime syncTime) {
		Connection connection = TreeModel.getInstance().getMeasurementDatabase().getConnection();
		try {
			PreparedStatement ps = CluSyncTimeTable.getInsertQuery(connection);

			CluSyncTimeTable.bindInsertQuery(ps, syncTime);

			ps.execute();
			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Visible within the package, where MigrationHandler uses it to insert the default measurement
	 * type.
	 */
	protected static void save(MeasurementType measurementType) {
		Connection connection = TreeModel.getInstance().getMeasurementDatabase().getConnection();
		try {
			PreparedStatement ps = MeasurementTypeTable.getInsertQuery(connection);

			MeasurementTypeTable.bindInsertQuery(ps, measurementType);

			ps.execute();
			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Save multiple
	 * 
	 * @param measurements
	 */
	public static void batchSave(List<Measurement> measurements) throws SQLException {
		// Auto-commit is off so the whole batch commits as one transaction; a failed batch is rolled
		// back and its error passed on, and auto-commit is turned back on either way.
		Connection connection = TreeModel.getInstance().getMeasurementDatabase().getConnection();
		try {

			connection.setAutoCommit(false);
			try (PreparedStatement ps = MeasurementTable.getInsertQuery(connection)) {

				// An empty list adds nothing to the batch, so executeBatch runs no inserts and the
				// commit writes nothing.
				for (Measurement measurement : measurements) {
					MeasurementTable.bindInsertQuery(ps, measurement);
					ps.addBatch();
				}
				ps.executeBatch();
			}
			connection.commit();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				connection.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			// The try block can only throw SQLException or unchecked exceptions, so rethrowing the
			// caught Exception still fits the throws SQLException clause.
			throw e;
		} finally {
			try {
				connection.setAutoCommit(true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the sync time stored for a serial, or null when none is stored or the query fails.
	 */
	public static CluSyncTime getCluSyncTime(String serial) {
		String query = "SELECT * FROM CluSyncTime WHERE `serial` = ? ;";

		Connection con = TreeModel.getInstance().getMeasurementDatabase().getConnection();
		try {
			PreparedStatement ps = con.prepareStatement(query);
			ps.setString(1, serial);

			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return null;
			return CluSyncTimeTable.map(rs);

		} catch (SQLException e) {
			return null;
		}
	}

	/**
	 * Changes lastSync of an existing row and returns false when no row has that serial (nothing
	 * is inserted) or on error; the binds are set out of order, but index 1 is lastSync and index
	 * 2 is serial, matching the placeholders.
	 */
	@SuppressWarnings("boxing")
	public static boolean updateCluSyncTime(CluSyncTime cluSyncTime) {
		String query = "UPDATE CluSyncTime SET lastSync = ? WHERE serial = ?";

		Connection con = TreeModel.getInstance().getMeasurementDatabase().getConnection();
		try {
			PreparedStatement ps = con.prepareStatement(query);
			ps.setString(2, cluSyncTime.getSerial());
			ps.setLong(1, cluSyncTime.getLastSync());
			if (ps.executeUpdate() > 0) {
				return true;
			}
			return false;

		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * Returns a setting's value as text, or null when an SQLException occurs; MigrationHandler
	 * treats a null result as an absent version.
	 */
	public static String getSetting(String name) {
		String query = "SELECT `value` FROM Settings WHERE `name` = ? ;";

		Connection con = TreeModel.getInstance().getMeasurementDatabase().getConnection();
		try {
			PreparedStatement ps = con.prepareStatement(query);
			ps.setString(1, name);

			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getString("value");

		} catch (SQLException e) {
			return null;
		}
	}

	/**
	 * Inserts a new setting and reports success; DatabaseWrapper.create uses it to seed
	 * LAST_CLOUD_SYNC and MigrationHandler uses it to seed DB_VERSION.
	 */
	protected static boolean addSetting(String name, String value) {
		Connection connection = TreeModel.getInstance().getMeasurementDatabase().getConnection();
		try {
			PreparedStatement ps = SettingsTable.getInsertQuery(connection);

			SettingsTable.bindInsertQuery(ps, name, value);
			ps.execute();
			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Only changes an existing row: if no setting has that name, nothing is written and no error
	 * is raised, so a new name has to go through addSetting first.
	 */
	public static void updateSetting(String name, String value) {
		String query = "UPDATE Settings set `value` = ? WHERE `name` = ? ;";

		Connection con = TreeModel.getInstance().getMeasurementDatabase().getConnection();
		try {
			PreparedStatement ps = con.prepareStatement(query);
			ps.setString(1, value);
			ps.setString(2, name);

			ps.execute();

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both lookups by name and by id return null either when no type matches or after printing an
	 * SQL error.
	 */
	public static MeasurementType getMeasurementType(String name) {
		String query = "SELECT * FROM MeasurementType WHERE `name` = ? ;";

		Connection con = TreeModel.getInstance().getMeasurementDatabase().getConnection();
		try {
			PreparedStatement ps = con.prepareStatement(query);
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return null;
			return MeasurementTypeTable.map(rs);

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static MeasurementType getMeasurementType(long id) {
		String query = "SELECT * FROM MeasurementType WHERE `id` = ? ;";

		Connection con = TreeModel.getInstance().getMeasurementDatabase().getConnection();
		try {
			PreparedStatement ps = con.prepareStatement(query);
			ps.setLong(1, id);
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return null;
			return MeasurementTypeTable.map(rs);

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sync start time in milliseconds: the stored LAST_CLOUD_SYNC if positive, else the earliest
	 * measurement's timestamp, else a time derived from the end of the current quarter. The
	 * setting is seeded with 0 by DatabaseWrapper.create, so 0 means no sync was recorded; a
	 * missing or non-numeric value makes Long.valueOf throw NumberFormatException.
	 */
	public static Long getSyncTime() {

		long lastSync = Long.valueOf(DataService.getSetting(DatabaseWrapper.LAST_CLOUD_SYNC));

		if (lastSync > 0L) {
			return lastSync;
		} else {
			Measurement measurement = getFirstMeasurement();
			if (measurement != null) {
				return measurement.getTimestamp();
			} else {
				// one hour before the calculated start time
				return SyncUtils.calculateEndOfCurrentQuarter() - 3600000L;
			}
		}
	}

}
