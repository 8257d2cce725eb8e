/*
 * Common state for signature transforms: an algorithm URI, an optional parameters element and a
 * list of namespace declarations.
 */
package com.tibco.security.xml;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

public abstract class BaseTransform implements Transform
{
    /**
     * The declarations are kept in the order they were added; duplicates are not filtered out.
     */
    ArrayList nsDeclarations;
    String algorithm;
    /**
     * Transforms built with a null parameters element return null from getAlgorithmParameters.
     */
    Element parameters;
    
    protected BaseTransform(String algorithm, Element parameters) {
        this.algorithm = algorithm;
        this.parameters = parameters;
        this.nsDeclarations = new ArrayList();
    }
    
    public String getAlgorithm()
    {
        return algorithm;
    }
    
    public Element getAlgorithmParameters()
    {
        return parameters;
    }

    public void addNSDeclaration(String prefix, String namespaceUri)
    {
        NSDeclaration decl = new NSDeclaration(prefix, namespaceUri);
        nsDeclarations.add(decl);
    }
    
    public void addNSDeclaration(NSDeclaration decl)
    {
        nsDeclarations.add(decl);
    }
    
    public Iterator getNSDeclarations()
    {
        return nsDeclarations.iterator();
    }
}
