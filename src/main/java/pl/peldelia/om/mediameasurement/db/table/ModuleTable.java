/*
 * Defines the Module table, where each module has a name, an index, a type and a
 * measurementTypeId, and maps rows to Module objects and back. The insert writes these four values
 * and SQLite assigns the id, which map then reads from the row; mapList walks a whole result set
 * through map.
 */
package pl.peldelia.om.mediameasurement.db.table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pl.peldelia.om.mediameasurement.db.model.Module;

/**
 * Mapuje moduły do bazy danych
 *
 */
public class ModuleTable {
    
    public static String CREATE_TABLE = " CREATE TABLE IF NOT EXISTS `Module` ( " + //$NON-NLS-1$
                                        "`id` INTEGER PRIMARY KEY AUTOINCREMENT, " + //$NON-NLS-1$
                                        "`name` TEXT, " + //$NON-NLS-1$
                                        "`index` INTEGER," + //$NON-NLS-1$
                                        "`measurementTypeId` INTEGER, " + //$NON-NLS-1$
                                        "`type` INTEGER, " + //$NON-NLS-1$
                                        "UNIQUE(`name`,`index`, `type`) ON CONFLICT ABORT " + //$NON-NLS-1$
                                        ");";
                                      
    private static String INSERT_QUERY =  " INSERT INTO MODULE (`name`, `index`, `type`, `measurementTypeId`)  VALUES (?, ?, ?, ?);";  //$NON-NLS-1$
    
    public static Module map(ResultSet rs) throws SQLException {
        Module module = new Module(rs.getString("name"), rs.getInt("index"), rs.getInt("type"), rs.getLong("measurementTypeId")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        module.setId(rs.getLong("id")); //$NON-NLS-1$
        return module;
    }
    
    public static List<Module> mapList(ResultSet rs) throws SQLException {
        List<Module> list = new ArrayList<Module>();
        while(rs.next()) {
            list.add(map(rs));
        }
        return list;
    }
    
    public static PreparedStatement getInsertQuery(Connection conn) throws SQLException {
        return conn.prepareStatement(INSERT_QUERY);
    }
    
    /**
     * Parameter order follows the column list of INSERT_QUERY, where type comes before
     * measurementTypeId, not the table's column order.
     */
    public static PreparedStatement bindInsertQuery(PreparedStatement ps, Module module) throws SQLException {
        ps.setString(1, module.getName());
        ps.setInt(2, module.getIndex());
        ps.setInt(3, module.getType());
        ps.setLong(4, module.getMeasurementTypeId());
        return ps;
    }
    
}
