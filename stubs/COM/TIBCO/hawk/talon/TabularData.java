package COM.TIBCO.hawk.talon;

/**
 * Stand-in for the monitoring agent's TabularData: a table returned by a microagent method, one
 * array a row with the values in column order; the index names are not kept.
 */
public class TabularData {
    private final String[] columnNames;
    private final Object[][] rows;

    public TabularData(String[] columnNames, String[] indexNames, Object[][] rows) {
        this.columnNames = columnNames;
        this.rows = rows;
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    public Object[][] getAllData() {
        return rows;
    }
}
