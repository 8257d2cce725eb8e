package COM.TIBCO.hawk.talon;

/**
 * Stand-in for the monitoring agent's MicroAgentException: a microagent method failed.
 */
public class MicroAgentException extends Exception {
    public MicroAgentException(String message) {
        super(message);
    }
}
