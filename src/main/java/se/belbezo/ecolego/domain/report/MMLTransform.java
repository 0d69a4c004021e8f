/*
 * Runs an XSL transform from the desktop folder that turns omml.xml into MathML written to
 * mml.xml. Paths are joined with backslashes, and any failure is printed instead of thrown.
 */
package se.belbezo.ecolego.domain.report;

import java.io.File;
import java.io.FileOutputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import se.belbezo.facilialib.io.util.IOUtil;

public class MMLTransform {
    
    public static void main(String[] args) {
        try {
            TransformerFactory tFactory = TransformerFactory.newInstance();
            // do not resolve external DTDs
            tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            // first we make the converter.
            Transformer transformer = tFactory.newTransformer(new StreamSource(IOUtil.getDesktop()+"\\OMML2MML.XSL"));
            // the OMML input is converted to MathML in this file
            File htmlF = new File(IOUtil.getDesktop()+"\\mml.xml");
            // Try-with-resources closes the output stream even when the transform throws.
            try (FileOutputStream out = new FileOutputStream(htmlF)) {
                transformer.transform(new StreamSource(IOUtil.getDesktop()+"\\omml.xml"), new StreamResult(out));
            }
        } catch(Exception e) {
            // Prints the exception without a stack trace or a newline, and the program still ends
            // normally.
            System.out.print(e);
        }
    }
}
