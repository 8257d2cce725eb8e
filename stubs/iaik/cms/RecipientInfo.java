package iaik.cms;

/**
 * Stand-in for the IAIK toolkit's RecipientInfo: the recipient an EnvelopedData's content
 * key is encrypted for.
 */
public class RecipientInfo {
    private final IssuerAndSerialNumber recipient;

    RecipientInfo(IssuerAndSerialNumber recipient) {
        this.recipient = recipient;
    }

    public boolean isRecipientInfoFor(IssuerAndSerialNumber id) {
        return recipient.equals(id);
    }
}
