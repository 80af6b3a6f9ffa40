package com.tortemex.util.net.parser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The XML counterpart of AbstractIFJSONItem: a rule's path is a "/" list of element names, the
 * first one being the root element or the first element of that name in the document; "#" (or the
 * end of the path) means the element's text.
 */
public abstract class AbstractIFXMLItem implements Serializable {
    private static final long serialVersionUID = -3207846513260468617L;

    private transient List<String[]> mRules = new ArrayList<String[]>();

    protected void addMappingRuleField(String fieldName, String path) {
        mRules.add(new String[] { fieldName, path });
    }

    public void parse(String xml) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        for (String[] rule : mRules) {
            Element element = null;
            for (String name : rule[1].split("/")) {
                if (name.length() == 0 || "#".equals(name)) {
                    continue;
                }
                element = element == null ? first(document.getElementsByTagName(name))
                        : child(element, name);
                if (element == null) {
                    break;
                }
            }
            if (element != null) {
                AbstractIFJSONItem.setValue(this, AbstractIFJSONItem.findField(this, rule[0]),
                        element.getTextContent().trim());
            }
        }
    }

    private static Element first(NodeList list) {
        return list.getLength() > 0 ? (Element) list.item(0) : null;
    }

    private static Element child(Element parent, String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(node.getNodeName())) {
                return (Element) node;
            }
        }
        return null;
    }
}
