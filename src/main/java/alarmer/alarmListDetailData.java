/*
 * Holds one alarm detail request and its reply. The setters fill a message number, client id,
 * message id and 8-byte time, and getDetailRequestData packs them into a 20-byte big-endian
 * request. setDetailData parses the reply into single fields that the getters return. The reply is
 * a 16-byte header, a 36-byte fixed block, an optional host block that starts with the byte -39,
 * then length-prefixed product-name and message text in UTF-16. Bounds are checked through
 * hasBytes against both dataLen and data.length; on failure the method returns false with 1, 2 or
 * 3 in detail, and fields parsed so far remain set.
 */
package alarmer;

/* リスト詳細データ クラス */
public class alarmListDetailData
{
	// 内部ストレージ
	private int detail = 0;							// 詳細エラー情報
	
	private int	reqMsgNo;							// リクエストメッセージ番号
	private int	reqCltID;							// リクエスト送信元クライアントID
	private int	reqMsgID;							// リクエストメッセージID
	/**
	 * Filled by copying in setDetailRequestDate, so later changes to the caller's array do not
	 * affect it.
	 */
	private byte[] reqMsgDate = new byte[8];		// リクエスト時刻 8byte
	
	private int dtlCltID;							// 送信元クライアントID
	private int dtlMsgID;							// メッセージID
	private byte[] dtlMsgDate = new byte[8];		// 時刻 8byte
	private byte dtlMsgKind;						// メッセージ種別
	private byte dtlMsgSeverity;					// レベル
	private short dtlMsgNumber;						// メッセージ番号
	private byte dtlMsgMode;						// モード
	private byte dtlProductID;						// 製品ID
	private byte dtlWinCount;						// ウインドカウント
	private byte dtlSlctBtnWinID;					// ウインドID
	private byte dtlSlctBtnID;						// 選択ボタンID
	private byte dtlChgPrtFlag;						// プリンタ有効無効
	private byte dtlMsgKind2;						// メッセージ分類
	private int dtlPageStart;						// ページ番号開始位置
	private int dtlCopyStart;						// 印刷部数開始位置
	private short dtlChgPrtID;						// 変更プリンタID
	private byte[] dtlEdtDate = new byte[8];		// 編集時刻 8byte
	private short dtlProductLen;					// 製品名文字列長
	private String dtlProductName;					// 製品名
	private short dtlMsgLen;						// メッセージ文字列長
	private String dtlMsgStr;						// メッセージ
	/**
	 * The four host fields are written only when a reply carries the host block; otherwise they
	 * keep their earlier values.
	 */
	private short hstInfoLen;						// ホスト情報長(byte2個)
	private short hstNameLen;
	private short hstId;							// ホストID
	private String hstName;							// ホスト名

	// データサイズ等
	private static final int msgHdrSz = 16;			// リストデータヘッダサイズ
	private static final int msgDtlSz = 36;			// リスト詳細必須データサイズ

	// -------------------------------------------------------------------------------
	public byte [] getDetailRequestData()
	{
		int cnt=0;
		// Layout is 4 + 4 + 4 + 8 = 20 bytes, with each int high byte first.
		byte [] data = new byte[alarmStreamData.STREAM_READDETAIL_DATA_LEN];
		
		// リクエストメッセージ(byte4個)
		data[cnt++] = (byte)(reqMsgNo >> 24);
		data[cnt++] = (byte)(reqMsgNo >> 16);
		data[cnt++] = (byte)(reqMsgNo >> 8);
		data[cnt++] = (byte)(reqMsgNo);
		
		// リクエスト送信元クライアントID(byte4個)
		data[cnt++] = (byte)(reqCltID >> 24);
		data[cnt++] = (byte)(reqCltID >> 16);
		data[cnt++] = (byte)(reqCltID >> 8);
		data[cnt++] = (byte)(reqCltID);

		// リクエストメッセージID(byte4個)
		data[cnt++] = (byte)(reqMsgID >> 24);
		data[cnt++] = (byte)(reqMsgID >> 16);
		data[cnt++] = (byte)(reqMsgID >> 8);
		data[cnt++] = (byte)(reqMsgID);

		// リクエスト時刻(byte8個)
		for (int i=0; i<8; i++)
		{
			data[cnt++] = reqMsgDate[i];
		}
		
		return(data);
	}
	
	
	public void setDetailRequestMessage(int num)
	{
		reqMsgNo = num;
		return;
	}
	
