/*
 * Stand-in for the alarm server, which is not part of this project. It speaks the frames that the
 * applet writes and reads (a 16-byte big-endian header, then data; text in UTF-16BE), serves the
 * messages of a data file and records the answers the applet sends back. The real server raises
 * notices itself; here an operator types them on standard input:
 *   send N      queue message N of the data file as a new notice to every open notice session
 *   hold 1|0    start or end a hold
 *   cancel N    cancel the notice with message ID N
 * Each request served is logged as one line on standard output.
 * Run: java stubs/alarmStubServer.java PORT DATAFILE
 */
package alarmer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class alarmStubServer
{
	private static final int clientID = 1000;		// 送信元クライアントID

	/** One message of the data file. */
	static class message
	{
		int severity, number, mode, host;
		String product, text;
		List<Integer> buttons = new ArrayList<Integer>();
		Map<Integer, String> labels = new LinkedHashMap<Integer, String>();
		int[] counts;								// ページ総数・経過, ファイル総数・経過, 部数総数・経過
		int chgPrinter;
		List<Integer> buttons2 = new ArrayList<Integer>();
		Map<Integer, String> labels2 = new LinkedHashMap<Integer, String>();
		Map<Integer, String> prints = new LinkedHashMap<Integer, String>();
		Map<Integer, String> printers = new LinkedHashMap<Integer, String>();
	}

	/** A notice that was sent, with the answer recorded for it. */
	static class sent
	{
		message m;
		int msgID;
		byte[] date;
		byte[] answer = new byte[20];				// WRITEの16～35バイト目(ウインドID～ファイル再開)
		byte[] editDate = new byte[8];
	}

	private final ServerSocket server;
	private final PrintStream log;
	private int envFlag;
	private int interval;
	private final Map<Integer, String> hosts = new LinkedHashMap<Integer, String>();
	private final List<message> messages = new ArrayList<message>();
	private final List<sent> sentList = new ArrayList<sent>();
	private final Map<String, notice> sessions = new LinkedHashMap<String, notice>();

	/**
	 * A notice session's queued frames. It hands a session its next message
	 * only after the one delivered before (pending) is answered or cancelled.
	 */
	static class notice
	{
		List<byte[]> queue = new ArrayList<byte[]>();
		int pending;
	}

	public alarmStubServer(int port, String dataFile, PrintStream log) throws IOException
	{
		this.log = log;
		message m = null;
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			String[] w = line.trim().split("\\s+", 2);
			if (w[0].isEmpty() || w[0].startsWith("#")) {
				continue;
			}
			String[] v = w.length > 1 ? w[1].split("\\s+") : new String[0];
			String rest = w.length > 1 ? w[1].replace("\\n", "\n") : "";
			switch (w[0]) {
			case "env":
				envFlag = Integer.decode(v[0]);
				interval = Integer.parseInt(v[1]);
				break;
			case "host":
				hosts.put(Integer.valueOf(v[0]), v[1]);
				break;
			case "msg":
				m = new message();
				m.severity = Integer.parseInt(v[0]);
				m.number = Integer.parseInt(v[1]);
				m.mode = Integer.decode(v[2]);
				m.host = Integer.parseInt(v[3]);
				String[] pt = rest.split("\\s+", 5)[4].split("\\s*\\|\\s*", 2);
				m.product = pt[0];
				m.text = pt[1];
				messages.add(m);
				break;
			case "buttons":
				for (String b : v) m.buttons.add(Integer.valueOf(b));
				break;
			case "buttons2":
				for (String b : v) m.buttons2.add(Integer.valueOf(b));
				break;
			case "label":
				m.labels.put(Integer.valueOf(v[0]), rest.split("\\s+", 2)[1]);
				break;
			case "label2":
				m.labels2.put(Integer.valueOf(v[0]), rest.split("\\s+", 2)[1]);
				break;
			case "print":
				m.prints.put(Integer.valueOf(v[0]), rest.split("\\s+", 2)[1]);
				break;
			case "printer":
				m.printers.put(Integer.valueOf(v[0]), v[1]);
				break;
			case "panel2":
				m.counts = new int[6];
				for (int i = 0; i < 6; i++) m.counts[i] = Integer.parseInt(v[i]);
				m.chgPrinter = Integer.decode(v[6]);
				break;
			default:
				throw new IOException("unknown line: " + line);
			}
		}
		server = new ServerSocket(port);
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	public static void main(String[] args) throws Exception
	{
		final alarmStubServer s = new alarmStubServer(Integer.parseInt(args[0]), args[1], System.out);
		new Thread(s::serve).start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			s.command(line);
		}
	}

	// 接続ごとにスレッドを起こす
	public void serve()
	{
		log.println("listening on port " + getPort());
		try {
			while (true) {
				final Socket so = server.accept();
				new Thread(() -> session(so)).start();
			}
		} catch (IOException e) {
			log.println("server closed");
		}
	}

	public void close() throws IOException
	{
		server.close();
	}

	// オペレータ指示: send N / hold 1|0 / cancel N
	public synchronized void command(String line)
	{
		String[] w = line.trim().split("\\s+");
		try {
			int n = Integer.parseInt(w[1]);
			if (w[0].equals("send")) {
				sent s = new sent();
				s.m = messages.get(n - 1);
				s.msgID = sentList.size() + 1;
				LocalDateTime t = LocalDateTime.now();
				s.date = new byte[] { (byte)(t.getYear() % 100), (byte)t.getMonthValue(), (byte)t.getDayOfMonth(),
					(byte)t.getHour(), (byte)t.getMinute(), (byte)t.getSecond(), 0, 0 };
				sentList.add(s);
				queue(2, 0, messageData(s));
				log.println("queued message " + n + " as message ID " + s.msgID);
			} else if (w[0].equals("hold")) {
				queue(3, n, new byte[0]);
				log.println("queued hold " + n);
			} else if (w[0].equals("cancel")) {
				byte[] k = key(sentList.get(n - 1));
				for (notice q : sessions.values()) {
					// まだ渡していない通知は取り下げる
					if (!q.queue.removeIf(f -> f[7] == 2 && readInt(f, 20) == n)) {
						q.queue.add(frame(3, 4, 0, 0, k));
					}
				}
				log.println("queued cancel of message ID " + n);
			} else {
				log.println("unknown command: " + line);
			}
		} catch (RuntimeException e) {
			log.println("bad command: " + line);
		}
	}

	// 開いている通報セッションすべてに通知を積む
	private void queue(int sub, int attr, byte[] data)
	{
		for (notice q : sessions.values()) {
			q.queue.add(frame(3, sub, attr, 0, data));
		}
	}

	// POLLの応答: 渡せる最初の通知、なければサブコマンド1
	private synchronized byte[] poll(String user)
	{
		notice q = user == null ? null : sessions.get(user);
		for (int i = 0; q != null && i < q.queue.size(); i++) {
			byte[] f = q.queue.get(i);
			if (f[7] == 2 && q.pending != 0) {
				continue;
			}
			q.queue.remove(i);
			if (f[7] == 2) {
				q.pending = readInt(f, 20);
			} else if (f[7] == 4 && readInt(f, 20) == q.pending) {
				q.pending = 0;
			}
			return f;
		}
		return frame(3, 1, 0, 0, new byte[0]);
	}

	// 1接続分の要求を処理する
	private void session(Socket so)
	{
		String user = null;
		try (Socket s = so) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			while (true) {
				int total = in.readInt();
				int cmd = in.readShort(), sub = in.readShort(), opt = in.readShort();
				in.readShort();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				byte[] reply;
				if (total != 16 + data.length) {
					reply = frame(cmd, sub, 0, 0x10, new byte[0]);
				} else if (cmd == 1) {
					String u = openUser(data);
					int status = 0;
					synchronized (this) {
						if (sub == 0 && sessions.containsKey(u)) {
							status = 2;
						} else if (sub == 0) {
							user = u;
							sessions.put(u, new notice());
						}
					}
					reply = frame(1, sub, 0, status, ints(envFlag, interval));
					log.println("OPEN " + (sub == 0 ? "notice" : "list") + " user " + u + " status " + status);
				} else if (cmd == 2) {
					reply = frame(2, sub, 0, 0, new byte[0]);
					log.println("CLOSE " + (sub == 0 ? "notice" : "list") + (user != null ? " user " + user : ""));
				} else if (cmd == 3 && sub == 0) {
					reply = poll(user);
					if (reply[7] != 1) {
						log.println("POLL answered with subcommand " + reply[7]);
					}
				} else if (cmd == 3 && sub == 0x2000) {
					reply = frame(3, sub, 0, 0, hostList());
					log.println("HOSTLIST " + hosts.size() + " hosts");
				} else if (cmd == 3 && sub == 0x1000) {
					reply = frame(3, sub, 0, 0, page(data));
				} else if (cmd == 3 && sub == 0x1001) {
					reply = detail(data);
				} else if (cmd == 4) {
					reply = frame(4, sub, 0, write(user, data), new byte[0]);
				} else {
					reply = frame(cmd, sub, 0, 0x10, new byte[0]);
					log.println("unknown request " + cmd + "/" + sub);
				}
				out.write(reply);
				out.flush();
				if (cmd == 2 && user != null) {
					endSession(user);
					user = null;
				}
			}
		} catch (EOFException e) {
			// 相手が切断した
		} catch (IOException e) {
			log.println("connection error: " + e.getMessage());
		}
		if (user != null) {
			endSession(user);
		}
	}

	private synchronized void endSession(String user)
	{
		sessions.remove(user);
		log.println("notice session of " + user + " ended");
	}

	// オープンデータ(タグ1:ユーザー名)からユーザー名を取り出す
	private static String openUser(byte[] d)
	{
		if (d.length < 4) {
			return "";
		}
		int len = ((d[2] & 0xFF) << 8 | (d[3] & 0xFF)) - 2;
		return new String(d, 4, Math.max(0, Math.min(len, d.length - 4)), StandardCharsets.UTF_16BE);
	}

	// WRITE: 押されたボタン等を該当メッセージに記録する
	private synchronized int write(String user, byte[] d)
	{
		sent s = d.length == 36 ? find(d, 0) : null;
		if (s == null) {
			log.println("WRITE for an unknown message");
			return 3;
		}
		if (user != null && sessions.get(user).pending == s.msgID) {
			sessions.get(user).pending = 0;
		}
		System.arraycopy(d, 16, s.answer, 0, 20);
		s.editDate = s.date.clone();
		LocalDateTime t = LocalDateTime.now();
		s.editDate[3] = (byte)t.getHour();
		s.editDate[4] = (byte)t.getMinute();
		s.editDate[5] = (byte)t.getSecond();
		log.println("WRITE message ID " + s.msgID + " window " + d[16] + " button " + d[17]
			+ " change " + (d[18] & 0xFF) + " page " + readInt(d, 20) + " copy " + readInt(d, 24)
			+ " printer " + ((d[28] & 0xFF) << 8 | (d[29] & 0xFF)) + " file " + readInt(d, 32));
		return 0;
	}

	// クライアントID・メッセージID・日時(16バイト)で送信済みメッセージを探す
	private sent find(byte[] d, int off)
	{
		for (sent s : sentList) {
			if (readInt(d, off) == clientID && readInt(d, off + 4) == s.msgID) {
				return s;
			}
		}
		return null;
	}

	// ホスト一覧: 総数, 最大長, 予備8, (ID, 名前長, 名前)...
	private byte[] hostList()
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int max = 0;
		for (String n : hosts.values()) max = Math.max(max, n.length() * 2 + 2);
		b.writeBytes(ints(hosts.size(), max, 0, 0));
		for (Map.Entry<Integer, String> h : hosts.entrySet()) {
			b.writeBytes(hostRecord(h.getKey(), h.getValue()));
		}
		return b.toByteArray();
	}

	private static byte[] hostRecord(int id, String name)
	{
		byte[] n = name.getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.writeBytes(shorts(id, n.length + 2));
		b.writeBytes(n);
		return b.toByteArray();
	}

	// 一覧に載るメッセージ(新しい順、ホスト指定があればそのホストのみ)
	private synchronized List<sent> rows(int host)
	{
		List<sent> r = new ArrayList<sent>();
		for (int i = sentList.size() - 1; i >= 0; i--) {
			if (host < 0 || sentList.get(i).m.host == host) {
				r.add(sentList.get(i));
			}
		}
		return r;
	}

	private static int requestHost(byte[] d)
	{
		return d.length > 16 ? (short)((d[16] & 0xFF) << 8 | (d[17] & 0xFF)) : -1;
	}

	// 一覧ページ: 総数, 件数, 先頭番号, 予備4, 各行(16 + 36 + 製品名40 + メッセージ100)
	private byte[] page(byte[] d)
	{
		int max = readInt(d, 0), top = Math.max(1, readInt(d, 4));
		List<sent> r = rows(requestHost(d));
		int count = Math.max(0, Math.min(max, r.size() - top + 1));
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.writeBytes(ints(r.size(), count, top, 0));
		for (int i = top - 1; i < top - 1 + count; i++) {
			sent s = r.get(i);
			b.writeBytes(key(s));
			b.writeBytes(fixed(s));
			b.writeBytes(padded(s.m.product, 40));
			b.writeBytes(padded(s.m.text.replace('\n', ' '), 100));
		}
		log.println("PAGE host " + requestHost(d) + " top " + top + ": " + count + " of " + r.size());
		return b.toByteArray();
	}

	// 詳細: ヘッダ16, 固定36, ホスト(0xD9), 製品名(0xD4), メッセージ(0xD5)
	private byte[] detail(byte[] d)
	{
		sent s;
		synchronized (this) {
			s = d.length == 20 ? find(d, 4) : null;
		}
		if (s == null) {
			log.println("DETAIL not found");
			return frame(3, 0x1001, 0, 3, new byte[0]);
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.writeBytes(key(s));
		b.writeBytes(fixed(s));
		byte[] h = hostRecord(s.m.host, hosts.getOrDefault(s.m.host, ""));
		b.writeBytes(new byte[] { (byte)0xD9, 0 });
		b.writeBytes(shorts(h.length + 4));
		b.writeBytes(h);
		b.writeBytes(item(0xD4, 0, s.m.product));
		b.writeBytes(item(0xD5, 0, s.m.text));
		log.println("DETAIL message ID " + s.msgID);
		return frame(3, 0x1001, 0, 0, b.toByteArray());
	}

	// クライアントID, メッセージID, 日時
	private static byte[] key(sent s)
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.writeBytes(ints(clientID, s.msgID));
		b.writeBytes(s.date);
		return b.toByteArray();
	}

	// 一覧・詳細の固定36バイト
	private static byte[] fixed(sent s)
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.writeBytes(new byte[4]);
		b.writeBytes(new byte[] { 1, (byte)s.m.severity, (byte)(s.m.number >> 8), (byte)s.m.number,
			(byte)s.m.mode, 1, (byte)(s.m.counts == null ? 1 : 2), 0 });
		b.writeBytes(new byte[] { s.answer[0], s.answer[1], s.answer[2], s.answer[3] });
		b.write(s.answer, 4, 10);					// ページ・部数再開, プリンタID
		b.writeBytes(new byte[2]);
		b.writeBytes(s.editDate);
		return b.toByteArray();
	}

	// 新規メッセージ: ヘッダ16, レコード0(固定), レコード1(第1面), レコード2(第2面)
	private byte[] messageData(sent s)
	{
		message m = s.m;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.writeBytes(key(s));
		b.writeBytes(new byte[] { 0, 0, 0, 10, 1, (byte)m.severity, (byte)(m.number >> 8), (byte)m.number,
			(byte)m.mode, 1, (byte)(m.counts == null ? 1 : 2), 0 });

		ByteArrayOutputStream r1 = new ByteArrayOutputStream();
		r1.writeBytes(buttonInfo(m.buttons));
		r1.writeBytes(new byte[3]);
		if (hosts.containsKey(m.host)) {
			byte[] h = hostRecord(m.host, hosts.get(m.host));
			r1.writeBytes(new byte[] { (byte)0xD9, 0 });
			r1.writeBytes(shorts(h.length + 4));
			r1.writeBytes(h);
		}
		r1.writeBytes(item(0xD4, 0, m.product));
		r1.writeBytes(item(0xD5, 0, m.text));
		for (Map.Entry<Integer, String> l : m.labels.entrySet()) {
			r1.writeBytes(item(0xD6, l.getKey(), l.getValue()));
		}
		record(b, 1, r1.toByteArray());

		if (m.counts != null) {
			ByteArrayOutputStream r2 = new ByteArrayOutputStream();
			r2.writeBytes(ints(m.counts));
			r2.writeBytes(buttonInfo(m.buttons2));
			r2.writeBytes(new byte[] { (byte)m.chgPrinter, 0, 0 });
			r2.writeBytes(shorts(m.printers.size(), 0));
			for (Map.Entry<Integer, String> p : m.prints.entrySet()) {
				r2.writeBytes(item(0xD7, p.getKey(), p.getValue()));
			}
			for (Map.Entry<Integer, String> p : m.printers.entrySet()) {
				r2.writeBytes(item(0xD8, p.getKey(), p.getValue()));
			}
			for (Map.Entry<Integer, String> l : m.labels2.entrySet()) {
				r2.writeBytes(item(0xD6, l.getKey(), l.getValue()));
			}
			record(b, 2, r2.toByteArray());
		}
		return b.toByteArray();
	}

	// ボタン配置8バイトと現在ボタン(先頭)
	private static byte[] buttonInfo(List<Integer> buttons)
	{
		byte[] info = new byte[9];
		for (int i = 0; i < buttons.size() && i < 8; i++) {
			info[i] = (byte)(int)buttons.get(i);
		}
		info[8] = buttons.isEmpty() ? 1 : info[0];
		return info;
	}

	// レコード: 種別, ID, 長さ(長さ欄2バイトを含む), 本体
	private static void record(ByteArrayOutputStream b, int kind, byte[] body)
	{
		b.writeBytes(new byte[] { (byte)kind, 0 });
		b.writeBytes(shorts(body.length + 2));
		b.writeBytes(body);
	}

	// 項目: 種別, ID, 長さ(ヘッダ4バイトを含む), UTF-16BE文字列, 終端2バイト
	private static byte[] item(int type, int id, String text)
	{
		byte[] t = text.getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.writeBytes(new byte[] { (byte)type, (byte)id });
		b.writeBytes(shorts(t.length + 4));
		b.writeBytes(t);
		b.writeBytes(new byte[2]);
		return b.toByteArray();
	}

	// 固定長領域に収まるだけの文字を入れ、残りを0で埋める(全角は2桁と数える)
	private static byte[] padded(String text, int size)
	{
		byte[] a = new byte[size];
		int width = 0, pos = 0;
		for (char c : text.toCharArray()) {
			width += c < 0x100 ? 1 : 2;
			if (width > size / 2) {
				break;
			}
			a[pos++] = (byte)(c >> 8);
			a[pos++] = (byte)c;
		}
		return a;
	}

	private static byte[] frame(int cmd, int sub, int attr, int status, byte[] data)
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.writeBytes(ints(16 + data.length));
		b.writeBytes(shorts(cmd, sub, attr, status));
		b.writeBytes(ints(data.length));
		b.writeBytes(data);
		return b.toByteArray();
	}

	private static byte[] ints(int... v)
	{
		byte[] a = new byte[v.length * 4];
		for (int i = 0; i < v.length; i++) {
			a[i * 4] = (byte)(v[i] >> 24);
			a[i * 4 + 1] = (byte)(v[i] >> 16);
			a[i * 4 + 2] = (byte)(v[i] >> 8);
			a[i * 4 + 3] = (byte)v[i];
		}
		return a;
	}

	private static byte[] shorts(int... v)
	{
		byte[] a = new byte[v.length * 2];
		for (int i = 0; i < v.length; i++) {
			a[i * 2] = (byte)(v[i] >> 8);
			a[i * 2 + 1] = (byte)v[i];
		}
		return a;
	}

	private static int readInt(byte[] d, int off)
	{
		return (d[off] & 0xFF) << 24 | (d[off + 1] & 0xFF) << 16 | (d[off + 2] & 0xFF) << 8 | (d[off + 3] & 0xFF);
	}
}
