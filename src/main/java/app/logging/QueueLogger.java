/*
 * Logger whose b() always returns true and whose message calls each append a record carrying the
 * context marker to a queue; message text and throwables are dropped.
 */
package app.logging;

import java.util.Queue;

import ke.a_2;

import me.b_2;

public final class QueueLogger implements a_2 {
    public Queue records;
    public String name;
    public b_2 context;

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public void c(String message) {
        enqueueRecord();
    }

    @Override
    public void d(String message) {
        enqueueRecord();
    }

    @Override
    public void a(String message, Throwable err) {
        enqueueRecord();
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * records must be assigned before any logging call, otherwise add throws NullPointerException.
     */
    public void enqueueRecord() {
        LogRecord record = new LogRecord();
        // time and thread name are read but not stored in the record
        System.currentTimeMillis();
        record.marker = context;
        Thread.currentThread().getName();

        records.add(record);
    }

}
