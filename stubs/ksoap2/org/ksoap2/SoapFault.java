// Stand-in for ksoap2's org.ksoap2.SoapFault, written for this app's build and tests.
// It is not the real ksoap2 library: the message is the faultstring of the server's SOAP fault.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    private static final long serialVersionUID = 1L;

    public SoapFault(String faultString) {
        super(faultString);
    }
}
