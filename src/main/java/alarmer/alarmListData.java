/*
 * Builds big-endian request packets for the alarm list and parses the server's list reply and
 * host-list reply into parallel arrays, which the getters then read by index. Both requests send
 * reqMax and reqTopNo, which are set through the two setters. getList2RequestData also reads the
 * target server id, name length and name from AlarmWindow's static fields. Each call to
 * setListData or setHstListData allocates new arrays; on failure it returns false and leaves a
 * code in detail, and arrays allocated before the failure stay in place. When exactly one host is
 * returned, setHstListData copies it into AlarmWindow, so later getList2RequestData calls target
 * that host.
 */
package alarmer;

/* リストデータクラス */
public class alarmListData
{
	// 内部ストレージ
	private int detail = 0;						// 詳細エラー情報
	
	/**
	 * Written big-endian into the first four bytes of either request, with reqTopNo in the next
	 * four.
	 */
	private int	reqMax;							// リクエスト最大リスト数
	private int	reqTopNo;						// リクエスト先頭番号
	
	/**
	 * Header values from the last list reply: listCount is the number of entries actually carried,
	 * and it is the length of every list array below.
	 */
	private int listTotal;						// 総リスト数
	private int listCount;						// リスト数
	private int listTopNo;						// リスト先頭番号
	/**
	 * Parallel arrays where index i in each one belongs to the same entry; each setListData call
	 * replaces all of them.
	 */
	private int [] listCltID;					// 送信元クライアントID
	private int [] listMsgID;					// メッセージID
	private byte [][] listMsgDate;				// 時刻 8byte
	private byte [] listMsgKind;				// メッセージ種別
	private byte [] listMsgSeverity;			// レベル
	private short [] listMsgNumber;				// メッセージ番号
	private byte [] listMsgMode;				// モード
	private byte [] listProductID;				// 製品ID
	private byte [] listWinCount;				// ウインドカウント
	private byte [] listSlctBtnWinID;			// ウインドID
	private byte [] listSlctBtnID;				// 選択ボタンID
	private byte [] listChgPrtFlag;				// プリンタ有効無効
	private byte [] listMsgKind2;				// メッセージ分類
	private int [] listPageStart;				// ページ番号開始位置
	private int [] listCopyStart;				// 印刷部数開始位置
	private short [] listChgPrtID;				// 変更プリンタID
	private byte [][] listEdtDate;				// 編集時刻 8byte
	private String [] listProductName;			// 製品名
	private String [] listMsgStr;				// メッセージ
	
	/**
	 * A list reply is a 16-byte header, then per entry a 16-byte block (client id, message id,
	 * time), a 36-byte fixed block and 140 bytes of text (40 product name, 100 message).
	 */
	private static final int msgHdrSz = 16;		// リストヘッダサイズ
	private static final int msgLstHdrSz = 16;	// リストデータヘッダサイズ
	private static final int msgDtlSz = 36;		// リスト詳細データサイズ
	
	private static final int ON = 1;			// 有効
	private static final int OFF = 0;			// 無効
	
	
	
	private byte[] hstName;

	/**
	 * Filled by setHstListData; hostName, hostID and nameLen are parallel arrays of length
	 * hostTotal.
	 */
	private int hostTotal;					// ホスト総数
	private int maxLen;			// ホスト名最大長
	private String[] hostName;
	private short[] hostID;
	private short[] nameLen;

	
	// -------------------------------------------------------------------------------
	public byte [] getListRequestData()
	{
		int cnt=0;
		// Fixed 16-byte request: count, top number, then eight zero bytes; e.g. reqMax 300 (0x12C)
		// is written as 00 00 01 2C.
		byte [] data = new byte[alarmStreamData.STREAM_READLIST_DATA_LEN];
		
		// 表示対象アラーム一覧要求最大数(byte4個) + 表示対象アラーム一覧先頭通番(byte4個)
		data[cnt++] = (byte)(reqMax >> 24);
		data[cnt++] = (byte)(reqMax >> 16);
		data[cnt++] = (byte)(reqMax >> 8);
		data[cnt++] = (byte)(reqMax);
		
		data[cnt++] = (byte)(reqTopNo >> 24);
		data[cnt++] = (byte)(reqTopNo >> 16);
		data[cnt++] = (byte)(reqTopNo >> 8);
		data[cnt++] = (byte)(reqTopNo);
		
		// データグループID(byte8個)
		for (int i=0; i<8; i++)
		{
			data[cnt++] = (byte)(0x00);
		}
		
		return(data);
	}

