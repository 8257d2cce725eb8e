package COM.TIBCO.hawk.talon;

/**
 * Stand-in for the monitoring agent's DataDescriptor: the name, type and help text of a method
 * argument or of a field in a return value. The type is kept as a class name.
 */
public class DataDescriptor {
    private final String name;
    private final String type;
    private final String description;

    public DataDescriptor(String name, Class type, String description) {
        this.name = name;
        this.type = type.getName();
        this.description = description;
    }

    public String getName() {
        return name;
    }

    /** The name of the class that values of this item have. */
    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }
}
