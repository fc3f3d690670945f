/*
 * Test helper: starts the stand-in server on a free port of localhost and the applet through the
 * launcher with the sample page, and finds and presses the AWT parts the jobs show.
 */
package alarmer;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Holds one server and the latest applet and frame; each startApplet call replaces applet and
 * frame while the server stays the same.
 */
class alarmHarness
{
	/**
	 * A relative path, like alarmer.html below, so the tests run from the project root.
	 */
	static final String DATA = "stubs/alarmStubServer.txt";

	/**
	 * The server's PrintStream flushes on each println, so log() sees each line as soon as it is
	 * written.
	 */
	final ByteArrayOutputStream logBytes = new ByteArrayOutputStream();
	alarmStubServer server;
	AlarmWindow applet;
	Frame frame;

	// 代替サーバを空きポートで起動する
	alarmHarness(String dataFile) throws Exception
	{
		server = new alarmStubServer(0, dataFile, new PrintStream(logBytes, true, "UTF-8"));
		// serve blocks in accept, so it runs on its own thread until close shuts the socket.
		new Thread(server::serve).start();
	}

	// サンプルページの serverPort を差し替え、edits ("名前=値" で置換、"名前" だけなら削除) を当てて起動する
	AlarmWindow startApplet(int port, String... edits) throws Exception
	{
		String page = new String(Files.readAllBytes(Paths.get("alarmer.html")), StandardCharsets.UTF_8)
			.replaceAll("(name=\"serverPort\" value=\")\\d+", "$1" + port);
		for (String e : edits) {
			String[] nv = e.split("=", 2);
			String tag = "<param name=\"" + nv[0] + "\" value=\"[^\"]*\">";
			// An edit matches only a param written exactly as <param name="X" value="...">, with
			// the name used as regex text and the value as replacement text.
			page = page.replaceAll(tag, nv.length == 1 ? "" : "<param name=\"" + nv[0] + "\" value=\"" + nv[1] + "\">");
		}
		File f = File.createTempFile("alarmer", ".html");
		f.deleteOnExit();
		Files.write(f.toPath(), page.getBytes(StandardCharsets.UTF_8));
		applet = new AlarmWindow();
		frame = new alarmViewer(f).show(applet);
		return applet;
	}

	AlarmWindow startApplet(String... edits) throws Exception
	{
		return startApplet(server.getPort(), edits);
	}

	void close() throws Exception
	{
		// stop is called only for an applet that started without error and whose btn1 is set.
		if (applet != null && applet.errflag == 0 && applet.btn1 != null) {
			applet.stop();
		}
		// Disposing every Window removes dialogs left by the test as well, so showing() in the
		// next test does not find them.
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
		server.close();
	}

	String log()
	{
		return new String(logBytes.toByteArray(), StandardCharsets.UTF_8);
	}

	void command(String line)
	{
		server.command(line);
	}

	static void waitFor(String what, BooleanSupplier cond) throws InterruptedException
	{
		// Checks up to 100 times at 100 ms, about 10 seconds, then asserts once more, so a success
		// that comes late still passes.
		for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(cond.getAsBoolean(), what);
	}

	void waitForLog(String text) throws InterruptedException
	{
		waitFor("server log line: " + text, () -> log().contains(text));
	}

	// 表示中の指定クラスのウインドウ
	static <T extends Window> T showing(Class<T> c)
	{
		for (Window w : Window.getWindows()) {
			if (c.isInstance(w) && w.isShowing()) {
				return c.cast(w);
			}
		}
		return null;
	}

	static <T extends Window> T waitShowing(Class<T> c) throws InterruptedException
	{
		waitFor(c.getSimpleName() + " shown", () -> showing(c) != null);
		return showing(c);
	}

	// 表示中のエラーダイアログの文言
	static List<String> errors()
	{
		List<String> texts = new ArrayList<String>();
		for (Window w : Window.getWindows()) {
			if (w instanceof alarmErrorMessage && w.isShowing()) {
				for (Label l : parts((Container)w, Label.class)) {
					texts.add(l.getText());
				}
			}
		}
		return texts;
	}

	static void waitError(String text) throws InterruptedException
	{
		waitFor("error dialog: " + text, () -> errors().stream().anyMatch(t -> t.contains(text)));
	}

	/**
	 * Depth-first, with each parent before its children, so indexes such as get(0) follow the
	 * order in which parts were added.
	 */
	static <T extends Component> List<T> parts(Container c, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) {
				found.add(type.cast(k));
			}
			if (k instanceof Container) {
				found.addAll(parts((Container)k, type));
			}
		}
		return found;
	}

	static Button button(Container c, String label)
	{
		for (Button b : parts(c, Button.class)) {
			// Labels are trimmed, so labels padded with spaces still match.
			if (b.getLabel().trim().equals(label)) {
				return b;
			}
		}
		throw new AssertionError("no button " + label);
	}

	// ボタンを押したときと同じく、イベントスレッドでリスナーを呼ぶ
	static void press(Button b) throws Exception
	{
		EventQueue.invokeAndWait(() -> {
			for (ActionListener l : b.getActionListeners()) {
				l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
			}
		});
	}

	// 1接続だけ受け、要求を1つ読んで reply を返すサーバ(代替サーバが返さない応答用)
	static int fakeServer(byte[] reply) throws Exception
	{
		ServerSocket ss = new ServerSocket(0);
		new Thread(() -> {
			// The try closes both sockets; the 12 header bytes and the 4-byte data length make up
			// the 16-byte header.
			try (ServerSocket s = ss; Socket so = s.accept()) {
				DataInputStream in = new DataInputStream(so.getInputStream());
				in.readFully(new byte[12]);
				in.readFully(new byte[in.readInt()]);
				so.getOutputStream().write(reply);
				so.getOutputStream().flush();
				// This read waits until the applet sends more or closes, so the sockets are closed
				// only then.
				in.read();
			} catch (Exception e) {
				// テスト側が切断した
			}
		}).start();
		return ss.getLocalPort();
	}

	// ヘッダ16バイト: 全体長, コマンド, サブコマンド, 属性, ステータス, データ長
	static byte[] frame(int total, int cmd, int status, int dataLen, byte[] data)
	{
		byte[] f = new byte[16 + data.length];
		// Bytes 4 to 5 hold cmd, bytes 6 to 9 hold the subcommand and attribute (both 0), and
		// bytes 10 to 11 hold the status; the cast below keeps the low byte of each shift.
		int[] v = { total >> 24, total >> 16, total >> 8, total, 0, cmd, 0, 0, 0, 0, status >> 8, status,
			dataLen >> 24, dataLen >> 16, dataLen >> 8, dataLen };
		for (int i = 0; i < 16; i++) {
			f[i] = (byte)v[i];
		}
		System.arraycopy(data, 0, f, 16, data.length);
		return f;
	}
}
