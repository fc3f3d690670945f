/*
 * Shows one alarm message's details in a non-modal dialog and lets the user step to the previous
 * or next message in a paged list. After construction, initWindow builds the layout and sets the
 * button states from the selected list row. requestMessageDetailData then connects and sends open,
 * read and close requests in turn, fills the labels through setWindow, and showWindow sizes and
 * centres the dialog. The button listener moves the shared list's selection, asks ml for a new
 * page when the selection crosses a page edge, and repeats the detail request. Closing by OK, by
 * the close box or after a failed step removes listeners and nulls most component fields, so
 * nothing should use the instance after that.
 */
package alarmer;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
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
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Classname    : メッセージ詳細表示画面
 * Description  : メッセージ詳細表示画面クラス
 *
 */

public class alarmMessageDetail extends Dialog
{
   /* 画面制御用パラメータ */
   private int	errflag;				/* エラーフラグ */

   /**
    * Passed to the connection's init on each detail request.
    */
   private String hostName = null;      /*接続先ホスト名 */

   private int portNo = 0;      		/*接続先PORT番号 */

   /**
    * Replaced on every button event and used as the owner of error dialogs raised by the listener.
    */
   private Frame frame;					/* フレーム */
   
   /**
    * Rows per page for the previous-page wrap; the listener's hard-coded index 19 checks assume a
    * page of this many rows, so changing this alone splits the two.
    */
   private int reqMax = 20;				/* (直前/直後)取得最大値 */
   
   /**
    * Top number for a page request. It starts at the list's top number and moves back by reqMax or
    * forward by the notice count when the selection wraps.
    */
   private int reqTopNo;				/* リクエスト先頭番号 */
   
   /**
    * One-based number of the selected message: the list top number plus the selected index, so top
    * 21 and index 3 give 24.
    */
   private int msgNo;					/* 選択位置メッセージ番号 */
   
   private int totalNo;					/* 総件数 */
   
   /**
    * A list row equal to this filler string is treated as holding no message, so navigating onto
    * it closes the dialog instead of requesting details.
    */
   private String dmyStr = "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000";	// ダミー文字列
   
   /**
    * Created anew in each detail request and set to null after the connection is torn down; sd is
    * built from it.
    */
   private alarmAccessServer	as;			/* アラームクライアント接続版クラス */
   private alarmStreamData	sd;			/* アラームクライアント送受信データ処理クラス */
   private alarmMessageList ml;			/* メッセージ一覧表示画面クラス */
   private alarmListData ld;			/* メッセージ一覧データクラス */
   /**
    * Rebuilt in each detail request; it carries the request keys and then the parsed reply.
    */
   private alarmListDetailData	dtl;	/* Detail画面データクラス */
   private int 	fontSize = 16;           /* 接続先プラットフォームのフォントサイズ */
   /**
    * The message area's background colour components, stored by initWindow.
    */
   private int backColorR;
   private int backColorG;
   private int backColorB;
   private String msg; 
   /**
    * Owner frame for error dialogs raised by requestMessageDetailData, created in the constructor.
    */
   private Frame errfrm;                 /* Frame for errorMessage */
   /**
    * Stored by initWindow and sent with every open request; UserDataLen is added to that request's
    * length fields.
    */
   private int UserDataLen;
   private byte[] UserData = null;
   private short AdminHost;
   
   /* 情報表示用パラメータ */
   private Label beginDate;			/* 発生日時 */
   private Label endDate;				/* 解除日時 */
   private Label endFact;				/* 解除要因 */
   private TextArea msgArea;			/* メッセージ領域 */
   private String msgStr;				/* メッセージ領域文字列 */
   private Panel btnPane;				/* ボタンパネル */
   private Button btnOK;				/* OKボタン */
   private Label svrName;                     // Server名
   private Button btnUP;				/* UPボタン */
   private Button btnDWN;				/* DWNボタン */
   private alarmMessageDetail msgDtl = null;
   
   /**
    * The list shared with the message list screen. Its selected index and item decide which
    * message is requested, and the button listener changes its selection.
    */
   private List 	mList;
   private focusListener fcs;
   private buttonListener btn;
   private windowListener win;
   private alarmOpenData opnData;       /* OpenListのreplyデータ */


   /* 定数 */
   private static final String lbl_SvrName   = "要求元サーバ名　： ";		// 要求元サーバ名ラベル名
   /**
    * setWindow rebuilds each label's text by appending data to these prefixes.
    */
   private static final String lbl_BeginDate = "発生日時　：　";		// 発生日時ラベル名
   private static final String lbl_EndDate   = "解除日時　：　";		// 解除日時ラベル名
   private static final String lbl_EndFact   = "解除要因　：　";		// 解除要因ラベル名
   
