/*
 * Turns an XML stream into a flat map. Each element directly under the root becomes one entry,
 * keyed by its tag name, with its trimmed text as the value. Nested structure, attributes and
 * stray text are dropped, and sevConfig reads its settings from the result.
 */
package com.fennoro.mashangwan;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 解析服务器下发的version_msw.xml: 根节点下每个子节点的名字和文本 -> key,value
 */
public class ParseXmlService {
	public HashMap<String, String> parseXml(InputStream inStream) throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(inStream);
		Element root = document.getDocumentElement();
		NodeList childNodes = root.getChildNodes();
		for (int j = 0; j < childNodes.getLength(); j++) {
			Node childNode = childNodes.item(j);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				Element childElement = (Element) childNode;
				// A repeated tag overwrites the earlier entry, so the last one wins. An element
				// with children yields all its descendant text joined together.
				hashMap.put(childElement.getNodeName(), childElement.getTextContent().trim());
			}
		}
		return hashMap;
	}
}