	// IDとIDの文字列長及びIDの文字列も送る。
	public byte [] getList2RequestData()
	{
		int cnt=0;					// サイズカウンタ
		// ReqHostLen is a byte count that includes 2 bytes not sent as chars, so e.g. ReqHostLen
		// 10 sends (10-2)/2 = 4 chars, 8 bytes.
		int msgLen = (AlarmWindow.ReqHostLen - 2) / 2;	//2バイト単位で文字をやりとり。
		// 16 header bytes + 2 id + 2 length + name bytes; for an even ReqHostLen this equals
		// msgHdrSz + ReqHostLen + 2 exactly, and for an odd one the last byte is left zero.
		byte[] data = new byte[msgHdrSz + AlarmWindow.ReqHostLen + 2];
		char[] name = new char[msgLen];
		
		// 表示対象アラーム一覧要求最大数(byte4個) + 表示対象アラーム一覧先頭通番(byte4個)
		data[cnt++] = (byte)(reqMax >> 24);
		data[cnt++] = (byte)(reqMax >> 16);
		data[cnt++] = (byte)(reqMax >> 8);
		data[cnt++] = (byte)(reqMax);
		
		data[cnt++] = (byte)(reqTopNo >> 24);
		data[cnt++] = (byte)(reqTopNo >> 16);
		data[cnt++] = (byte)(reqTopNo >> 8);
		data[cnt++] = (byte)(reqTopNo);
		
		//サーバ種別
		data[cnt++] = (byte)(0x00);
		data[cnt++] = (byte)(0x00);
		data[cnt++] = (byte)(0x00);
		data[cnt++] = (byte)(0x01);
		
		// データグループID(byte4個)
		for (int i=cnt; i<cnt+4; i++)
		{
			data[i] = (byte)(0x00);
		}
		cnt += 4;
		
		// サーバID(byte2個)
		data[cnt++] = (byte) (AlarmWindow.ReqHostId >> 8);
		data[cnt++] = (byte) (AlarmWindow.ReqHostId);
		
		//サーバ名文字列長(byte2個)
		data[cnt++] = (byte) (AlarmWindow.ReqHostLen >> 8);
		data[cnt++] = (byte) (AlarmWindow.ReqHostLen);
		
		//サーバ名文字列(byte * AlarmWindow.ReqHostLen)
		AlarmWindow.ReqHostName.getChars(0, msgLen, name, 0);
		for(int i = 0; i < msgLen; i++)
		{
			// Each char is sent high byte first.
			data[cnt++] = (byte)(name[i] >> 8);
			data[cnt++] = (byte) (name[i]);
		}
		
		return (data);
		
	}
	
	
	public void setListRequestMax(int max)
	{
		reqMax = max;
		return;
	}
	
	public void setListRequestTopNumber(int topNo)
	{
		reqTopNo = topNo;
		return;
	}
	
