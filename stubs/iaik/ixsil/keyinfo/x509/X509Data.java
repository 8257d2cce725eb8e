package iaik.ixsil.keyinfo.x509;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IXSIL toolkit's X509Data: the certificates of one X509Data element, in the
 * order they appear in it.
 */
public class X509Data {
    final List<Object> hints = new ArrayList<Object>();

    public void insertHintAt(Object certificate, int index) {
        hints.add(index, certificate);
    }

    public int getHintNumber() {
        return hints.size();
    }

    public Object getHintAt(int index) {
        return hints.get(index);
    }
}
