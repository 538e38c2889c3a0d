package pl.peldelia.om.mediameasurement.db.table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SettingsTable {
    
    /**
     * name is the primary key, so inserting a setting name that already exists fails. This insert
     * never overwrites a value.
     */
    public static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `Settings`(`name` TEXT,`value` TEXT, PRIMARY KEY(`name`));"; //$NON-NLS-1$
    private static String INSERT_QUERY = "INSERT INTO `Settings`(`name`,`value`) VALUES (?,?)"; //$NON-NLS-1$
    
    public static PreparedStatement getInsertQuery(Connection conn) throws SQLException {
        return conn.prepareStatement(INSERT_QUERY);
    }
    
    /**
     * @param ps zapytanie wstawiające
     * @param name nazwa ustawienia
     * @param value wartość ustawienia
     * @return zapytanie z ustawionymi parametrami
     * @throws SQLException
     */
    public static PreparedStatement bindInsertQuery(PreparedStatement ps, String name, String value) throws SQLException {
        ps.setString(1, name);
        ps.setString(2, value);
        return ps;
    }
    
}
