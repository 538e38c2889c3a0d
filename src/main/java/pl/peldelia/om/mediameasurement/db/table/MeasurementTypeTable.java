/*
 * Defines the MeasurementType table and maps its rows to MeasurementType objects and back; the
 * insert supplies name and unit and leaves id to AUTOINCREMENT, while map reads the id back from
 * the row.
 */
package pl.peldelia.om.mediameasurement.db.table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import pl.peldelia.om.mediameasurement.db.model.MeasurementType;

public class MeasurementTypeTable {
    
    public static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `MeasurementType`(`id` INTEGER PRIMARY KEY AUTOINCREMENT," + //$NON-NLS-1$
                                        "`name` TEXT,`unit` INTEGER);"; //$NON-NLS-1$
    
    private static String INSERT_QUERY = "INSERT INTO `MeasurementType`(`name`,`unit`) VALUES (?,?)"; //$NON-NLS-1$
    
    public static PreparedStatement getInsertQuery(Connection conn) throws SQLException {
        return conn.prepareStatement(INSERT_QUERY);
    }
    
    public static PreparedStatement bindInsertQuery(PreparedStatement ps, MeasurementType measurementType)
            throws SQLException {
        ps.setString(1, measurementType.getName());
        ps.setString(2, measurementType.getUnit());
        return ps;
    }
    
    public static MeasurementType map(ResultSet rs) throws SQLException {
        // The result set must contain name, unit and id, since each is read by name and a missing
        // column makes the lookup throw SQLException.
        MeasurementType measurementType = new MeasurementType(rs.getString("name"), rs.getString("unit")); //$NON-NLS-1$//$NON-NLS-2$
        measurementType.setId(rs.getLong("id")); //$NON-NLS-1$
        return measurementType;
    }
}
