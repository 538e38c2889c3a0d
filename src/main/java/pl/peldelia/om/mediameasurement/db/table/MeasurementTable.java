/*
 * Defines the Measurement table and its (moduleId, timestamp) index, and maps rows to Measurement
 * objects and back. map accepts result sets that select only some columns and fills the rest with
 * zero. bindInsertQuery writes all four data columns and leaves the id to AUTOINCREMENT.
 */
package pl.peldelia.om.mediameasurement.db.table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pl.peldelia.om.mediameasurement.db.model.Measurement;

/**
 * Mapuje measurement do bazy danych
 *
 */
public class MeasurementTable {
    
    public static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `Measurement`" + //$NON-NLS-1$
                                        "(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`timestamp` INTEGER," + //$NON-NLS-1$
                                        "`value` REAL,`moduleId` INTEGER,`sent` INTEGER, UNIQUE(`timestamp`,`moduleId`) ON CONFLICT IGNORE);"; //$NON-NLS-1$
    public static String CREATE_INDEX = "CREATE INDEX IF NOT EXISTS `measurementIndex` ON `Measurement` (`moduleId`, `timestamp`) "; //$NON-NLS-1$ 
    private static String INSERT_QUERY = "INSERT INTO `Measurement`(`timestamp`,`value`,`moduleId`,`sent`) VALUES (?,?,?,?)"; //$NON-NLS-1$
    
    public static Measurement map(ResultSet rs) throws SQLException {
        // Each field defaults to zero and is read only if the query selected that column; e.g.
        // SELECT timestamp, value gives a Measurement with moduleId 0 and sent 0.
        long timestamp = 0l;
        if(hasColumn(rs, "timestamp")) {
            timestamp = rs.getLong("timestamp"); //$NON-NLS-1$
        }
        float value = 0f;
        if(hasColumn(rs, "value")) {
            value = rs.getFloat("value"); //$NON-NLS-1$
            
        }
        long moduleId = 0;
        if(hasColumn(rs, "moduleId")) {
            moduleId = rs.getLong("moduleId"); //$NON-NLS-1$
            
        }
        int sent = 0;
        if(hasColumn(rs, "sent")) {
            sent = rs.getInt("sent"); //$NON-NLS-1$
        }
        Measurement measurement = new Measurement(timestamp, value, moduleId);
        measurement.setSent(sent);
        return measurement;
    }
    
    public static PreparedStatement getInsertQuery(Connection conn) throws SQLException {
        return conn.prepareStatement(INSERT_QUERY);
    }
    
    /**
     * Unlike the other table classes this returns nothing; the caller keeps its own reference to
     * ps and executes it.
     */
    public static void bindInsertQuery(PreparedStatement ps, Measurement measurement) throws SQLException {
        ps.setLong(1, measurement.getTimestamp());
        ps.setFloat(2, measurement.getValue());
        ps.setLong(3, measurement.getModuleId());
        ps.setInt(4, measurement.getSent());
    }
    
    /**
     * Sprawdza, czy wynik zapytania zawiera kolumnę o podanej nazwie.
     * @param rs wynik zapytania
     * @param columnName nazwa kolumny
     * @return true, jeśli kolumna istnieje
     * @throws SQLException
     */
    private static boolean hasColumn(ResultSet rs, String columnName) throws SQLException {
        ResultSetMetaData rsMetaData = rs.getMetaData();
        int numberOfColumns = rsMetaData.getColumnCount();
        
        for(int i = 1; i <= numberOfColumns; i++) {
            // Compares the exact, case-sensitive name reported by the metadata; this scan repeats
            // for every column lookup of every row.
            if(columnName.equals(rsMetaData.getColumnName(i))) {
                return true;
            }
        }
        
        return false;
    }
    
    public static List<Measurement> mapList(ResultSet rs) throws SQLException {
        List<Measurement> list = new ArrayList<Measurement>();
        
        // Reads from the current cursor position to the end, consuming the result set; an empty
        // result gives an empty list.
        while(rs.next()) {
            list.add(map(rs));
        }
        
        return list;
    }
}
