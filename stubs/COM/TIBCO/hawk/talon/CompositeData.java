package COM.TIBCO.hawk.talon;

import java.util.Arrays;

/**
 * Stand-in for the monitoring agent's CompositeData: a return value of named fields.
 */
public class CompositeData {
    private final DataElement[] elements;

    public CompositeData(DataElement[] elements) {
        this.elements = elements;
    }

    /** The value of the named field, or null if there is none. */
    public Object getValue(String name) {
        for (int i = 0; i < elements.length; i++)
            if (elements[i].getName().equals(name))
                return elements[i].getValue();
        return null;
    }

    public String toString() {
        return Arrays.toString(elements);
    }
}