   /** 
    * Name   : alarmMessageDetail
    * Desc   : コンストラクタ
    * Param  : Frame frm 			: 表示フレーム
    *			alarmMessageList ml	: メッセージ一覧画面クラス
    *			String title		: 画面タイトル
    *			alarmListData ld	: メッセージ一覧データクラス
    *			String hostName		: 接続先ホスト名
    *			int portNo			: 接続先ポート番号
    *			List mList			: メッセージ一覧リスト
    */
   public alarmMessageDetail(Frame frm, alarmMessageList ml, String title, 
                             alarmListData ld, String hostName,int portNo, List mList)
   {
      /* ダイアログのコンストラクタを使用 */
      super(frm, title, false);
      
      /* メッセージ一覧クラスを保存 */
      this.ml = ml;

      /* メッセージ一覧データクラスを保存 */
      this.ld = ld;

      /* 接続先ホスト名を保存 */
      this.hostName = hostName;
      
      /* 接続先ポート番号を保存 */
      this.portNo = portNo;
      
      // エラーフレーム取得
      errfrm = new Frame();
      
      this.mList = mList;
   }

   /**
    * Name   : initWindow
    * Desc   : 画面表示初期化。
    * Param  : int fontSize      : フォントサイズ
    *          int backColorR    : メッセージ領域背景色(R)
    *          int backColorG    : メッセージ領域背景色(G)
    *          int backColorB    : メッセージ領域背景色(B)
    *          int UserDataLen   : ユーザデータ長
    *          byte UserData[]   : ユーザデータ
    *          short AdminHost   : 管理ホスト
    * Ret    : none
    */
   public void initWindow(int fontSize, int backColorR, int backColorG,
		   int backColorB, int UserDataLen, byte UserData[], short AdminHost)
   {
      /* 画面のレイアウト設定 */
      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints	gbc = new GridBagConstraints();
      
      // The listeners are kept in fields so the close paths can remove the same instances that
      // were added.
      fcs = new focusListener(this);
      btn = new buttonListener();
      win = new windowListener(this);
      
      setBackground(new Color(190,190,190));
      
      // Every component gets this one monospaced font, so the padded server name and the
      // zero-padded message number line up in columns.
      this.fontSize = fontSize;
      /* 文字フォント設定 */
      Font fn = new Font("Monospaced",Font.PLAIN,this.fontSize);
      
      /* ユーザデータ、管理ホストを保存 */
      this.UserDataLen = UserDataLen;
      this.UserData = UserData;
      this.AdminHost = AdminHost;

      this.backColorR = backColorR;
      this.backColorG = backColorG;
      this.backColorB = backColorB;
      setLayout(gbl);
      
      // 要求元サーバ名ラベルを生成
      svrName = new Label(lbl_SvrName);
      svrName.setFont(fn);
      // REMAINDER puts each component on its own row; the same gbc is reused below, so only the
      // values that change are set again.
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = new Insets(10, 20, 0, 10);
      gbc.ipadx = 5;
      gbc.ipady = 5;
      gbl.setConstraints(svrName, gbc);
      add(svrName);
      
      // 発生日時ラベルを生成
      beginDate = new Label(lbl_BeginDate);
      beginDate.setFont(fn);
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = new Insets(0, 20, 0, 20);
      gbl.setConstraints(beginDate,gbc);
      add(beginDate);
   
      // メッセージ領域を生成
      msgArea = new TextArea("",10, 50, TextArea.SCROLLBARS_VERTICAL_ONLY);
      msgArea.setEditable(false);
      msgArea.setFont(fn);
      // Only the message area takes the caller's colour; the dialog itself keeps the grey set
      // above.
      msgArea.setBackground(new Color(this.backColorR,this.backColorG,this.backColorB));

      /* メッセージ領域にフォーカスが当たるのを防ぐリスナーを設置 */
      msgArea.addFocusListener(fcs);

      gbc.anchor = GridBagConstraints.CENTER;
      gbc.insets = new Insets(10,20,10,20);
      gbl.setConstraints(msgArea,gbc);
      add(msgArea);
      
      // 解除日時ラベルを生成
      endDate = new Label(lbl_EndDate);
      endDate.setFont(fn);
      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = new Insets(0, 20, 0, 20);
      gbl.setConstraints(endDate,gbc);
      add(endDate);
   
      // 解除要因ラベルを生成
      endFact = new Label(lbl_EndFact);
      endFact.setFont(fn);
      // endFact reuses endDate's constraints unchanged.
      gbl.setConstraints(endFact,gbc);
      add(endFact);
      
      // ボタンパネルを生成 
      btnPane = new Panel(new GridLayout(1, 4, 20, 20));

      btnOK = new Button("      OK      ");
      btnOK.setFont(fn);
      /* リスナを設置 */
      btnOK.addActionListener(btn);
      // GridLayout ignores the name strings and places components in the order they are added, so
      // the buttons appear as OK, previous, next from left to right in the four-cell row.
      btnPane.add("West", btnOK);
      
      btnUP = new Button("前のメッセージ");
      btnUP.setFont(fn);
      /* リスナを設置 */
      btnUP.addActionListener(btn);
      btnPane.add("Center", btnUP);
      
      btnDWN = new Button("次のメッセージ");      
      btnDWN.setFont(fn);
      /* リスナを設置 */
      btnDWN.addActionListener(btn);
      btnPane.add("East", btnDWN);   
       
      gbc.insets = new Insets(10,20,10,20);
      // Horizontal fill with weight 1.0 lets the button row stretch across the dialog's width.
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1.0;
      gbl.setConstraints(btnPane, gbc);
      add(btnPane);
      
  	  /* 選択メッセージ番号、総件数の取得 */
  	  msgNo = ld.getListTopNumber() + mList.getSelectedIndex();
  	  totalNo = ld.getListTotalCount();
  	  
  	  /* 選択メッセージ番号、総件数による[前のメッセージ]、[次のメッセージ]ボタンの設定 */
  	  if (msgNo == 1)	{
  		  btnUP.setEnabled(false);	/* 1件目のときはボタン選択不可 */
  	  }
  	  // With a single message, msgNo is 1 and also equals totalNo, so both navigation buttons
  	  // start disabled.
  	  if (msgNo == totalNo)	{
  		  btnDWN.setEnabled(false);	/* 終端のときはボタン選択不可 */
  	  }
  	  
      addWindowListener(win);
   }

