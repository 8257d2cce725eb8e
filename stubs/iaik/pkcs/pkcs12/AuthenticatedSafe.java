package iaik.pkcs.pkcs12;

/**
 * Stand-in for the IAIK toolkit's AuthenticatedSafe: the bags of one safe of a PKCS#12 file.
 */
public class AuthenticatedSafe {
    private final SafeBag[] bags;

    AuthenticatedSafe(SafeBag[] bags) {
        this.bags = bags;
    }

    public SafeBag[] getSafeBags() {
        return bags;
    }
}
