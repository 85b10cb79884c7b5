/*
 * Implements a pooled XA connection for SQL Server that is also its own XAResource, carrying
 * global-transaction branches over TDS connections. start ties a physical connection's SQL session
 * to the global transaction id, either through bind tokens kept in
 * master.dbo.sysglobaltransactions or, without those tables, by opening nested SQL transactions.
 * end parks that connection in connectionsByXid and gives the handle a fresh one. Static tables
 * shared by every instance map each Xid to a stack of the XA connections that joined it, so
 * prepare, commit and rollback on any instance reach every branch of that Xid.
 */
package com.inet.tds;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import com.inet.pool.ConnectionHandle;
import com.inet.pool.PooledConnectionImpl;

/**
 * An XAConnection that is its own XAResource. The branches of a global transaction share one SQL Server session
 * through bind tokens.
 */

public class TdsXAConnection extends PooledConnectionImpl implements XAConnection, XAResource {
    /**
     * Handle returned by getConnection; its connection field is the physical TdsConnection serving
     * it right now and is swapped by start, detachXid and close.
     */
    private ConnectionHandle pooledConnection;
    /**
     * Supplies connect and logging, plus the per-datasource flags xaTablesChecked and
     * xaTablesAvailable that choose between bind-token SQL and plain nested transactions; isSameRM
     * compares it with equals.
     */
    private DTCDataSource dataSource;
    /**
     * Set by close; getConnection throws once it is true.
     */
    private boolean closed;

    /**
     * Physical connections of branches detached by end or connectionClosed, keyed by Xid, so a
     * resuming start or the second-phase calls can find them; forgetBranch removes the entry.
     */
    private Hashtable connectionsByXid = new Hashtable();
    /**
     * Keyed by data source; each value is a Stack that pollIdleConnection pops and close drains.
     */
    private static Hashtable idleConnections = new Hashtable(); // unused idle connections by datasource
    /**
     * For each Xid, a Stack of the TdsXAConnection instances registered by registerBranch, with a
     * null marker on top once prepare has run.
     */
    private static Hashtable branchStacks = new Hashtable(); // branch stacks by Xid
    /**
     * Xids added by prepare and reported by recover; forgetBranch removes them.
     */
    private static Vector preparedXids = new Vector(); // prepared Xids

    private Xid currentXid; // Xid of active connection or null
    /**
     * Written by start (2), prepare (1) and forgetBranch (0).
     */
    private int state; // 0 idle, 1 prepared, 2 active

    /**
     * Chosen in the constructor: saveSessionTokenSql when the XA tables exist, otherwise
     * commitPendingSql.
     */
    private final byte[] commitSql; // commits all open SQL transactions
    private final byte[] prepareSql; // commits the nested SQL transactions, the outer one stays open
    private final byte[] rollbackSql2; // rolls back all SQL transactions and unbinds the session

    /**
     * Stored by setTransactionTimeout and returned by getTransactionTimeout.
     */
    int transactionTimeout;

    private static final String phaseOnePrepareSqlStr = "WHILE @@TRANCOUNT >0 COMMIT TRAN "
            + "WHILE @@TRANCOUNT <2 BEGIN TRAN";

    /**
     * The single parameter is the gtrid bound in executeXACommand. The first branch of a gtrid
     * opens two transactions, takes a bind token and registers it; a later branch binds to the
     * registered session, and if that binding reports an error it opens a new transaction and
     * replaces the stored token.
     */
    private static final String bindGlobalTransactionSql = "DECLARE @gtrid varbinary(64) " //
            + "SELECT  @gtrid=? " // bind the global transaction id
            + "DECLARE @sessiontoken varchar(255) " //
            + "SELECT @sessiontoken=sessiontoken FROM master.dbo.sysglobaltransactions WITH (NOLOCK) WHERE gtrid=@gtrid " //
            + "IF @sessiontoken IS NULL " //
            + "BEGIN " // unknown branch
            + "WHILE @@TRANCOUNT<2 BEGIN TRAN " // start transaction
            + "EXEC sp_getbindtoken @sessiontoken OUTPUT " // generate a session token
            + "INSERT INTO master.dbo.sysglobaltransactions WITH (ROWLOCK)(gtrid,sessiontoken) VALUES(@gtrid,@sessiontoken) " // register the sessiontoken by gtrid
            + "END " //
            + "ELSE " //
            + "BEGIN " // known branch
            + "EXEC sp_bindsession @sessiontoken " // bind the previously registered sql-session to this jdbc-connection
            + "IF @@ERROR>0 " // session could not be bound
            + "BEGIN " //
            + "WHILE @@TRANCOUNT<2 BEGIN TRAN " // start transaction
            + "EXEC sp_getbindtoken @sessiontoken OUTPUT " // generate a new session token
            + "UPDATE master.dbo.sysglobaltransactions WITH (ROWLOCK) SET sessiontoken=@sessiontoken WHERE gtrid=@gtrid " // update the sessiontoken by gtrid
            + "EXEC sp_bindsession @sessiontoken " // bind the sql-session to this jdbc-connection
            + "END " //
            + "END";

