/*
 * Collects the fields of a 36-byte record through setters and packs them big-endian with
 * getWriteData. The size equals STREAM_WRITEOPE_DATA_LEN in alarmStreamData. Fields left unset are
 * packed as zero.
 */
package alarmer;

public class alarmWriteData {

	private int sndCltID;
	private int msgID;
	private byte msgDate[];
	private byte slctBtnWinID;
	private byte slctBtnID;
	private byte chgPrtFlag;
	private byte msgKind;
	private int pageStart;
	private int copyStart;
	private short chgPrtID;
	private int fileStart;
	private byte data[] = new byte[alarmStreamData.STREAM_WRITEOPE_DATA_LEN];

	/** Creates new alarmWriteData */
	public alarmWriteData() {
		super();
		msgDate = new byte[8];
		slctBtnID = 0;
		slctBtnWinID = 0;
		chgPrtFlag = 0;
		pageStart = 0;
		copyStart = 0;
		chgPrtID = 0;
		fileStart = 0;
	}

	/**
	 * Offsets: client ID 0, message ID 4, date 8 to 15, then four single bytes at 16 to 19, page
	 * start 20, copy start 24, printer ID 28, two zero bytes 30, file start 32, ending at 36. The
	 * same array is returned each call, so a later call overwrites an earlier result.
	 */
	public byte[] getWriteData(){

        int offs = 0;

        data[offs++] = (byte)(sndCltID>>24);
        data[offs++] = (byte)(sndCltID>>16);
        data[offs++] = (byte)(sndCltID>>8);
        data[offs++] = (byte)(sndCltID);

        data[offs++] = (byte)(msgID>>24);
        data[offs++] = (byte)(msgID>>16);
        data[offs++] = (byte)(msgID>>8);
        data[offs++] = (byte)(msgID);

		for(int i=0;i<8;i++){
	        data[offs++] = msgDate[i];
		}
        data[offs++] = slctBtnWinID;
        data[offs++] = slctBtnID;
        data[offs++] = chgPrtFlag;
        data[offs++] = msgKind;

        data[offs++] = (byte)(pageStart>>24);
        data[offs++] = (byte)(pageStart>>16);
        data[offs++] = (byte)(pageStart>>8);
        data[offs++] = (byte)(pageStart);

        data[offs++] = (byte)(copyStart>>24);
        data[offs++] = (byte)(copyStart>>16);
        data[offs++] = (byte)(copyStart>>8);
        data[offs++] = (byte)(copyStart);

        data[offs++] = (byte)(chgPrtID>>8);
        data[offs++] = (byte)(chgPrtID);

		data[offs++] = 0;
		data[offs++] = 0;

        data[offs++] = (byte)(fileStart>>24);
        data[offs++] = (byte)(fileStart>>16);
        data[offs++] = (byte)(fileStart>>8);
        data[offs++] = (byte)(fileStart);

		return data;

	}


	public void setMessageSendClientID(int sndCltID){

		this.sndCltID = sndCltID;

	}

	public void setMessageID(int msgID){

		this.msgID = msgID;

	}

	/**
	 * Copies exactly eight bytes, so the argument must hold at least eight; a shorter array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setMessageDate(byte msgDate[]){
		
		for(int i=0;i<8;i++){
			this.msgDate[i] = msgDate[i];
		}

	}

	public void setSelectButtonWindow(byte slctBtnWinID){

		this.slctBtnWinID = slctBtnWinID;

	}

	public void setSelectButtonID(byte slctBtnID){
		
		this.slctBtnID = slctBtnID;

	}

	public void setChgPrinterValid(byte chgPrtFlag){
		
		this.chgPrtFlag = chgPrtFlag;

	}

	public void setMessageKind(byte msgKind){
		
		this.msgKind = msgKind;

	}

	public int getPageStart(){

		return pageStart;

	}

	public void setPageStart(int pageStart){
	
		this.pageStart = pageStart;

	}

	public void setCopyStart(int copyStart){
	
		this.copyStart = copyStart;

	}

	public int getCopyStart(){

		return copyStart;

	}

	public void setChgPrinterID(short chgPrtID){
	
		this.chgPrtID = chgPrtID;

	}

	public void setFileStart(int fileStart){
	
		this.fileStart = fileStart;

	}

	public int getFileStart(){

		return fileStart;

	}
}
