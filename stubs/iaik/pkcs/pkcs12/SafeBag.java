package iaik.pkcs.pkcs12;

/**
 * Stand-in for the IAIK toolkit's PKCS#12 SafeBag: a bag with its friendly name and local key id.
 */
public abstract class SafeBag {
    final String friendlyName;
    final byte[] localKeyID;

    SafeBag(String friendlyName, byte[] localKeyID) {
        this.friendlyName = friendlyName;
        this.localKeyID = localKeyID;
    }

    /** Returns the local key id, or null. */
    public byte[] getLocalKeyID() {
        return localKeyID;
    }
}