    /**
     * Used as commitSql when the XA tables are missing, so commit only ends the SQL transactions.
     */
    private static final String commitPendingSql = "WHILE @@TRANCOUNT >0 COMMIT TRAN"; // close all open sql-transactions

    // save the sessiontoken
    private static final String saveSessionTokenSql = "DECLARE @sessiontoken varchar(255) " //
            + "IF @@TRANCOUNT>0 " // is a sql-transaction pending?
            + "EXEC sp_getbindtoken @sessiontoken OUTPUT " // generate a session token for the pending session
            + "WHILE @@TRANCOUNT >0 " // commit all sql-transactions
            + "COMMIT TRAN " //
            + "EXEC sp_bindsession NULL " // detach the sql-session from this jdbc-connection
            + "IF @sessiontoken IS NOT NULL " //
            + "INSERT INTO master.dbo.sysglobaltransactionsold WITH (ROWLOCK)(sessiontoken) VALUES(@sessiontoken)"; // register the sessiontoken for later cleanup

    private static final String prepareSqlStr = "WHILE @@TRANCOUNT >1 COMMIT TRAN"; // close all nested sql-transactions
    // until the first transaction is still open

    private static final String rollbackSql = "WHILE @@TRANCOUNT >0 ROLLBACK TRAN EXEC sp_bindsession NULL";

    /** {@inheritDoc} */
    public XAResource getXAResource() {
        // The connection and the resource are one object, so resource state such as currentXid and
        // state is per instance.
        return this;
    }

