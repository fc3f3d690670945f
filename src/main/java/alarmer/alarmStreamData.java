/*
 * Builds request frames in sndBuf, sends them through the alarmAccessServer, and parses the reply
 * copied into rspBuf. Every frame is a 16-byte big-endian header followed by the data bytes. Calls
 * come in pairs: makeSendData then sendStreamData, and recvStreamData then anlyzRespData. The
 * sending and receiving flags stay set across each pair, so a second caller polls until the first
 * pair ends.
 */
package alarmer;

import java.util.concurrent.atomic.AtomicBoolean;

public class alarmStreamData {

	/**
	 * Each *_SEND_LEN equals the 16-byte header plus the matching *_DATA_LEN, for example
	 * READDETAIL 36 = 16 + 20.
	 */
	public static final short STREAM_OPEN_SEND_LEN     = 16;
	public static final short STREAM_OPEN_DATA_LEN     =  0;
	public static final short STREAM_CLOSE_SEND_LEN    = 16;
	public static final short STREAM_CLOSE_DATA_LEN    =  0;
	public static final short STREAM_READ_SEND_LEN     = 16;
	public static final short STREAM_READ_DATA_LEN     =  0;
	public static final short STREAM_READLIST_SEND_LEN = 32;
	public static final short STREAM_READLIST_DATA_LEN = 16;
	public static final short STREAM_READLIST2_SEND_LEN = 32;
	public static final short STREAM_READLIST2_DATA_LEN = 16;
	public static final short STREAM_READHOSTLIST_SEND_LEN = 16;
	public static final short STREAM_READHOSTLIST_DATA_LEN =  0;
	public static final short STREAM_READHOSTNAME_SEND_LEN = 16;
	public static final short STREAM_READHOSTNAME_DATA_LEN =  0;
	public static final short STREAM_READDETAIL_SEND_LEN = 36;
	public static final short STREAM_READDETAIL_DATA_LEN = 20;
	public static final short STREAM_WRITEOPE_SEND_LEN = 52;
	public static final short STREAM_WRITEOPE_DATA_LEN = 36;
	public static final short STREAM_OPEN   = 1;
	public static final short STREAM_CLOSE  = 2;
	public static final short STREAM_READ   = 3;
	public static final short STREAM_WRITE  = 4;
	public static final short STREAM_OPEN_NORMAL   = 0;
	public static final short STREAM_OPEN_LIST     = 1;
	public static final short STREAM_CLOSE_NORMAL  = 0;
	public static final short STREAM_CLOSE_LIST    = 1;
	public static final short STREAM_READ_NORMAL    = 0;
	public static final short STREAM_READ_CANCEL    = 1;
	public static final short STREAM_READ_MSG       = 2;
	public static final short STREAM_READ_MSGWAIT   = 3;
	public static final short STREAM_READ_MSGCAN    = 4;
	public static final short STREAM_READ_LIST      = 4096;
	public static final short STREAM_READ_HOSTLIST  = 8192;
	public static final short STREAM_READ_HOSTNAME  = 8193;
	public static final short STREAM_READ_DETAIL    = 4097;
	public static final short STREAM_WRITE_OPERATE  = 0;
	public static final short SERVER_NT             = 4096;
	public static final short SERVER_2K             = 4352;
	public static final short SERVER_9X_ME          = 4608;
	public static final short SERVER_SOLARIS        = 8192;
	public static final short SERVER_IASOLARIS      = 8448;
	public static final short SERVER_LINUX          = 8704;
	public static final short MSG_HOLD_OFF          = 0;
	public static final short MSG_HOLD_ON           = 1;