   /**
    * Name   : setWindow
    * Desc   : 画面表示内容の設定
    * Param  : alarmListDetailData dtl 
    * Ret    : none
    */
   synchronized public void setWindow(alarmListDetailData dtl)
   {
      byte dtlWindowData;
      String dtlHostName;
      String dtlFact;
      short dtlMessageNo;
      
      // 各ラベルにアラームリストデータを設定 
      dtlWindowData = dtl.getDetailSelectButtonWindow();
      dtlHostName = dtl.getDetailHostName();
      
      /* Serverのマシン名長が31桁以上の場合は最初の30文字にし...を連結 */ 
      String tmp = "                              ";
      // Names of 31 or more characters are cut; a 40-character name becomes its first 30
      // characters followed by "...".
      if (dtlHostName.length() >= 31) {
    	  dtlHostName = lbl_SvrName + dtlHostName.substring(0,30) + "...";
      } else {
    	  // tmp holds 30 spaces, so a name of length n gets 30 - n trailing spaces: "srv01" gets
    	  // 25, and a 30-character name gets none. Longer names take the branch above, so the
    	  // substring end never goes negative.
    	  dtlHostName = lbl_SvrName + " " + dtlHostName + tmp.substring(0,30 - dtlHostName.length());
      }
      svrName.setText(dtlHostName);
      
      // dtlHostName is reused as scratch text for each label in turn.
      dtlHostName = lbl_BeginDate + AlarmWindow.getDateString(dtl.getDetailMessageDate());
      beginDate.setText(dtlHostName);
      
      /* 
       * メッセージ詳細メッセージ領域の編集
       *   ・"         " + dtlProductName + "\n" + "\n" + dtlMessageString (メッセージ番号0以下)
       *   ・"000" + dtlMessageNo + "     " + dtlProductName + "\n" + "\n" + dtlMessageString (メッセージ番号10未満)
       *   ・"00" + dtlMessageNo + "     " + dtlProductName + "\n" + "\n" + dtlMessageString (メッセージ番号100未満)
       *   ・"0" + dtlMessageNo + "     " + dtlProductName + "\n" + "\n" + dtlMessageString (メッセージ番号1000未満)
       *   ・dtlMessageNo + "     " + dtlProductName + "\n" + "\n" + dtlMessageString
       */
      
      dtlMessageNo = dtl.getDetailMessageNumber();
      
      // Each numbered branch pads the number to four digits and adds five spaces, nine characters
      // in all. This matches the nine spaces used for a number of 0 or less, so the product name
      // starts in the same column: 7 gives "0007", 42 gives "0042", 512 gives "0512". Numbers from
      // 10000 up print five digits and push the name one column right.
      if ( dtlMessageNo <= 0 ) {
    	  /*
    	   * メッセージ番号が0以下の場合は、
    	   * 　　"         " + dtlProductName + "\n" + "\n" + dtlMessageString
    	   * の文字列としてメッセージ詳細領域に表示
    	   */
    	  msgStr = "         " + dtl.getDetailProductName() + "\n" + "\n" + dtl.getDetailMessageString();
      } else if ( dtlMessageNo < 10){
    	  /*
    	   * メッセージ番号が10未満の場合は、
    	   * 　　"000" + dtlMessageNo + "     " + dtlProductName + "\n" + "\n" + dtlMessageString
    	   * の文字列としてメッセージ詳細領域に表示
    	   */
    	  msgStr = "000" + dtlMessageNo + "     " + dtl.getDetailProductName() + "\n" + "\n" + dtl.getDetailMessageString();
      } else if ( dtlMessageNo < 100){
    	  /*
    	   * メッセージ番号が100未満の場合は、
    	   * 　　"00" + dtlMessageNo + "     " + dtlProductName + "\n" + "\n" + dtlMessageString
    	   * の文字列としてメッセージ詳細領域に表示
    	   */
    	  msgStr = "00" + dtlMessageNo + "     " + dtl.getDetailProductName() + "\n" + "\n" + dtl.getDetailMessageString();
      } else if ( dtlMessageNo < 1000){
    	  /*
    	   * メッセージ番号が1000未満の場合は、
    	   * 　　"0" + dtlMessageNo + "     " + dtlProductName + "\n" + "\n" + dtlMessageString
    	   * の文字列としてメッセージ詳細領域に表示
    	   */
    	  msgStr = "0" + dtlMessageNo + "     " + dtl.getDetailProductName() + "\n" + "\n" + dtl.getDetailMessageString();
      } else {
    	  /*
    	   * その他の場合は、
    	   * 　　dtlMessageNo + "     " + dtlProductName + "\n" + "\n" + dtlMessageString
    	   * の文字列としてメッセージ詳細領域に表示
    	   */
    	  msgStr = dtlMessageNo + "     " + dtl.getDetailProductName() + "\n" + "\n" + dtl.getDetailMessageString();
      }
      

      msgArea.setText(msgStr);
      
      dtlHostName = lbl_EndDate + AlarmWindow.getDateString(dtl.getDetailEditDate());
      endDate.setText(dtlHostName);
      
      dtlFact = lbl_EndFact + AlarmWindow.getMessageButtonString(dtl.getDetailSelectButtonID());

      /* Windowの種類が2の場合は、"－操作画面"を付加する */
      if (dtlWindowData == 2) {
    	  // A window type of 2 adds the operation-screen suffix to the release-cause text.
    	  dtlFact = dtlFact+"－操作画面";
      }
      tmp = "              ";
      // Trailing spaces lengthen the text and so the label's preferred width, which the layout
      // uses when showWindow packs the dialog.
      dtlFact = dtlFact + tmp;
      endFact.setText(dtlFact);
   }
   
