package com.zenlavia.killrewards.libs.sqlite.jdbc4;

import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * A JDBC 4 version of javax.sql.PooledConnection.
 */
public abstract class JDBC4PooledConnection implements PooledConnection {

    /**
     * Adds the specified StatementEventListener to the list of listeners for this PooledConnection object.
     *
     * @param listener - the StatementEventListener to be added
     */
    @Override
    public void addStatementEventListener(final StatementEventListener listener) {
        // No-op: statement events are not supported.
    }

    /**
     * Removes the specified StatementEventListener from the list of components that will be notified when the driver
     * detects a prepared statement event.
     *
     * @param listener - the component which implements the StatementEventListener interface that was previously
     *                 registered with this PooledConnection object
     */
    @Override
    public void removeStatementEventListener(final StatementEventListener listener) {
        // No-op: statement events are not supported.
    }

}
