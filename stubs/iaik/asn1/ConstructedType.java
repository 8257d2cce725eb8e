package iaik.asn1;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;

/**
 * Stand-in for the IAIK toolkit's ConstructedType: an ASN.1 value made of components.
 */
public abstract class ConstructedType extends ASN1Object {
    private final List<ASN1Object> components = new ArrayList<ASN1Object>();

    public void addComponent(ASN1Object component) {
        components.add(component);
    }

    public void addComponent(ASN1Object component, int index) {
        components.add(index, component);
    }

    public ASN1Object removeComponent(int index) {
        return components.remove(index);
    }

    public int countComponents() {
        return components.size();
    }

    public ASN1Object getComponentAt(int index) {
        return components.get(index);
    }

    public Object getValue() {
        return components.toArray(new ASN1Object[0]);
    }

    ASN1EncodableVector toVector() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        for (ASN1Object c : components)
            v.add(c.toBC());
        return v;
    }
}
