package COM.TIBCO.hawk.talon;

/**
 * Stand-in for the monitoring agent's MicroAgentDescriptor: a microagent's names, help text and
 * methods, as the microagent describes itself to the agent; its name is not kept.
 */
public class MicroAgentDescriptor {
    private final String displayName;
    private final String help;
    private final MethodDescriptor[] methods;

    public MicroAgentDescriptor(String name, String displayName, String help,
                                MethodDescriptor[] methods) {
        this.displayName = displayName;
        this.help = help;
        this.methods = methods;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getHelp() {
        return help;
    }

    public MethodDescriptor[] getMethodDescriptors() {
        return methods;
    }
}
