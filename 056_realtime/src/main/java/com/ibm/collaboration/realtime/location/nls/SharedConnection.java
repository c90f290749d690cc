package com.ibm.collaboration.realtime.location.nls;

import com.ibm.collaboration.realtime.locationawareness.LocationPlugin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Logger;

/**
 * A "Shared Connection" wraps a single JDBC database connection, opened with
 * auto-commit turned off, so that a series of database operations can be
 * grouped into one transaction. The transaction is ended by either
 * commitAndClose() or rollbackAndClose(); forceClose() rolls back and drops
 * the connection so that the next getConnection() opens a new one.
 *
 * @see DBaccess
 * @see DBException
 *
 * WARNING - USE WITH CAUTION.
 */
class SharedConnection {
    private Connection c = null;

    private static final Logger log;
    static {
        LocationPlugin.getDefault();
        log = LocationPlugin.logger;
    }

    Connection getConnection() throws DBException {
        try {
            // The connection is opened on first use and kept in c, so every operation until
            // forceClose runs on the same connection and transaction.
            if (c == null) {
                c = DBaccess.getConnection();
                // With auto-commit off, nothing done on this connection becomes permanent until
                // commitAndClose().
                c.setAutoCommit(false);
            }
        } catch (SQLException e) {
            handleSQLException(e);
        }
        return c;
    }

    /**
     * Locks the named table in exclusive or share mode on the shared
     * connection.
     *
     * *** WARNING *** Use of this method requires a subsequent execution of
     * commitAndClose() or rollbackAndClose(); the lock is held until the
     * transaction ends.
     */
    void lockTable(String tname, boolean exclusive) throws DBException {
        PreparedStatement ps = null;
        try {
            c = getConnection();
            // The table name goes into the SQL text as given. For example, lockTable("T", true)
            // builds "LOCK TABLE T IN EXCLUSIVE MODE ".
            StringBuilder sb = new StringBuilder("LOCK TABLE ").append(tname);
            sb.append(" IN ").append(exclusive ? "EXCLUSIVE" : "SHARE").append(" MODE ");
            ps = c.prepareStatement(sb.toString());
            ps.execute();
        } catch (SQLException e) {
            handleSQLException(e);
        } finally {
            if (ps != null) {
                try {
                    // A failed close is ignored so that it cannot replace the DBException already
                    // thrown from the catch block.
                    ps.close();
                } catch (Exception e1) {
                }
            }
        }
    }

    void commitAndClose() throws DBException {
        try {
            if (c != null) {
                // A connection that is already closed is skipped, so a second commit or rollback
                // call does nothing.
                if (!c.isClosed()) {
                    c.commit();
                    c.close();
                }
            }
        } catch (SQLException e) {
            handleSQLException(e);
        }
    }

    void rollbackAndClose() throws DBException {
        try {
            if (c != null) {
                if (!c.isClosed()) {
                    c.rollback();
                    c.close();
                }
            }
        } catch (SQLException e) {
            handleSQLException(e);
        }
    }

    void forceClose() throws DBException {
        // Rolling back first discards the uncommitted work and releases the table locks before the
        // reference is dropped.
        rollbackAndClose();
        c = null;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        try {
            // Errors are swallowed because finalize runs on the collector's thread, where no
            // caller can handle them.
            forceClose();
        } catch (Throwable t) {
        }
    }

    /**
     * This method always throws, so callers never continue past it.
     */
    private void handleSQLException(SQLException e) throws DBException {
        String excp = "DBaccess: exception in SharedConnection \nException follows:";
        log.warning(excp);
        throw new DBException(DBException.listSQLExceptions(e), e);
    }

}