	public void setDetailRequestClientID(int id)
	{
		reqCltID = id;
		return;
	}
	
	public void setDetailRequestID(int id)
	{
		reqMsgID = id;
		return;
	}
	
	/**
	 * Copies exactly 8 bytes, so date needs at least 8 elements or the loop throws.
	 */
	public void setDetailRequestDate(byte[] date)
	{
		for (int i=0; i<8; i++)
		{
			reqMsgDate[i] = date[i];
		}
		return;
	}
	
	/**
	 * The first check needs only 16 bytes to read the header; the 52-byte fixed part is checked
	 * before the detail block is read.
	 */
	public synchronized boolean setDetailData(byte [] data, int dataLen)
	{
		int cnt=0;					// 解析バイト位置
		int dataSize=dataLen;		// 受信データサイズ
		
		// データ長チェック
		if (dataSize < msgHdrSz)
		{ detail = 1;			// バイト数異常
		  return(false);
		}
		
		// ヘッダ抽出
		// 送信元クライアントID
		dtlCltID  = data[cnt++] << 24;
		dtlCltID |= data[cnt++] << 16 & 0x00FF0000;
		dtlCltID |= data[cnt++] << 8  & 0x0000FF00;
		dtlCltID |= data[cnt++]       & 0x000000FF;
		// メッセージID
		dtlMsgID  = data[cnt++] << 24;
		dtlMsgID |= data[cnt++] << 16 & 0x00FF0000;
		dtlMsgID |= data[cnt++] << 8  & 0x0000FF00;
		dtlMsgID |= data[cnt++]       & 0x000000FF;
		// 時刻(byte8個)
		for (int i=0; i<8; i++)
		{
			dtlMsgDate[i] = data[cnt++];
		}
		
		// データ長チェック
		if (dataSize < msgHdrSz + msgDtlSz || data.length < msgHdrSz + msgDtlSz)
		{ detail = 2;			// バイト数異常
		  return(false);
		}
		
		// These 4 skipped bytes start the 36-byte block, matching the skip in the list reply's
		// layout.
		cnt += 4;
		
		// 詳細抽出
		// メッセージ種別
		dtlMsgKind = data[cnt++];
		// レベル
		dtlMsgSeverity = data[cnt++];
		// メッセージ番号
		dtlMsgNumber  = (short)(data[cnt++] << 8  & 0x0000FF00);
		// A short, so wire values of 0x8000 and above read as negative.
		dtlMsgNumber |= (short)(data[cnt++]       & 0x000000FF);
		// モード
		dtlMsgMode = data[cnt++];
		// 製品ID
		dtlProductID = data[cnt++];
		// ウインドカウント
		dtlWinCount = data[cnt++];
		
		// 予備
		cnt++;
		
		// ウインドID
		dtlSlctBtnWinID = data[cnt++];
		// 選択ボタンID
		dtlSlctBtnID = data[cnt++];
		// プリンタ有効無効
		dtlChgPrtFlag = data[cnt++];
		// メッセージ分類
		dtlMsgKind2 = data[cnt++];
		// ページ番号開始位置
		dtlPageStart  = data[cnt++] << 24;
		dtlPageStart |= data[cnt++] << 16 & 0x00FF0000;
		dtlPageStart |= data[cnt++] << 8  & 0x0000FF00;
		dtlPageStart |= data[cnt++]       & 0x000000FF;
		// 印刷部数開始位置
		dtlCopyStart  = data[cnt++] << 24;
		dtlCopyStart |= data[cnt++] << 16 & 0x00FF0000;
		dtlCopyStart |= data[cnt++] << 8  & 0x0000FF00;
		dtlCopyStart |= data[cnt++]       & 0x000000FF;
		// 変更プリンタID
		dtlChgPrtID  = (short)(data[cnt++] << 8  & 0x0000FF00);
		dtlChgPrtID |= (short)(data[cnt++]       & 0x000000FF);
		
		// 予備(byte2個)
		cnt += 2;
		// 編集時刻(byte8個)
		for (int i=0; i<8; i++)
		{
			dtlEdtDate[i] = data[cnt++];
		}
		
		//ここにホスト名の情報があれば取得する
		if (!hasBytes(data, dataLen, cnt, 1))
		{ detail = 3;			// バイト数異常
		  return(false);
		}
		// A byte of -39 here marks the host block: 2 skipped bytes, a 2-byte block length, a
		// 2-byte host id, a 2-byte name length, then the name. The 8-byte check covers the fixed
		// part of the block.
		if (data[cnt] == -39 ) {
			if (!hasBytes(data, dataLen, cnt, 8))
			{ detail = 3;			// バイト数異常
			  return(false);
			}
			cnt += 2;
			
			// ホスト情報長
			hstInfoLen  = (short) (data[cnt++] << 8  & 0x0000FF00);
			hstInfoLen |= (short) (data[cnt++]       & 0x000000FF);
			
			// サーバID
			hstId  = (short) (data[cnt++] << 8 & 0x0000FF00);
			hstId |= (short) (data[cnt++]      & 0x000000FF);
			
			// サーバ名文字列長
			hstNameLen  = (short) (data[cnt++] << 8 & 0x0000FF00);
			hstNameLen |= (short) (data[cnt++]      & 0x000000FF);
			// サーバ名文字列
			int hstChars = (hstNameLen - 2)/2;
			if (!hasBytes(data, dataLen, cnt, hstChars * 2))
			{ detail = 3;			// バイト数異常
			  return(false);
			}
			char[] str = new char[hstChars];
			for (int i = 0; i < hstChars; i++)
			{
				str[i]  = (char) (data[cnt++] << 8  & 0x0000FF00);
				str[i] |= (char) (data[cnt++]       & 0x000000FF);
			}
			hstName = new String(str);
		}
		
		
		// 予備(2byte)
		if (!hasBytes(data, dataLen, cnt, 4))
		{ detail = 3;			// バイト数異常
		  return(false);
		}
		// The 4-byte check covers the 2 skipped bytes and the 2-byte product length.
		cnt += 2;
		
		// 製品名文字列長
		dtlProductLen  = (short) (data[cnt++] << 8 & 0x0000FF00);
		dtlProductLen |= (short) (data[cnt++]      & 0x000000FF);
		// The length counts 4 bytes beyond the chars, so e.g. 24 gives (24-4)/2 = 10 chars, 20
		// bytes.
		int productChars = (dtlProductLen - 4)/2;
		if (!hasBytes(data, dataLen, cnt, productChars * 2))
		{ detail = 3;			// バイト数異常
		  return(false);
		}
		char[] str = new char[productChars];
		for(int i = 0; i < productChars; i++)
		{
			str[i]  = (char) (data[cnt++] << 8 & 0x0000FF00);
			str[i] |= (char) (data[cnt++]      & 0x000000FF);
		}
		dtlProductName = new String(str);
		
		// 予備(4byte)
		if (!hasBytes(data, dataLen, cnt, 6))
		{ detail = 3;			// バイト数異常
		  return(false);
		}
		// The 6-byte check covers the 4 skipped bytes and the 2-byte message length.
		cnt += 4;
		
		// メッセージ文字列長
		dtlMsgLen  = (short) (data[cnt++] << 8 & 0x0000FF00);
		dtlMsgLen |= (short) (data[cnt++]      & 0x000000FF);
		if (!hasBytes(data, dataLen, cnt, ((dtlMsgLen - 4)/2) * 2))
		{ detail = 3;			// バイト数異常
		  return(false);
		}
		// Same rule as the product name: dtlMsgLen 44 gives 20 chars.
		char[] msg = new char[(dtlMsgLen - 4)/2];
		for(int i = 0; i < (dtlMsgLen - 4)/2; i++)
		{
			msg[i]  = (char) (data[cnt++] << 8 & 0x0000FF00);
			msg[i] |= (char) (data[cnt++]      & 0x000000FF);
		}
		
		// 末尾の改行(\n==LF)を削る
		int msgLen = (dtlMsgLen - 4)/2;
		while(msgLen > 0)
		{
			if(msg[msgLen - 1] == '\n')
			{
				msgLen--;
				continue;
			}
			break;
		}
		dtlMsgLen = (short)(msgLen * 2);
		dtlMsgStr = new String(msg, 0, msgLen);
		
		return(true);
	}

