package COM.TIBCO.hawk.talon;

/**
 * Stand-in for the monitoring agent's TabularDataDescriptor: a return value that is a table
 * (a TabularData); its element descriptors are the columns, and the index columns identify a row.
 */
public class TabularDataDescriptor extends CompositeDataDescriptor {
    private final String[] indexNames;

    public TabularDataDescriptor(String name, String description, DataDescriptor[] columns,
                                 String[] indexNames) {
        super(name, TabularData.class, description, columns);
        this.indexNames = indexNames;
    }

    public String[] getColumnNames() {
        DataDescriptor[] columns = getElementDescriptors();
        String[] names = new String[columns.length];
        for (int i = 0; i < columns.length; i++)
            names[i] = columns[i].getName();
        return names;
    }

    /** The class names of the columns, in column order. */
    public String[] getColumnTypes() {
        DataDescriptor[] columns = getElementDescriptors();
        String[] types = new String[columns.length];
        for (int i = 0; i < columns.length; i++)
            types[i] = columns[i].getType();
        return types;
    }

    public String[] getIndexNames() {
        return indexNames;
    }
}
