package COM.TIBCO.hawk.talon;

/**
 * Stand-in for the monitoring agent's MethodDescriptor: a microagent method as the agent sees it.
 * The agent invokes the public Java method of that name whose parameter types are the argument
 * types; the return descriptor is null for a method that returns nothing.
 */
public class MethodDescriptor {
    private final String name;
    private final String description;
    private final DataDescriptor returns;
    private final DataDescriptor[] arguments;
    private final int timeout;

    /**
     * The flag and the kind are the microagent's to give; this stand-in keeps neither.
     * The timeout is in milliseconds.
     */
    public MethodDescriptor(String name, String description, DataDescriptor returns,
                            DataDescriptor[] arguments, boolean flag, int kind, int timeout) {
        this.name = name;
        this.description = description;
        this.returns = returns;
        this.arguments = (arguments == null) ? new DataDescriptor[0] : arguments;
        this.timeout = timeout;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public DataDescriptor getReturnDescriptor() {
        return returns;
    }

    /** The arguments in order; empty for a method without arguments. */
    public DataDescriptor[] getArgumentDescriptors() {
        return arguments;
    }

    public int getTimeout() {
        return timeout;
    }
}
