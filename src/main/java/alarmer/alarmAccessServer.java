/*
 * Holds one TCP connection to the alarm server and moves framed messages over it with blocking
 * byte reads and buffered writes. init stores host, port and the open data, allocates two
 * 8192-byte buffers and connects. readData then reads a 16-byte header and a body whose length
 * comes from that header. writeData copies outgoing bytes into its own buffer and flushes them.
 * Each failing step records a code in errorNo, so callers check the boolean or -1 result first and
 * then ask getErrorMessage for the text.
 */
package alarmer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class alarmAccessServer
{
	private DataInputStream      inStr     = null;
	private DataOutputStream     outStr    = null;
	private Socket               socket    = null;

	private String               Hostname  = null;
	private int                  PortNo    = 0;
	/**
	 * Outgoing staging area: writeData copies into it and writeServer sends from it, so one send
	 * can hold at most 8192 bytes.
	 */
	private byte[]               buffer;
	/**
	 * Receive area shared by header and body; readData returns this same array each call, so the
	 * next read replaces its contents.
	 */
	private byte[]               readbuf;
	/**
	 * Bytes held in readbuf for the current message, or -1 after a failed read; readServer also
	 * uses it as the store offset into readbuf.
	 */
	private int                  readsize;
	/**
	 * Last failure code; only openServer resets it to NoError, and other methods set it only when
	 * they fail.
	 */
	private int                  errorNo   = 0;
	private alarmOpenData        od;
	private int                  datasize;

	// コンスタント定数
	private static final int buffersize      = 8192;   // 送受信データのバッファサイズ

	private static final int headersize      = 16;     // 送受信データのヘッダサイズ

	// エラーコード
	private static final int NoError                 = 0;
	private static final int SocketNameError         = 1;
	private static final int SocketCreateError       = 2;
	private static final int SocketSecurityError     = 3;
	private static final int SocketCloseError        = 4;
	private static final int SocketReadError         = 5;
	private static final int SocketReadEOF           = 6;
	private static final int SocketWriteError        = 7;
	private static final int SocketTimeoutError      = 8;

	//========================================================================
	// 概要：初期化(バッファ確保・ソケットオープン)
	//------------------------------------------------------------------------
	public boolean init(String host, int port, alarmOpenData od)
	{
		Hostname = host;
		PortNo   = port;
		this.od  = od;

		buffer   = new byte[buffersize];
		readbuf  = new byte[buffersize];

		return (this.openServer());
	}

	public boolean destroy()
	{
		return (this.closeServer());
	}

	//========================================================================
	// 概要：Read関連
	//------------------------------------------------------------------------
	public byte[] readData()
	{
		// Starts at zero so the header lands at readbuf[0].
		readsize = 0;

		int    rtn;
		int    dc;

		// データヘッダの読み込み
		rtn = this.readServer(headersize);
		if (rtn < headersize) {
			readsize = -1;
			return readbuf;
		}
		// Must be set before the body read, because readServer stores at readbuf[readsize+i]; this
		// places the body right after the header, at offset 16.
		readsize = rtn;

		// データ本体の読み込み(ヘッダ12～15バイト目がデータ長)
		dc = readbuf[12]<<24 | (readbuf[13]<<16) & 0xFF0000 |
			(readbuf[14]<<8) & 0xFF00 | readbuf[15] & 0xFF;
		// Bytes 12..15 hold a big-endian length; the lower three are masked because Java bytes
		// sign-extend. For example, 00 00 01 00 gives 256, which is read into readbuf[16..271] for
		// a readsize of 272. The check rejects negative lengths and anything over 8176, the room
		// left after the header.
		if (dc < 0 || dc > readbuf.length - readsize) {
			errorNo  = SocketReadError;
			readsize = -1;
			return readbuf;
		}

		rtn = this.readServer(dc);
		if (rtn < dc) {
			readsize = -1;
			return readbuf;
		}
		readsize += rtn;
		return readbuf;
	}

	/**
	 * Synchronized so two callers can't interleave their copies into the shared buffer and their
	 * writes. size must not exceed buf.length or 8192, or the copy throws
	 * ArrayIndexOutOfBoundsException. Returns size on success and -1 on failure.
	 */
	public synchronized int writeData(byte[] buf, int size)
	{
		// bufferへのコピー
		for(int i=0;i<size;i++) {
			buffer[i] = buf[i];
		}

		// 定型処理
		if (this.writeServer(size) < 0) {
			return -1;
		}
		return size;
	}

	public int getReadSize()
	{
		return readsize;
	}

	//========================================================================
	// 概要：エラーメッセージ取得
	//------------------------------------------------------------------------
	public String getErrorMessage()
	{
		// Maps the last recorded code to a message; NoError falls to the default and gives an
		// empty string.
		switch(errorNo)
		{
		case SocketNameError:
			return "サーバとの接続情報が獲得できません。接続環境を確認してください。";
		case SocketCreateError:
		case SocketSecurityError:
			return "サーバとの接続ができません。サーバの状態を確認してください。";
		case SocketCloseError:
			return "サーバとの切断に失敗しました。" +
				"サーバの状態および接続環境を確認してください。";
		case SocketReadError:
		case SocketReadEOF:
			return "サーバとの接続が切断されました。" +
				"サーバの状態および接続環境を確認してください。";
		case SocketWriteError:
			return "サーバとの接続が切断状態です。" +
				"サーバの状態および接続環境を確認してください。";
		case SocketTimeoutError:
			return "サーバとの接続が切断されました。" +
				"サーバの状態および接続環境を確認してください。";
		default:
			return "";
		}
	}

	//========================================================================
	// 概要：クライアントソケットオープン
	//------------------------------------------------------------------------
	private boolean openServer()
	{
		// Already connected: the existing socket is kept and reported as success.
		if (socket != null) {
			return true;
		}

		// UnknownHostException is caught before IOException because it is a subclass of it; the
		// last branch takes other exceptions such as SecurityException.
		try {
			socket  = new Socket(Hostname, PortNo);
			inStr   = new DataInputStream
				(new BufferedInputStream(socket.getInputStream()));
			outStr   = new DataOutputStream
				(new BufferedOutputStream(socket.getOutputStream()));
		} catch (UnknownHostException e) {
			errorNo = SocketNameError;
			socket  = null;
			return false;
		} catch (IOException e) {
			errorNo = SocketCreateError;
			socket  = null;
			return false;
		} catch (Exception e) {
			errorNo = SocketSecurityError;
			socket  = null;
			return false;
		}
		errorNo = NoError;
		return true;
	}

	//========================================================================
	// 概要：クライアントソケットクローズ
	//------------------------------------------------------------------------
	private boolean closeServer()
	{
		if (socket == null) {
			return true;
		}

		// A failed close leaves socket set, so a later destroy tries to close it again.
		try {
			socket.close();
		} catch (IOException e) {
			errorNo = SocketCloseError;
			return false;
		}
		socket = null;
		return true;
	}

	//========================================================================
	// 概要：ライン電文の読み込み
	//------------------------------------------------------------------------
	private int readServer(int size)
	{
		int i;
		int c;
		int rc = size;

		// 受信タイムアウトは(間隔 + 30)秒
		int timeout = od.getIntervalPara();
		// The interval is in seconds: 30 is added and the sum becomes milliseconds, so 60 gives
		// 90000. The upper bound keeps (timeout+30)*1000 below Integer.MAX_VALUE; 2147453 gives
		// 2147483000. For zero, negative or larger values the socket keeps the timeout it already
		// had.
		if (socket != null && timeout < 2147454 && timeout > 0) {
			try {
				timeout += 30;
				timeout *= 1000;
				socket.setSoTimeout(timeout);
			} catch (SocketException e) {
				errorNo = SocketReadError;
				return -1;
			}
		}

		if (socket == null) {
			errorNo = SocketReadError;
			return -1;
		}

		// Reads one byte at a time through the buffered stream. End of stream, a timeout
		// (InterruptedIOException, which SocketTimeoutException extends) or any other I/O error
		// aborts with -1, so the result is either size or -1.
		for (i=0; i<size; i++) {
			try {
				if ((c = inStr.read()) == -1) {
					errorNo = SocketReadError;
					return -1;
				}
				readbuf[readsize+i] = (byte)(c & 0xFF);
			} catch (InterruptedIOException e) {
				errorNo = SocketTimeoutError;
				return -1;
			} catch (IOException e) {
				errorNo = SocketReadError;
				return -1;
			}
			rc--;
		}
		return (size - rc);
	}

	//========================================================================
	// 概要：ライン電文送信処理
	//------------------------------------------------------------------------
	private int writeServer(int size)
	{
		if (socket == null) {
			errorNo = SocketWriteError;
			return -1;
		}

		try {
			// flush is needed because the stream is buffered; without it a short message could
			// stay in the buffer unsent.
			outStr.write(buffer, 0, size);
			outStr.flush();
		} catch (IOException e) {
			errorNo = SocketWriteError;
			return -1;
		}
		return 0;
	}
}
