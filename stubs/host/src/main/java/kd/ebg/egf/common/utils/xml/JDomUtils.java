// Stand-in for the gateway framework's JDOM helper, written from its callers in this project.
// Builds, prints and parses XML with jdom2.
package kd.ebg.egf.common.utils.xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class JDomUtils {

    public static Element addChild(Element parent, String name) {
        Element child = new Element(name);
        parent.addContent(child);
        return child;
    }

    public static Element addChild(Element parent, String name, String value) {
        Element child = addChild(parent, name);
        if (value != null) {
            child.setText(value);
        }
        return child;
    }

    public static Element addChild(Element parent, Element child) {
        parent.addContent(child);
        return child;
    }

    public static Element addChildAttribute(Element parent, String name, String attrName, String attrValue) {
        Element child = addChild(parent, name);
        child.setAttribute(attrName, attrValue == null ? "" : attrValue);
        return child;
    }

    public static Element getChildElement(Element parent, String name) {
        return parent.getChild(name);
    }

    public static Element getChildElement(Element parent, String name, Namespace ns) {
        return parent.getChild(name, ns);
    }

    public static String getChildText(Element parent, String name) {
        return parent.getChildText(name);
    }

    public static String getChildText(Element parent, String name, Namespace ns) {
        return parent.getChildText(name, ns);
    }

    public static String getChildTextTrim(Element parent, String name) {
        return parent.getChildTextTrim(name);
    }

    public static String root2String(Element root, String charset) {
        return output(root, charset, false);
    }

    public static String root2StringWithoutXMLDeclaration(Element root, String charset) {
        return output(root, charset, true);
    }

    public static Element string2Root(String xml, String charset) {
        if (xml == null || xml.trim().isEmpty()) {
            throw new IllegalArgumentException("empty xml");
        }
        String text = xml.trim();
        if (text.charAt(0) == '\uFEFF') {
            text = text.substring(1);
        }
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        builder.setExpandEntities(false);
        try {
            return builder.build(new StringReader(text)).getRootElement();
        } catch (JDOMException | IOException e) {
            throw new IllegalArgumentException("bad xml: " + e.getMessage(), e);
        }
    }

    private static String output(Element root, String charset, boolean omitDeclaration) {
        Format format = Format.getRawFormat();
        format.setEncoding(charset == null || charset.isEmpty() ? "UTF-8" : charset);
        format.setLineSeparator("\n");
        format.setExpandEmptyElements(true);
        format.setOmitDeclaration(omitDeclaration);
        XMLOutputter outputter = new XMLOutputter(format);
        StringWriter writer = new StringWriter();
        try {
            if (omitDeclaration) {
                outputter.output(root, writer);
            } else if (root.isRootElement()) {
                outputter.output(root.getDocument(), writer);
            } else {
                outputter.output(new Document(root.clone()), writer);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String xml = writer.toString();
        return xml.endsWith("\n") ? xml.substring(0, xml.length() - 1) : xml;
    }
}
