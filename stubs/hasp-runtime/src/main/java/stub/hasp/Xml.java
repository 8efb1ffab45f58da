// Stand-in for the protection-key runtime (XML helpers of the stand-in); not the vendor's code.
package stub.hasp;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** Parsing, walking and writing the small XML documents the runtime reads and answers. */
final class Xml {

    private Xml() {
    }

    /** Parses text without namespaces (prefixed names stay literal); a DOCTYPE is refused. */
    static Document parse(String text) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(null);
        return builder.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    static Document newDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Element children of e, in order; with a name, only those of that name. */
    static List<Element> children(Element e, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getNodeName()))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    static Element child(Element e, String name) {
        List<Element> list = children(e, name);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Trimmed text of the first child element of that name, or null. */
    static String text(Element e, String name) {
        Element c = e == null ? null : child(e, name);
        return c == null ? null : c.getTextContent().trim();
    }

    /** Trimmed attribute value, or null when absent or empty. */
    static String attr(Element e, String name) {
        String v = e.getAttribute(name).trim();
        return v.isEmpty() ? null : v;
    }

    static Element add(Element parent, String name) {
        Element e = parent.getOwnerDocument().createElement(name);
        parent.appendChild(e);
        return e;
    }

    static Element add(Element parent, String name, String text) {
        Element e = add(parent, name);
        e.setTextContent(text);
        return e;
    }

    /** Removes every "action" attribute in the subtree (key data keeps the result, not the verb). */
    static void dropActions(Element e) {
        e.removeAttribute("action");
        for (Element c : children(e, null)) {
            dropActions(c);
        }
    }

    /**
     * Writes e indented by two spaces a level: every child element starts a new line, so a
     * parent's child nodes alternate text and element. A leaf keeps its text on one line.
     */
    static String write(Element e) {
        StringBuilder out = new StringBuilder();
        write(out, e, "");
        return out.toString();
    }

    private static void write(StringBuilder out, Element e, String indent) {
        out.append('<').append(e.getTagName());
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            out.append(' ').append(a.getName()).append("=\"").append(escape(a.getValue())).append('"');
        }
        List<Element> kids = children(e, null);
        if (kids.isEmpty()) {
            String text = e.getTextContent();
            if (text.isEmpty()) {
                out.append("/>");
            } else {
                out.append('>').append(escape(text)).append("</").append(e.getTagName()).append('>');
            }
            return;
        }
        out.append('>');
        for (Element k : kids) {
            out.append('\n').append(indent).append("  ");
            write(out, k, indent + "  ");
        }
        out.append('\n').append(indent).append("</").append(e.getTagName()).append('>');
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
