package com.inet.tds;

/**
 * One execution of a prepared statement as RPC (sp_executesql). While the item is pending it stands
 * in the statement's first slot, so that the request is built as a call with the parameters bound.
 */
class TdsBatchItem {

    TdsPreparedStatement statement;

    /** The statement's SQL text up to its first parameter. */
    Object sql;

    static TdsBatchItem create(TdsConnection connection, TdsPreparedStatement statement) {
        TdsBatchItem item = new TdsBatchItem();
        Object first = statement.outputSlots[0];
        item.statement = statement;
        item.sql = first instanceof TdsBatchItem ? ((TdsBatchItem) first).sql : first;
        statement.outputSlots[0] = item;
        statement.paramTypes[0] = -12350;
        return item;
    }

    void complete(TdsConnection connection, TdsPreparedStatement statement) {
        release();
    }

    /** Gives the statement its SQL text back. */
    void release() {
        if (statement.outputSlots[0] instanceof TdsBatchItem) {
            statement.outputSlots[0] = sql;
            statement.paramTypes[0] = -12346;
        }
    }
}