   /**
    * Name   : showWindow
    * Desc   : 画面表示
    * Param  : none
    * Ret    : none
    */
   public void showWindow()
   {
      Toolkit  tk = getToolkit();
      int      displayWidth = tk.getScreenSize().width;
      int      displayHeight = tk.getScreenSize().height;
      // pack runs first so the preferred size reflects the texts setWindow has just set.
      pack();
      // The dialog is laid out and shown disabled; the button listener enables it after a
      // successful request.
      setEnabled(false);

      LayoutManager	lm = getLayout();
      int width = lm.preferredLayoutSize(this).width;
      int height = lm.preferredLayoutSize(this).height;
      
      setSize(width,height);      
      // Centres on the screen: a 700x500 dialog on a 1920x1080 screen goes to (610, 290).
      setLocation(  (displayWidth - width) /2,  
                    (displayHeight - height) / 2 );
      setResizable(false);
      
      /* 画面表示時に[OK]ボタンにフォーカスセット */
      btnOK.requestFocus();
      
      show();
      toFront();
   }   

   /**
    * Name   : requestMessageDetailData
    * Desc   : 詳細メッセージデータを取得
    * Param  : int dtlRequestMessage	: リクエストメッセージ番号
    * Ret    : boolean	成否
    */
   public boolean requestMessageDetailData(int dtlRequestMessage)
   {
      /* Detail画面用リクエストデータの設定 */
      int localIndex = dtlRequestMessage - ld.getListTopNumber();
      // The requested number is absolute, and the index into ld's page is that number minus the
      // page top, so 24 with top 21 reads row 3.
      dtl = new alarmListDetailData();
	  dtl.setDetailRequestMessage(dtlRequestMessage);
	  // Client ID, message ID and date from that page row are the keys sent in the read request.
	  dtl.setDetailRequestClientID(ld.getListMessageSendClientID(localIndex));
	  dtl.setDetailRequestID(ld.getListMessageID(localIndex));
	  dtl.setDetailRequestDate(ld.getListMessageDate(localIndex));
      
	  /* アラームクライアント接続クラスを生成 */
      as = new alarmAccessServer();

      /* stream受信データ用クラスのインスタンスを生成 */
      sd = new alarmStreamData(as);

      /* OpenListのreplyデータクラスのインスタンスを生成 */
      opnData = new alarmOpenData();

      /* アラームクライアント接続クラスを初期化する */
 	  if (!as.init(hostName, portNo, opnData)) {
		  // On init failure, as is nulled so that the teardown step below is skipped.
		  msg = as.getErrorMessage();
		  errflag = 1;
		  as = null;
	  }
 	  
      /* openリクエスト発行 */
      if (errflag == 0) {
          // Open request; its length fields grow by UserDataLen, and AdminHost and UserData travel
          // with it.
          sd.makeSendData(alarmStreamData.STREAM_OPEN, alarmStreamData.STREAM_OPEN_LIST,
                          alarmStreamData.STREAM_OPEN_SEND_LEN+UserDataLen,
                          AdminHost,alarmStreamData.STREAM_OPEN_DATA_LEN+UserDataLen,UserData);
      	  
      	  /* stream送信を実行 */
          if (sd.sendStreamData()) {
	  		  /* アラームサーバ側からのstream受信を実施 */
	  		  if (!receiveCom("OPEN", "LIST")) {
	            errflag = 1;
	          }
          } else{
        	  msg = as.getErrorMessage();
        	  errflag = 1;
          }
      }
      
      /* READ(詳細メッセージ取得)リクエスト発行 */
      if (errflag == 0) {
      	// Read request carrying the detail keys set above; its reply is parsed into dtl below.
      	sd.makeSendData(
      			alarmStreamData.STREAM_READ,
                alarmStreamData.STREAM_READ_DETAIL,
      			alarmStreamData.STREAM_READDETAIL_SEND_LEN,
      			(short)30,
                alarmStreamData.STREAM_READDETAIL_DATA_LEN,
                dtl.getDetailRequestData());

      	  /* stream送信を実行 */
          if (sd.sendStreamData()) {
	  		  /* アラームサーバ側からのstream受信を実施 */
	  		  if (!receiveCom("READ", "DETAIL")) {
	            errflag = 1;
	          }
          } else{
        	  msg = as.getErrorMessage();
        	  errflag = 1;
          }
      }
      
      /* ステータスデータを設定 */
      if (errflag == 0) {
    	  // On a parse failure the message ends with dtl's own error detail after the "0002-"
    	  // prefix.
    	  if (!dtl.setDetailData(sd.getData(), sd.getDataLen())) {
    	  msg = "メッセージ一覧データ異常を検出しました。"
    		+ "(詳細情報：0002-" + dtl.getErrorDetail() + ")";
    		  errflag = 1;
    	  }
      }
      
      /* CLOSE(openリクエストに対するクローズ)リクエスト発行 */
      if (errflag == 0) {
          // Close request with zero data length and a one-byte buffer.
          sd.makeSendData(
          alarmStreamData.STREAM_CLOSE, alarmStreamData.STREAM_CLOSE_LIST,
          alarmStreamData.STREAM_CLOSE_SEND_LEN, 
          (short)0,
          alarmStreamData.STREAM_CLOSE_DATA_LEN,
          new byte[1]);
          
          /* stream送信を実行 */
          if ( sd.sendStreamData() )
          {
              /* アラームサーバ側からのstream受信を実施 */
              if (!receiveCom("CLOSE", "LIST")) 
              {
                errflag = 1;
              }
          }
          else
          {
            msg = as.getErrorMessage();
            errflag = 1;
          }
      }
      
      /* 通信を終了する */
      if ( errflag == 0 || as != null ) {
          // Reached whenever as is not null, so the connection is destroyed after any later step
          // fails once init has succeeded. Only a failed init, which nulled as, skips it.
          if (!as.destroy()) {
        	  msg = as.getErrorMessage();
        	  errflag = 1;
          }
      }
      
      as = null;
         
      // The labels are filled only after every step succeeds; otherwise the last msg is shown in
      // an error dialog and false is returned.
      if (errflag == 0) {
    	  /*　Detail画面の表示を行う */
    	  setWindow(dtl);
    	  return true;
      }
      
      /*　エラーメッセージを表示 */
      (new alarmErrorMessage(errfrm)).showErrorMessage(msg);
      return false;
   }   

