/*
 * Holds the SQL for the CluSyncTime table, one lastSync number per CLU serial, and maps rows to
 * and from CluSyncTime; callers prepare the insert, bind it and execute it themselves.
 */
package pl.peldelia.om.mediameasurement.db.table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import pl.peldelia.om.mediameasurement.db.model.CluSyncTime;

public class CluSyncTimeTable {
    
    public static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `CluSyncTime`(`serial` TEXT,`lastSync` INTEGER, PRIMARY KEY(`serial`));"; //$NON-NLS-1$
    private static String INSERT_QUERY = "INSERT INTO `CluSyncTime`(`serial`,`lastSync`) VALUES (?,?)"; //$NON-NLS-1$
    
    public static CluSyncTime map(ResultSet rs) throws SQLException {
        // A NULL lastSync comes back as 0 because getLong returns 0 for SQL NULL.
        return new CluSyncTime(rs.getString("serial"), rs.getLong("lastSync")); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    public static PreparedStatement getInsertQuery(Connection conn) throws SQLException {
        return conn.prepareStatement(INSERT_QUERY);
    }
    
    public static PreparedStatement bindInsertQuery(PreparedStatement ps, CluSyncTime cluSyncTime) throws SQLException {
        ps.setString(1, cluSyncTime.getSerial());
        // getLastSync() is unboxed here, so a null lastSync throws NullPointerException.
        ps.setLong(2, cluSyncTime.getLastSync());
        return ps;
    }
    
}
