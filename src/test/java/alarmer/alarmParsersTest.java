/*
 * The parsers' checks: a short or inconsistent reply is refused with its detail code.
 */
package alarmer;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class alarmParsersTest
{
	/**
	 * Each int keeps only its low byte, so 232 becomes -24.
	 */
	private static byte[] bytes(int... v)
	{
		byte[] a = new byte[v.length];
		for (int i = 0; i < v.length; i++) {
			a[i] = (byte)v[i];
		}
		return a;
	}

	private static byte[] join(byte[]... parts)
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			b.writeBytes(p);
		}
		return b.toByteArray();
	}

	// 項目: 種別, ID, 長さ(ヘッダ込み), UTF-16BE, 終端2バイト
	private static byte[] item(int type, int id, String text)
	{
		// n counts UTF-16 bytes for BMP characters; the length field n + 4 covers the 4-byte head,
		// and the two trailing zero bytes come from the array size.
		int n = text.length() * 2;
		byte[] a = new byte[n + 6];
		a[0] = (byte)type;
		a[1] = (byte)id;
		a[2] = (byte)((n + 4) >> 8);
		a[3] = (byte)(n + 4);
		for (int i = 0; i < text.length(); i++) {
			a[4 + i * 2] = (byte)(text.charAt(i) >> 8);
			a[5 + i * 2] = (byte)text.charAt(i);
		}
		return a;
	}

	// ホスト項目: 0xD9, ID, 長さ(2), ホストID(2), 名前長(名前+2), UTF-16BE
	private static byte[] host(int id, String name)
	{
		byte[] text = item(0, 0, name);
		// The head is 0xD9, 0, a zero length, the host ID and the name length (name bytes + 2),
		// followed by item's UTF-16BE bytes without their head or tail.
		return join(bytes(0xD9, 0, 0, 0, 0, id, 0, name.length() * 2 + 2), Arrays.copyOfRange(text, 4, text.length - 2));
	}

	private static byte[] record(int kind, byte[] body)
	{
		// The length includes its own 2 bytes.
		return join(bytes(kind, 0, (body.length + 2) >> 8, body.length + 2), body);
	}

	/**
	 * 0,0,3,232 is 3 * 256 + 232 = 1000, the client ID, followed by message ID 7 and the date
	 * bytes.
	 */
	private static final byte[] HEADER = bytes(0, 0, 3, 232, 0, 0, 0, 7, 26, 12, 24, 9, 5, 0, 0, 0);
	/**
	 * Byte 4 of the body, 0x80, is read back as the message mode.
	 */
	private static final byte[] RECORD0 = record(0, bytes(1, 2, 0, 101, 0x80, 1, 1, 0));
	private static final byte[] FIXED1 = bytes(1, 3, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0);

	private static int readMessage(byte[] data)
	{
		alarmReadData rd = new alarmReadData();
		// Every caller passes data that must be refused; the error detail tells which check did
		// it.
		assertFalse(rd.setMessageData(data, data.length));
		return rd.getErrorDetail();
	}

	@Test
	void messageDataIsParsedOrRefused()
	{
		byte[] good = join(HEADER, RECORD0, record(1, join(FIXED1,
			item(0xD4, 0, "製品"), item(0xD5, 0, "本文\n\n"), item(0xD6, 3, "取消"))));
		alarmReadData rd = new alarmReadData();
		assertTrue(rd.setMessageData(good, good.length));
		assertEquals(1000, rd.getMessageSendClientID());
		assertEquals(7, rd.getMessageID());
		assertEquals((byte)0x80, rd.getMessageMode());
		assertEquals("製品", rd.getProductName());
		// Trailing line breaks of the body are expected to be dropped.
		assertEquals("本文", rd.getMessageString());
		assertEquals("取消", rd.getButtonString_First(2));
		assertEquals("続行", rd.getButtonString_First(0));
		byte[] unknownKind = join(HEADER, RECORD0, record(3, bytes(1, 2, 3, 4)), record(1, join(FIXED1, item(0xD4, 0, "製品"))));
		// The timeout makes a parser that keeps looping on the unknown record kind fail instead of
		// hang.
		assertTimeoutPreemptively(Duration.ofSeconds(5),
			() -> assertTrue(new alarmReadData().setMessageData(unknownKind, unknownKind.length)), "a record of an unknown kind is passed over");

		// Inputs in order: fewer than 16 bytes, a record head cut short, a record claiming 10
		// bytes with 3 present, a record 1 shorter than its fixed part, a text item claiming 40
		// bytes, a label with ID 9, a printer item with ID 16, and a print item after 40 zero
		// bytes.
		assertEquals(1, readMessage(new byte[15]));
		assertEquals(2, readMessage(join(HEADER, bytes(0, 0, 0))));
		assertEquals(3, readMessage(join(HEADER, bytes(0, 0, 0, 10, 1, 2, 0))));
		assertEquals(4, readMessage(join(HEADER, record(1, bytes(1, 2, 3)))));
		byte[] shortText = item(0xD5, 0, "本文");
		shortText[3] = 40;
		assertEquals(8, readMessage(join(HEADER, record(1, join(FIXED1, shortText)))));
		assertEquals(9, readMessage(join(HEADER, record(1, join(FIXED1, item(0xD6, 9, "x"))))));
		byte[] fixed2 = new byte[40];
		assertEquals(13, readMessage(join(HEADER, record(2, join(fixed2, item(0xD8, 16, "PRN"))))));
		assertEquals(12, readMessage(join(HEADER, record(2, join(fixed2, item(0xD7, 0, "PRN"))))));

		assertFalse(rd.setCancelData(new byte[15], 15));
		assertEquals(1, rd.getErrorDetail());
	}

	@Test
	void listDataIsRefusedWhenShort()
	{
		alarmListData ld = new alarmListData();
		// 15 bytes is short of the 16-byte header; below that, byte 7 claims 2 rows, but only 52
		// bytes follow the header.
		assertFalse(ld.setListData(new byte[15], 15, false));
		assertEquals(1, ld.getErrorDetail());
		byte[] twoRows = new byte[16 + 52];
		twoRows[7] = 2;
		assertFalse(ld.setListData(twoRows, twoRows.length, false));
		assertEquals(2, ld.getErrorDetail());

		assertFalse(ld.setHstListData(new byte[8], 8));
		assertEquals(1, ld.getErrorDetail());
		// The count claims 9 hosts, but only one host record follows.
		byte[] hosts = join(bytes(0, 0, 0, 9), new byte[12], bytes(0, 1, 0, 8));
		assertFalse(ld.setHstListData(hosts, hosts.length));
		assertEquals(2, ld.getErrorDetail());
		// The name length 8 stands for 6 name bytes, but only 2 are present.
		byte[] shortName = join(bytes(0, 0, 0, 1), new byte[12], bytes(0, 1, 0, 8, 0, 'a'));
		assertFalse(ld.setHstListData(shortName, shortName.length));
		assertEquals(3, ld.getErrorDetail());
		// One host with ID 5 and name length 6, that is 4 name bytes + 2.
		byte[] oneHost = join(bytes(0, 0, 0, 1), new byte[12], bytes(0, 5, 0, 6, 0, 'a', 0, 'b'));
		assertTrue(ld.setHstListData(oneHost, oneHost.length));
		// These are static AlarmWindow fields, so the values persist for any later test in the
		// same JVM.
		assertEquals("ab", AlarmWindow.ReqHostName, "a single host becomes the request host");
		assertEquals(5, AlarmWindow.ReqHostId);
	}

	@Test
	void detailDataIsRefusedWhenShort()
	{
		alarmListDetailData dd = new alarmListDetailData();
		assertFalse(dd.setDetailData(new byte[15], 15));
		assertEquals(1, dd.getErrorDetail());
		// 51 bytes is one short of the 16-byte header plus the 36-byte fixed part.
		assertFalse(dd.setDetailData(new byte[51], 51));
		assertEquals(2, dd.getErrorDetail());
		// The host item claims 20 bytes, but only 4 follow it.
		byte[] hostCut = join(new byte[52], bytes(0xD9, 0, 0, 20, 0, 1, 0, 22));
		assertFalse(dd.setDetailData(hostCut, hostCut.length));
		assertEquals(3, dd.getErrorDetail());

		byte[] good = join(new byte[52], item(0xD4, 0, "製品"), item(0xD5, 0, "本文\n"));
		assertTrue(dd.setDetailData(good, good.length));
		assertEquals("製品", dd.getDetailProductName());
		assertEquals("本文", dd.getDetailMessageString());

		byte[] first = join(new byte[52], host(2, "server02"), item(0xD4, 0, "製品"), item(0xD5, 0, "本文"));
		byte[] second = join(new byte[52], host(1, "ab"), item(0xD4, 0, "製品"), item(0xD5, 0, "本文"));
		assertTrue(dd.setDetailData(first, first.length));
		// A shorter second host name checks that bytes of the longer first name are not left over.
		assertTrue(dd.setDetailData(second, second.length), "a second reply with a shorter host name");
		assertEquals("ab", dd.getDetailHostName());
		assertEquals("本文", dd.getDetailMessageString());
	}
}