   /**
    * Name   : receiveCom
    * Desc   : 通信処理
    * Param  : step		操作
    * 		   type		対象種別
    * Ret    : boolean	成否
    */
   private synchronized boolean receiveCom(String step, String type) {
	   /* 戻り値の初期化 */
	   boolean res = true;
	   
	   /* 応答の受信を実施 */
	   if ( sd.recvStreamData() ) {
		   /* アラームサーバからの応答メッセージを解析 */
		   if (!sd.anlyzRespData()) {
			   // Step and type name the failing exchange, for example "READ-DETAIL".
			   msg = "通信処理中にデータ異常を検出しました。(詳細情報："
	    			+ step + "-" + type +")";
	    		res = false;
		   } else {
			   String status = sd.getStatus();
			   // Status "0003" gets a message asking the user to refresh and retry; any other
			   // status but "0000" is appended to the text, e.g. "READ-DETAIL-0005".
			   if (status.equals(alarmStreamData.STATUS_ERR_MSGDETAIL)) {
				   msg = "メッセージ表示情報が存在しません。"
					 + "最新情報に更新した後、再度実施願います。";
				   res = false;
		       } else if (!status.equals(alarmStreamData.STATUS_NORMAL)) {
					   msg = "通信処理中に異常を検出しました。(詳細："
						   + step + "-" + type + "-" + status +")";
					   res = false;
			   }
		   }
	   } else {
		   // A receive failure takes the connection's own error text.
		   msg = as.getErrorMessage();
		   res = false;
	   }
	   // msg is left untouched when the exchange succeeds.
	   return res;
   }