    /**
     * Borrows one connection to run the table setup once per data source, encodes the three
     * second-phase batches with it for later use by executeSql, then closes it.
     */
    TdsXAConnection(DTCDataSource dataSource, Properties connectionProperties) throws SQLException {
        super(null, connectionProperties);
        this.dataSource = dataSource;
        TdsConnection aConnection = obtainConnection();
        // this connection could be a new connection without table sysglobaltransactions

        if (!dataSource.xaTablesChecked) {
            // Set before trying, so a failed setup is not retried for this data source and
            // xaTablesAvailable stays false, selecting the fallback SQL.
            dataSource.xaTablesChecked = true;// only once by datasource

            try {
                // Holding the connection's lock keeps each sendRequest and its readResponse
                // together when other threads use the same connection.
                synchronized (aConnection) {
                    aConnection
                            .sendRequest(
                                    (byte) 1,
                                    aConnection
                                            .encode(""
                                                    + "if not exists (SELECT * FROM master.dbo.sysobjects WHERE id = object_id('master.dbo.sysglobaltransactions')) "
                                                    + "BEGIN " + "CREATE TABLE master.dbo.sysglobaltransactions(" //
                                                    + "gtrid varbinary(64) NOT NULL," //
                                                    + "sessiontoken varchar(255) NOT NULL"//
                                                    + ") " //
                                                    + "ALTER TABLE master.dbo.sysglobaltransactions "//
                                                    + "WITH NOCHECK ADD " //
                                                    + "CONSTRAINT gtrid " //
                                                    + "PRIMARY KEY CLUSTERED(gtrid) " //
                                                    + "END " //
                                                    + "if not exists (SELECT * FROM master.dbo.sysobjects WHERE id = object_id('master.dbo.sysglobaltransactionsold')) "
                                                    + "BEGIN " + "CREATE TABLE master.dbo.sysglobaltransactionsold("//
                                                    + "sessiontoken varchar(255) NOT NULL"//
                                                    + ") " //
                                                    + "END"//
                                    ));
                    // Reading the reply surfaces any error from table creation before
                    // xaTablesAvailable is set.
                    aConnection.readResponse(null, null, null);

                    // Set before the cleanup batch, so a failing cleanup does not turn off the
                    // bind-token path.
                    dataSource.xaTablesAvailable = true;

                    // lazy cleanup
                    aConnection
                            .sendRequest(
                                    (byte) 1,
                                    aConnection
                                            .encode("DELETE FROM master.dbo.sysglobaltransactions WHERE sessiontoken IN (SELECT sessiontoken FROM master.dbo.sysglobaltransactionsold) DELETE FROM master.dbo.sysglobaltransactionsold"));

                    // add timeout to the statement
                    TdsStatement stmt = new TdsStatement(aConnection);
                    // The statement only carries a 30-second query timeout into readResponse for
                    // the cleanup batch, which deletes gtrid rows whose tokens were recorded in
                    // sysglobaltransactionsold by earlier commits.
                    stmt.setQueryTimeout(30);
                    aConnection.readResponse(stmt, null, null);

                }

            } catch (Exception exc) {
                // Errors after the tables became available (in cleanup) are dropped silently;
                // earlier errors are printed.
                if (!dataSource.xaTablesAvailable) {
                    exc.printStackTrace();
                }
            }
        }

        // With the XA tables, commit saves a bind token, commits everything, unbinds the session
        // and records the token in sysglobaltransactionsold for the next constructor's cleanup.
        commitSql = aConnection.encode(dataSource.xaTablesAvailable ? saveSessionTokenSql : commitPendingSql);
        prepareSql = aConnection.encode(prepareSqlStr);
        rollbackSql2 = aConnection.encode(rollbackSql);
        // The setup connection is only needed for setup and encoding.
        closeQuietly(aConnection);
    }

    /** {@inheritDoc} */
    public Connection getConnection() throws SQLException {
        dataSource.log("[TDS Driver]XA_CONNECTION_GET");
        if (closed) {
            throw new SQLException("XAConnection has already been closed.");
        }
        // If the current handle still holds a physical connection, a new handle wraps that same
        // connection and keeps its inTransaction flag, and the old handle's reference is cleared
        // so only the new handle reaches it; otherwise a connection is obtained for a new handle.
        if (pooledConnection != null && pooledConnection.connection != null) { // connection must be null after close
            // replace it
            ConnectionHandle pheHandle = new ConnectionHandle(pooledConnection.connection, this, properties
                    .getProperty("poolurl"));
            pheHandle.inTransaction = pooledConnection.inTransaction;
            pooledConnection.connection = null;
            pooledConnection = pheHandle;
        } else {
            Connection phaseOneConnection = obtainConnection();
            pooledConnection = new ConnectionHandle(phaseOneConnection, this,
                    properties.getProperty("poolurl"));
        }
        return pooledConnection;
    }

    /**
     * Closes the handle's physical connection and drains the idle stack of this data source; a
     * null handle or connection just lands in the ignored exception.
     */
    public void close() {
        dataSource.log("[TDS Driver]XA_CONNECTION_CLOSE");
        closed = true;
        try { // close the current physical connection
            pooledConnection.connection.close();
            pooledConnection.connection = null;
        } catch (Exception exc) {
            // ignore exception in close
        }
        try {
            // close all entries in the cached idle connection list
            TdsConnection connection;
            // The idle stack is shared per data source, so this also closes idle connections other
            // instances of the same data source could have used.
            while ((connection = pollIdleConnection()) != null) {
                connection.close();
            }
        } catch (Exception exc2) {
        }
    }

    /**
     * Always throws: XAER_NOTA gets a message naming the Xid and this resource, any other code an
     * empty exception; the code is set and the error logged first.
     */
    private void throwXAException(int code, Xid xid) throws XAException {
        XAException t2;
        switch (code) {
            case XAException.XAER_NOTA:
                t2 = new XAException("The Xid is not valid.(" + xid + ") resource manager:" + this);
                break;
            default:
                t2 = new XAException();
        }
        t2.errorCode = code;
        dataSource.logError(t2);
        throw t2;
    }

