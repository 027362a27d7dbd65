// Stand-in for ksoap2's org.ksoap2.SoapEnvelope, written for this app's build and tests.
// It is not the real ksoap2 library: only what RequestServer uses, plus the two hooks the
// stand-in transport needs.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapEnvelope {

    /** SOAP 1.1, the only version this stand-in speaks. */
    public static final int VER11 = 110;

    /**
     * Transport hook: the complete request document (UTF-8). Writing a new request also forgets
     * the response of an earlier call.
     */
    public abstract byte[] writeRequest();

    /** Transport hook: parses the server's reply and remembers the result or the fault. */
    public abstract void readResponse(InputStream in) throws IOException, XmlPullParserException;
}
