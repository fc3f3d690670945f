/*
 * Parses one binary alarm message into fields that the getters expose. The message starts with a
 * 16-byte header holding client ID, message ID and an 8-byte date, followed by records. Each
 * record has a kind byte, an ignored ID byte and a 2-byte length; kind 0 is a fixed header, and
 * kinds 1 and 2 carry fixed fields followed by typed UTF-16 big-endian strings. A failed parse
 * returns false and leaves an error code in detail. Values from earlier parses stay until
 * overwritten, and button labels start from the constructor's defaults.
 */
package alarmer;

public class alarmReadData {

    /**
     * Set only when a parse fails, and never cleared by a successful one. Codes: 1 is a short
     * header, 2 a truncated record header, and 3, 4 and 5 are truncated record 0, 1 and 2 bodies.
     * Codes 6 to 10 and 16 belong to record 1 items, and codes 11 to 15 to record 2 items.
     */
    private int detail;			// エラー詳細

//送信元クライアントID
    private int sndCltID;
//メッセージID
    private int msgID;
//日時
    private byte[] msgDate;
//メッセージ
  //メッセージ種別
    private byte msgKind;
  //メッセージ緊急度
    private byte msgSeverity;
  //メッセージ表示順序
    private short msgNumber;
  //メッセージ表示形態
    private byte msgMode;
  //プロダクトID
    private byte productID;
  //ウィンドウ数
    private byte winCount;
  //ボタン情報1
    private byte[] dispBtnInfo1;
    private byte curBtnNumber1;

//プロダクト名
    private short productLen;
    private String productName;
//メッセージ内容
    private short msgLen;
    private String msgString;
//ボタン名称(最大8）
    private short[] btnLen1;
    private String[] btnString1;
//復旧要求用情報
    private short demandInfoLen;
    private short hostID;
    private short nameLen;
    private String hostName;

//ページ数情報
    private int pageTotal;
    private int pageElapsed;
    private int pageRecMin;
    private int pageRecMax;
    private int copyTotal;
    private int copyElapsed;
//ボタン情報２(最大8）
    private byte[] dispBtnInfo2;
    private byte curBtnNumber2;

//出力プリンタ切替情報
    private byte chgPrtValid;
    private short chgPrtCount;
    private short[] chgPrtNameLen;
    private String[] chgPrtName;
//プリンタ印字情報(最大11）
    private short prtInfoLen[];
    private String prtInfoString[];
//ボタン名称(最大8）
    private short[] btnLen2;
    private String[] btnString2;

    /**
     * Header size: 4 bytes of client ID, 4 bytes of message ID and 8 bytes of date.
     */
    private static final int msgHdrSz = 16;
    
    private int fileTotal;
    private int fileElapsed;

