package iaik.ixsil.core;

import java.util.List;

import javax.xml.crypto.dsig.Reference;

/**
 * Stand-in for the IXSIL toolkit's SignedInfo of a signature being verified: its references.
 */
public class VerifierSignedInfo {
    private final VerifierReference[] references;

    VerifierSignedInfo(List<?> references, Dereferencer data) {
        this.references = new VerifierReference[references.size()];
        for (int i = 0; i < this.references.length; i++)
            this.references[i] = new VerifierReference((Reference)references.get(i), data);
    }

    public VerifierReference[] getVerifierReferences() {
        return references;
    }
}
