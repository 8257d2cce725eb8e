package iaik.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Stand-in for the IAIK toolkit's Base64OutputStream: writes Base64 in lines of 64 characters,
 * with no line break after the last; close writes the final quantum and closes the stream below.
 */
public class Base64OutputStream extends FilterOutputStream {
    public Base64OutputStream(OutputStream out) {
        super(Base64.getMimeEncoder(64, System.lineSeparator().getBytes()).wrap(out));
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }
}