	/**
	 * These strings have the form getStatus returns, so a status can be compared with equals; a
	 * status field of 0x0010 yields "0010".
	 */
	public static final String STATUS_NORMAL       = "0000";
	public static final String STATUS_TIMEOUT      = "0001";
	public static final String STATUS_MULTI_STUP   = "0002";
	public static final String STATUS_ERR_MSGDETAIL= "0003";
	public static final String STATUS_ERR_PARA     = "0010";
	public static final String STATUS_ERR_SEQ      = "0011";
	public static final String STATUS_ERR_ENV      = "0020";
	public static final String STATUS_ERR_DISKFULL = "0021";
	public static final String STATUS_ERR_SYSTEM   = "0022";
	public static final String STATUS_ERR_INTRNAL  = "8000";

	private static final int bufsize = 8192;
	private byte sndBuf[] = new byte[bufsize];
	private int  sndLen = 0;
	private short cmdCode;
	private short subcmdCode;
	private byte rspBuf[] = new byte[bufsize];
	private int rspLen = 0;

	private short rspDataAttr;
	private short rspStatus;
	private int rspDataLen;
	/**
	 * This buffer is reused, so only the first rspDataLen bytes belong to the last parsed
	 * response.
	 */
	private byte rspDataBuf[] = new byte[bufsize];
	private alarmAccessServer as;
	private int len;
	/**
	 * Set by makeSendData and cleared by sendStreamData or a failed build, so a built frame is not
	 * overwritten before it is written.
	 */
	private final AtomicBoolean sending = new AtomicBoolean(false);
	private final AtomicBoolean receiving = new AtomicBoolean(false);

	/** Creates new alarmStreamData */
	public alarmStreamData(alarmAccessServer as){
		super();
		this.as = as;
	}

	/**
	 * A negative result from writeData counts as failure; either way the flag is released for the
	 * next builder.
	 */
	public boolean sendStreamData(){

		if(as.writeData(sndBuf, sndLen) < 0){
			sending.set(false);
			return false;
		}
		sending.set(false);
		return true;
	}

	public boolean recvStreamData(){

		while(!receiving.compareAndSet(false, true)){
			try{
				Thread.sleep(250);
			}catch(InterruptedException e){
			}
		}

		byte[] buf = as.readData();
		len = as.getReadSize();
		// Rejects a negative size, a missing buffer or a size that fits neither array, and
		// releases the flag because no parse will follow.
		if(len < 0 || buf == null || len > buf.length || len > rspBuf.length){
			receiving.set(false);
			return false;
		}
		for(int i=0;i<len;i++){
			rspBuf[i] = buf[i];
		}
		return true;
	}

	/**
	 * Header layout: total length (4 bytes), command, subcommand, option (2 each), two zero bytes,
	 * data length (4), then dataLen bytes of gdata. sndLen is written as given; with READLIST
	 * values 32 and 16 the length field becomes 00 00 00 20 and the data fills offsets 16 to 31.
	 */
	public boolean makeSendData(short cmdCode, short subcmdCode, int sndLen, short option,
								int dataLen, byte gdata[]){

		// Polls every 250 ms while an earlier frame is unsent; an interrupt is ignored and the
		// wait goes on.
		while(!sending.compareAndSet(false, true)){
			try{
				Thread.sleep(250);
			}catch(InterruptedException e){
			}
		}

		int ip = 0;
		this.cmdCode = cmdCode;
		this.subcmdCode = subcmdCode;
		this.sndLen = sndLen;

		switch(cmdCode){
		case STREAM_OPEN:
		case STREAM_CLOSE:
		case STREAM_READ:
		case STREAM_WRITE:
			sndBuf[ip++] = (byte)(sndLen>>24);
			sndBuf[ip++] = (byte)(sndLen>>16);
			sndBuf[ip++] = (byte)(sndLen>>8);
			sndBuf[ip++] = (byte)(sndLen);
			sndBuf[ip++] = (byte)(cmdCode>>8);
			sndBuf[ip++] = (byte)(cmdCode);
			sndBuf[ip++] = (byte)(subcmdCode>>8);
			sndBuf[ip++] = (byte)(subcmdCode);
			sndBuf[ip++] = (byte)(option>>8);
			sndBuf[ip++] = (byte)(option);
			sndBuf[ip++] = 0;
			sndBuf[ip++] = 0;
			sndBuf[ip++] = (byte)(dataLen>>24);
			sndBuf[ip++] = (byte)(dataLen>>16);
			sndBuf[ip++] = (byte)(dataLen>>8);
			sndBuf[ip++] = (byte)(dataLen);
			if(dataLen > 0){
				for(int i=0;i<dataLen;i++){
					sndBuf[ip++] = gdata[i];
				}
			}
			break;
		// Nothing is written for an unknown command; the flag is released and the caller gets
		// false.
		default:
			sending.set(false);
			return false;
		}
		return true;
	}

