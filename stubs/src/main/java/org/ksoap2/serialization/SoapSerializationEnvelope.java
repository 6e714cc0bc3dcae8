// Stand-in for the ksoap2 library (not on a registry here): writes a SoapObject as a SOAP 1.1 request and reads the response
// back into SoapObject/SoapPrimitive trees (document/literal, as .asmx services answer).
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope
{
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** The method's namespace is the default namespace, so the parameters are in it too (.NET services). */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version)
	{
		super(version);
	}

	public void setOutputSoapObject(Object soapObject)
	{
		bodyOut = soapObject;
	}

	/** The first child of the response element, e.g. the MethodResult of a MethodResponse. */
	public Object getResponse() throws SoapFault
	{
		if (bodyIn instanceof SoapFault)
		{
			throw (SoapFault) bodyIn;
		}
		SoapObject response = (SoapObject) bodyIn;
		return response == null || response.getPropertyCount() == 0 ? null : response.getProperty(0);
	}

	/** The request document, UTF-8. */
	public byte[] createRequestData()
	{
		StringBuilder buf = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		buf.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:v=\"").append(ENV).append("\">");
		buf.append("<v:Header /><v:Body>");
		SoapObject body = (SoapObject) bodyOut;
		String element = dotNet ? body.getName() : "n0:" + body.getName();
		buf.append('<').append(element).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(body.getNamespace())).append("\">");
		writeProperties(buf, body);
		buf.append("</").append(element).append("></v:Body></v:Envelope>");
		try
		{
			return buf.toString().getBytes("UTF-8");
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private void writeProperties(StringBuilder buf, SoapObject object)
	{
		PropertyInfo info = new PropertyInfo();
		for (int i = 0; i < object.getPropertyCount(); i++)
		{
			object.getPropertyInfo(i, info);
			buf.append('<').append(info.name).append('>');
			if (info.value instanceof SoapObject)
			{
				writeProperties(buf, (SoapObject) info.value);
			}
			else if (info.value != null)
			{
				buf.append(escape(info.value.toString()));
			}
			buf.append("</").append(info.name).append('>');
		}
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Reads a response document into bodyIn. */
	public void parseBody(InputStream in) throws IOException, XmlPullParserException
	{
		Element envelope;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
		}
		catch (Exception e)
		{
			throw new XmlPullParserException("bad SOAP response: " + e.getMessage());
		}
		Element body = child(envelope, "Body");
		Element first = body == null ? null : child(body, null);
		if (first == null)
		{
			throw new XmlPullParserException("SOAP response without body");
		}
		if ("Fault".equals(first.getLocalName()))
		{
			Element code = child(first, "faultcode");
			Element text = child(first, "faultstring");
			bodyIn = new SoapFault(code == null ? null : code.getTextContent(), text == null ? null : text.getTextContent());
			return;
		}
		bodyIn = read(first, first.getLocalName());
	}

	private static Element child(Element parent, String localName)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
			{
				return (Element) n;
			}
		}
		return null;
	}

	/**
	 * An element with child elements becomes a SoapObject, one with text only a SoapPrimitive,
	 * an empty one an empty SoapObject ("anyType{}"), an xsi:nil one null.
	 */
	private static Object read(Element element, String objectName)
	{
		if ("true".equals(element.getAttributeNS(XSI, "nil")))
		{
			return null;
		}
		String namespace = element.getNamespaceURI();
		if (child(element, null) == null && element.getTextContent().length() > 0)
		{
			return new SoapPrimitive(element.getTextContent());
		}
		SoapObject object = new SoapObject(namespace, objectName);
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element)
			{
				object.addProperty(n.getLocalName(), read((Element) n, "anyType"));
			}
		}
		return object;
	}
}
