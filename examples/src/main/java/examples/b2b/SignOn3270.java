/*
 * Builds two 3270 components on separate connections to the same host and region. SignOn has one
 * action, which types the user id into screen field 3, sets the ENTER key and sends. Main's
 * ExecuteTDSComponent action is configured by a parsed ACTION element that names SignOn. After
 * Main's connection is opened, Main's screen is printed, Main.execute runs the action, and the
 * screen is printed again before disconnecting.
 */
package examples.b2b;

import com.syrorio.b2b.ee.tds.rt.GNVComponent3270;
import com.syrorio.b2b.ee.tds.rt.GNVConnection3270;
import com.syrorio.b2b.ee.tds.rt.GNVExecuteTDSComponentAction;
import com.syrorio.b2b.ee.tds.rt.epi3270.GNVEPIConnection3270;
import com.syrorio.b2b.rt.action.GNVBaseAction;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Opens a 3270 session on the EPI terminal stand-in, and signs on with the user id given
 * (SignOn3270 USERID) through component SignOn, run by an ExecuteTDSComponent action of
 * component Main; prints Main's screens before and after the action.
 */
public class SignOn3270
{
	public static void main(String[] args) throws Exception
	{
		GNVConnection3270 lConnection = new GNVConnection3270("Host", "tcp://localhost:2006", "REGION1");
		GNVComponent3270 lMain = new GNVComponent3270("Main", lConnection);
		GNVComponent3270 lSignOn = new GNVComponent3270("SignOn", new GNVConnection3270("Host", "tcp://localhost:2006", "REGION1"));
		lSignOn.addAction(new GNVBaseAction("SignOn", lSignOn)
		{
			public void apply()
			{
				GNVEPIConnection3270 lHandler = lSignOn.getConnection3270().getConnectionHandler();
				// With no argument an empty user id is typed.
				lHandler.getField(3).setText(args.length > 0 ? args[0] : "");
				lHandler.setAID("ENTER");
				lHandler.send();
			}
		});
		// The action's configuration is a DOM element, so it is parsed from a string; its
		// Component attribute names the component to run.
		Element lNode = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new InputSource(new StringReader("<ACTION Component=\"SignOn\"/>"))).getDocumentElement();
		lMain.addAction(new GNVExecuteTDSComponentAction("ExecuteTDSComponent", lMain, lNode));
		Transformer lOut = TransformerFactory.newInstance().newTransformer();
		// Indented output without an XML declaration keeps the two screen dumps readable on the
		// console.
		lOut.setOutputProperty(OutputKeys.INDENT, "yes");
		lOut.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

		// Main's connection must be open before its screen document is read.
		lConnection.connect();
		System.out.println("Main's screen:");
		lOut.transform(new DOMSource(lMain.getXMLScreenDocument()), new StreamResult(System.out));
		lMain.execute();
		System.out.println("Main's screen after the action:");
		lOut.transform(new DOMSource(lMain.getXMLScreenDocument()), new StreamResult(System.out));
		lConnection.disconnect();
	}
}