	// 指定位置から指定バイト数が受信データ内に収まるか
	private static boolean hasBytes(byte[] data, int dataLen, int pos, int n)
	{
		// The limit is the smaller of the declared length and the array. Writing pos <= limit - n
		// avoids computing pos + n; e.g. limit 60 and pos 56 pass for n 4 but fail for n 5, and a
		// negative n always fails.
		int limit = Math.min(dataLen, data.length);
		return(n >= 0 && pos >= 0 && pos <= limit - n);
	}

	public int getDetailtMessageSendClientID()
	{
		return(dtlCltID);
	}
	
	public int getDetailMessageID()
	{
		return(dtlMsgID);
	}
	
	/**
	 * Returns the stored array itself, not a copy.
	 */
	public byte [] getDetailMessageDate()
	{
		return(dtlMsgDate);
	}

	public byte getDetailMessageKind()
	{
		return(dtlMsgKind);
	}
	
	public byte getDetailMessageSeverity()
	{
		return(dtlMsgSeverity);
	}

	public short getDetailMessageNumber()
	{
		return(dtlMsgNumber);
	}
	
	public byte getDetailMessageMode()
	{
		return(dtlMsgMode);
	}

	public byte getDetailProductID()
	{
		return(dtlProductID);
	}
	
	public byte getDetailWindowCount()
	{
		return(dtlWinCount);
	}

