/*
 * Decodes an 8-byte big-endian block into two ints: a bit-flag word and an interval value. Each
 * boolean getter tests one bit of the flag word. setOpenData must run first; until then both
 * fields are zero, so every getter returns false and the interval reads 0.
 */
package alarmer;

public class alarmOpenData {

    private int envFlag;		//環境設定フラグ
    private int itvPara;		//監視間隔


    /**
     * Single-bit masks tested against envFlag; bits 0x40 and 0x80 have no constant here.
     */
    public static final int MSG_NOTICE_PANEL_ON		= 0x00000001;   // 通知パネル表示
    public static final int RING_BUZZER_ON			= 0x00000002;   // 呼出音ブザー
    public static final int SERVICE_END_REPORT_ON	= 0x00000004;   // 業務終了報告
	public static final int MSG_LIST_BUTTON_ON		= 0x00000008;   // メッセージ一覧ボタン
	public static final int MSG_LIST_ORDER_ON		= 0x00000010;	// メッセージ一覧順次番号
	public static final int MSG_LIST_NAME_ON		= 0x00000020;   // メッセージ一覧パネル名
	public static final int MSG_ADD_PANEL_ON		= 0x00000100;   // 追加パネル表示

    /**
     * Reads exactly p[0] to p[7], envFlag first and itvPara second. A shorter array throws
     * ArrayIndexOutOfBoundsException partway through, and bytes after index 7 are ignored.
     */
    public void setOpenData(byte[] p){
    	int ind = 0;
    	
    //環境設定フラグ
    	envFlag  = (p[ind++] << 24);
    	// The top byte needs no mask because its sign-extended bits are shifted out of the int.
    	// Lower bytes are masked to drop those bits: byte 0x80 here becomes 0xFFFF8000 after the
    	// shift and 0x00008000 after the mask.
    	envFlag |= (p[ind++] << 16) & 0x00ff0000;
    	envFlag |= (p[ind++] <<  8) & 0x0000ff00;
    	envFlag |= (p[ind++]      ) & 0x000000ff;
    //監視間隔
    	itvPara  = (p[ind++] << 24);
    	itvPara |= (p[ind++] << 16) & 0x00ff0000;
    	itvPara |= (p[ind++] <<  8) & 0x0000ff00;
    	itvPara |= (p[ind++]      ) & 0x000000ff;
    }

    public boolean isNoticePanel(){
    	// With envFlag 0x00000105, this, isServiceEnd and isAddPanel return true while isBuzzer
    	// returns false.
    	if ( (envFlag & MSG_NOTICE_PANEL_ON) != 0x00000000 ) {//通知パネル表示が設定されていたときtrue
    		return true;
    	} else {
    		return false;
    	}
    }
    
    public boolean isBuzzer(){
    	if ( (envFlag & RING_BUZZER_ON) != 0x00000000 ) {//呼出音ブザーが設定されていたときtrue
    		return true;
    	} else {
    		return false;
    	}
    }

    public boolean isServiceEnd(){
    	if ( (envFlag & SERVICE_END_REPORT_ON) != 0x00000000 ) {//業務終了報告が設定されていたときtrue
    		return true;
    	} else {
    		return false;
    	}
    }

    public boolean isMessageList(){
    	if ( (envFlag & MSG_LIST_BUTTON_ON) != 0x00000000 ) {//メッセージ一覧ボタンが設定されていたときtrue
    		return true;
    	} else {
    		return false;
    	}
    }

    public boolean isListOrder(){//メッセージ一覧順次番号設定値の取り出し
    	if ( (envFlag & MSG_LIST_ORDER_ON) != 0x00000000 ) {//メッセージ一覧順次番号が設定されていたときtrue
    		return true;
    	} else {
    		return false;
    	}
    }
    
    public boolean isDisplayName(){
    	if ( (envFlag & MSG_LIST_NAME_ON) != 0x00000000 ) {//メッセージ一覧パネル名が設定されていたときtrue
    		return true;
    	} else {
    		return false;
    	}
    }
    
    public boolean isAddPanel(){
    	if ( (envFlag & MSG_ADD_PANEL_ON) != 0x00000000 ) {//追加パネル表示が設定されていたときtrue
    		return true;
    	} else {
    		return false;
    	}
    }
    /**
     * Returned exactly as decoded, with no unit conversion.
     */
    public int getIntervalPara(){
    	return itvPara;
    }
}