	/**
	 * Returns true only after all listCount entries are parsed; detail is 1 for a short header, 2
	 * for a count too large or a short entry header, 3 for a short detail block or text area.
	 */
	public synchronized boolean setListData(byte [] data, int dataLen, boolean pullFlg)
	{
		int cnt=0;					// 解析バイト位置
		int dataSize=dataLen;		// だんだん減っていく残りデータサイズ
		
		// データ長チェック
		if (dataSize < msgHdrSz)
		{ detail = 1;			// バイト数異常
		  return(false);
		}
		// dataSize now counts the bytes left after the header and is reduced as each block is
		// consumed.
		dataSize -= msgHdrSz;
		
		// ヘッダ抽出
		// リスト総数
		listTotal  = data[cnt++] << 24;
		listTotal |= data[cnt++] << 16 & 0x00FF0000;
		listTotal |= data[cnt++] << 8  & 0x0000FF00;
		listTotal |= data[cnt++]       & 0x000000FF;
		// 通知リスト数
		listCount  = data[cnt++] << 24;
		listCount |= data[cnt++] << 16 & 0x00FF0000;
		listCount |= data[cnt++] << 8  & 0x0000FF00;
		listCount |= data[cnt++]       & 0x000000FF;
		// リスト先頭通番
		listTopNo  = data[cnt++] << 24;
		listTopNo |= data[cnt++] << 16 & 0x00FF0000;
		listTopNo |= data[cnt++] << 8  & 0x0000FF00;
		listTopNo |= data[cnt++]       & 0x000000FF;
		// データグループID
		cnt += 4;
		
		// リスト数チェック
		if (listCount < 0 || listCount > dataSize / (msgLstHdrSz + msgDtlSz))
		{ detail = 2;			// バイト数異常
		  return(false);
		}
		
		// リストデータ格納領域生成
		listCltID = new int[listCount];				// 送信元クライアントID
		listMsgID = new int[listCount];				// メッセージID
		listMsgDate = new byte[listCount][8];		// 時刻 8byte
		listMsgKind = new byte[listCount];			// メッセージ種別
		listMsgSeverity = new byte[listCount];		// レベル
		listMsgNumber = new short[listCount];		// メッセージ番号
		listMsgMode = new byte[listCount];			// モード
		listProductID = new byte[listCount];		// 製品ID
		listWinCount = new byte[listCount];			// ウインドカウント
		listSlctBtnWinID = new byte[listCount];		// ウインドID
		listSlctBtnID = new byte[listCount];		// 選択ボタンID
		listChgPrtFlag = new byte[listCount];		// プリンタ有効無効
		listMsgKind2 = new byte[listCount];			// メッセージ分類
		listPageStart = new int[listCount];			// ページ番号開始位置
		listCopyStart = new int[listCount];			// 印刷部数開始位置
		listChgPrtID = new short[listCount];		// 変更プリンタID
		listEdtDate = new byte[listCount][8];		// 編集時刻 8byte
		listProductName = new String[listCount];	// 製品名
		listMsgStr = new String[listCount];			// メッセージ

		// 各データ抽出
		for (int i=0; i<listCount; i++)
		{
			// データ長チェック
			if (dataSize < msgLstHdrSz)
			{ detail = 2;			// バイト数異常
			  return(false);
			}
			dataSize -= msgLstHdrSz;
			
			// 送信元クライアントID(byte4個)
			listCltID[i]  = data[cnt++] << 24;
			listCltID[i] |= data[cnt++] << 16 & 0x00FF0000;
			listCltID[i] |= data[cnt++] << 8  & 0x0000FF00;
			listCltID[i] |= data[cnt++]       & 0x000000FF;
			// メッセージID(byte4個)
			listMsgID[i]  = data[cnt++] << 24;
			listMsgID[i] |= data[cnt++] << 16 & 0x00FF0000;
			listMsgID[i] |= data[cnt++] << 8  & 0x0000FF00;
			listMsgID[i] |= data[cnt++]       & 0x000000FF;
			// 時刻(byte8個)
			for (int j=0; j<8; j++)
			{
				// Time bytes are stored raw; AlarmWindow.getDateString formats them for display.
				listMsgDate[i][j] = data[cnt++];
			}
			
			// データ長チェック
			if (dataSize < msgDtlSz)
			{ detail = 3;			// バイト数異常
			  return(false);
			}
			dataSize -= msgDtlSz;
			
			// 4バイト読み飛ばし
			cnt += 4;
			
			// メッセージ種別(byte1個)
			listMsgKind[i] = data[cnt++];
			// レベル(byte1個)
			listMsgSeverity[i] = data[cnt++];
			// メッセージ番号(byte2個)
			listMsgNumber[i]  = (short)(data[cnt++] << 8  & 0x0000FF00);
			// Combined into a short, so wire values 0x8000 and above become negative, which
			// getListString shows as ----.
			listMsgNumber[i] |= (short)(data[cnt++]       & 0x000000FF);

			// モード(byte1個)
			listMsgMode[i] = data[cnt++];
			// 製品ID(byte1個)
			listProductID[i] = data[cnt++];
			// ウインドカウント(byte1個)
			listWinCount[i] = data[cnt++];
			// 予備(byte1個)
			cnt++;
			// ウインドID(byte1個)
			listSlctBtnWinID[i] = data[cnt++];
			// 選択ボタンID(byte1個)
			listSlctBtnID[i] = data[cnt++];
			// プリンタ有効無効(byte1個)
			listChgPrtFlag[i] = data[cnt++];
			// メッセージ分類(byte1個)
			listMsgKind2[i] = data[cnt++];
			// ページ番号開始位置(byte4個)
			listPageStart[i]  = data[cnt++] << 24;
			listPageStart[i] |= data[cnt++] << 16 & 0x00FF0000;
			listPageStart[i] |= data[cnt++] << 8  & 0x0000FF00;
			listPageStart[i] |= data[cnt++]       & 0x000000FF;
			// 印刷部数開始位置(byte4個)
			listCopyStart[i]  = data[cnt++] << 24;
			listCopyStart[i] |= data[cnt++] << 16 & 0x00FF0000;
			listCopyStart[i] |= data[cnt++] << 8  & 0x0000FF00;
			listCopyStart[i] |= data[cnt++]       & 0x000000FF;
			// 変更プリンタID(byte2個)
			listChgPrtID[i]  = (short)(data[cnt++] << 8  & 0x0000FF00);
			listChgPrtID[i] |= (short)(data[cnt++]       & 0x000000FF);
			// 予備(byte2個)
			cnt += 2;
			// 編集時刻(byte8個)
			for (int j=0; j<8; j++)
			{
				listEdtDate[i][j] = data[cnt++];
			}
			
			// 可変長データ抽出
			if (cnt + 40 + 100 > dataLen)
			{ detail = 3;			// バイト数異常
			  return(false);
			}
			// Both text fields are big-endian UTF-16 in fixed-size areas; the check above ensures
			// the full 140 bytes lie within dataLen.
			int start;
			start = cnt;
			// 製品名(40byte領域), サーバからは2バイト単位の文字が送られてくる
			
			// 製品名抜き出し
			int end;
			int start_;
			end = start_ = cnt;
			// 2バイトずつ進み、0x00なら1、それ以外なら2を数えて20に達するまで走査する
			int j;
			// Measures display width by high byte: a char whose high byte is 0 counts 1, any other
			// counts 2, stopping once the count reaches 20, so j ends at 20 or 21. E.g. 20 ASCII
			// chars span 40 bytes and 10 wide chars span 20 bytes; 21 means the last wide char
			// overflowed and is blanked below.
			for(j = 0; j < 20;)
			{
				if(data[end] == 0x00)
				{
					j++;
				}
				else
				{
					j+=2;
				}
				end += 2;
			}
			// Every char scanned, including the overflowing one, is copied before the odd-width
			// check blanks it.
			char[] str = new char[(end - start_) / 2];
			int cnt2;
			for(cnt2 = 0; cnt2 < (end - start_) / 2; cnt2++)
			{
				str[cnt2]  = (char)(data[start++] << 8  & 0x0000FF00);
				str[cnt2] |= (char)(data[start++]       & 0x000000FF);
			}
			if(j % 2 == 1)	// 数え方が奇数で終わった場合は最後の文字を空白にする
			{
				str[cnt2-1] = ' ';
			}
			// Next, cnt is set to end + (40 - (end - start_)), which simplifies to start_ + 40, so
			// the message always starts at the fixed offset whatever the name width.
			listProductName[i] = new String(str);
			
			//製品名の後処理(40byte領域の末尾へ)
			cnt = end + (40 - (end - start_));
			
			
			// メッセージ(100byte領域)
			start = cnt;
			end = start_ = cnt;
			
			// Same width scan as the product name, with a limit of 50 over the 100-byte area.
			for(j = 0; j < 50;)
			{
				if(data[end] == 0x00)
				{
					j++;
				}
				else
				{
					j+=2;
				}
				end += 2;
			}
			char[] str2 = new char[(end - start_) / 2];
			for(cnt2 = 0; cnt2 < (end - start_) / 2; cnt2++)
			{
				str2[cnt2]  = (char)(data[start++] << 8  & 0x0000FF00);
				str2[cnt2] |= (char)(data[start++]       & 0x000000FF);
			}
			if(j % 2 == 1)
			{
				str2[cnt2-1] = ' ';
			}
			// The scan does not move cnt, so adding 100 next puts it at the next entry's header.
			listMsgStr[i] = new String(str2);
			
			// メッセージのあと処理
			cnt += 100;
		}
		
		return(true);
	}

	
	/**
	 * A host-list reply is a 16-byte header (host count, maximum name length, 8 skipped bytes),
	 * then per host a 2-byte id, a 2-byte name length in bytes and the name chars. Every step
	 * checks both dataLen and data.length, and failures use the same detail codes as setListData.
	 */
	public synchronized boolean setHstListData(byte[] data, int dataLen)
	{
		int cnt = 0;					// 解析バイト位置
		int dataSize = dataLen;			// だんだん減っていく残りデータサイズ
		
		// データ長チェック
		if (dataSize < msgHdrSz || data.length < msgHdrSz)
		{ detail = 1;			// バイト数異常
		  return(false);
		}
		dataSize -= msgHdrSz;
		
		// ヘッダ抽出
		// リスト総数
		hostTotal = data[cnt++] << 24;
		hostTotal |= data[cnt++] << 16 & 0x00FF0000;
		hostTotal |= data[cnt++] << 8  & 0x0000FF00;
		hostTotal |= data[cnt++]       & 0x000000FF;

		// ホスト名最大長
		maxLen = data[cnt++] << 24;
		maxLen |= data[cnt++] << 16 & 0x00FF0000;
		maxLen |= data[cnt++] << 8  & 0x0000FF00;
		maxLen |= data[cnt++]       & 0x000000FF;
		
		// データグループID(byte8個)
		cnt += 8;
		
		// ホスト数チェック
		if (hostTotal < 0 || hostTotal > dataSize / 4)
		{ detail = 2;			// バイト数異常
		  return(false);
		}
		
		// リストデータ格納領域生成
		hostID = new short[hostTotal];			// サーバID(byte2個)
		nameLen = new short[hostTotal];			// サーバ名文字列長(byte2個)
		hostName = new String[hostTotal];		// サーバ名文字列(byte * nameLen)
		
		for(int i = 0; i < hostTotal; i++)
		{
			// データ長チェック
			if (dataSize < 4 || cnt + 4 > data.length)
			{ detail = 2;			// バイト数異常
			  return(false);
			}
			dataSize -= 4;
			
			// The arrays are newly allocated and start at zero, so |= acts here as an assignment.
			hostID[i] |= (short)(data[cnt++] << 8  & 0x0000FF00);
			hostID[i] |= (short)(data[cnt++]       & 0x000000FF);
			
			nameLen[i] |= (short)(data[cnt++] << 8  & 0x0000FF00);
			nameLen[i] |= (short)(data[cnt++]       & 0x000000FF);
			
			int j = 0;
			// The length includes 2 bytes beyond the chars; nameLen 8 reads (8-2)/2 = 3 chars, and
			// cnt advances by only those 6 bytes before the next host. A nameLen below 2 can give
			// a negative count, which is rejected.
			int nameChars = (nameLen[i] - 2)/2;
			if (nameChars < 0 || nameChars * 2 > dataSize || cnt + nameChars * 2 > data.length)
			{ detail = 3;			// バイト数異常
			  return(false);
			}
			dataSize -= nameChars * 2;
			char[] name = new char[nameChars];
			for(j = 0; j < nameChars; j++)
			{
				name[j]  = (char)(data[cnt++] << 8  & 0x0000FF00);
				name[j] |= (char)(data[cnt++]       & 0x000000FF);
			}
			hostName[i] = new String(name);
			
			// サーバが1つの場合、AlarmWindowのもので上書き。
			if(hostTotal == 1)
			{
				// With exactly one host, both request targets in AlarmWindow are set to it, and
				// getList2RequestData then sends its id, length and name.
				AlarmWindow.ReqHostId = hostID[i];
				AlarmWindow.ReqHostLen = nameLen[i];
				AlarmWindow.ReqHostName = hostName[i];
				AlarmWindow.LastReqHostId = hostID[i];
				AlarmWindow.LastReqHostLen = nameLen[i];
				AlarmWindow.LastReqHostName = hostName[i];
			}
				
		}
		
		return (true);
	}
	