	public byte getDetailSelectButtonWindow()
	{
		return(dtlSlctBtnWinID);
	}
	
	public byte getDetailSelectButtonID()
	{
		return(dtlSlctBtnID);
	}

	public byte getDetailChgPrinterValid()
	{
		return(dtlChgPrtFlag);
	}
	
	public byte getDetailMessageKind2()
	{
		return(dtlMsgKind2);
	}

	public int getDetailPageStart()
	{
		return(dtlPageStart);
	}
	
	public int getDetailCopyStart()
	{
		return(dtlCopyStart);
	}
	
	public short getDetailChgPrinterID()
	{
		return(dtlChgPrtID);
	}
	
	public byte [] getDetailEditDate()
	{
		return(dtlEdtDate);
	}

	/**
	 * Returns the received length, which still includes the 4 bytes beyond the chars.
	 */
	public short getDetailProductNameLen()
	{
		return(dtlProductLen);
	}
	
	public String getDetailProductName()
	{
		return(dtlProductName);
	}
	
	/**
	 * Returns the trimmed message length in bytes, which does not include those 4 bytes.
	 */
	public short getDetailMessageLen()
	{
		return(dtlMsgLen);
	}
	
	public String getDetailMessageString()
	{
		return(dtlMsgStr);
	}
	
	/**
	 * Stays null until a parsed reply carries the host block.
	 */
	public String getDetailHostName()
	{
		return(hstName);
	}
	
	/**
	 * Stays 0 until a parse fails; a later successful parse does not reset it.
	 */
	public int getErrorDetail()
	{
		return(detail);
	}

}
