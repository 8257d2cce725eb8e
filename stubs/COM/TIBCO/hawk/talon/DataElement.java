package COM.TIBCO.hawk.talon;

/**
 * Stand-in for the monitoring agent's DataElement: one named value of a CompositeData.
 */
public class DataElement {
    private final String name;
    private final Object value;

    public DataElement(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public String toString() {
        return name + "=" + value;
    }
}