    /**
     * Preallocates fixed arrays: 8 buttons per set, 11 print-info lines and 16 printer names. It
     * fills default labels, whose lengths are String.length() char counts, so "OK" gives 2.
     */
    public alarmReadData(){
    	detail = 0;
    	msgDate = new byte[8];
        dispBtnInfo1 = new byte[8];
        btnLen1 = new short[8];
        btnString1 = new String[8];
        dispBtnInfo2 = new byte[8];
        prtInfoLen = new short[11];
        prtInfoString = new String[11];
        chgPrtNameLen = new short[16];
        chgPrtName = new String[16];
        btnLen2 = new short[8];
        btnString2 = new String[8];
        
    //ボタン設定
    	btnString1[0] = new String("続行");
    	btnString1[1] = new String("操作");
    	btnString1[2] = new String("削除");
    	btnString1[3] = new String("保留");
    	btnString1[4] = new String("ﾒｯｾｰｼﾞ一覧");
    	btnString1[5] = new String("");
    	btnString1[6] = new String("");
    	btnString1[7] = new String("OK");

    	btnLen1[0] = (short)btnString1[0].length();
    	btnLen1[1] = (short)btnString1[1].length();
    	btnLen1[2] = (short)btnString1[2].length();
    	btnLen1[3] = (short)btnString1[3].length();
    	btnLen1[4] = (short)btnString1[4].length();
    	btnLen1[5] = (short)btnString1[5].length();
    	btnLen1[6] = (short)btnString1[6].length();
    	btnLen1[7] = (short)btnString1[7].length();
    	
    //ボタン設定(復旧要求時用)
    	btnString2[0] = new String("続行");
    	btnString2[1] = new String("");
    	btnString2[2] = new String("削除");
    	btnString2[3] = new String("保留");
    	btnString2[4] = new String("");
    	btnString2[5] = new String("ﾃｽﾄﾌﾟﾘﾝﾄ");
    	btnString2[6] = new String("操作取消");
    	btnString2[7] = new String("");

    	btnLen2[0] = (short)btnString2[0].length();
    	btnLen2[1] = (short)btnString2[1].length();
    	btnLen2[2] = (short)btnString2[2].length();
    	btnLen2[3] = (short)btnString2[3].length();
    	btnLen2[4] = (short)btnString2[4].length();
    	btnLen2[5] = (short)btnString2[5].length();
    	btnLen2[6] = (short)btnString2[6].length();
    	btnLen2[7] = (short)btnString2[7].length();
    }
    