    /** {@inheritDoc} */
    public void start(Xid xid, int flags) throws XAException {
        try {
            if (xid == null) {
                throwXAException(XAException.XAER_NOTA, xid);
            }
            // While a branch is active, only TMJOIN or TMRESUME with the same Xid is accepted, and
            // it just marks the state active. For example start(x, TMNOFLAGS) while x is current
            // throws XAER_INVAL, as does any other Xid, so one instance holds one active branch at
            // a time.
            if (currentXid != null) { // Xid is null after COMMIT/ROLLBACK
                if ((flags != TMJOIN && flags != TMRESUME) || !xid.equals(currentXid)) {
                    dataSource.log("[TDS Driver]XA_START (" + xid + ',' + Integer.toHexString(flags)
                            + ") resource manager:" + this);
                    XAException xa = new XAException("Multiple transactions are not supported.");
                    xa.errorCode = XAException.XAER_INVAL;
                    throw xa;
                }
                if (dataSource.isLogging()) {
                    dataSource.log("[TDS Driver]XA_START (" + xid + ',' + Integer.toHexString(flags)
                            + ") resource manager:" + this);
                }
                state = 2; // active
                return;
            }

            // resume a detached branch
            TdsConnection aspect = (TdsConnection) connectionsByXid.get(xid);
            // A connection parked by end for this Xid is put back on the handle without sending
            // SQL, since its session still belongs to the transaction; the flags are not checked
            // here.
            if (aspect != null) {
                // attach the branch connection to the handle
                if (pooledConnection == null) {
                    pooledConnection = new ConnectionHandle(aspect, this, properties
                            .getProperty("poolurl"));
                    pooledConnection.inTransaction = true;
                }
                // The connection the handle held, usually the replacement given by detachXid, is
                // closed before the branch connection takes its place.
                if (pooledConnection.connection != aspect) {
                    closeQuietly((TdsConnection) pooledConnection.connection);
                    pooledConnection.connection = aspect;
                    pooledConnection.inTransaction = true;
                }
                currentXid = xid;
                if (dataSource.isLogging()) {
                    dataSource.log("[TDS Driver]XA_START (" + xid + ',' + Integer.toHexString(flags)
                            + ") resource manager:" + this);
                }
                state = 2; // active
                return;
            }

            // New branch: make sure there is a handle and a physical connection, register this
            // instance on the Xid's stack, then send the bind SQL.
            if (pooledConnection == null) {
                getConnection();
            }
            if (pooledConnection.connection == null) {
                pooledConnection.connection = obtainConnection();
            }
            TdsConnection phaseOneConnection = (TdsConnection) pooledConnection.connection;

            registerBranch(xid);
            currentXid = xid;
            if (pooledConnection != null) {
                pooledConnection.inTransaction = true;
                aspect = (TdsConnection) pooledConnection.connection;
                // The branch connection must not roll back when closed while the transaction is
                // open; forgetBranch sets the flag back to true.
                aspect.rollbackOnClose = false;
            }

            // branch off
            String bindsql = dataSource.xaTablesAvailable ? bindGlobalTransactionSql : phaseOnePrepareSqlStr;

            if (dataSource.isLogging()) {
                executeXACommand(phaseOneConnection, "[TDS Driver]XA_START (" + xid + ','
                        + Integer.toHexString(flags) + ") resource manager:" + this + " "
                        + phaseOneConnection, bindsql, xid);
            } else {
                executeXACommand(phaseOneConnection, "", bindsql, xid);
            }
            state = 2; // active
            return;

        } catch (Exception exc) {
            // Non-XA failures are rethrown as an XAException carrying only their message, after
            // logging.
            if (exc instanceof XAException) {
                throw (XAException) exc;
            }
            dataSource.logError(exc);
            XAException xa = new XAException(exc.getMessage());
            throw xa;
        }
    }

