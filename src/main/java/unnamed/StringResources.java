/*
 * Looks up message texts from the "strings.xml" asset, which is parsed once into a static map on
 * the first getString call. Each key joins a top-level element name and a child element name with
 * "_". For example, a waitinginfo element holding a connecting element yields the key
 * "waitinginfo_connecting".
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 管理提示文字.
 */
public class StringResources {
	/** The strings. */
	private static HashMap strings;

	/**
	 * Gets the string.
	 * 
	 * @param pKey
	 *            the key
	 * @param pContext
	 *            the context
	 * @return the string
	 */
	public static String getString(String pKey, Context pContext) {
		if (strings == null) {
			// The map is created before loading, so a failed load leaves it empty and is never
			// retried, and lookups then return null.
			strings = new HashMap();
			loadStrings(pContext, "strings.xml");
		}
		return (String) strings.get(pKey);
	}

	/**
	 * 加载strings文件.
	 * 
	 * @param pContext
	 *            参数说明
	 * @param pResFile
	 *            文件名
	 */
	private static void loadStrings(Context pContext, String pResFile) {
		// get the XML document loaded into memory
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); // 创建一个解析工厂
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder(); // 创建解析器
		} catch (ParserConfigurationException e) {
		}
		Document document = null;
		try {
			InputStream tInput = pContext.getAssets().open(pResFile);
			try {
				document = builder.parse(tInput); // 解析xml文件
			} finally {
				tInput.close();
			}
			Element element = document.getDocumentElement(); // 获取根结点
			NodeList nodes = element.getChildNodes();
			// One buffer is reused: it holds the parent name and "_", gets each child name
			// appended, and is then cut back.
			StringBuffer key = new StringBuffer();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					// 获取到元素节点
					key.append(node.getNodeName());
					key.append("_");
					NodeList childNodes = node.getChildNodes();
					for (int j = 0; j < childNodes.getLength(); j++) {
						Node childNode = childNodes.item(j);
						if (childNode.getNodeType() == Node.ELEMENT_NODE) {
							// 获取到元素节点
							key.append(childNode.getNodeName());
							// The value is the node directly inside the child element; deeper
							// nesting is not read.
							strings.put(key.toString(), childNode.getFirstChild().getNodeValue());
							// Cuts back to just after the first "_", leaving the parent prefix for
							// the next child.
							key.delete(key.indexOf("_") + 1, key.length());
						}
					}
					// Cleared before the next top-level element.
					key.delete(0, key.length());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
}