    /**
     * p must hold at least sz bytes, and sz marks the end of valid data. Returns true once records
     * have been read up to sz.
     */
    public synchronized boolean setMessageData(byte[] p, int sz){
    	int ind = 0;
    //データ長チェック
    	if ( sz < msgHdrSz ) {
        	detail = 1;
    		return false;
    	}
    //送信元クライアントID
    	sndCltID  = (p[ind++] << 24) ;
    	// Same big-endian assembly as the other 4-byte fields: the top byte is unmasked, and the
    	// lower bytes are masked against sign extension.
    	sndCltID |= (p[ind++] << 16) & 0x00ff0000;
    	sndCltID |= (p[ind++] << 8 ) & 0x0000ff00;
    	sndCltID |= (p[ind++]      ) & 0x000000ff;
    //メッセージID
    	msgID  = (p[ind++] << 24);
    	msgID |= (p[ind++] << 16) & 0x00ff0000;
    	msgID |= (p[ind++] << 8 ) & 0x0000ff00;
    	msgID |= (p[ind++]      ) & 0x000000ff;
    //日時
        for (int i=0;i<8;i++) {
        	msgDate[i] = p[ind++];
        }
		// One pass per record until the data is used up.
		while ( ind < sz ) { //メッセージデータの終端まで繰り返す
    		// A record header needs 4 bytes: kind, ID and a 2-byte length.
    		if ( sz - ind < 4) {
            	detail = 2;
        		return false;
    		}
    //レコード種別
    		byte recKind = p[ind++];
    //項目ＩＤ
    		ind++;
    //項目データ長
    		short itemLen  = (short)(p[ind++] << 8 ) ;
    		// The low byte is masked so a negative byte cannot set the high bits.
    		itemLen |= (short)(p[ind++] & 0x00ff);
    //項目長チェック
    		int len = ind - 2;
    		while ( ind - len < itemLen ) { //１項目のデータ終端まで繰り返す
    //固定長ヘッダ項目
    			if ( recKind == 0 ) {
    	    		if (sz - ind < 8) {
    	            	detail = 3;
    	            	return false;
    	        	}
        			// A kind 0 body is 7 one- or two-byte fields plus 1 reserved byte, which makes
        			// the 8 bytes checked above.
        			msgKind = p[ind++];
    	    		msgSeverity = p[ind++];
    	    		msgNumber  = (short)(p[ind++] <<  8)       ;
    	    		msgNumber |= (short)(p[ind++]      )&0x00ff;
    	    		msgMode = p[ind++];
    	    		productID = p[ind++];
    	    		winCount = p[ind++];
    	    		ind++; //予約
    //その他レコード項目
    			} else {
    				// The body must fit in the rest of the data; the 2 length bytes are already
    				// consumed.
    				if (sz - ind < itemLen - 2) {
    	            	detail = 1 == recKind?  4 : 5;
    	            	return false;
    	        	}
    //画像表示情報
    				if ( recKind == 1 ) {
    					// The fixed part is 12 bytes: 8 button-info bytes, the current button and
    					// 3 reserved bytes.
    					if (sz - ind < 12) {
    						detail = 4;
    						return false;
    					}
    					for ( int i = 0 ; i < 8 ; i++ ) {
    						dispBtnInfo1[i] = p[ind++];
    					}
    		    		curBtnNumber1 = p[ind++];
    		    		ind += 3; //予約
    //項目データ
    		    		do {
    		    			if (sz - ind < 4) {
    		    				detail = 6;
    		    				return false;
    		    			}
    		    			// Each item header holds a type, an ID and a dataLen that counts these
    		    			// 4 header bytes.
    		    			byte dataType = p[ind++];
    		    			byte dataId = p[ind++];
    		        		short dataLen  = (short)(p[ind++] <<  8)       ;
    			    		dataLen |= (short)(p[ind++]      )&0x00ff;
    	    				// An item takes dataLen + 2 bytes in total: the header, the text and a
    	    				// 2-byte terminator. With dataLen 10, the text is 6 bytes (3 chars),
    	    				// so 8 bytes must remain after the header. Types map to codes: 0xD4
    	    				// gives 7, 0xD5 gives 8, 0xD9 gives 16, 0xD6 gives 9, and any other
    	    				// type gives 10.
    	    				if (dataLen < 4 || sz - ind < dataLen - 2) {
    	    	            	detail = dataType == -44? 7 : dataType == -43? 8 : dataType == -39 ? 16: dataType == -42 ? 9 : 10;
    	    	            	return false;
    	    	        	}
    		    			if (dataType == -39) { //0xD9
    		    				// Host info is read from its own inner lengths rather than from
    		    				// dataLen, and no terminator is skipped.
    		    				demandInfoLen = (short)(dataLen - 4);
    		    				if (sz - ind < 4) {
    		    					detail = 16;
    		    					return false;
    		    				}
    				    		hostID  = (short)(p[ind++] << 8);
    				    		hostID |= (short)(p[ind++]     )&0x00ff;
    	   			    		nameLen  = (short)(p[ind++] << 8);
    	   				    	nameLen |= (short)(p[ind++]     )&0x00ff;
    	   				    	// nameLen counts its own 2 bytes, so nameLen 8 yields 3 chars from
    	   				    	// 6 bytes.
    	   				    	int nameChars = (nameLen - 2) / 2;
    	   				    	if (nameChars < 0 || sz - ind < nameChars * 2) {
    	   				    		detail = 16;
    	   				    		return false;
    	   				    	}
    	   				    	char[] chrst = new char[(nameLen - 2)/2];
    	   			    		for (int i = 0; i<(nameLen - 2)/2; i++) {  //unicode
    	   			    			chrst[i] = (char)(p[ind++] << 8 & 0xff00); //上位バイト
    	   			    			chrst[i] |= (char)(p[ind++] & 0x00ff); //下位バイト
    	   			    		}
    	   			    		hostName = new String(chrst);
    	   			    	
    	   				    	// These are static AlarmWindow fields, so the latest host info is
    	   				    	// shared beyond this instance.
    	   				    	AlarmWindow.MsgHostId = hostID;
    	   				    	AlarmWindow.MsgHostLen = nameLen;
    	   				    	AlarmWindow.MsgHostName = hostName;
    		    			} else {
    		    				// Each char is the high byte shifted left 8 ORed with the masked
    		    				// low byte. A type other than 0xD4, 0xD5 or 0xD6 is decoded and
    		    				// then discarded, but ind still advances past it.
    		    				char[] chrst = new char[(dataLen - 4) /2];
    		    				for (int i = 0; i<(dataLen - 4)/2; i++) {		//unicode文字列
    		    					chrst[i] = (char)(p[ind++] << 8 & 0xff00);	//上位バイト
    		    					chrst[i] |= (char)(p[ind++] & 0x00ff);			//下位バイト
    		    				}
    		    				ind += 2; //char１個分
    		    				if (dataType == -44) {
    				    	    		// A byte count, twice the char count.
    				    	    		productLen = (short)(dataLen - 4);
    				    	    		productName = new String(chrst);
    			    				} else if (dataType == -43) {
    	            	    			int ch_len =  (dataLen - 4)/2;
    	                				// Trailing newlines are dropped, so "ab\n\n" becomes "ab"
    	                				// and msgLen 4.
    	                				while (ch_len > 0 && chrst[ch_len - 1] == '\n') {ch_len--;} //後ろの\n削除
    	                				msgLen = (short)(ch_len*2); 
    	                				msgString = new String(chrst, 0, ch_len);
    		    				} else if (dataType == -42) {
    		    					// IDs 1 to 8 map to array slots 0 to 7; unlisted IDs keep
    		    					// their default labels.
    		    					if (dataId < 1 || dataId > btnLen1.length) {
    		    						detail = 9;
    		    						return false;
    		    					}
    		    					//データ長を設定
    		    					btnLen1[dataId-1] = (short)(dataLen - 4);
    				    	    		//データを設定
    				    	    		btnString1[dataId-1] = new String(chrst);
    		    				}
    		    			}
    		    		} while ( (ind - len) < itemLen );
    //印刷情報	
    				} else if ( recKind == 2 ) {
    					if (sz - ind < 40) {
    						detail = 5;
    						return false;
    					}
    		    		// The fixed part is 40 bytes: six 4-byte counters, 8 button-info bytes,
    		    		// the current button, the switch flag, 2 reserved bytes, the 2-byte count
    		    		// and 2 more reserved bytes.
    		    		pageTotal   = (p[ind++] << 24 );
    		    		pageTotal  |= (p[ind++] << 16)&0x00ff0000;
    		    		pageTotal  |= (p[ind++] <<  8)&0x0000ff00;
    		    		pageTotal  |= (p[ind++]      )&0x000000ff;
    		    		pageElapsed   = (p[ind++] << 24 );
    		    		pageElapsed  |= (p[ind++] << 16)&0x00ff0000;
    		    		pageElapsed  |= (p[ind++] <<  8)&0x0000ff00;
    		    		pageElapsed  |= (p[ind++]      )&0x000000ff;
    		    		fileTotal   = (p[ind++] << 24 );
    		    		fileTotal  |= (p[ind++] << 16)&0x00ff0000;
    		    		fileTotal  |= (p[ind++] <<  8)&0x0000ff00;
    		    		fileTotal  |= (p[ind++]      )&0x000000ff;
    		    		fileElapsed   = (p[ind++] << 24 );
    		    		fileElapsed  |= (p[ind++] << 16)&0x00ff0000;
    		    		fileElapsed  |= (p[ind++] <<  8)&0x0000ff00;
    		    		fileElapsed  |= (p[ind++]      )&0x000000ff;
    		    		copyTotal   = (p[ind++] << 24 );
    		    		copyTotal  |= (p[ind++] << 16)&0x00ff0000;
    		    		copyTotal  |= (p[ind++] <<  8)&0x0000ff00;
    		    		copyTotal  |= (p[ind++]      )&0x000000ff;
    		    		copyElapsed   = (p[ind++] << 24 );
    		    		copyElapsed  |= (p[ind++] << 16)&0x00ff0000;
    		    		copyElapsed  |= (p[ind++] <<  8)&0x0000ff00;
    		    		copyElapsed  |= (p[ind++]      )&0x000000ff;
    		    		for ( int i = 0 ; i < 8 ; i++ ) {
    		    			dispBtnInfo2[i] = p[ind++];
    		    		}
    		    		curBtnNumber2 = p[ind++];
    		    		chgPrtValid = p[ind++]; //printer切り替え有無
    		    		// Reserved bytes.
    		    		ind += 2;
    		    		chgPrtCount   = (short)(p[ind++] << 8 );			//切り替え先の印刷情報数
    		    		chgPrtCount  |= (short)(p[ind++]      )&0x00ff;
    		    		ind += 2;
    		//項目データ(Record2)
    		    		do {
    		    			if (sz - ind < 4) {
    		    				detail = 11;
    		    				return false;
    		    			}
    		    			// Same item layout and dataLen meaning as in record 1.
    		    			byte dataType = p[ind++];
    		    			byte dataId = p[ind++];
    		        		short dataLen  = (short)(p[ind++] <<  8)       ;
    			    		dataLen |= (short)(p[ind++]      )&0x00ff;
    	    				if (dataLen < 4 || sz - ind < dataLen - 2) {
    	    	            	// 0xD7 gives 12, 0xD8 gives 13, 0xD6 gives 14, and any other type
    	    	            	// gives 15.
    	    	            	detail = dataType == -41? 12 : dataType == -40 ? 13 : dataType == -42 ? 14 : 15;
    	    	            	return false;
    	    	        	}
    	    				final char[] chrst = new char[(dataLen - 4)/2];
    		    			for (int i = 0; i<(dataLen - 4)/2; i++) {		//unicode文字列
    		    				chrst[i] = (char)(p[ind++] << 8 & 0xff00);	//上位バイト
    		    				chrst[i] |= (char)(p[ind++] & 0x00ff);
    		    			}
    		    			// Skips the 2-byte terminator after the text.
    		    			ind += 2; //char１個分
    		    			
    		    			if (dataType == -41) {//プリンタに表示されている文字
    		    				// Print-info IDs run from 1 to 11 and are stored one slot lower.
    		    				if (dataId < 1 || dataId > prtInfoLen.length) {
    		    					detail = 12;
    		    					return false;
    		    				}
    		    				prtInfoLen[dataId-1] = (short)(dataLen - 4);
    		    	    		prtInfoString[dataId-1] = new String(chrst);
    		    			} else if (dataType == -40) {//プリンタ名（dataIDはプリンタID）
    		    				// Printer IDs are zero-based, 0 to 15, and index the arrays
    		    				// directly.
    		    				if (dataId < 0 || dataId >= chgPrtNameLen.length) {
    		    					detail = 13;
    		    					return false;
    		    				}
    		    				chgPrtNameLen[dataId] = (short)(dataLen - 4);
    		    	    		chgPrtName[dataId] = new String(chrst);
    		    			} else if (dataType == -42) {//追加パネルボタン名称
    		    				// IDs 1 to 8 overwrite this set's default labels.
    		    				if (dataId < 1 || dataId > btnLen2.length) {
    		    					detail = 14;
    		    					return false;
    		    				}
    		    				btnLen2[dataId-1] = (short)(dataLen - 4);
    		    	    		btnString2[dataId-1] = new String(chrst);
    		    			}
    		    		} while ( (ind - len) < itemLen );
    				} else {
    					ind += itemLen - 2; //未定義のレコードは読み飛ばす
    				}
    			}
    		}
    	}
        return true;
    }