	// サーバ名取得用関数
	public String getHstListString(int count)
	{
		
		// count must be below gethstListTotalCount from the last successful setHstListData.
		return (hostName[count]);
		
	}
	public int gethstListTotalCount()
	{
		
		return (hostTotal);
		
	}
	/**
	 * Indexes with a short, so only the first 32767 hosts can be reached.
	 */
	public short gethstId(short count)
	{
		return (hostID[count]);
	}
	public short getnameLen(short count)
	{
		return (nameLen[count]);
	}
	
	/**
	 * Builds one display row: a full-width exclamation mark when the select button id is 0,
	 * otherwise a full-width space; then the product name, the message number padded to four
	 * digits (7 gives 0007, 1234 stays as is, zero or negative gives ----), the message text, and
	 * the first 14 chars of the formatted time. substring throws if getDateString returns fewer
	 * than 14 chars.
	 */
	public String getListString(int count)
	{
		String string;
		
		// 選択ON部分
		if (getListSelectButtonID(count) == 0)
		{ string = "！"; }
		else
		{ string = "　"; }
		
		// 製品名
		string = string + listProductName[count] + "  ";
		
		// メッセージ番号
		if ( listMsgNumber[count] <= 0)
		{
			string = string +  "----";
		}
		else
		if (listMsgNumber[count] < 10)
		{
			string = string + "000" + listMsgNumber[count];
		}
		else
		if (listMsgNumber[count] < 100)
		{
			string = string + "00" + listMsgNumber[count];
		}
		else
		if (listMsgNumber[count] < 1000)
		{
			string = string + "0" + listMsgNumber[count];
		}
		else
		{
			string = string + listMsgNumber[count];
		}
		string = string + "  ";
		
		// メッセージ
		string = string + listMsgStr[count] + "  ";
		
		// メッセージ発生日時
		string = string + AlarmWindow.getDateString(listMsgDate[count]).substring(0, 14);
		
		return(string);
	}
	
