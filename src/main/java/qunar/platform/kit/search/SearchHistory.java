/*
 * Keeps up to ten recent search keywords, newest first, and mirrors them to the private file
 * searchHis.xml as item elements with a text attribute. addItem and clear rewrite the whole file
 * each time, and load replaces the in-memory list from it. setContext must come before load or any
 * change, since both file paths use the context.
 */
package qunar.platform.kit.search;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

import qunar.platform.app.AppUtils;

public class SearchHistory {
	private Context context;
	private final ArrayList historyItems = new ArrayList(10);
	
	public void setContext(Context context) {
		this.context = context;		
	}
	
	/**
	 * Reports one more than the stored count when non-empty: 3 keywords give 4. The extra position
	 * is one for which getItem returns null. Empty history gives 0.
	 */
	public int size() {
		return historyItems.size() > 0 ? historyItems.size() + 1 : 0;
	}

	public String getItem(int index) {
		String item = null;
		// Any index at or past the stored count, including the extra position from size, gives
		// null.
		if (index < historyItems.size())
		{
			item = (String)historyItems.get(index);
		}
		return item;
	}

	public void addItem(String keyword) {
		// Matching ignores case, so adding "Paris" after "paris" drops the old entry and puts the
		// new spelling first. One removal is enough because the list never holds two such matches.
		for (int i = 0; i < historyItems.size(); ++i) {
			String item = (String) historyItems.get(i);
			if (item.equalsIgnoreCase(keyword)) {
				historyItems.remove(i);
				break;
			}
		}

		historyItems.add(0, keyword);
		// Trims from the tail, so the oldest keywords go first once there are more than ten.
		while (historyItems.size() > 10)
		{
			historyItems.remove(10);
		}

		save();
	}

	/**
	 * 清除历史纪录
	 */
	public void clear() {
		historyItems.clear(); 
		save();
	}

	/**
	 * 检刷新历史纪录
	 */
	public void load() {
		// Cleared first, so a missing or unreadable file leaves an empty history.
		historyItems.clear();
		
		String hisFileName = "searchHis.xml";
		if (context.getFileStreamPath(hisFileName).exists()) 
		{
			InputStream is = null;
			try 
			{
				is = context.openFileInput(hisFileName);
				
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(is);
				Element root = doc.getDocumentElement();

				// Items are returned in document order, the same newest-first order that save
				// writes.
				NodeList items = root.getElementsByTagName("item");
				for (int i = 0; i < items.getLength(); ++i) 
				{
					Element item = (Element)items.item(i);
					String keyword = item.getAttribute("text");
					historyItems.add(keyword);
				}
			} 
			catch(Exception e) 
			{
				e.printStackTrace();
			} 
			finally 
			{
				if (is != null) 
				{
					try 
					{
						is.close();
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 写入搜索记录
	 */
	private void save() {
		// Builds the whole document in memory before writing it. A failure is only printed, and
		// the in-memory list keeps the change.
		XmlSerializer xmlWriter = Xml.newSerializer();
		StringWriter historyWriter = new StringWriter();
		try 
		{
			xmlWriter.setOutput(historyWriter);
			xmlWriter.startDocument("UTF-8", true);
			xmlWriter.startTag("", "search_his");

			for (int i = 0; i < historyItems.size(); ++i) 
			{
				xmlWriter.startTag("", "item");
				xmlWriter.attribute("", "text", (String)historyItems.get(i));
				xmlWriter.endTag("", "item");
			}

			xmlWriter.endTag("", "search_his");
			xmlWriter.endDocument();
			
			String hisText = historyWriter.toString();
			AppUtils.writeFile(context, "searchHis.xml", hisText);
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
		}
	}
}