    /**
     * Reads only the 16-byte header, so the record fields keep the values of the last full
     * message.
     */
    public synchronized boolean setCancelData(byte[] p, int sz){
    	int ind = 0;
    //データ長チェック
    	if ( sz < msgHdrSz ) {
    		detail = 1;
    		return false;
    	}
    //送信元クライアントID
    	sndCltID  = (p[ind++] << 24) ;
    	sndCltID |= (p[ind++] << 16) & 0x00ff0000;
    	sndCltID |= (p[ind++] << 8 ) & 0x0000ff00;
    	sndCltID |= (p[ind++]      ) & 0x000000ff;
    //メッセージID
    	msgID  = (p[ind++] << 24);
    	msgID |= (p[ind++] << 16) & 0x00ff0000;
    	msgID |= (p[ind++] << 8 ) & 0x0000ff00;
    	msgID |= (p[ind++]      ) & 0x000000ff;
    //日時
        for (int i=0;i<8;i++) {
        	msgDate[i] = p[ind++];
        }
        return true;
    }
    
 	public int getMessageSendClientID() {
 		return sndCltID;
 	}

 	public int getMessageID() {
 		return msgID;
 	}

 	/**
 	 * Returns the internal array, which the next parse overwrites in place.
 	 */
 	public byte[] getMessageDate() {
 		return msgDate;
 	}