    /** {@inheritDoc} */
    public void end(Xid xid, int flags) throws XAException {
        // Throws XAER_NOTA when the Xid is neither active nor parked here; the flags are only
        // logged, and detachXid parks the connection and gives the handle a new one.
        TdsConnection phaseOneConnection = getConnectionForXid(xid);
        if (dataSource.isLogging()) {
            dataSource.log("[TDS Driver]XA_END (" + xid + ',' + Integer.toHexString(flags)
                    + ") resource manager:" + this);
        }
        detachXid(xid, phaseOneConnection);
    }

    /** {@inheritDoc} */
    public void forget(Xid xid) throws XAException {
        // Only checks that this instance knows the Xid; nothing is removed.
        getConnectionForXid(xid);
        if (dataSource.isLogging()) {
            dataSource.log("[TDS Driver]XA_FORGET (" + xid + ") resource manager:" + this);
        }
    }

    /** {@inheritDoc} */
    public Xid[] recover(int flags) throws XAException {
        if (dataSource.isLogging()) {
            dataSource.log("[TDS Driver]XA_RECOVER (" + Integer.toHexString(flags)
                    + ") resource manager:" + this);
        }
        // Copies the list under the Vector's own lock, so the caller gets a snapshot; flags are
        // only logged.
        synchronized (preparedXids) {
            Xid[] rc = new Xid[preparedXids.size()];
            preparedXids.copyInto(rc);
            return rc;
        }
    }

    /** {@inheritDoc} */
    public int prepare(Xid xid) throws XAException {
        XAException firstException = null;
        Stack stack = (Stack) branchStacks.get(xid);
        if (stack == null) {
            throwXAException(XAException.XAER_NOTA, xid);
        }
        // The null marker means prepare already ran for this Xid, so a second prepare(x) returns
        // XA_RDONLY without touching any branch.
        if (stack.lastElement() == null) {
            // return XA_RDONLY when an entry is already prepared!
            return XAResource.XA_RDONLY;
        }

        // Each branch, bottom to top, runs prepareSql on its own connection; a failure does not
        // stop the loop, and the variable ends up holding the most recent failure.
        for (int iter = 0; iter < stack.size(); iter++) {
            TdsXAConnection branchOff = (TdsXAConnection) stack.elementAt(iter);
            try {
                TdsConnection phaseTwoConnection = branchOff.getConnectionForXid(xid);
                // The Xid is added before the SQL runs, so it is listed for recover even if that
                // branch's prepare fails.
                preparedXids.addElement(xid);
                if (phaseTwoConnection.logger.isLogging()) {
                    branchOff.executeSql(phaseTwoConnection, "[TDS Driver]XA_PREPARE (" + xid
                            + ") resource manager:" + branchOff + stack, prepareSql);
                } else {
                    branchOff.executeSql(phaseTwoConnection, "", prepareSql);
                }
                state = 1; // prepared
            } catch (XAException exc) {
                firstException = exc;
            }
        }
        // The marker is pushed even after a failure, so commit and rollback skip it and a repeated
        // prepare returns XA_RDONLY.
        stack.push(null);
        if (firstException != null) {
            throw firstException;
        }
        // Zero is XA_OK.
        return 0;
    }

    /** {@inheritDoc} */
    public void commit(Xid xid, boolean onePhase) throws XAException {
        XAException firstException = null;
        // onePhase changes only the log text; both paths send the same commitSql.
        Stack stack = (Stack) branchStacks.get(xid);
        if (stack == null) {
            throwXAException(XAException.XAER_NOTA, xid);
        }
        // Branches pop newest first; each is forgotten even when its SQL failed, and the stack is
        // dropped afterwards, so a second commit of the same Xid gets XAER_NOTA.
        while (stack.size() > 0) {
            TdsXAConnection branchOff = (TdsXAConnection) stack.pop();
            if (branchOff == null) { // marker pushed by prepare
                continue;
            }
            try {
                TdsConnection phaseTwoConnection = branchOff.getConnectionForXid(xid);
                if (phaseTwoConnection.logger.isLogging()) {
                    branchOff.executeSql(phaseTwoConnection, "[TDS Driver]XA_COMMIT (" + xid + ','
                            + onePhase + ") resource manager:" + branchOff + stack
                            + phaseTwoConnection, commitSql);
                } else {
                    branchOff.executeSql(phaseTwoConnection, "", commitSql);
                }
            } catch (XAException exc) {
                firstException = exc;
            }
            // Called on the branch's own instance because currentXid and connectionsByXid belong
            // to that instance.
            branchOff.forgetBranch(xid);
        }
        branchStacks.remove(xid);
        if (firstException != null) {
            throw firstException;
        }
    }