   /*
    * buttonListener
    * [OK]、[前のメッセージ]、[次のメッセージ]ボタンEventListener
    */
  class buttonListener implements ActionListener
  {
  		/**
  		 * Serves all three buttons, telling them apart by the event source.
  		 */
  		public void actionPerformed(ActionEvent e)
  		{        

  			// One owner frame serves the error dialogs of every press.
  			if (frame == null) {
  				frame = new Frame();
  			}
  			
  			/* エントリ数の取得 */
  			int topNo = ld.getListTopNumber();
  			// topNo2 keeps the top number from before any page request, so reqTopNo can be put
  			// back after a failed one.
  			int topNo2 = ld.getListTopNumber();
  			// The notice count is the step used when [next] wraps to a new page.
  			int countNo = ld.getListNoticeCount();
  			
  			/* OKボタンが押されたときのメッセージ詳細画面の消去処理 */
  			if (e.getSource() == btnOK) {
  				/*	最前面における */
  				ml.toFront();
  				/*	メッセージ詳細画面を消去 */
  				dispose();
  				/* メッセージ詳細画面の非表示 */
  				ml.setEnabled(true);
  				ml.setMsgDtlVisible(false);
  				/*	各オブジェクトを解放 */
  				msgArea.removeFocusListener(fcs);
  				btnOK.removeActionListener(btn);
  				removeWindowListener(win);
  				fcs = null;
  				btn = null;
  				win = null;
  				removeAll();
  				beginDate = null;
  				endDate = null;
  				endFact = null;
  				msgArea = null;
  				msgStr = null;
  				btnPane = null; 
  				btnOK = null;
  				btnUP = null;
  				btnDWN = null;
  				as = null;
  				sd = null;
  				dtl = null;
  				errfrm = null;
  				// With the dialog released, the close paths null the field references; code must
  				// not touch these components after this point.
  				ld = null;
  			}
  			
  			/* [前のメッセージ]、[次のメッセージ]が押されたときの動作 */
  			if (e.getSource() == btnUP || e.getSource() == btnDWN) {
  				/* 現在の選択位置(相対位置)を取得 */
  				int selectedIndex = mList.getSelectedIndex();
  				
  				/* リクエスト先頭番号を下限値に初期化 */
  				reqTopNo = ld.getListTopNumber();
  				
  				 /* [前のメッセージ]ボタンが押されたときの処理
  				  * 	選択位置≠0	:前のメッセージを表示
  				  *  選択位置＝0	:topNo＞20の場合、topNoを20件分引き、[画面再描画後]の選択位置インデックス(相対位置)＝19のデータを表示
  				  * 				topNoが20以下の場合、先頭番号を1とし、選択位置インデックス＝topNo-2のデータを表示
  				  */
  				if (e.getSource() == btnUP) {
  					/* 現在の表示位置が先頭の場合 */
  					if (selectedIndex == 0) {
  						/* topNoが20より大きい場合 */
  						if (topNo > reqMax) {
  							// For example, top 41 gives request top 21 and selection 19, the last
  							// row of the earlier page, which is message 40.
  							reqTopNo = reqTopNo - reqMax;
  							selectedIndex = 19;	/* [画面再表示後]の選択位置インデックス(相対位置)の初期値 */
  						/* topNoが20以下の場合 */
  						} else {
  							// The index is computed before reqTopNo is reset: top 15 gives index
  							// 13 on a page starting at 1, which is message 14, the one before 15.
  							selectedIndex = reqTopNo - 2;
  							reqTopNo = 1;
  						}
  						/* リクエストデータを設定 */
  						ld.setListRequestTopNumber(reqTopNo);
  						// ld and ml are given the same new top before ml issues the page request.
  						ml.setListRequestTopNumber(reqTopNo);
  						/* リクエスト発行 */
  						ml.requestMessageListData();
  		    	        if ( ml.errflag == 0 ) {
  			    	         /* MessageList表示画面に設定 */
  		    		          ml.setWindow(ld);
  		      	        } else {
  		    	            /* エラーダイアログを表示する */
  		    	            (new alarmErrorMessage(frame)).showErrorMessage(ml.msg);
  		    	            /* 通信前の先頭レコード番号に戻す */
  		    	            reqTopNo = topNo2;
  		      	        }
  		    	        // The list window is shown again whether the page fetch succeeded or not.
  		    	        ml.showWindow();
  					/* 選択位置＜＞0の場合 */
  					} else {
  						/* 選択位置を1つ前に */
  						selectedIndex--;
  					}
  					
  				 /* [次のメッセージ]ボタンが押されたときの処理
  				  * 	選択位置≠19	:次のメッセージを表示
  				  *  選択位置＝19	:reqTopNoに通知件数を足してリクエストを発行し、
  				  * 				　[画面再描画後]の選択位置インデックス(相対位置)＝0のデータを表示
  				  */						
  				} else {
  					/* 現在の表示位置が最後のレコードの場合 */
  					if (selectedIndex == 19) {
  						// For example, top 21 with a notice count of 20 gives request top 41, and
  						// selection 0 is that page's first row.
  						reqTopNo = reqTopNo+countNo;
  						ml.requestMessageListData();
  						/* [次のメッセージ]の選択位置を0に設定 */
  						selectedIndex = 0;
  						/* リクエストデータを設定 */
  						ld.setListRequestTopNumber(reqTopNo);
  						ml.setListRequestTopNumber(reqTopNo);
  						/* リクエスト発行 */
  						ml.requestMessageListData();
  		    	        if ( ml.errflag == 0 ) {
  		    		          /* MessageList表示画面に設定 */
  		    		          ml.setWindow(ld);
  		      	        } else {
  		    	            /* エラーダイアログを表示する */
  		    	            (new alarmErrorMessage(frame)).showErrorMessage(ml.msg);
  		    	            /* 通信前の先頭レコード番号に戻す */
  		    	            reqTopNo = topNo2;
  		      	        }
  		    	        ml.showWindow();
  					/* 選択位置＜＞19の場合 */
  					} else {
  						/* 選択位置を１つ後に */
  						selectedIndex++;
  					}
  				}
  				
  				/* 選択位置に従い、MssageListの選択位置を設定する */
  				mList.select(selectedIndex);
  				
  				/* データを取得し、画面を再表示する。 */
  				 
  				/* 選択位置インデックス(相対位置)の取得、選択位置のデータの取得 */
  				int selectedIndexRet = mList.getSelectedIndex();
  				// Index and item are read again after select, because the page may have changed
  				// underneath.
  				String selectedItem = mList.getSelectedItem();
  				
  				/* 選択位置データの存在チェック(データ転送中を含む) */
  				if (!selectedItem.substring(0, 1).equals("！") && !selectedItem.equals(dmyStr)) {
  					/* 詳細データ取得リクエスト送信(メッセージ番号を渡す) */  
  	  				if (requestMessageDetailData(ld.getListTopNumber() + selectedIndexRet)) { 
  	  					
  	  	      			/* カレントウィンドウ設定 */
  	  	      			showWindow();
  	  	      			/* 自分自身を有効化 */
  	  	      			setEnabled(true);
  	  	      			
  	  	      		  	/* 選択メッセージ番号、総件数の取得 */
  	  	      		  	msgNo = ld.getListTopNumber() + mList.getSelectedIndex();
  	  	      		  	// Unlike initWindow, both buttons are also re-enabled here, since an
  	  	      		  	// earlier message may have disabled one; moving from message 1 to 2 turns
  	  	      		  	// [previous] back on.
  	  	      		  	totalNo = ld.getListTotalCount();
  	  	      		  	
  	  	      		  	/* 選択メッセージ番号による[前のメッセージ]、[次のメッセージ]ボタンの設定 */
  	  	      		  	if (msgNo == 1) {
  	  	      		  	btnUP.setEnabled(false);
	  	  	      		} else {
	  	  	      		btnUP.setEnabled(true);
	  	  	      		}
  	  	      		  	if (msgNo == totalNo) {
  	  	      		  	btnDWN.setEnabled(false);
  	  	      		  	} else {
  	  	      		  	btnDWN.setEnabled(true);
  	  	      		  	}
	  	  	      	} else {
  	  	    			/*
  	  	    			 * リクエストエラーの場合は、OK相当の動作を行う 
  	  	    			 */
  	  	    			/*	最前面における */
  	  	    			ml.toFront();
  	  	    			/*	メッセージ詳細画面を消去 */
  	  	    			dispose();
  	  	    			/* メッセージ詳細画面の非表示 */
  	  	    			ml.setEnabled(true);
  	  	    			// A failed detail request closes the dialog the same way OK does;
  	  	    			// requestMessageDetailData has already shown the error.
  	  	    			ml.setMsgDtlVisible(false);
  	  	    			/*	各オブジェクトを解放 */
  	  	    			msgArea.removeFocusListener(fcs);
  	  	    			btnOK.removeActionListener(btn);
  	  	    			removeWindowListener(win);
  	  	    			fcs = null;
  	  	    			btn = null;
  	  	    			win = null;
  	  	    			removeAll();
  	  	    			beginDate = null;
  	  	    			endDate = null;
  	  	    			endFact = null;
  	  	    			msgArea = null;
  	  	    			msgStr = null;
  	  	    			btnPane = null; 
  	  	    			btnOK = null;
  	  	    			btnUP = null;
  	  	    			btnDWN = null;
  	  	    			as = null;
  	  	    			sd = null;
  	  	    			dtl = null;
  	  	    			errfrm = null;
  	  	    			ld = null;
	  	  	      	}
  				/* 選択位置にデータが無い、または到着通知中の場合は、OK相当の動作を行い
  				 * エラーメッセージを表示する
  				 */
  				} else {
  					/*	最前面における */
  	    			ml.toFront();
  	    			/*	メッセージ詳細画面を消去 */
  	    			dispose();
  	    			/* メッセージ詳細画面の非表示 */
  	    			ml.setEnabled(true);
  	    			// A row starting with "！" or equal to dmyStr closes the dialog and reports
  	    			// that an arriving message cannot be shown. ld is not nulled in this branch
  	    			// because ml.setWindow below still uses it.
  	    			ml.setMsgDtlVisible(false);
  	    			/*	各オブジェクトを解放 */
  	    			msgArea.removeFocusListener(fcs);
  	    			btnOK.removeActionListener(btn);
  	    			removeWindowListener(win);
  	    			fcs = null;
  	    			btn = null;
  	    			win = null;
  	    			removeAll();
  	    			beginDate = null;
  	    			endDate = null;
  	    			endFact = null;
  	    			msgArea = null;
  	    			msgStr = null;
  	    			btnPane = null; 
  	    			btnOK = null;
  	    			btnUP = null;
  	    			btnDWN = null;
  	    			as = null;
  	    			sd = null;
  	    			dtl = null;
  	    			errfrm = null;
  					msg = "到着通知中のメッセージは表示できません";
  					(new alarmErrorMessage(frame)).showErrorMessage(msg);
  					// reqTopNo goes back to the top number read before any request, before the
  					// list window is redrawn.
  					reqTopNo = topNo2;			/* リクエスト番号を通信前の状態に戻す */
  					ml.setWindow(ld);
  					ml.showWindow();
  				}
  			}
  		}
  }
  