 	public byte getMessageKind() {
 		return msgKind;
 	}

 	public byte getMessageSeverity() {
 		return msgSeverity;
 	}
 	
	public short getMessageNumber() {
		return msgNumber;
	}

	public byte getMessageMode() {
		return msgMode;
	}

	public byte getProductID() {
		return productID;
	}

	public byte getWindowCount() {
		return winCount;
	}
 	
	public byte[] getButtonInfo_First() {
		return dispBtnInfo1;
	}
	
	public byte getCurButtonNumber_First() {
		return curBtnNumber1;
	}
	
	public short getProductNameLen() {
		return productLen;
	}

	public String getProductName() {
		return productName;
	}

	public short getMessageLen() {
		return msgLen;
	}

	public String getMessageString() {
		return msgString;
	}
	
	/**
	 * Valid indexes run from 0 to 7; others throw ArrayIndexOutOfBoundsException.
	 */
	public short getButtonLen_First(int i) {
		return btnLen1[i];
	}

	public String getButtonString_First(int i) {
		return btnString1[i];
	}
	
	public int getDemandInfoLen() {
		return demandInfoLen;
	}

 	public short gethstId(){ 
 		return hostID;
 	}

	public short getnameLen() {
		return nameLen;
	}

	public String getHstListString() {
		return hostName;
	}

