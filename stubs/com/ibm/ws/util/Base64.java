// Stand-in for the application server's Base64 utility.
package com.ibm.ws.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;

public class Base64 {

    public static byte[] decode(String encoded) {
        return java.util.Base64.getMimeDecoder().decode(encoded);
    }

    public static void encode(InputStream in, Writer out) throws IOException {
        OutputStream encoder = java.util.Base64.getEncoder().wrap(new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                out.write(b);
            }
        });
        in.transferTo(encoder);
        encoder.close();
        out.flush();
    }
}