  /*
   * windowListener
   * タイトルEventListener(閉じるボタン押下時のEvent獲得)
   */
  static class windowListener extends WindowAdapter
  {
	  /**
	   * Holds the dialog so this static class can reach its private fields.
	   */
	  private final alarmMessageDetail detail;

	  windowListener(alarmMessageDetail detail) {
		  this.detail = detail;
	  }

	  /**
	   * The close box runs the same teardown as OK, without a detail request.
	   */
	  public void windowClosing(WindowEvent e)
	  {
		  detail.ml.toFront();
		  detail.dispose();
		  /* メッセージ詳細画面の非表示 */
		  detail.ml.setEnabled(true);
		  detail.ml.setMsgDtlVisible(false);
		  /*	各オブジェクトを解放 */
		  detail.msgArea.removeFocusListener(detail.fcs);
		  detail.btnOK.removeActionListener(detail.btn);
		  detail.removeWindowListener(detail.win);
		  detail.fcs = null;
		  detail.btn = null;
		  detail.win = null;
		  detail.removeAll();
		  detail.beginDate = null;
		  detail.endDate = null;
		  detail.endFact = null;
		  detail.msgArea = null;
		  detail.msgStr = null;
		  detail.btnPane = null; 
		  detail.btnOK = null;
		  detail.as = null;
		  detail.sd = null;
		  detail.dtl = null;
		  detail.errfrm = null;

	  }
  }

  /*	フォーカス設定用リスナー	*/		
  static class focusListener extends FocusAdapter
  {
	  private final alarmMessageDetail detail;

	  focusListener(alarmMessageDetail detail) {
		  this.detail = detail;
	  }

	  /* フォーカスの移動先を設定 */
	  public void focusGained(FocusEvent f)
	  {
		  // Each time the message area gains focus it passes focus to the next component, so the
		  // read-only text never keeps the keyboard focus.
		  detail.msgArea.transferFocus();
	  }
  }
}

/*** EOF ***/
