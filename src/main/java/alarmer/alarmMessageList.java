/*
 * Shows a window listing alarm messages from a server, twenty per page, with a host selector,
 * paging buttons and a detail view. start fetches the first page and builds the window, and each
 * button or host change refetches a page through requestMessageListData. That method opens a
 * connection, sends open, host-list, list and close requests in order, and parses the replies into
 * the shared alarmListData. setWindow then redraws from that data. The requested host lives in
 * static AlarmWindow fields that requests, the selector and the paging buttons all read and write.
 */
package alarmer;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.List;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class alarmMessageList extends Frame implements Runnable{
	private Frame frame;
	/**
	 * Guards start: OFF lets a new session begin, ON blocks a second one until the close paths
	 * reset it.
	 */
	private int mlflag = OFF;
	/**
	 * 0 means success, 2 means the connection could not be opened, and 1 means a later step failed
	 * while a connection existed.
	 */
	int errflag;
	String msg;
	private int reqMax = 20;
	/**
	 * Number of the first row to request; 0 is used for a fresh or host-changed request, and after
	 * a good fetch it holds the top number the server returned.
	 */
	private int reqTopNo;
	/**
	 * Filler row shown when a page is empty; the detail and selection handlers ignore it.
	 */
	private String dmyStr = "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000";

	private alarmAccessServer as;
	private alarmAlarmDisplay ad;
	private alarmStreamData sd;
	private volatile alarmListData ld;
	private alarmMessageList ml;
	private alarmMessageDetail msgDtl = null;
	private alarmOpenData opnData;
	private listListener lst;
	private String title;
	private String hostName = null;
	private int portNo = 0;

	private int fontSize = 16;
	private int backColorR;
	private int backColorG;
	private int backColorB;

	private int UserDataLen;
	private byte[] UserData;
	private short AdminHost;

	private Label msgCount;
	private List msgList;
	private Panel buttonPane;
	private Button[] button;
	private Panel topPane;
	private Label chghstLbl;
	private Choice chghstCmb;
	private Label msgCount2;
	private boolean listmode;

	/**
	 * Set while a detail window is being opened or shown, so a second open is ignored.
	 */
	private boolean mdflag = false;

	/**
	 * The background thread runs only while this still refers to it; stop clears it to end the
	 * thread.
	 */
	private volatile Thread th = null;

	private static final int ON = 1;
	private static final int OFF = 0;

	/**
	 * Stores settings only; initWindow must run before start, because start ends in setWindow,
	 * which uses the controls built there.
	 */
	public alarmMessageList(String title,String hostName,int portNo, alarmAlarmDisplay ad,
							boolean listmode){
		this.title = title;
		this.hostName = hostName;
		this.portNo = portNo;
		this.ad = ad;
		this.frame = new Frame();
		this.listmode = listmode;
	}

	public void start(){
		alarmListData ld = new alarmListData();
		if( mlflag == OFF){
			mlflag = ON;
			// Waits until the run loop of an earlier session has cleared ld, so the new session
			// does not overlap the old one's teardown.
			while(true){
				if( this.ld == null){
					break;
				}
				try{
					Thread.sleep(250);
				} catch( InterruptedException e){
				}
			}
			as = new alarmAccessServer();
			sd = new alarmStreamData( as);
			// The list data and this reference are shared with the listeners and the detail
			// window.
			this.ld = ld;
			ml = this;
			reqTopNo = 0;
			errflag = 0;
			requestMessageListData();
			if( errflag == 0){
				if( th == null){
					th = new Thread(this);
					th.start();	
				}
				int nn;
				// The title shows the host only up to its first dot, e.g. "hostA.lan" gives
				// "hostA".
				if( (nn = hostName.indexOf(".")) == -1){
					nn = hostName.length();
				}
				super.setTitle( title + "（" + hostName.substring( 0,nn) + "）");
				setWindow( ld);
			} else{
				// On failure the session is rolled back so that a later start can try again.
				new alarmErrorMessage(frame).showErrorMessage(msg);
				as = null;
				this.ld = null;
				mlflag = OFF;
			}
		}
	}

	/**
	 * Does not reset mlflag; the close paths set it to OFF before calling here.
	 */
	public void stop(){
		if( isShowing()) {
			dispose();
		}
		if(msgDtl != null){
			if( msgDtl.isShowing() ){
				msgDtl.setVisible(false);
			}
			msgDtl = null;
		}
		th = null;
		if( errflag != 0 ){
			errflag = 0;
		}
	}
	
	/**
	 * Idles until stop or a new start replaces th, then drops the connection and data objects that
	 * start waits on.
	 */
	public void run()
	{
		Thread me = Thread.currentThread();
		while (th == me) {
			try {
				Thread.sleep(250);
			}
			catch (InterruptedException e) { }
		}
		as = null;
		sd = null;
		// ld goes last, since start waits for it before it makes new connection objects.
		ld = null;
	}
	
	/**
	 * When enabling, the host selector becomes active again only if at least two hosts are listed.
	 */
	public void setEnabled( boolean flag){
		if(flag == true){
			if( ld.gethstListTotalCount() >= 2 ){
				chghstCmb.setEnabled( true);
			}
		} else{
			chghstCmb.setEnabled( flag);
		}
		chghstLbl.setEnabled( flag);
		msgCount.setEnabled( flag);
		msgList.setEnabled( flag);
		// The previous and next buttons are left alone while they carry their zero labels, so
		// re-enabling does not wake empty paging.
		for(int i = 0; i < 5; i++){
			if( ( i == 2 && button[2].getLabel() == "前の0件表示") ||
				( i == 3 && button[3].getLabel() == "次の0件表示")){
			}else{
				button[i].setEnabled( flag);
			}
		}
	    super.setEnabled( flag);		
		toFront();
	}

	/**
	 * Lays out a host row, a count line, a twenty-row list and a button strip; the buttons are
	 * placed into the strip later, by setWindow.
	 */
	public void initWindow(	int backColorR, int backColorG, int backColorB,int UserDataLen,
							byte[] UserData, short AdminHost){
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints C = new GridBagConstraints();
		buttonListener lstnr			= new buttonListener();
		this.lst						= new listListener( this);
		windowListener windowLstnr		= new windowListener( this);
		comboboxListener cbox			= new comboboxListener();

		button = new Button[5];

		setBackground(new Color(190,190,190));
		Font theFont = new Font("Monospaced", Font.PLAIN, fontSize);

		this.UserDataLen = UserDataLen;
		this.UserData = UserData;
		this.AdminHost = AdminHost;
		this.backColorR = backColorR;
		this.backColorG = backColorG;
		this.backColorB = backColorB;
		setLayout( gbl);

		chghstLbl = new Label("要求元サーバ名");
		chghstLbl.setFont( theFont);
		C.gridwidth = 2;
		C.anchor = GridBagConstraints.WEST;
		C.insets = new Insets(10,20,0,0);
		gbl.setConstraints( chghstLbl,C);
		add( chghstLbl);

		Font cmbFont = new Font("Dialog", Font.PLAIN, fontSize);

		chghstCmb = new Choice();
		chghstCmb.setFont( cmbFont);
		chghstCmb.addItemListener( cbox);
		C.gridwidth = GridBagConstraints.REMAINDER;
		C.fill=GridBagConstraints.HORIZONTAL;
		C.anchor = GridBagConstraints.CENTER;
		C.insets = new Insets(10,0,0,145);
	    gbl.setConstraints( chghstCmb, C);
	    add( chghstCmb);

		msgCount = new Label("");
		msgCount.setFont(theFont);
		C.gridwidth = GridBagConstraints.REMAINDER;
		C.anchor = GridBagConstraints.WEST;
		C.insets = new Insets(7,20,3,20);
		C.fill=GridBagConstraints.HORIZONTAL;
		gbl.setConstraints(msgCount,C);
		add(msgCount);

		msgList = new List(20);
		msgList.setFont(theFont);
		msgList.setBackground(new Color(backColorR,backColorG,backColorB));
		msgList.addActionListener(lst);
		msgList.addItemListener(lst);
		msgList.addKeyListener(lst);
		C.anchor = GridBagConstraints.CENTER;
		C.insets = new Insets(0,20,0,20);
		gbl.setConstraints(msgList, C);
		add(msgList);

		// Five equal cells with 20-pixel gaps, one per button.
		buttonPane = new Panel( new GridLayout( 1,5,20,20));
		button[0] = new Button("閉じる");
		button[1] = new Button("情報更新");
		button[2] = new Button("前の0件表示");
		button[3] = new Button("次の0件表示");
		button[4] = new Button("詳細表示");
		for(int i = 0; i < 5; i++){
			button[i].setFont(theFont);
			button[i].addActionListener(lstnr);
		}
		C.insets = new Insets(10,30,10,30);
		C.weightx = 1;
		gbl.setConstraints(buttonPane,C);
		add(buttonPane);

		addWindowListener( windowLstnr);
	}

	/**
	 * Rebuilds every control from the parsed data; it is called after each successful fetch.
	 */
	public synchronized void setWindow(alarmListData ld){

		int totalCount = ld.getListTotalCount();
		int topNumber = ld.getListTopNumber();
		int noticeCount = ld.getListNoticeCount();
		int buttonNo = 2;
		int hstTotalCount = ld.gethstListTotalCount();
		String listStr;
		String hstListStr;
		int countNum;

		// The selection handler is detached while the list is rebuilt and is reattached at the
		// end.
		msgList.removeItemListener(lst);
		// countNum estimates the display width of the text, counting each of the wide characters
		// as two; e.g. 45 items, top 21 and 20 shown gives 7 + 2 + 2 + 8 = 19, so 78 spaces pad it
		// up to 97.
		String str = Integer.toString( totalCount) + "件中 ";
		countNum = 5 + (Integer.toString( totalCount)).length();// "件中 "は全角
		if( totalCount != 0){
			str = str + Integer.toString( topNumber) + "～" +
					Integer.toString( topNumber + noticeCount - 1) + "を表示";
			countNum = countNum + (Integer.toString( topNumber)).length()
				+ (Integer.toString( topNumber + noticeCount - 1)).length();
			countNum = countNum + 8;
		}else{
			str = str + "0～0を表示";
			countNum = countNum + 10;
		}
		for( int i = countNum; i < 97; i++){
			str = str + " ";
		}
		msgCount.setText(str);

		if(totalCount != 0){
			msgList.setEnabled(true);
		} else{
			msgList.setEnabled(false);
		}

		chghstCmb.removeAll();

		if( hstTotalCount != 0 ){
			for(int h = 0; h < hstTotalCount; h++){
				hstListStr = ld.getHstListString(h);
				chghstCmb.add( hstListStr);
			}
			// The extra last entry, at index hstTotalCount, stands for all servers.
			chghstCmb.add("全サーバのメッセージを表示する ");
		}
		// The search stops at the requested host's index; if no id matches, h ends at
		// hstTotalCount, which selects the all-servers entry.
		if( hstTotalCount >= 2){
			chghstCmb.setEnabled( true);
			short h = 0;
			for(; h < hstTotalCount; h++){
				if( AlarmWindow.ReqHostId == ld.gethstId(h)){
					break;
				}
			}
			chghstCmb.select( h);
		} else{
			chghstCmb.setEnabled( false);
		}

		msgList.removeAll();
		if(noticeCount != 0){
			for(int i = 0; i < noticeCount; i++){
				listStr = ld.getListString(i);
				msgList.add(listStr);
			}
		}else{
			msgList.add(dmyStr);
		}
		// Every button is re-added and paging is first reset to disabled with zero labels, then
		// re-opened below only where a page exists.
		buttonPane.removeAll();
		buttonPane.add(button[0]);
		buttonPane.add(button[1]);
		buttonPane.add(button[2]);
		button[2].setLabel("前の0件表示");
			button[2].setEnabled(false);
		buttonPane.add(button[3]);
		button[3].setLabel("次の0件表示");
			button[3].setEnabled(false);
		buttonPane.add(button[4]);
			button[4].setEnabled(false);

		int fn = 2;
		if(topNumber > 1){
			button[2].setLabel("前の20件表示");
			button[2].setEnabled(true);
			fn--;
		}
		// Next is offered while rows remain past this page; e.g. total 45, top 21 and 20 shown
		// leaves 45 - 21 - 20 + 1 = 5, and from top 1 the 25 remaining rows are capped at 20.
		if(topNumber + noticeCount - 1 < totalCount){
			button[3].setEnabled(true);
			fn--;
			int next = totalCount - topNumber - noticeCount + 1;
			if( next >= 20){
				next = 20;
			}
			button[3].setLabel("次の" + next + "件表示");
		}
		msgList.addItemListener(lst);
	}

	/**
	 * Does nothing after a failed fetch; on first show it sizes the window to its preferred size,
	 * capped at the screen, and centres it.
	 */
	public void showWindow(){
		Toolkit toolkit = getToolkit();
		int width;
		int height;
		int winWidth;
		int winHeight;

		if(errflag != 0){
			return;
		}
		width = toolkit.getScreenSize().width;
		height = toolkit.getScreenSize().height;

	    if( !(isShowing()) ){
			if( verifyJavaVersion("1.2") ){
				setFrameNormal();
			}
			pack();
			LayoutManager mgr = getLayout();
			winWidth = (mgr.preferredLayoutSize(this).width <= width)
						? mgr.preferredLayoutSize(this).width : width;
			winHeight= (mgr.preferredLayoutSize(this).height <= height)
						? mgr.preferredLayoutSize(this).height: height;
			setSize(winWidth,winHeight);
			setResizable(false);
			// E.g. on a 1920x1080 screen a 900x700 window is placed at (510, 190).
			setLocation((width-winWidth)/2,(height-winHeight)/2);
		}
		show();
		button[0].requestFocus();
	}

	public void setFrameNormal(){
		this.setState(java.awt.Frame.NORMAL);
	}

	public void setListRequestTopNumber(int reqNo){
		this.reqTopNo = reqNo;
	}

	/**
	 * Runs each request step only if all earlier ones succeeded; errflag and msg carry the outcome
	 * to the caller.
	 */
	public void requestMessageListData(){
		ld.setListRequestMax( reqMax);
		ld.setListRequestTopNumber( reqTopNo);
		opnData = new alarmOpenData();

		// A failed connect sets errflag 2, which later also skips the socket teardown.
		if( as.init( hostName,portNo,opnData) == false){
			msg = as.getErrorMessage();
			errflag = 2;
		}else{
			errflag = 0;
		}
// OPEN
		if( errflag == 0){
			sd.makeSendData(alarmStreamData.STREAM_OPEN,alarmStreamData.STREAM_OPEN_LIST,
							alarmStreamData.STREAM_OPEN_SEND_LEN+UserDataLen,AdminHost,
							alarmStreamData.STREAM_OPEN_DATA_LEN+UserDataLen,UserData);
			if( sd.sendStreamData() == true){
				if((receiveCom( "OPEN","LIST")) == false){
					errflag = 1;
				}
			}else{
				msg = as.getErrorMessage();
				errflag = 1;
			}
		}
// HostList取得要求
		if( errflag == 0){
			// The host-list request sends a one-byte buffer with a zero data length.
			byte[] HostData = new byte[ 1];
			sd.makeSendData(alarmStreamData.STREAM_READ,alarmStreamData.STREAM_READ_HOSTLIST,
							alarmStreamData.STREAM_READHOSTLIST_SEND_LEN,(short)30,
							alarmStreamData.STREAM_READHOSTLIST_DATA_LEN,HostData);
			if(sd.sendStreamData() == true){
				if((receiveCom( "READ","HOSTLIST")) == false){
					errflag = 1;
				}
			}else{
				msg = as.getErrorMessage();
				errflag = 1;
			}
		}
// HostList編集
		if( errflag == 0){
			if( (ld.setHstListData( sd.getData(),
									sd.getDataLen())) == false ){
				msg = "メッセージ一覧データ異常を検出しました。(詳細情報：0003-" +
						ld.getErrorDetail() + ")";
				errflag = 1;
			}
		}
// HostListに選択ホストが存在するか確認
		int listTotalCount = ld.gethstListTotalCount();
		// If the requested host name no longer appears in the host list, the request falls back to
		// all hosts; this check runs even after an earlier failure.
		if( listTotalCount != 0){
			for(int h = 0; h < listTotalCount; h++){
				if( (ld.getHstListString(h)).equals(AlarmWindow.ReqHostName)){
					break;
				} else{
					if( h == listTotalCount - 1){
						AlarmWindow.ReqHostId = -1;
						AlarmWindow.ReqHostLen = 0;
						AlarmWindow.ReqHostName = null;
					}
				}
			}
		}

// MessageList取得要求
		if( errflag == 0){
			// Without a host the fixed-size list request is sent; with one, both lengths grow by
			// the host name length plus two.
			if(AlarmWindow.ReqHostName == null){
				sd.makeSendData(alarmStreamData.STREAM_READ,alarmStreamData.STREAM_READ_LIST,
						alarmStreamData.STREAM_READLIST_SEND_LEN,(short)30,
						alarmStreamData.STREAM_READLIST_DATA_LEN,ld.getListRequestData());
			}else{
				// The host used for this request is copied so the paging and refresh handlers can
				// restore it.
				AlarmWindow.LastReqHostId = AlarmWindow.ReqHostId;
				AlarmWindow.LastReqHostLen = AlarmWindow.ReqHostLen;
				AlarmWindow.LastReqHostName = AlarmWindow.ReqHostName;
				sd.makeSendData(alarmStreamData.STREAM_READ,alarmStreamData.STREAM_READ_LIST,
								alarmStreamData.STREAM_READLIST2_SEND_LEN+AlarmWindow.ReqHostLen+2,(short)30,
								alarmStreamData.STREAM_READLIST2_DATA_LEN+AlarmWindow.ReqHostLen+2,
								ld.getList2RequestData());
			}
			if(sd.sendStreamData() == true){
				if((receiveCom( "READ","LIST")) == false){
					errflag = 1;
				}
			} else{
				msg = as.getErrorMessage();
				errflag = 1;
			}
		}
// MessageList編集
		if( errflag == 0){
			if( (ld.setListData( sd.getData(),sd.getDataLen(),listmode)) == false ){
				msg = "メッセージ一覧データ異常を検出しました。(詳細情報：0001-" +
						ld.getErrorDetail() + ")";
				errflag = 1;
			}
		}

// 要求位置に表示するメッセージが無い場合
		int noticeCount = ld.getListNoticeCount();
		// A page past the first that comes back empty is reported as an error and its controls are
		// disabled.
		if( reqTopNo >= 20 + 1 ){
			if( noticeCount == 0){
				button[2].setLabel("前の0件表示");
				button[3].setLabel("次の0件表示");
				button[2].setEnabled( false);
				button[3].setEnabled( false);
				button[4].setEnabled( false);
				msgList.setEnabled( false);
				msg = "メッセージ表示情報が存在しません。最新情報に更新した後、再度実施願います。";
				errflag = 1;
			}
		}
// MessageList クローズ
		if( errflag == 0){
			// The server's top number replaces the requested one, so paging works from the page
			// actually shown.
			reqTopNo = ld.getListTopNumber();
			byte[] closList = new byte[ 1];
			sd.makeSendData(alarmStreamData.STREAM_CLOSE,alarmStreamData.STREAM_CLOSE_LIST,
							alarmStreamData.STREAM_CLOSE_SEND_LEN,(short)0,
							alarmStreamData.STREAM_CLOSE_DATA_LEN,closList);
			if(sd.sendStreamData() == true){
				if((receiveCom( "CLOSE","LIST")) == false){
					errflag = 1;
				}
			} else{
				msg = as.getErrorMessage();
				errflag = 1;
			}
		}
// ソケット閉じ
		if( (errflag == 0) || (errflag == 1) ){
			// The connection is closed after any failure that followed a successful connect.
			if( as.destroy() == false ){
				msg = as.getErrorMessage();
				errflag = 1;
			}
		}
	}

	/**
	 * Reads one reply and returns false, with msg set, if receiving fails, the reply cannot be
	 * parsed, or its status is not "0000".
	 */
	private synchronized boolean receiveCom( String phase, String kind){
		boolean flag = true;
		if( sd.recvStreamData() == true){
			if( sd.anlyzRespData() == false ){
				msg = "通信処理中にデータ異常を検出しました。(詳細情報：" + phase + "-" + kind +
					")";
				flag = false;
			} else{
				String statusStr = sd.getStatus();
				if( !(statusStr.equals(alarmStreamData.STATUS_NORMAL)) ){
					msg = "通信処理中に異常を検出しました。(詳細：" + phase + "-" + kind +
						"-" + statusStr + ")";
					flag = false;
				}
			}
		} else{
			msg = as.getErrorMessage();
			flag = false;
		}
		return( flag);
	}

	/**
	 * Rows starting with the marker character and the filler row open no detail.
	 */
	public void displayWindow(String str, int listIndex){
		if( (str.substring(0,1)).equals("！") || str.equals(dmyStr) ){
			return;
		}
		// On newer runtimes this window owns the detail window; otherwise the hidden frame does.
		if( verifyJavaVersion("1.2") ){
			msgDtl = new alarmMessageDetail(ml,ml,"Webメッセージ情報",ld,hostName,portNo,msgList);
		} else{
			msgDtl = new alarmMessageDetail(frame,ml,"Webメッセージ情報",ld,hostName,portNo,msgList);
		}
		msgDtl.initWindow(fontSize,backColorR,backColorG,backColorB,
							UserDataLen,UserData,AdminHost);
		// The detail is requested by absolute row number, e.g. top 21 and list index 3 gives row
		// 24.
		if( (msgDtl.requestMessageDetailData( ld.getListTopNumber() + listIndex)) == true){
			msgDtl.showWindow();
		}
	}

	/**
	 * Lets another object set or clear the flag that blocks a second detail window.
	 */
	public void setMsgDtlVisible(boolean b){
		mdflag = b;
	}

	/**
	 * Keeps the version up to its second dot and compares it as text, e.g. "1.8.0_292" becomes
	 * "1.8", which is at least "1.2", and "17" is kept whole and also passes.
	 */
	private boolean verifyJavaVersion(String javaVer){
		String strReqJavaVer = javaVer;
		String strJavaVersion = System.getProperty("java.version");
		int iIndex = strJavaVersion.indexOf(".",strJavaVersion.indexOf(".")+1);
		if( iIndex < 0){
			iIndex = strJavaVersion.length();
		}
		strJavaVersion = strJavaVersion.substring(0,iIndex);
		if( strJavaVersion.compareTo(strReqJavaVer) >= 0){
			return true;
		}
		return false;
	}

	/**
	 * Finds which button fired by its index in the button array and handles each case.
	 */
	class buttonListener implements ActionListener{
		public void actionPerformed( ActionEvent event){
			Button b = (Button)event.getSource();
			int noticeCount = ld.getListNoticeCount();
			int topNumber = ld.getListTopNumber();
			int bkTopNo;
			int i = 0;
			
			bkTopNo = ld.getListTopNumber();
			for(i = 0; i < 5; i++){
				if( b == button[i]){
					break;
				}
			}
			if( i >= 6){
				return;
			}
			// Cases 1 to 3 refetch; after them, success redraws the window and failure shows the
			// message and restores the previous top number.
			switch ( i){
				case 0:
					mlflag = OFF;
					dispose();
					stop();
					return;
				case 1:
					reqTopNo = 1;
					// Before refetching, the host saved at the last request is restored.
					if(AlarmWindow.ReqHostName != null){
						AlarmWindow.ReqHostId = AlarmWindow.LastReqHostId;
						AlarmWindow.ReqHostLen = AlarmWindow.LastReqHostLen;
						AlarmWindow.ReqHostName= AlarmWindow.LastReqHostName;
					}					
					requestMessageListData();
					break;
				case 2:
					// Previous steps back 20 rows, or goes to row 1 from the first pages.
					if( topNumber > 20){
						reqTopNo = reqTopNo - 20;
					}else{
						reqTopNo = 1;
					}
					if(AlarmWindow.ReqHostName != null){
						AlarmWindow.ReqHostId = AlarmWindow.LastReqHostId;
						AlarmWindow.ReqHostLen = AlarmWindow.LastReqHostLen;
						AlarmWindow.ReqHostName= AlarmWindow.LastReqHostName;
					}					
					requestMessageListData();
					break;
				case 3:
					if( topNumber + noticeCount > ld.getListTotalCount()){
						return;
					}else{
						// E.g. top 21 with 20 shown requests row 41.
						reqTopNo = reqTopNo + noticeCount;
					}
					if(AlarmWindow.ReqHostName != null){
						AlarmWindow.ReqHostId = AlarmWindow.LastReqHostId;
						AlarmWindow.ReqHostLen = AlarmWindow.LastReqHostLen;
						AlarmWindow.ReqHostName= AlarmWindow.LastReqHostName;
					}					
					requestMessageListData();
					break;
				case 4:
					// Detail: the list window is disabled while the detail window opens, which is
					// enabled after a 250 ms pause.
					if( mdflag) break;
					mdflag = true;
					setEnabled( false);
					int listIndex = msgList.getSelectedIndex();
					String str = event.getActionCommand();
					displayWindow( str,listIndex);
					try{
						Thread.sleep(250);
					} catch(InterruptedException e){}
					msgDtl.setEnabled(true);
					break;
			}
			// Only the detail case skips the redraw and re-show.
			if( errflag == 0){
				if( i != 4){
					setWindow(ld);
				}
			} else{
				new alarmErrorMessage(frame).showErrorMessage(msg);
				reqTopNo = bkTopNo;
			}
			if
				( i != 4){
					showWindow();
			}
		}
	}

	/**
	 * Closing the window ends the session the same way as the close button; activating it brings
	 * an open detail window to the front.
	 */
	static class windowListener extends WindowAdapter{
		private final alarmMessageList outer;
		windowListener( alarmMessageList outer){
			this.outer = outer;
		}
		public void windowClosing(WindowEvent e) {
			outer.mlflag = OFF;
			outer.dispose();
			outer.stop();	
		}
		public void windowActivated(WindowEvent e){
			if(outer.msgDtl != null){
				if(outer.msgDtl.isShowing() ){
					outer.msgDtl.toFront();
				}
			}	
		}
	}

	/**
	 * Handles double-click or Enter on a list row to open its detail, and keeps the detail button
	 * in step with the selection.
	 */
	static class listListener extends KeyAdapter implements
									ActionListener,ItemListener{
		private final alarmMessageList outer;
		listListener( alarmMessageList outer){
			this.outer = outer;
		}
		public void actionPerformed( ActionEvent event){
			if( outer.mdflag) return;
			outer.mdflag = true;
			outer.setEnabled( false);
			String str = event.getActionCommand();
			int listIndex = outer.msgList.getSelectedIndex();
			// Marker rows restore the window and free the detail flag without opening anything.
			if( (str.substring(0,1)).equals("！") && !str.equals(outer.dmyStr) ){
				outer.setEnabled( true);
				outer.button[4].setEnabled( false);
				outer.mdflag = false;
				return;
			}
			outer.displayWindow( str,listIndex);
			try{
				Thread.sleep(250);
			} catch(InterruptedException e){}
			outer.msgDtl.setEnabled(true);
		}
		/**
		 * Acts only on Enter; the selected item is null when nothing is selected.
		 */
		public void keyReleased( KeyEvent event){
			if( event.getKeyCode() != KeyEvent.VK_ENTER){
				return;
			}
			if( outer.mdflag) return;
			outer.mdflag = true;
			outer.setEnabled( false);
			String str = outer.msgList.getSelectedItem();
			int listIndex = outer.msgList.getSelectedIndex();
			// 未選択の場合は詳細表示しない
			if( str == null || (str.substring(0,1)).equals("！") || str.equals(outer.dmyStr) ){
				outer.setEnabled( true);
				outer.button[4].setEnabled( false);
				outer.mdflag = false;
				return;
			}
				outer.displayWindow( str,listIndex);
			try{
				Thread.sleep(250);
			} catch(InterruptedException e){}
			outer.msgDtl.setEnabled( true);

			return;
		}
		/**
		 * The detail button is enabled only when a real message row is selected.
		 */
		public void itemStateChanged( ItemEvent event){
			String str = outer.msgList.getSelectedItem();
			if(outer.msgList.getSelectedIndex() == -1){
				outer.button[4].setEnabled( false);
			} else{
				if( (str.substring(0,1)).equals("！") || str.equals(outer.dmyStr) ){
					outer.button[4].setEnabled( false);
				} else{
					outer.button[4].setEnabled( true);
				}
			}
		}
	}

	/**
	 * Choosing a host sets the static request host and refetches from the start; on failure the
	 * old top number is restored.
	 */
	class comboboxListener implements ItemListener{
		public void itemStateChanged( ItemEvent event){
			int bkTopNo;
			short n;
			short hostId;
			short len;
			String name;
			
			bkTopNo = ld.getListTopNumber();
			int listTotalCount = ld.gethstListTotalCount();
			n = (short)chghstCmb.getSelectedIndex();
			// The last entry maps to all hosts, with id -1 and no name.
			if( n == listTotalCount){
				hostId = -1;
				len = 0;
				name = null;
			} else{
				hostId = ld.gethstId(n);
				len = ld.getnameLen(n);
				name = ld.getHstListString(n);
			}
			AlarmWindow.ReqHostId	= hostId;
			AlarmWindow.ReqHostLen	= len;
			AlarmWindow.ReqHostName	= name;
			reqTopNo = 0;

			requestMessageListData();
			if(errflag == 0){
			 setWindow( ld);
			} else{
				new alarmErrorMessage(frame).showErrorMessage(msg);
				reqTopNo = bkTopNo;
			}
			showWindow();
		}
	}
}
