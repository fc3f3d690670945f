/*
 * Does the applet host's part for AlarmWindow, since JDK 17 has no applet viewer: reads the page
 * given as the argument, takes the <applet> tag's width, height and codebase and every <param>,
 * and runs a real AlarmWindow in a Frame. getParameter answers from the page, getCodeBase from the
 * codebase resolved against the page. init and start are called as a host does; closing the frame
 * calls stop and destroy and ends the process.
 */
package alarmer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class alarmViewer implements AppletStub, AppletContext
{
	private static final Pattern attrPattern = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");

	private final Map<String, String> params = new HashMap<String, String>();	// <param>の値
	private final Map<String, String> attrs = new HashMap<String, String>();	// <applet>の属性
	private final URL docBase;
	private final URL codeBase;
	private Applet applet;

	// ページを読み込み、<applet>の属性と<param>を取り出す
	public alarmViewer(File page) throws Exception
	{
		String html = new String(Files.readAllBytes(page.toPath()), "UTF-8");
		Matcher tag = Pattern.compile("<(applet|param)\\s([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
		while (tag.find()) {
			Map<String, String> a = new HashMap<String, String>();
			Matcher m = attrPattern.matcher(tag.group(2));
			while (m.find()) {
				a.put(m.group(1).toLowerCase(), m.group(2));
			}
			if (tag.group(1).equalsIgnoreCase("applet")) {
				attrs.putAll(a);
			} else if (a.containsKey("name")) {
				params.put(a.get("name"), a.get("value"));
			}
		}
		docBase = page.getAbsoluteFile().toURI().toURL();
		codeBase = new URL(docBase, attrs.containsKey("codebase") ? attrs.get("codebase") : ".");
	}

	// アプレットをフレームに置き、ホストと同じ順に init・start を呼ぶ
	public Frame show(final Applet a)
	{
		applet = a;
		final Frame frm = new Frame("Webメッセージ");
		a.setStub(this);
		a.setPreferredSize(new Dimension(Integer.parseInt(attrs.get("width")),
			Integer.parseInt(attrs.get("height"))));
		frm.add(a);
		frm.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e)
			{
				a.stop();
				a.destroy();
				frm.dispose();
				System.exit(0);
			}
		});
		a.init();
		frm.pack();
		frm.setVisible(true);
		a.start();
		frm.validate();
		return frm;
	}

	public static void main(String[] args) throws Exception
	{
		new alarmViewer(new File(args[0])).show(new AlarmWindow());
	}

	// AppletStub
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return docBase; }
	public URL getCodeBase() { return codeBase; }
	public String getParameter(String name) { return params.get(name); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { }

	// AppletContext(このホストはアプレットを1つだけ持ち、文書・音・画像は扱わない)
	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return null; }
	public Applet getApplet(String name) { return applet; }
	public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singleton(applet)); }
	public void showDocument(URL url) { }
	public void showDocument(URL url, String target) { }
	public void showStatus(String status) { }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.<String>emptyIterator(); }
}