	public int getPageTotal() {
		return pageTotal;
	}
	
	public int getPageElapsed() {
		return pageElapsed;
	}

	public int getFileTotal() {
		return fileTotal;
	}

	public int getFileElapsed() {
		return fileElapsed;
	}
	
	public int getPageRecoveryMin() {
		return pageRecMin;
	}

	public int getPageRecoveryMax() {
		return pageRecMax;
	}

	public int getCopyTotal() {
		return copyTotal;
	}

	public int getCopyElapsed() {
		return copyElapsed;
	}

	public byte[] getButtonInfo_Second() {
		return dispBtnInfo2;
	}
	
	public byte getCurButtonNumber_Second() {
		return curBtnNumber2;
	}

	public byte getChgPrinterValid() {
		return chgPrtValid;
	}

	public short getChgPrinterCount() {
		return chgPrtCount;
	}
	
	/**
	 * Valid indexes run from 0 to 10.
	 */
	public short getPrintInfoLen(int i) {
		return prtInfoLen[i];
	}

	public String getPrintInfoString(int i) {
		return prtInfoString[i];
	}

	/**
	 * Valid indexes run from 0 to 15, the printer IDs themselves.
	 */
	public short getChgPrinterNameLen(int i) {
		return chgPrtNameLen[i];
	}

	public String getChgPrinterName(int i) {
		return chgPrtName[i];
	}

	public short getButtonLen_Second(int i) {
		return btnLen2[i];
	}
	
	public String getButtonString_Second(int i) {
		return btnString2[i];
	}
	
	/**
	 * Meaningful only after a parse has returned false.
	 */
	public int getErrorDetail() {
		return detail;
	}

}