	/**
	 * Returns false when the leading length differs from the bytes read, or when the 16 header
	 * bytes plus the data length do not equal them. The response's command codes replace the
	 * request's.
	 */
	public boolean anlyzRespData(){

		int ip=0;
		rspLen = rspBuf[ip++]<<24;
		// Masks stop sign extension: byte 0x9C is -100, and -100<<16 would set every upper bit,
		// while the mask keeps 0x009C0000. The top byte needs none, since <<24 shifts its sign
		// bits out.
		rspLen |= (rspBuf[ip++]<<16)&0x00ff0000;
		rspLen |= (rspBuf[ip++]<<8)&0x0000ff00;
		rspLen |= rspBuf[ip++]&0x000000ff;

		if(rspLen != len){
			receiving.set(false);
			return false;
		}

		cmdCode = (short)((rspBuf[ip++]<<8)&0x0000ff00);
		cmdCode |= (short)(rspBuf[ip++]&0x000000ff);

		subcmdCode = (short)((rspBuf[ip++]<<8)&0x0000ff00);
		subcmdCode |= (short)(rspBuf[ip++]&0x000000ff);

		rspDataAttr = (short)((rspBuf[ip++]<<8)&0x0000ff00);
		rspDataAttr |= (short)(rspBuf[ip++]&0x000000ff);

		rspStatus = (short)((rspBuf[ip++]<<8)&0x0000ff00);
		rspStatus |= (short)(rspBuf[ip++]&0x000000ff);

		rspDataLen = rspBuf[ip++]<<24;
		rspDataLen |= (rspBuf[ip++]<<16)&0x00ff0000;
		rspDataLen |= (rspBuf[ip++]<<8)&0x0000ff00;
		rspDataLen |= rspBuf[ip++]&0x000000ff;

		// A data length of zero or less copies nothing and skips the total check.
		if(rspDataLen > 0){
			if(ip + rspDataLen != len){
				receiving.set(false);
				return false;
			}

			for(int i=0;i<rspDataLen;i++){
				rspDataBuf[i] = rspBuf[ip++];
			}
		}

		receiving.set(false);

		return true;
	}

	public short getCommandCode(){

		return cmdCode;
	}

	public short getSubCommandCode(){

		return subcmdCode;
	}

	public short getDataAttr(){

		return rspDataAttr;
	}

	/**
	 * A negative short still works: 0x8000 shifted right by 12 sign-extends to 0xFFFFFFF8, the
	 * mask leaves 8, and the result "8000" matches STATUS_ERR_INTRNAL.
	 */
	public String getStatus(){

		String s="";
		for(int i=3;i>=0;i--){
			int w = rspStatus>>(i*4)&0x0000000f;
			switch(w){
			case 10:
				s = s + "a";
				break;
			case 11:
				s = s + "b";
				break;
			case 12:
				s = s + "c";
				break;
			case 13:
				s = s + "d";
				break;
			case 14:
				s = s + "e";
				break;
			case 15:
				s = s + "f";
				break;
			default:
				s = s + w;
			}
		}

		return s;
	}

	public int getDataLen(){
		return rspDataLen;
	}

	/**
	 * Returns the internal buffer, not a copy; only getDataLen bytes are valid, until the next
	 * parse.
	 */
	public byte[] getData(){

		return rspDataBuf;
	}

}
