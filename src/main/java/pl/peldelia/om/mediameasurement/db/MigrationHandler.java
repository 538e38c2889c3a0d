/*
 * Brings stored data up to date by stepping an integer version kept in the DB_VERSION setting,
 * applying each step whose number matches and then saving the final version.
 */
package pl.peldelia.om.mediameasurement.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import pl.peldelia.om.mediameasurement.db.model.MeasurementType;
import pl.peldelia.om.model.service.TreeModel;

public class MigrationHandler {

	private static final String VERSION_SETTING = "DB_VERSION";

	/**
	 * Applies pending migrations based on the stored database version and
	 * stores the resulting version.
	 */
	public void checkForMigration() {
		int version = 0;
		String dbVersion = DataService.getSetting(VERSION_SETTING);
		if (dbVersion == null) {
			DataService.addSetting(VERSION_SETTING, "0");
		} else {
			version = Integer.valueOf(dbVersion);
		}

		// Steps run in sequence, so a fresh database runs step 0 then step 1 and ends at 2, while
		// a stored 2 skips both; a failed step is only printed and the version still advances.
		if (version == 0) {
			DataService.save(new MeasurementType("power", "W"));

			version++;
		}

		if (version == 1) {
			String query = "UPDATE `MeasurementType` SET unit = 'W' WHERE id = 1";

			Connection con = TreeModel.getInstance().getMeasurementDatabase().getConnection();
			try (PreparedStatement ps = con.prepareStatement(query)) {

				ps.executeUpdate();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			version++;
		}

		DataService.updateSetting(VERSION_SETTING, String.valueOf(version));

	}

}
