package COM.TIBCO.hawk.talon;

/**
 * Stand-in for the monitoring agent's CompositeDataDescriptor: a return value made of named
 * fields (a CompositeData).
 */
public class CompositeDataDescriptor extends DataDescriptor {
    private final DataDescriptor[] elements;

    public CompositeDataDescriptor(String name, String description, DataDescriptor[] elements) {
        this(name, CompositeData.class, description, elements);
    }

    CompositeDataDescriptor(String name, Class type, String description, DataDescriptor[] elements) {
        super(name, type, description);
        this.elements = elements;
    }

    public DataDescriptor[] getElementDescriptors() {
        return elements;
    }
}
