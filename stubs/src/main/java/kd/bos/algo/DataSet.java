// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

/** Rows read at once; like the host's, it is iterated once. */
public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {
    private final Iterator<Row> cursor;

    public DataSet(List<Row> rows) {
        this.cursor = rows.iterator();
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        return cursor.hasNext();
    }

    @Override
    public Row next() {
        return cursor.next();
    }

    /** Only the inner join is offered. */
    public JoinDataSet join(DataSet other, JoinType type) {
        return new JoinDataSet(this, other);
    }

    @Override
    public void close() {
    }
}