    /** {@inheritDoc} */
    public void rollback(Xid xid) throws XAException {
        XAException firstException = null;
        Stack stack = (Stack) branchStacks.get(xid);
        if (stack == null) {
            throwXAException(XAException.XAER_NOTA, xid);
        }
        // Same walk as commit, but each branch sends rollbackSql2, which rolls back every open SQL
        // transaction and unbinds the session.
        while (stack.size() > 0) {
            TdsXAConnection branchOff = (TdsXAConnection) stack.pop();
            if (branchOff == null) { // marker pushed by prepare
                continue;
            }
            try {
                TdsConnection phaseTwoConnection = branchOff.getConnectionForXid(xid);
                if (phaseTwoConnection.logger.isLogging()) {
                    branchOff.executeSql(phaseTwoConnection, "[TDS Driver]XA_ROLLBACK (" + xid
                            + ") resource manager:" + branchOff + stack, rollbackSql2);
                } else {
                    branchOff.executeSql(phaseTwoConnection, "", rollbackSql2);
                }
            } catch (XAException exc) {
                firstException = exc;
            }
            branchOff.forgetBranch(xid);
        }
        branchStacks.remove(xid);
        if (firstException != null) {
            throw firstException;
        }
    }

    /** {@inheritDoc} */
    public int getTransactionTimeout() throws XAException {
        return transactionTimeout;
    }

    /** {@inheritDoc} */
    public boolean setTransactionTimeout(int millies) throws XAException {
        // Only stores the value and always reports success.
        transactionTimeout = millies;
        return true;
    }

    /** {@inheritDoc} */
    public boolean isSameRM(XAResource xares) throws XAException {
        if (!(xares instanceof TdsXAConnection)) {
            return false;
        }
        // Two resources count as the same resource manager when their data sources are equal,
        // which lets a transaction manager join branches on different instances through the shared
        // branch stacks.
        boolean same = dataSource.equals(((TdsXAConnection) xares).dataSource);
        return same;
    }

    /**
     * Called with a handle's physical connection. Outside a transaction the connection is closed;
     * during one it is parked like end, so commit or rollback can still reach its session. The
     * handle is then dropped.
     */
    public void connectionClosed(Connection connection) throws SQLException {
        if (connection == null) {
            return;
        }
        dataSource.log("[TDS Driver]XA_CONNECTION_FREE");
        if (currentXid == null) {
            closeQuietly((TdsConnection) connection);
        } else {
            detachXid(currentXid, connection);
        }
        pooledConnection = null;
        super.connectionClosed(connection);
    }

    /**
     * With the XA tables the gtrid bytes are bound as parameter 1 of a prepared call and sent with
     * the parameter data; otherwise the plain batch is sent. SQL errors become an XAException with
     * the same message.
     */
    private void executeXACommand(TdsConnection aConnection, String logPrefix, String sql, Xid xid)
            throws XAException {
        try {
            if (dataSource.xaTablesAvailable) {
                TdsPreparedStatement ps = (TdsPreparedStatement) aConnection.prepareCall(sql);
                // Only the global transaction id is bound, not the branch qualifier, so every
                // branch of one gtrid shares one session.
                ps.setBytes(1, xid.getGlobalTransactionId());
                synchronized (aConnection) {
                    aConnection.sendRequest((byte) 1, ps.outputSlots, ps.outputFlags, ps.paramTypes,
                            ps.outputEnabled, ps.outputSlots.length);
                    aConnection.logger.log(logPrefix);
                    aConnection.logger.log(sql);

                    aConnection.readResponse(null, null, null);
                }
            } else {
                executeSql(aConnection, logPrefix, aConnection.encode(sql));
            }
        } catch (SQLException exc) {
            if (dataSource != null) {
                dataSource.logError(exc);
            }
            XAException xa = new XAException(exc.getMessage());
            throw xa;
        }
    }

