/*
 * Builds the result of a Hawk method whose return descriptor is tabular, one row at a time.
 * Callers fill the current row's cells by column name, with each cell checked against the column's
 * declared class, and then call addRow. addRow rejects a row with any empty cell, stores it, and
 * starts a fresh row. returnValue packs the stored rows in insertion order into a TabularData with
 * the descriptor's index names, and then nulls the builder's state. addStats fills four cells per
 * prefix from a StatData, or -1 when it is null.
 */
package com.tibco.tibjms.admin.hawk;

import COM.TIBCO.hawk.talon.CompositeDataDescriptor;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.TabularData;
import COM.TIBCO.hawk.talon.TabularDataDescriptor;

import com.tibco.tibjms.admin.StatData;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Builds a return value for a tabular type, row by row.
 */
public class HawkTabReturn {
    private HawkParser parser = null;
    private MethodDescriptor desc = null;
    private TabularDataDescriptor tab_desc = null;
    private String[] column_names = null;
    private String[] column_types = null;
    /**
     * The row being filled, indexed like column_names; it is replaced by a new array after each
     * addRow.
     */
    private Object[] values = null;
    /**
     * Completed rows in the order addRow stored them.
     */
    private List rows = new LinkedList();

    public HawkTabReturn(HawkParser parser, MethodDescriptor desc)
            throws MicroAgentException {
        this.parser = parser;
        this.desc = desc;
        CompositeDataDescriptor cmp =
                (CompositeDataDescriptor) this.desc.getReturnDescriptor();
        // This is the reverse of the HawkReturn check: only tabular descriptors are accepted here.
        if (!(cmp instanceof TabularDataDescriptor))
            throw new MicroAgentException
                    ("MicroAgent asked for tabular return in method " +
                            this.desc.getName());
        tab_desc = (TabularDataDescriptor) cmp;
        column_names = tab_desc.getColumnNames();
        column_types = tab_desc.getColumnTypes();
        // The column names and types arrays are parallel, so column_types[i] is the class name for
        // column_names[i].
        values = new Object[column_names.length];
    }

    /**
     * Sets a cell in the current row. A repeated name overwrites the cell and an unknown name
     * throws.
     */
    public HawkTabReturn addValue(String name, Object value)
            throws MicroAgentException {
        for (int i = 0; i < column_names.length; i++) {
            if (name.equals(column_names[i])) {
                values[i] = safeValue(i, value);
                return this;
            }
        }
        throw new MicroAgentException
                ("Invalid field name " + name +
                        " added to return value in method " + desc.getName());
    }


    /**
     * This works only for a table with exactly one column, and each call still needs addRow to
     * complete the row.
     */
    public HawkTabReturn addOneValue(Object value)
            throws MicroAgentException {
        if (column_names.length != 1)
            throw new MicroAgentException
                    ("One value shortcut called for multivalue return " +
                            "in method " + desc.getName());
        return addValue(column_names[0], value);
    }

    /**
     * The row is checked for completeness before it is stored. A partly filled row is never added,
     * so no table ever contains null cells.
     */
    public HawkTabReturn addRow()
            throws MicroAgentException {
        for (int i = 0; i < column_names.length; i++)
            if (values[i] == null)
                throw new MicroAgentException
                        ("No value supplied for " + column_names[i] +
                                " in method " + desc.getName());
        // The filled array itself is stored, and a new one is allocated so that later addValue
        // calls cannot change the stored row.
        rows.add(values);
        values = new Object[column_names.length];
        return this;
    }

    /**
     * Applies the same type check as HawkReturn.safeValue, but looks the column up by index and
     * returns the raw value instead of a named element, because table rows are plain Object
     * arrays.
     */
    private Object safeValue(int colidx, Object value)
            throws MicroAgentException {
        try {
            if (value == null) {
                // just make strings out of null
                if (!parser.lookupClass(column_types[colidx])
                        .isAssignableFrom(String.class))
                    throw new MicroAgentException
                            ("Null value for field " +
                                    column_names[colidx] + " of type " +
                                    column_types[colidx] + " in method " +
                                    desc.getName());
                // A null is stored as the empty string, but only for columns whose class can hold
                // a String.
                value = "";
            }
            if (!parser.lookupClass(column_types[colidx]).isAssignableFrom(value
                    .getClass()))
                throw new MicroAgentException
                        ("Cannot assign value of type " +
                                value.getClass().toString() + " to field " +
                                column_names[colidx] + " of type " +
                                column_types[colidx] + " in method " +
                                desc.getName());
        }
        catch (ClassNotFoundException e) {
            throw new MicroAgentException
                    ("Bad class " + column_types[colidx] +
                            " in description of field " +
                            column_names[colidx] + " in method " +
                            desc.getName());
        }
        // The returned value may differ from the argument: a null becomes "".
        return value;
    }

    public TabularData returnValue()
            throws MicroAgentException {
        // Any values set after the last addRow are not included. For example, two addRow calls
        // followed by one addValue produce two rows.
        Object[][] result = new Object[rows.size()][];
        ListIterator it = rows.listIterator();
        // nextIndex is read before next advances the iterator, so rows keep their insertion
        // positions 0, 1, and so on.
        while (it.hasNext())
            result[it.nextIndex()] = (Object[]) it.next();
        // The index names come straight from the descriptor; this code does not check them against
        // the column names.
        TabularData data = new TabularData(column_names,
                tab_desc.getIndexNames(),
                result);
        // deallocate data
        parser = null;
        // Once the state is dropped this builder serves a single result, and further calls on it
        // cannot work.
        desc = null;
        tab_desc = null;
        column_names = null;
        column_types = null;
        values = null;
        rows = null;
        return data;
    }

    public HawkTabReturn addValue(String name, int value) throws MicroAgentException {
        return addValue(name, new Integer(value));
    }

    public HawkTabReturn addValue(String name, long value) throws MicroAgentException {
        return addValue(name, new Long(value));
    }

    public HawkTabReturn addValue(String name, boolean value) throws MicroAgentException {
        return addValue(name, new Boolean(value));
    }

    /**
     * Fills four columns named by appending ByteRate, MessageRate, TotalBytes and TotalMessages to
     * the prefix. For example, the prefix "inbound" fills inboundByteRate through
     * inboundTotalMessages. Those columns must exist in the descriptor, or addValue throws.
     */
    public HawkTabReturn addStats(String prefix, StatData stats)
            throws MicroAgentException {
        // The StatData getters go through the matching addValue overload, so their types must fit
        // the declared column classes.
        if (stats != null) {
            addValue(prefix + "ByteRate", stats.getByteRate());
            addValue(prefix + "MessageRate", stats.getMessageRate());
            addValue(prefix + "TotalBytes", stats.getTotalBytes());
            addValue(prefix + "TotalMessages", stats.getTotalMessages());
        } else {
            // When no statistics are available, every column gets the Long value -1, so those
            // columns must accept a Long.
            addValue(prefix + "ByteRate", new Long(-1L));
            addValue(prefix + "MessageRate", new Long(-1L));
            addValue(prefix + "TotalBytes", new Long(-1L));
            addValue(prefix + "TotalMessages", new Long(-1L));
        }
        return this;
    }
}
