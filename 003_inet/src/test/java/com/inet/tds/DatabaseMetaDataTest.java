/*
 * Checks that DatabaseMetaData reports the server's product name, version and login user, and
 * describes a created table's columns, primary key and type info and a created procedure. Each
 * description is read as a ResultSet by column label or position. The second test sends one query
 * that mixes the JDBC function, date, timestamp and outer-join escapes, and checks the values the
 * server returns after the driver expands them. Each test uses its own database name through
 * StandIn.setUp.
 */
package com.inet.tds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.Test;

/** Database metadata from the server's catalog procedures and login, and the JDBC escapes. */
public class DatabaseMetaDataTest {

    @Test
    public void describesTablesColumnsKeysAndTheServer() throws Exception {
        Connection c = StandIn.setUp(new TdsDataSource(), "meta").getConnection();
        c.createStatement().executeUpdate("CREATE TABLE person (id INT PRIMARY KEY, name VARCHAR(40) NOT NULL)");
        DatabaseMetaData md = c.getMetaData();
        assertTrue(md.getDatabaseProductName(), md.getDatabaseProductName().startsWith("SQL Server stand-in"));
        assertEquals("8.0.0", md.getDatabaseProductVersion());
        assertEquals("sa", md.getUserName());

        // A null catalog, null schema pattern and null type array select every table named person;
        // exactly one row is expected, in schema PUBLIC.
        ResultSet rs = md.getTables(null, null, "person", null);
        assertTrue(rs.next());
        assertEquals("person", rs.getString("TABLE_NAME"));
        assertEquals("PUBLIC", rs.getString("TABLE_SCHEM"));
        assertFalse(rs.next());

        // Columns come in table order, so id is first and name second; position 4 is COLUMN_NAME
        // in the standard getColumns layout.
        rs = md.getColumns(null, null, "person", null);
        assertTrue(rs.next());
        assertEquals("id", rs.getString("COLUMN_NAME"));
        assertEquals(Types.INTEGER, rs.getInt("DATA_TYPE"));
        assertTrue(rs.next());
        assertEquals("name", rs.getString(4));
        // COLUMN_SIZE reflects the VARCHAR(40) length and NULLABLE the NOT NULL constraint.
        assertEquals(40, rs.getInt("COLUMN_SIZE"));
        assertEquals(DatabaseMetaData.columnNoNulls, rs.getInt("NULLABLE"));

        rs = md.getPrimaryKeys(null, null, "person");
        assertTrue(rs.next());
        assertEquals("id", rs.getString("COLUMN_NAME"));
        assertFalse(rs.next());

        // Only the first row is checked: it must be TINYINT.
        rs = md.getTypeInfo();
        assertTrue(rs.next());
        assertEquals("TINYINT", rs.getString("TYPE_NAME"));
        assertEquals(Types.TINYINT, rs.getInt("DATA_TYPE"));

        c.createStatement().execute("CREATE PROCEDURE person_count AS SELECT COUNT(*) FROM person");
        // The pattern uses the LIKE wildcard %; person_count is the only procedure created, so
        // exactly one row is expected.
        rs = md.getProcedures(null, null, "person%");
        assertTrue(rs.next());
        assertEquals("person_count", rs.getString("PROCEDURE_NAME"));
        assertFalse(rs.next());
    }

    @Test
    public void expandsEscapes() throws Exception {
        Connection c = StandIn.setUp(new TdsDataSource(), "escapes").getConnection();
        // One string carries two CREATEs and two INSERTs, leaving table a with ids 1 and 2 and
        // table b with id 2.
        c.createStatement().executeUpdate("CREATE TABLE a (id INT); CREATE TABLE b (id INT); INSERT INTO a VALUES (1), (2); INSERT INTO b VALUES (2)");
        // Expected values: ABS(-5) gives 5; the date escape gives midnight of that day;
        // TIMESTAMPADD adds one day to the 10:00 timestamp; the outer join yields rows (1, NULL)
        // and (2, 2), and COUNT(b.id) skips the NULL, giving 1.
        ResultSet rs = c.createStatement().executeQuery("SELECT {fn ABS(-5)}, {d '2024-03-04'}, "
                + "{fn TIMESTAMPADD(SQL_TSI_DAY, 1, {ts '2024-03-04 10:00:00'})}, COUNT(b.id) FROM {oj a LEFT OUTER JOIN b ON a.id = b.id}");
        assertTrue(rs.next());
        assertEquals(5, rs.getInt(1));
        assertEquals(Timestamp.valueOf("2024-03-04 00:00:00"), rs.getTimestamp(2));
        assertEquals(Timestamp.valueOf("2024-03-05 10:00:00"), rs.getTimestamp(3));
        assertEquals(1, rs.getInt(4));
    }
}
