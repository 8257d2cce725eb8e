/*
 * Text message whose body is a single string, possibly null, written with writeValue and read back
 * by casting readValue to String.
 */
package com.tibco.tibjms;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.TextMessage;

public class TibjmsTextMessage extends TibjmsMessage implements TextMessage
{
    String text;

    public TibjmsTextMessage()
    {
    }

    public TibjmsTextMessage(String text)
    {
        this.text = text;
    }

    int bodyType()
    {
        return TEXT;
    }

    void writeBody(DataOutputStream out) throws IOException
    {
        writeValue(out, text);
    }

    void readBody(TibjmsxStream in) throws IOException, JMSException
    {
        // A body value that is not a String makes this cast throw ClassCastException.
        text = (String)in.readValue();
    }

    public void clearBody()
    {
        // Only the text is cleared; headers and properties are left as they are.
        text = null;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }
}
