/*
 * Calls a SOAP 1.1 web service through ksoap2 with two string parameters, oznaka and podaci, and
 * returns the response as text. Both public overloads set the static action, method name and URL
 * and then call postDataHttp, which reads them; the three-argument overload selects ProcessVozila
 * and the two-argument one ProcessAparati. Failures come back as text starting with "#err:" rather
 * than as exceptions.
 */
package hr.talronor.punjenjeaparata;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class RequestServer {
	private static final String NAMESPACE = "http://tempuri.org/";
	/**
	 * Static, so shared by all instances; every call reloads it from
	 * funkcije.pubWebServerPrijenos, and a changed server address takes effect on the next
	 * request.
	 */
	private static String URL = funkcije.pubWebServerPrijenos; 
	private static String SOAP_ACTION = "http://tempuri.org/IWMservis/ProcessAparati";
	private static String METHOD_NAME = "ProcessAparati";
	
	public String posaljiZahtjev(String oznaka, String podaci, boolean vozila){
		SOAP_ACTION = "http://tempuri.org/IWMservis/ProcessVozila";
		METHOD_NAME = "ProcessVozila";
		URL = funkcije.pubWebServerPrijenos;
		return postDataHttp(oznaka, podaci);
	}
	
	public String posaljiZahtjev(String oznaka, String podaci){
		SOAP_ACTION = "http://tempuri.org/IWMservis/ProcessAparati";
		METHOD_NAME = "ProcessAparati";
		URL = funkcije.pubWebServerPrijenos;
		return postDataHttp(oznaka, podaci);
	}

    private String postDataHttp(String oznaka, String podaci) {
		  SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		  PropertyInfo pi = new PropertyInfo();
	      pi.setName("oznaka");
	      pi.setValue(oznaka);
	      request.addProperty(pi);	
	      PropertyInfo pi2 = new PropertyInfo();
	      pi2.setName("podaci");
	      pi2.setValue(podaci);
	      request.addProperty(pi2); 
	      
		  SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		  // Makes ksoap2 encode the request in the .NET style the service expects.
		  envelope.dotNet = true;
		  envelope.setOutputSoapObject(request);
		  // 300000 ms is five minutes, used by HttpTransportSE as its timeout.
		  int timeOut = 300000; //milliseconds
		  HttpTransportSE httpTransport = new HttpTransportSE(URL,timeOut);
		  httpTransport.debug = true;
		  String msgErr="";
		  try
		  {
		     // Transport and XML errors are caught and their message kept in msgErr, so execution
		     // still goes on to read the response.
		     httpTransport.call(SOAP_ACTION, envelope);	     
		  } catch (IOException e) {
		      e.printStackTrace();
              msgErr=e.getMessage(); 
		  } catch (XmlPullParserException e) {
		      e.printStackTrace();
              msgErr=e.getMessage();
		  }

		  Object result = null;
    	  // getResponse will receive the Result from Server 
		  try {
		      // A SOAP fault raises SoapFault; its message and any earlier transport message
		      // become the returned "#err:" text.
		      result = envelope.getResponse();
		  } catch (SoapFault e) {
			  e.printStackTrace();
              result="#err: "+e.getMessage()+" "+msgErr;
		  }
		  
		  // When no result is available, the returned text carries the transport message, if one
		  // was kept.
		  if (result == null) {
                result="#err: Response je null. "+msgErr;              
		  }

		  String rezSt=result.toString();		  
		  return rezSt;
    }
}