	/**
	 * Read from the header of the last list reply, even if that parse failed later on.
	 */
	public int getListTotalCount()
	{
		return(listTotal);
	}
	
	public int getListNoticeCount()
	{
		return(listCount);
	}
	
	public int getListTopNumber()
	{
		return(listTopNo);
	}

	/**
	 * number indexes the arrays from the last setListData, from 0 to listCount-1.
	 */
	public int getListMessageSendClientID(int number)
	{
		return(listCltID[number]);
	}
	
	public int getListMessageID(int number)
	{
		return(listMsgID[number]);
	}
	
	/**
	 * Returns the stored array itself, so a caller that writes to it changes the stored entry.
	 */
	public byte [] getListMessageDate(int number)
	{
		return(listMsgDate[number]);
	}

	public byte getListMessageKind(int number)
	{
		return(listMsgKind[number]);
	}
	
	public byte getListMessageSeverity(int number)
	{
		return(listMsgSeverity[number]);
	}

	public short getListMessageNumber(int number)
	{
		return(listMsgNumber[number]);
	}
	
	public byte getListMessageMode(int number)
	{
		return(listMsgMode[number]);
	}

	public byte getListProductID(int number)
	{
		return(listProductID[number]);
	}
	
	public byte getListWindowCount(int number)
	{
		return(listWinCount[number]);
	}

	public byte getListSelectButtonWindow(int number)
	{
		return(listSlctBtnWinID[number]);
	}
	
	public byte getListSelectButtonID(int number)
	{
		return(listSlctBtnID[number]);
	}

	public byte getListChgPrinterValid(int number)
	{
		return(listChgPrtFlag[number]);
	}
	
	public byte getListMessageKind2(int number)
	{
		return(listMsgKind2[number]);
	}

	public int getListPageStart(int number)
	{
		return(listPageStart[number]);
	}
	
	public int getListCopyStart(int number)
	{
		return(listCopyStart[number]);
	}
	
	public short getListChgPrinterID(int number)
	{
		return(listChgPrtID[number]);
	}
	
	public byte [] getListEditDate(int number)
	{
		return(listEdtDate[number]);
	}

	public String getListProductName(int number)
	{
		return(listProductName[number]);
	}
	
	public String getListMessageString(int number)
	{
		return(listMsgStr[number]);
	}
	
	
	/**
	 * Stays 0 until a parse fails, then holds 1, 2 or 3 from the latest failure; a later
	 * successful parse does not reset it.
	 */
	public int getErrorDetail()
	{
		return(detail);
	}

}
