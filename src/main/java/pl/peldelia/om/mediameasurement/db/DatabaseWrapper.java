/*
 * Owns one lazily opened SQLite JDBC connection to a project's measurements.db file, creating the
 * schema when the file is empty and running the migration check when it opens. It also records the
 * file's byte length so callers can ask whether the file changed since the last recorded size. The
 * connection is a single field, opened by getConnection or create and cleared by close.
 */
package pl.peldelia.om.mediameasurement.db;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

import pl.peldelia.om.mediameasurement.db.table.CluSyncTimeTable;
import pl.peldelia.om.mediameasurement.db.table.MeasurementTable;
import pl.peldelia.om.mediameasurement.db.table.MeasurementTypeTable;
import pl.peldelia.om.mediameasurement.db.table.ModuleTable;
import pl.peldelia.om.mediameasurement.db.table.SettingsTable;

public class DatabaseWrapper {

	public static final String LAST_CLOUD_SYNC = "LAST_CLOUD_SYNC";

	/**
	 * JDBC URL pattern for SQLite; open fills %s with the absolute file path.
	 */
	private static String dbPath = "jdbc:sqlite:%s";

	private static Logger log = Logger.getLogger(DatabaseWrapper.class);

	private final String path;

	private Connection connection;

	/**
	 * Byte length last recorded by checkIfExists or setNewSavedFileSize; checkIfChanged compares
	 * the current length against it.
	 */
	private long fileLength;

	private final MigrationHandler migrationHandler = new MigrationHandler();

	/**
	 * @param project
	 *            project containing the measurements database file
	 */
	public DatabaseWrapper(IProject project) {
		path = project.getFile(new Path("measurements.db")).getLocation().toFile().getAbsolutePath();
		fileLength = 0L;
	}

	/**
	 *
	 * @param migrate
	 *            whether to run the migration check after opening
	 */
	private void open(boolean migrate) {
		// Errors, including a missing driver class or a failed migration, are only logged, and
		// connection stays null if getConnection itself failed.
		try {
			Class.forName("org.sqlite.JDBC");
			connection = DriverManager.getConnection(String.format(dbPath, path));
			if (migrate) {
				migrationHandler.checkForMigration();
			}
		} catch (Exception e) {
			log.error("Error while opening database: " + e.getMessage());
		}
	}

	public void checkIfExists() throws SQLException {
		// File.length returns 0 for a missing file, so both a missing and an empty file lead to
		// schema creation.
		fileLength = new File(path).length();
		if (fileLength == 0) {
			create();
		}
	}

	public boolean checkIfChanged() {
		if (new File(path).length() != fileLength) {
			return true;
		}
		return false;
	}

	public void create() throws SQLException {
		// Opens without migrating, because migration reads Settings and writes MeasurementType,
		// which exist only after the statements below; the LAST_CLOUD_SYNC seed and the migration
		// run after table creation for the same reason.
		open(false);

		// open swallows its errors, so a null connection here is the only sign that opening
		// failed.
		if (connection == null) {
			throw new IllegalStateException("Connection to database must be open");
		}

		Statement stat = connection.createStatement();
		stat.execute(ModuleTable.CREATE_TABLE);
		stat.close();

		stat = connection.createStatement();
		stat.execute(MeasurementTable.CREATE_TABLE);
		stat.close();

		stat = connection.createStatement();
		stat.execute(MeasurementTable.CREATE_INDEX);
		stat.close();

		stat = connection.createStatement();
		stat.execute(CluSyncTimeTable.CREATE_TABLE);
		stat.close();

		stat = connection.createStatement();
		stat.execute(SettingsTable.CREATE_TABLE);
		stat.close();

		stat = connection.createStatement();
		stat.execute(MeasurementTypeTable.CREATE_TABLE);
		stat.close();

		DataService.addSetting(LAST_CLOUD_SYNC, String.valueOf(0L));

		migrationHandler.checkForMigration();
	}

	public void setNewSavedFileSize() {
		fileLength = new File(path).length();
	}

	public void close() {
		if (connection != null) {
			try {
				connection.close();
				connection = null;
			} catch (SQLException e) {
				log.error("Error while closing database connection: " + e.getMessage());
			}
		}
	}

	/**
	 *
	 * @return Connection for measurements database
	 */
	public Connection getConnection() {
		// Opens lazily and runs the migration check on first use, also after close.
		if (connection == null) {
			open(true);
		}
		return connection;
	}

}