    private void executeSql(TdsConnection aConnection, String logPrefix, byte[] sqlBytes)
            throws XAException {
        try {
            synchronized (aConnection) {
                // Send, log and read under the connection's lock so the reply read is the one for
                // this batch.
                aConnection.sendRequest((byte) 1, sqlBytes);
                aConnection.logger.log(logPrefix);
                aConnection.readResponse(null, null, null);
            }
        } catch (SQLException exc) {
            if (dataSource != null) {
                dataSource.logError(exc);
            }
            XAException xa = new XAException(exc.getMessage());
            throw xa;
        }
    }

    // register this resource as a branch of the Xid
    private void registerBranch(Xid xid) {
        // The first branch of an Xid creates its stack; each later one is pushed on top.
        Stack branches = (Stack) branchStacks.get(xid);
        if (branches == null) {
            branches = new Stack();
            branchStacks.put(xid, branches);
        }
        branches.push(this);
    }

    // returns the connection of the active or a detached branch
    private TdsConnection getConnectionForXid(Xid xid) throws XAException {
        // The active branch is served by the handle's connection; a parked one by
        // connectionsByXid; anything else fails with XAER_NOTA.
        if (currentXid != null && currentXid.equals(xid) && pooledConnection != null) {
            return (TdsConnection) pooledConnection.connection;
        }
        // connection does not change until rollback/commit
        TdsConnection branch = (TdsConnection) connectionsByXid.get(xid);
        if (branch != null) {
            return branch;
        }
        // throwXAException always throws, so the following return is never reached.
        throwXAException(XAException.XAER_NOTA, xid);
        return null;
    }

    private void detachXid(Xid xid, Connection branchToSave) {
        // Acts only on the active Xid with a given connection; any other call is ignored.
        if (xid.equals(currentXid) && branchToSave != null) {
            currentXid = null; // suspend transaction
            if (pooledConnection != null && pooledConnection.connection == branchToSave) {
                try {
                    // replace the Connection on detachXid
                    pooledConnection.connection = obtainConnection();
                } catch (SQLException exc) {
                    dataSource.logError(exc);
                    pooledConnection.connection = null;
                }
            }
            // The branch keeps its connection, and its bound session, until commit or rollback.
            connectionsByXid.put(xid, branchToSave); // save the connection for fast access
        }
    }

    // unregister the xid
    private void forgetBranch(Xid xid) {
        // An active branch keeps its connection on the handle, which becomes an ordinary
        // connection again; a parked branch's connection is closed with rollback enabled.
        if (xid.equals(currentXid)) {
            if (pooledConnection != null) {
                ((TdsConnection) pooledConnection.connection).rollbackOnClose = true; // roll back on close
                pooledConnection.inTransaction = false; // the handle no longer takes part in a transaction
            }
            state = 0; // idle
            currentXid = null;
        } else {
            TdsConnection phaseTwoConnection = (TdsConnection) connectionsByXid.get(xid);
            if (phaseTwoConnection != null) {
                phaseTwoConnection.rollbackOnClose = true;
                closeQuietly(phaseTwoConnection);
            }
        }
        // Clears both records so recover and getConnectionForXid no longer see the Xid.
        preparedXids.removeElement(xid);
        connectionsByXid.remove(xid);
    }

    private TdsConnection obtainConnection() throws SQLException {
        // Reuses an idle connection of this data source when one is open, otherwise connects with
        // this instance's properties.
        TdsConnection c = pollIdleConnection();
        if (c == null || c.isClosed()) {
            c = (TdsConnection) (dataSource.connect("jdbc:inetdae", properties));
        }

        return c;
    }

    /**
     * Swallows every Throwable, including one from a null connection.
     */
    private void closeQuietly(TdsConnection connection) {
        try {
            connection.close();
        } catch (Throwable exc) {
            // ignore all exceptions on close
        }
    }

    private TdsConnection pollIdleConnection() {
        // Returns null when the data source has no stack; popping an empty stack throws
        // EmptyStackException, which is caught and also yields null.
        Stack stack = (Stack) idleConnections.get(dataSource);
        if (stack == null) {
            return null;
        }
        try {
            return (TdsConnection) stack.pop();
        } catch (Throwable exc) {
            return null;
        }
    }

}
