/*
 * An applet that reads its settings from applet parameters and opens a session with the alarm
 * server on the host it was loaded from. If setup works it shows a message button and, when the
 * server allows it, a list button; if not, it shows the error text in red. start runs the open
 * exchange, builds the notice panel, the list and the message dialog, and then starts run on its
 * own thread. run polls every quarter second and keeps the lamp, the buttons and the dialog in
 * step with what the panel has received. stop sends a close request, waits for the panel's reader,
 * reads the reply and sets th to null so that run ends. errflag connects these steps: any nonzero
 * value makes start skip the connection and the UI and show msg instead.
 */
package alarmer;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

public class AlarmWindow extends Applet implements Runnable
{
    /**
     * 0 means no error. init sets 1 when a parameter is wrong and start sets 2 when the connection
     * or the open exchange fails. stop sets it back to 0 after it handles a failed session.
     */
    int errflag = 0;
    String msg;
    /**
     * Copied from the open reply. When it is true, run leaves the notice panel in place on exit
     * instead of disposing it.
     */
    boolean frmflag;
    boolean holdflag = false;		// 「保留」受領フラグ
    boolean msgflag = false;		// 通報状態フラグ
    boolean dspname;			// 名前表示可能フラグ
    private boolean msglst_in_show = false;	// 一覧パネルが表示処理中かどうか

    /*** 宛て先情報 ***/

    static short ReqHostId = -1;
    /**
     * These fields are static, so all instances in the same class loader share them. The list
     * button handler copies the Msg set (the host of the last notice) into this set before it starts
     * the list; the LastReq set keeps the host of the last list request.
     */
    static short ReqHostLen = 0;
    static String ReqHostName = null;

    static short LastReqHostId = -1;
    static short LastReqHostLen = 0;
    static String LastReqHostName = null;

    static short MsgHostId = -1;
    static short MsgHostLen = 0;
    static String MsgHostName = null;

    /*** パラメータ情報格納用 ***/

    /** ユーザーオープン情報 **/
    String UserName;			// ユーザー名
    /**
     * Number of UTF-16 chars in UserName, or 0 when the parameter is absent. getOpenData writes
     * two bytes for each char.
     */
    short UserNameLen;
    String LocalHost;			// ローカルホスト名
    short LocalHostLen;
    /**
     * Set to 1 only when the AdminHost parameter is exactly "ON". The value is passed to the list
     * window's initWindow.
     */
    short AdminHost;			// 管理元ホスト[0:OFF   1:ON]

    /** サーバーのホスト名 **/
    String serverHostname;

    /** サーバーのポート番号 **/
    int serverPort;

    /** Local情報　*/
    String locale;

    /**
     * init rounds an odd value up to the next even one, so 15 becomes 16 and -3 becomes -2.
     */
    int fontSize = 16;			// パネル表示フォントサイズ
    /**
     * Background colour for the error text. It is also handed to the list window and the message
     * dialog.
     */
    int backColorR = 255;		// パネルRed成分カラー
    int backColorG = 255;		// パネルGreen成分カラー
    int backColorB = 255;		// パネルBlue成分カラー
    /**
     * The margins are passed to the notice panel's initWindow.
     */
    int marginWidth = 0;	// パネルマージン(幅）
    int marginHeight = 0;	// パネルマージン(高さ)
    /**
     * Optional parameters that default to white. Both layouts use this colour as the applet
     * background.
     */
    int shadowColorR = 255;		// パネルの影Red成分カラー
    int shadowColorG = 255;		// パネルの影Green成分カラー
    int shadowColorB = 255;		// パネルの影Blue成分カラー

    Button msgBtn;			// Ｗｅｂメッセージウィンドウ
    Button lstBtn;			// メッセージ一覧
    /**
     * Stays null until start first assigns msgBtn. Because of the null check, a second start does
     * not add the button again.
     */
    Button btn1 = null;
    Button btn2 = null;

    private volatile alarmAccessServer acesSvr = null;
    private alarmStreamData strmData;
    private volatile alarmAlarmDisplay alrmDsp = null;
    private alarmMessageDisplay msgDsp;
    private alarmMessageList msgList;
    private alarmOpenData opnData;
    /**
     * Values passed to the setters. ntcMode, ntcMode2 and btnMode start at -1, so the first call
     * with either value is never skipped.
     */
    private static final int ON = 1;
    private static final int ON2 = 2;
    private static final int OFF= 0;
    private int ntcMode = -1;
    /**
     * Only recorded here. The button handler and the re-notice check in run read it.
     */
    private int ntcMode2 = -1;
    private int btnMode = -1;
    private buttonListener be;
    /**
     * run loops only while th is its own thread, and stop sets th to null. Declaring it volatile
     * makes that write visible to the polling thread.
     */
    private volatile Thread th = null;
    /**
     * The open payload from getOpenData. It is sent in the open request and later given to the
     * list window.
     */
    private byte UserData[];
    private int UserDataLen;

    /*** エラーメッセージ表示用 ***/
    TextArea errTxt = new TextArea("", 1, 1, TextArea.SCROLLBARS_NONE);
    /**
     * A blank label in a large font, placed below the error text in the error layout.
     */
    Label dmyLbl = new Label(" ");

    /**
     * The labelled block paramCheck lets a bad value skip the remaining checks while the buttons
     * and the error area below it are still built. If serverPort, locale, fontSize, backColorR or
     * backColorG is missing or not an integer, checking stops with errflag set to 1.
     */
    public void init()
    {
	UserName = null;
	UserNameLen = 0;
	LocalHost = null;
	LocalHostLen = 0;
	AdminHost = 0;


	// The server host is always the host the applet was loaded from.
	serverHostname = getCodeBase().getHost();

        String paramStr;

	/* エラー時も以降のボタン等の初期化は行う */
	paramCheck:
	{
	/* サーバのポート番号をとりだす */
	if ( (paramStr=getParameter("serverPort")) != null)
	{
	    try
	    {
		UserName = null;
		UserNameLen = 0;
		LocalHost = null;
		LocalHostLen = 0;
		AdminHost = 0;

		// Detail 1 means the value did not parse as an integer; detail 2 means the parameter is
		// missing.
		serverPort = Integer.parseInt(paramStr);
	    } catch (NumberFormatException ne)
	    {
		msg = "パラメタの指定に誤りがあります："
		    + "\"serverPort\"  エラー詳細：1";
		errflag = 1;
		break paramCheck;
	    }
	} else
	{
	    msg = "パラメタの指定に誤りがあります："
		+ "\"serverPort\"  エラー詳細：2";
	    errflag = 1;
	    break paramCheck;
	}

	locale = getParameter("locale");
	if (locale == null)
	{
	    msg = "パラメタの指定に誤りがあります："
		+ "\"locale\"  エラー詳細：2";
	    errflag = 1;
	    break paramCheck;
	} else
        {
	    // Any value other than exactly "JAPANESE" selects English. Only the applet's locale
	    // changes; the labels are fixed strings.
	    if (locale.equals("JAPANESE"))
	    {
		setLocale(Locale.JAPANESE);
	    } else
	    {
		setLocale(Locale.ENGLISH);
	    }
	}

	/* パラメータをとりだす */
	if ( (paramStr=getParameter("fontSize")) != null)
	{
	    try
	    {
		fontSize = Integer.parseInt(paramStr);
		if (fontSize%2 != 0)
		{
		    fontSize++;
		}
	    } catch (NumberFormatException e)
	    {
		msg = "パラメタの指定に誤りがあります："
		    + "\"fontSize\"  エラー詳細：1";
		errflag = 1;
		break paramCheck;
	    }
	} else
	{
	    msg = "パラメタの指定に誤りがあります："
		+ "\"fontSize\"  エラー詳細：2";
	    errflag = 1;
	    break paramCheck;
	}

	/* Ｒｅｄ成分カラー */
	if ( (paramStr=getParameter("backColorR")) != null)
	{
	    try
	    {
		backColorR = Integer.parseInt(paramStr);
	    } catch (NumberFormatException e)
	    {
		msg = "パラメタの指定に誤りがあります："
		    + "\"backColorR\"  エラー詳細：1";
		errflag = 1;
		break paramCheck;
	    }
	} else
	{
	    msg = "パラメタの指定に誤りがあります："
		+ "\"backColorR\"  エラー詳細：2";
	    errflag = 1;
	    break paramCheck;
	}

	/* Ｇｒｅｅｎ成分カラー */
	if ( (paramStr=getParameter("backColorG")) != null)
	{
	    try
	    {
		backColorG = Integer.parseInt(paramStr);
	    } catch (NumberFormatException e)
	    {
		msg = "パラメタの指定に誤りがあります："
		    + "\"backColorG\"  エラー詳細：1";
		errflag = 1;
		break paramCheck;
	    }
	} else
	{
	    msg = "パラメタの指定に誤りがあります："
		+ "\"backColorG\"  エラー詳細：2";
	    errflag = 1;
	    break paramCheck;
	}

	/* Ｂｌｕｅ成分カラー */
	if ( (paramStr=getParameter("backColorB")) != null)
	{
	    try
	    {
		// From this parameter on, a failure sets msg and errflag without leaving the block. Later
		// parameters are still read, and a later failure replaces msg.
		backColorB = Integer.parseInt(paramStr);
	    } catch (NumberFormatException e)
	    {
		msg = "パラメタの指定に誤りがあります："
		    + "\"backColorB\"  エラー詳細：1";
		errflag = 1;
	    }
	} else
	{
	    msg = "パラメタの指定に誤りがあります："
		+ "\"backColorB\"  エラー詳細：2";
	    errflag = 1;
	}

	/* パネルマージン：幅 */
	if ( (paramStr=getParameter("marginWidth")) != null)
	{
	    try
	    {
		marginWidth = Integer.parseInt(paramStr);
	    } catch (NumberFormatException e)
	    {
		msg = "パラメタの指定に誤りがあります："
		    + "\"marginWidth\"  エラー詳細：1";
		errflag = 1;
	    }
	} else
	{
	    msg = "パラメタの指定に誤りがあります："
		+ "\"marginWidth\"  エラー詳細：2";
	    errflag = 1;
	}

	/* パネルマージン：高さ */
	if ( (paramStr=getParameter("marginHeight")) != null)
	{
	    try
	    {
		marginHeight = Integer.parseInt(paramStr);
	    } catch (NumberFormatException e)
	    {
		msg = "パラメタの指定に誤りがあります："
		    + "\"marginHeight\"  エラー詳細：1";
		errflag = 1;
	    }
	} else
	{
	    msg = "パラメタの指定に誤りがあります："
		+ "\"marginHeight\"  エラー詳細：2";
	    errflag = 1;
	}

	/* パネルの影Ｒｅｄ成分カラー */
	if ( (paramStr=getParameter("shadowColorR")) != null)
	{
	    // The shadow colours are optional. A missing value keeps 255; only a value that does not
	    // parse counts as an error.
	    try
	    {
		shadowColorR = Integer.parseInt(paramStr);
	    } catch (NumberFormatException e)
	    {
		msg = "パラメタの指定に誤りがあります："
		    + "\"shadowColorR\"  エラー詳細：1";
		errflag = 1;
	    }
	}
	/* 影Ｇｒｅｅｎ成分カラー */
	if ( (paramStr=getParameter("shadowColorG")) != null)
	{
	    try
	    {
		shadowColorG = Integer.parseInt(paramStr);
	    } catch (NumberFormatException e)
	    {
		msg = "パラメタの指定に誤りがあります："
		    + "\"shadowColorG\"  エラー詳細：1";
		errflag = 1;
	    }
	}
	/* 影Ｂｌｕｅ成分カラー */
	if ( (paramStr=getParameter("shadowColorB")) != null)
	{
	    try
	    {
		shadowColorB = Integer.parseInt(paramStr);
	    } catch (NumberFormatException e)
	    {
		msg = "パラメタの指定に誤りがあります："
		    + "\"shadowColorB\"  エラー詳細：1";
		errflag = 1;
	    }
	}

	/* ユーザー名 */
	UserName = getParameter("UserName");
	if (UserName != null)
	{
	    // The length is cast to short.
	    UserNameLen = (short)UserName.length();
	}

	/* ローカルホスト名 */
	LocalHost = getParameter("LocalHost");
	if (LocalHost != null)
	{
	    LocalHostLen = (short)LocalHost.length();
	}

	/* 管理元端末 */
	if ( (paramStr=getParameter("AdminHost")) != null)
	{
	    if (paramStr.equals("ON"))
	    {
		AdminHost = 1;
	    }
	}
	}

	// The buttons and the error area are built even after a failure, because start shows errTxt in
	// that case.
	msgBtn = new Button("Ｗｅｂメッセージウィンドウ");
	lstBtn = new Button("メッセージ一覧");

	/* エラーメッセージ表示用TextAreaの変数設定 */
	errTxt.setEditable(false);
	errTxt.setFont(new Font("Monospaced", Font.BOLD, 14));
	errTxt.setBackground(new Color(backColorR, backColorG, backColorB));
	errTxt.setForeground(Color.red);
	dmyLbl.setFont(new Font("Monospaced", Font.PLAIN, 45));
    }

    /**
     * Runs each time the applet is started. On success it ends by starting run on a new thread. On
     * failure it shows msg and destroys any connection it opened.
     */
    public void start()
    {

	if (errflag == 0)
	{
	    /*----------------------------------------
	      前回の接続の終了処理が完了するまで待つ
	      --------------------------------------*/
	    while (acesSvr != null)
	    {
		try
		{
		    // This wait lets the previous polling thread (or stop after an error) clear acesSvr
		    // first, so a restart does not open a second connection while the old one is still
		    // closing.
		    Thread.sleep(250);	// 約0.25秒待つ
		} catch (InterruptedException e)
		{
		}
	    }

	    acesSvr = new alarmAccessServer();
	    strmData = new alarmStreamData(acesSvr);
	    opnData = new alarmOpenData();

	    /** OpenData情報格納 **/
	    UserData = getOpenData();
	    // Equals the size of getOpenData's array: four 2-byte header fields plus 2 bytes per char.
	    // For user "abc" and host "h1" that is 8+6+4 = 18.
	    UserDataLen = 2+2+UserNameLen*2+2+2+LocalHostLen*2;

	    /** 通報処理サーバーとコネクション処理 **/
	    if (acesSvr.init(serverHostname, serverPort, opnData) == false)
	    {
		msg = acesSvr.getErrorMessage();
		errflag = 2;
		acesSvr = null;
	    }

	    // Both lengths of the open request grow by the payload length.
	    if (errflag == 0)
	    {
		/** オープン処理要求送信処理 **/
		strmData.makeSendData(alarmStreamData.STREAM_OPEN, alarmStreamData.STREAM_OPEN_NORMAL,
			alarmStreamData.STREAM_OPEN_SEND_LEN+UserDataLen, (short)0,
			alarmStreamData.STREAM_OPEN_DATA_LEN+UserDataLen, UserData);

		// Send, receive and parse run in that order. A transport failure takes its message from
		// the connection object, and a bad reply gets a message built here; both set errflag to 2.
		if (strmData.sendStreamData() == true)
		{
		    /** オープン処理受信処理 **/
		    if (strmData.recvStreamData() == true)
		    {
			/** 受信データ解析処理 **/
			if (strmData.anlyzRespData() == false)
			{
			    msg = "通信処理中にデータ異常を検出しました。(詳細情報：OPEN-NORMAL)";
			    errflag = 2;
			} else
			{
			    String tmpstr = strmData.getStatus();

			    // Only status 0000 is accepted. 0002 has its own message, and any other status is
			    // shown in the detail text.
			    if (tmpstr.equals(alarmStreamData.STATUS_MULTI_STUP))
			    {
				msg = "Ｗｅｂメッセージの起動に失敗しました。既に起動済みまたはサーバで切断処理中の可能性があります。";
				errflag = 2;
			    } else if (tmpstr.equals(alarmStreamData.STATUS_NORMAL))
			    {
			/** 正常受信時 **/
				opnData.setOpenData(strmData.getData());
				frmflag = opnData.isNoticePanel();
			    } else
			    {
				msg = "通信処理中に異常を検出しました。(詳細："
				       + "OPEN-NORMAL-"
				       + tmpstr + ")";
				errflag = 2;
			    }
			}
		    } else
		    {
			msg = acesSvr.getErrorMessage();
			errflag = 2;
		    }

		} else
		{
		    msg = acesSvr.getErrorMessage();
		    errflag = 2;
		}
	    }
	}

	if (errflag == 0)
	{
	    be = new buttonListener();

	    // A two-row grid: the message button on top and the list button below it when the list is
	    // enabled.
	    setLayout(new GridLayout(2,1,15,15));
	    setBackground(new Color(shadowColorR, shadowColorG, shadowColorB));
	    dspname = opnData.isDisplayName();

	    /** 通報ダイアログ用ボタン表示の為、ボタン位置をうめる */
	    if (btn1 == null)
	    {
		// The button starts disabled through setMessageButton and gets its listener only when a
		// notice arrives.
		btn1 = msgBtn;
		btn1.setFont(new Font("Monospaced", Font.PLAIN, fontSize));
		btn1.setForeground(new Color(0xFF, 0xFF, 0xFF));
		add(btn1);
	    }
	    /** 通報通知のボタンを無効ボタンに設定 */
	    setMessageButton(OFF);

	    /** メッセージ一覧ダイアログ用ボタン表示の為、ボタン位置をうめる */
	    if (opnData.isMessageList() && btn2 == null)
	    {
		// The list button is created only when the open reply enables the list. Unlike btn1, it
		// gets its listener at once.
		btn2 = lstBtn;
		btn2.setFont(new Font("Monospaced", Font.PLAIN, fontSize));
		btn2.setForeground(new Color(0xFF, 0xFF, 0xFF));
		setListButton(ON);
		btn2.addActionListener(be);
		add(btn2);
	    }

	} else
	{
	    // Error layout: the message in the centre and the blank label below it.
	    setLayout(new BorderLayout(15,15));
	    setBackground(new Color(shadowColorR, shadowColorG, shadowColorB));
	    add("Center", errTxt);
	    add("South", dmyLbl);
	}

	setVisible(true);

	if (errflag == 0)
	{
	    for(;;)
	    {
		// If an earlier polling thread has not yet set alrmDsp to null, this loop sleeps until it
		// does.
		if (alrmDsp == null)
		{
		    /** 通報パネルを作成 */
		    alrmDsp = new alarmAlarmDisplay("Webメッセージ通知パネル", acesSvr, strmData, opnData);
		    /** 一覧パネルを作成 */
		    msgList = new alarmMessageList("Webメッセージ一覧", serverHostname, serverPort, alrmDsp, dspname);
		    /** 通報ダイアログを作成 */
		    msgDsp = new alarmMessageDisplay("Webメッセージ ウィンドウ",
					       acesSvr, alrmDsp, strmData, msgList, opnData);
		    /** 通報パネル等の初期化処理 */
		    alrmDsp.initWindow(msgDsp, marginWidth, marginHeight);
		    // Creation order matters. The dialog needs the panel and the list, and the panel's
		    // initWindow needs the dialog.
		    msgList.initWindow(backColorR, backColorG, backColorB, UserDataLen, UserData, AdminHost);

		    /** 通報通知をオフに設定 */
		    setMessageNotice(OFF);
		    // Both notice modes are set to OFF before the panel thread starts.
		    setMessageNotice2(OFF);
		    /** 通報パネルを可視状態に設定 */
		    alrmDsp.setVisible(true);
		    /** 通報パネルのスレッド開始 */
		    alrmDsp.start();
		    break;
		}

		try
		{
		    Thread.sleep(250);	// 約0.25秒待つ
		} catch (InterruptedException e)
		{
		}
	    }

	    /** 通報処理スレッドが動作していない場合、スレッドの動作を開始 */
	    if (th == null)
	    {
		// A new thread is created only when th is null; stop sets it back to null.
		th = new Thread(this);
		th.start();
	    }
	}

	if (errflag != 0)
	{
	    // acesSvr is left set after destroy; stop sets it to null on this error path.
	    errTxt.setText(msg);
	    /** コネクションを切断する */
	    if (acesSvr != null)
	    {
		if (acesSvr.destroy() == false)
		{
		    msg = acesSvr.getErrorMessage();
		}
	    }
	}
    }

    /**
     * Synchronized, like receiveCLOSE. The order is: stop the panel thread, close the list and the
     * dialog, mark the close as self-initiated, send the close request, wait for the panel's
     * reader, read the reply, destroy the connection, then set th to null.
     */
    public synchronized void stop()
    {
	if (errflag == 0)
	{
	    /** 通報パネルが動作中の場合、通報パネルのスレッドを停止 */
	    if (alrmDsp != null)
	    {
		// The panel thread is stopped before the close request goes out.
		alrmDsp.stop();
	    }

	    /** 一覧パネルダイアログが表示中の場合、一覧パネルを停止 */
	    if (msgList.isShowing())
	    {
		msgList.stop();		// リスト閉処理
	    }

	    /** 通報ダイアログが表示中の場合、通報ダイアログを破棄 */
	    if (msgDsp.isVisible())
	    {
		msgDsp.dispose();
	    }

	    /** コネクションを開いている場合（acesSvr!=null）、クローズの処理を行う */
	    if (acesSvr != null)
	    {
		/** クローズ処理が行われた事を設定 */
		alrmDsp.setNopCLOSE((byte)1);

		/** クローズ処理要求送信処理 */
		strmData.makeSendData(alarmStreamData.STREAM_CLOSE, alarmStreamData.STREAM_CLOSE_NORMAL,
			alarmStreamData.STREAM_CLOSE_SEND_LEN, (short)0, alarmStreamData.STREAM_CLOSE_DATA_LEN, new byte[1]);
		// The close request carries no data, only a one-byte array. The setNopCLOSE flag set above
		// tells run to skip its cancel handling.
		if (strmData.sendStreamData() != true)
		{
		    msg = acesSvr.getErrorMessage();
		    errflag = 1;
		} else
		{
		/** マネージャサーバから通報処理の受信処理を行っていない事を確認する */
		    while (alrmDsp.isReadProcessing() == true)
		    {
			try
			{
			    // Waiting here means this thread, not the panel's reader, reads the close reply.
			    Thread.sleep(250);	// 約0.25秒待つ
			} catch (InterruptedException e)
			{
			}
		    }

		    String tmpstr = acesSvr.getErrorMessage();

		    // The reply is read only when the connection reports no error message.
		    if (tmpstr.equals("") == true)
		    {
			if (receiveCLOSE() != true)
			{
			    errflag = 1;
			}
		    }
		}

		/** サーバとの通信処理を終了する */
		if (acesSvr.destroy() == false)
		{
		    msg = acesSvr.getErrorMessage();
		}
	    }

	    /** 通報処理スレッドを停止 */
	    th = null;
	}

	// After a failure, clearing acesSvr keeps the next start from waiting forever in its wait
	// loop, and resetting errflag lets it try again.
	if (errflag != 0)
	{
	    acesSvr = null;
	    errflag = 0;
	}
    }

    /**
     * Each pass handles the lamp and buttons against the dialog, then the list button, then the
     * latest message. Subcommand 2 shows or announces it, 3 starts or ends a hold, and 4 (or a
     * cancel in progress) clears it. On exit it sets alrmDsp and acesSvr to null, which start
     * waits for.
     */
    public void run()
    {
	alarmReadData mDat = null;
	// mDat and messageMode keep the previous pass's values until new data is read, so the
	// re-notice check near the top sees the last message.
	byte messageMode = 0;
	// 1 means a redisplay is pending, either because several notices are waiting or because the
	// dialog was busy.
	int req_msgwindow = 0;		// 通報ウインドウ再表示指示

	Thread me = Thread.currentThread();

	while (th == me)
	{
	    try
	    {
		Thread.sleep(250);	// 約0.25秒待つ
	    } catch (InterruptedException e)
	    {
	    }

	    /** メッセージウインドウが起動している場合の処理 **/
	    if (msgDsp.isShowing() == true)
	    {
		/** 通知中であれば通知を解除 */
		if (alrmDsp.isMessageNotice() == true)
		{
		    // While the dialog is on screen, an active notice counts as seen: the lamp, mode 2,
		    // the panel notice and the button are all turned off. A hold turns the lamp and the
		    // button back on.
		    setMessageNotice(OFF);
		    setMessageNotice2(OFF);
		    alrmDsp.setMessageNotice(false);
		    setMessageButton(OFF);	// 通報ボタンを無効表示へ
		    btn1.removeActionListener(be);

		    /** 通報状態フラグをクリア */
		    if (msgflag)
		    {
			msgflag = false;
		    }

		    /** 保留中の場合は通報ボタンと通知を再びオンにする */
		    if (holdflag)
                    {
			setMessageButton(ON);
			setMessageNotice(ON);
		    }
                }

	    } else {
		/** メッセージウインドウが起動していない場合の処理 **/

		/** 通知中の同一メッセージを再度通報状態にする **/
 		if ((msgDsp.isVisible() != true)
		    && ((messageMode&128) != 128) && (th != null)) {
		    // A re-notice needs all of these: the same message ID as last pass, the panel still
		    // noticing, mode 2 off, isMessageDeleted returning 2, and no notice already raised.
		    // The dialog is then refilled and the lamp and button are turned on again.
		    if (((mDat != null)
			    && (alrmDsp.getMessageData() != null)
			    && (alrmDsp.getMessageData().getMessageID() == mDat.getMessageID())
			    && (alrmDsp.isMessageNotice() == true)
			    && (ntcMode2==OFF)
			    && (msgDsp.isMessageDeleted() == 2)
			    && (msgflag != true))) {
			msgDsp.initWindow(fontSize, backColorR, backColorG, backColorB);
			msgDsp.setWindow(mDat, opnData.isMessageList());
			setMessageNotice(ON);
			setMessageNotice2(ON);
			setMessageButton(ON);		// 通報ボタンを有効ボタンに設定
			btn1.addActionListener(be);
			msgflag = true;
		    }
		}

               // With more than one message, the button is lit once and req_msgwindow makes a
               // later pass take the redisplay branch.
               if (alrmDsp.getMessageCount() > 1) {
		    if (req_msgwindow==0)	// 複数の通報あり
		    {
			setMessageButton(ON);	// 通報ボタンを有効化
			req_msgwindow=1;
		    }
		} else {
		    // Clears everything when no messages are left and either a notice is active or a hold
		    // just ended.
		    if ((alrmDsp.getMessageCount() == 0) &&
			(alrmDsp.isMessageNotice() ||
			 (!alrmDsp.isMessageHold() && holdflag))) {
			/** 通報がなくなった場合、通知を解除しボタンを無効ボタンに設定 */
			if (alrmDsp.isMessageNotice() == true) {
			    alrmDsp.setMessageNotice(false);
			    btn1.removeActionListener(be);
			}
			setMessageNotice(OFF);
			setMessageNotice2(OFF);
			setMessageButton(OFF);		// 通報ボタンを無効ボタンに設定
		    }
		}
	    }

	    // The list button is disabled while the list is showing. msglst_in_show stops it being
	    // re-enabled while the handler is between starting the list and the return of showWindow.
	    if (msgList.isShowing() == true)
	    {
		if ((opnData.isMessageList() == true)
		    && (btn2.isEnabled() == true)) {
		    setListButton(OFF);
		    btn2.removeActionListener(be);
		    msgDsp.setListButtonEnabled(false);
		}
	    } else {
		if ((opnData.isMessageList() == true)
		    && (btn2.isEnabled() != true)
		    && (msglst_in_show != true)) {
		    setListButton(ON);
		    btn2.addActionListener(be);
		    msgDsp.setListButtonEnabled(true);
		}
	    }

	    // The rest of the pass needs a message, so a pass without data stops here.
	    mDat = alrmDsp.getMessageData();
	    if (mDat == null)
	    {
		continue;
	    }

	    short commandCode = strmData.getSubCommandCode();
	    messageMode = mDat.getMessageMode();

	    /** サブコマンド2を受信した場合、または再表示指示がある場合 **/
	    if ((commandCode == alarmStreamData.STREAM_READ_MSG) ||
		(req_msgwindow == 1))
	    {
		if (msgDsp.isVisible() != true)
		{
		    // Only one flag is consumed per pass: a redisplay request first, otherwise the hold.
		    if ((req_msgwindow == 1) || (holdflag == true)) {
			/** 再表示指示または保留状態を解除 */
			if (req_msgwindow==1) {
			    req_msgwindow=0;
			} else if (holdflag) {
			    holdflag = false;
			}
			setMessageNotice(OFF);
			setMessageNotice2(OFF);
			setMessageButton(OFF);		// 通報ボタンを無効
		    }

		    /** ウインドウ内容を更新 */
		    if (((messageMode & 128) == 128) || (msgflag != true)) {
			msgDsp.initWindow(fontSize, backColorR, backColorG, backColorB);
			msgDsp.setWindow(mDat, opnData.isMessageList());
		    }

		    /** メッセージモードの最上位ビットが立っていれば即表示、
		     * そうでなければ通報ボタンを有効にする
		     */
		    if ((messageMode & 128) == 128) {
			msgDsp.showWindow(1);
		    } else {
			if (msgflag != true) {
			    setMessageNotice(ON);
			    setMessageNotice2(ON);
			    setMessageButton(ON);	// 通報ボタンを有効ボタンに設定
			    btn1.addActionListener(be);

			    /** 通報状態フラグを設定 */
			    msgflag = true;
			}
		    }
		    /** キャンセル状態を解除 */
		    alrmDsp.setMessageCanceled(false);
		} else {
		    // While the dialog is visible, the first pass queues a redisplay. Code 4 arriving with
		    // a redisplay already pending clears the notice.
		    if (req_msgwindow==0)
		    {
			setMessageButton(ON);
			req_msgwindow=1;
		    } else if (commandCode == alarmStreamData.STREAM_READ_MSGCAN) {
			/** サブコマンド4の場合は通知を解除 */
			setMessageNotice(OFF);
			setMessageNotice2(OFF);
			setMessageButton(OFF);		// 通報ボタンを無効ボタンに
			req_msgwindow=0;
		    }
		}
	    }

	    // For an immediate message that is not on screen: if isMessageDeleted returns 1, the
	    // dialog is refilled and shown. If it returns 2 and the ID matches, a redisplay is queued
	    // and the rest of the pass is skipped.
	    if (!msgDsp.isShowing() && !msgDsp.isVisible() &&
		((messageMode & 128) == 128) && (th != null))
	    {
		/** 即表示モードのメッセージが表示されていない場合 */
		if ((alrmDsp.getMessageData() != null) &&
		    (msgDsp.isMessageDeleted() == 1)) {
		    msgDsp.initWindow(fontSize, backColorR, backColorG, backColorB);
		    msgDsp.setWindow(mDat, opnData.isMessageList());
		    /** 表示可能状態にする */
		    msgDsp.showWindow(1);
		} else if ((alrmDsp.getMessageData() != null) &&
			   (alrmDsp.getMessageData().getMessageID() == mDat.getMessageID()) &&
			   (msgDsp.isMessageDeleted() == 2)) {
		    req_msgwindow=1;
		    continue;
		}
	    }
	    
	    /** 保留指示の処理 */
	    if ((commandCode == alarmStreamData.STREAM_READ_MSGWAIT) ||
		(alrmDsp.isMessageHold() == true) || (holdflag == true))
	    {
		// With code 3, a data attribute of 1 starts a hold and 0 ends it. The panel's own hold
		// flag is also followed.
		short holdMode = strmData.getDataAttr();

		/** 保留開始 */
		if (((commandCode == alarmStreamData.STREAM_READ_MSGWAIT) && (holdMode == alarmStreamData.MSG_HOLD_ON)) ||
		    ((alrmDsp.isMessageHold() == true) && (holdflag != true))) {
		    holdflag = true;
		    setMessageNotice(ON);
		    setMessageButton(ON);		// 通報ボタンを有効
		} else if (((commandCode == alarmStreamData.STREAM_READ_MSGWAIT) && (holdMode == alarmStreamData.MSG_HOLD_OFF)) ||
			   ((alrmDsp.isMessageHold() != true) && (holdflag == true))) {
		    /** 保留解除 */
		    if (holdflag == true) {
			holdflag = false;
			// When a hold ends, the lamp and button are cleared only if the dialog is showing.
			if (msgDsp.isShowing()) {
			    setMessageNotice(OFF);
			    setMessageNotice2(OFF);
			    setMessageButton(OFF);
			}
		    }
		}
	    }

	    /** サブコマンド4またはキャンセル処理中の場合 */
	    if ((commandCode == alarmStreamData.STREAM_READ_MSGCAN) ||
		(alrmDsp.isCancelling() == true))
	    {
		/** 通報状態フラグをクリア */
		msgflag = false;

		// isNopCLOSE is true once stop has marked its own close, and in that case this cleanup is
		// skipped.
		if (alrmDsp.isNopCLOSE() != true) {
		    /** 自発的なクローズ処理の場合は行わない **/

		    /** 通報ダイアログが可視状態の場合 */
		    if (msgDsp.isShowing()) {
			/** キャンセル処理が始まるか、ウインドウが閉じられるまで待つ */
			while ((alrmDsp.isCancelling() != true) && (msgDsp.isShowing() == true)) {
			    // Waits until the cancel begins or the dialog closes. If the dialog closed in the
			    // meantime, the pass moves on without deleting anything.
			    try {
				Thread.sleep(250);
			    } catch (InterruptedException e) {
			    }
			}
                        if (msgDsp.isShowing() != true)
                        {
                            continue;
                        }

			/** メッセージデータを削除し、通報ダイアログを終了する */
                        alrmDsp.delMessageData();
			// The message is deleted, the dialog's state is set to 0 and the dialog is disposed.
			msgDsp.setMessageDeleted(0);
			msgDsp.dispose();
                        alrmDsp.setCancelNotice(false);
		    } else {
			/** 通知を解除 **/
			setMessageNotice(OFF);
			// With no dialog showing, only the notice and the button are cleared.
			setMessageNotice2(OFF);
			setMessageButton(OFF);
			btn1.removeActionListener(be);
                    }
                }
            }
	}

	if (errflag == 0)
	{
	    /** 通報パネルを破棄 */
	    if (alrmDsp != null)
	    {
	        if (!frmflag)
	        {
		    // The panel is disposed only when frmflag is false.
		    alrmDsp.dispose();
		}
	    }
	    /** 通報ダイアログを破棄 */
	    if (msgDsp.isVisible())
	    {
		msgDsp.dispose();
	    }
	}

	/** 通報パネル情報をクリア */
	if (alrmDsp != null)
	{
	    alrmDsp = null;
	    // The mode caches go back to -1 so the setters act on the next start's first call.
	    ntcMode = -1;
	    ntcMode2 = -1;
	    btnMode = -1;
	}

	// start's wait loop waits for this assignment.
	acesSvr = null;
    }

    /**
     * 6バイトの日時を「a/b/c d:e:f」形式の文字列に変換する（1桁は0埋め）
     */
    public static String getDateString(byte dateField[])
    {
	// Expects at least six bytes, and each is printed as signed decimal. A result of one character
	// gets a leading zero, so 7 becomes 07 and 12 stays 12. -3 is already two characters, so it
	// stays -3.
	String tmpstr[] = new String[6];

	for (int i = 0; i < 6; i++)
	{
	    if (Byte.toString(dateField[i]).length() < 2)
	    {
		tmpstr[i] = "0" + dateField[i];
	    } else
	    {
		tmpstr[i] = Byte.toString(dateField[i]);
	    }
	}

	return tmpstr[0]+"/"+tmpstr[1]+"/"+tmpstr[2]+" "+tmpstr[3]+":"+tmpstr[4]+":"+tmpstr[5];
    }

    /**
     * ボタン種別に対応するボタン名称を返す
     */
    public static String getMessageButtonString(byte mtType)
    {
	String tmpstr;

	// Codes 1 to 9 map to fixed labels; any other code returns an empty string.
	switch(mtType)
	{
	    case 1:
		tmpstr = "続行";
		break;
	    case 2:
		tmpstr = "操作";
		break;
	    case 3:
		tmpstr = "削除";
		break;
	    case 4:
		tmpstr = "保留";
		break;
	    case 5:
		tmpstr = "ﾒｯｾｰｼﾞ一覧";
		break;
	    case 6:
		tmpstr = "ﾃｽﾄﾌﾟﾘﾝﾄ";
		break;
	    case 7:
		tmpstr = "操作取消";
		break;
	    case 8:
		tmpstr = "OK";
		break;
	    case 9:
		tmpstr = "返答取消し";
		break;
	    default:
		tmpstr = "";
	}
	return tmpstr;
    }

    /**
     * Called only from stop, which holds the same lock. It returns false and sets msg when the
     * receive fails, when the parse fails, or when the status is not 0000.
     */
    private synchronized boolean receiveCLOSE()
    {
	/** クローズ処理応答受信処理 **/
	if (strmData.recvStreamData() == true)
	{
	    /** 受信データ解析処理 **/
	    if (strmData.anlyzRespData() == false)
	    {
		msg = "通信処理中にデータ異常を検出しました。(詳細情報：CLOSE-NORMAL)";
		return false;
	    } else
	    {
		String tmpstr = strmData.getStatus();
		if ( tmpstr.equals(alarmStreamData.STATUS_NORMAL) == false)
		{
		    msg = "通信処理中に異常を検出しました。(詳細："
			   + "CLOSE-NORMAL-"
			   + tmpstr + ")";
		    return false;
		}
	    }
	} else
	{
	    msg = acesSvr.getErrorMessage();
	    return false;
	}
	return true;
    }

    public byte[] getOpenData()
    {
	// Each field is a 2-byte tag (1 for the user, 2 for the host), a big-endian 2-byte length,
	// then each char as its high byte followed by its low byte. The length counts 2 more than the
	// char bytes that follow, so user "ab" gives 00 01 00 06 00 61 00 62. init guarantees a
	// non-null string whenever its length is not zero.
	int bytIdx =0;
	char openChar[] = new char[UserNameLen];
	char hostChar[] = new char[LocalHostLen];
	byte tmpOpenData[] = new byte[2+2+UserNameLen*2+2+2+LocalHostLen*2];

	/* オープンデータの作成 */
	tmpOpenData[bytIdx++] = 0;
	tmpOpenData[bytIdx++] = 1;
	tmpOpenData[bytIdx++] = (byte)((UserNameLen*2+2)>>8);
	tmpOpenData[bytIdx++] = (byte)(UserNameLen*2+2);
	if (UserNameLen != 0)
	{
	    UserName.getChars(0,UserNameLen,openChar,0);

	    for (int i=0; i<UserNameLen; i++)
	    {
		tmpOpenData[bytIdx++] = (byte)(openChar[i]>>8);
		tmpOpenData[bytIdx++] = (byte)(openChar[i]);
	    }
	}
	tmpOpenData[bytIdx++] = 0;
	tmpOpenData[bytIdx++] = 2;
	tmpOpenData[bytIdx++] = (byte)((LocalHostLen*2+2)>>8);
	tmpOpenData[bytIdx++] = (byte)(LocalHostLen*2+2);
	if (LocalHostLen != 0)
	{
	    LocalHost.getChars(0,LocalHostLen,hostChar,0);

	    for (int i=0; i<LocalHostLen; i++)
	    {
		tmpOpenData[bytIdx++] = (byte)(hostChar[i]>>8);
		tmpOpenData[bytIdx++] = (byte)(hostChar[i]);
	    }
	}
	return tmpOpenData;
    }

    /**
     * 通報ボタン・一覧ボタンに対する
     * アクションリスナ
     */
    class buttonListener implements ActionListener
    {
	/**
	 * ActionEventによって発生されるアクションを実行する
	 * @param ae ActionEvent オブジェクト
	 */
	public void actionPerformed(ActionEvent ae)
	{
	    // The message button acts only when mode 2 is ON, the panel is noticing and the message is
	    // not canceled. Any other click goes to the list path, and only when the list is enabled.
	    if (ae.getSource() == btn1) {
		/** メッセージボタン選択指示 */

		/** 通知モード2がオンでないか、通知中でないか、
		   キャンセル済みの場合は何も行わない ***/
		if (ntcMode2!=ON ||
		    alrmDsp.isMessageNotice() != true ||
		    alrmDsp.isCanceled() == true)
		{
		    return;
		}

		/** 通報ボタンと通知をオフにする **/
		setMessageButton(OFF);
		btn1.removeActionListener(be);

		// Clears the notice before the dialog is shown. A hold turns the button and the lamp back
		// on afterwards.
		setMessageNotice(OFF);
		setMessageNotice2(OFF);
		alrmDsp.setMessageNotice(false);

		/** メッセージウインドウを可視状態に設定 */
		msgDsp.showWindow(1);


		/** 保留中の場合は通報ボタンと通知をオンに戻す */
		if (holdflag)
		{
		    setMessageButton(ON);
		    setMessageNotice(ON);
		}

		/** 通報状態フラグをクリア */
		msgflag = false;
	    } else if (opnData.isMessageList() ) {
		/** メッセージ一覧ボタン処理 **/

		ReqHostId = MsgHostId;
		// The host fields are copied before the list starts.
		ReqHostLen = MsgHostLen;
		ReqHostName = MsgHostName;

		/* 一覧パネルを開始 */
		msgList.start();
		// Set before the button is disabled so that the next poll in run does not re-enable it
		// while this handler is still working.
		msglst_in_show = true;

                setListButton(OFF);
                btn2.removeActionListener(be);
                msgDsp.setListButtonEnabled(false);

		msgList.showWindow();
		msglst_in_show = false;
		msgList.toFront();
	    }
	}
    }

    /*----------------------------------------
      通報通知表示処理（通報パネル）
      --------------------------------------*/
    private void setMessageNotice(int onflg)
    {
	// Repeated calls with the same value return early, so the panel image changes only on a
	// transition.
	if (onflg == ntcMode) {
	    return;
	}

	/** 指定された点灯情報に変更 **/
	ntcMode = onflg;
	alrmDsp.setImage( onflg);
    }

    /*----------------------------------------
      通報通知モード2設定処理
      --------------------------------------*/
    private void setMessageNotice2(int onflg)
    {
	if (onflg == ntcMode2) {
	    return;
	}

	// Only recorded; the button handler and run read it.
	ntcMode2 = onflg;
    }

    /*----------------------------------------
      通報ボタン表示処理
      --------------------------------------*/
    private void setMessageButton(int onflg)
    {
	// Cached like the notice. ON and ON2 both count as enabled, because only OFF disables the
	// button.
	if (onflg == btnMode)
	{
	    return;
	}

	/** 指定された「通報ボタン」表示情報に変更 **/
	btnMode = onflg;

	if (onflg == OFF) // 無効ボタン表示に変更
	{
	    btn1.setBackground(new Color(170, 170, 255));
	    btn1.setEnabled(false);
	} else
        { // 通報ボタン表示に変更
	    btn1.setBackground(new Color(0, 0, 255));
	    btn1.setEnabled(true);
	}
    }

    /*----------------------------------------
      一覧ボタン表示処理
      --------------------------------------*/
    private void setListButton(int onflg)
    {
	/** 指定された「一覧ボタン」表示情報に変更 **/
	if (onflg == OFF) // 無効ボタン表示に変更
	{
	    // This setter has no cache, so run checks btn2.isEnabled before calling it.
	    btn2.setBackground(new Color(170, 225, 200));
	    btn2.setEnabled(false);
	} else
        { // 一覧ボタン表示に変更
	    btn2.setBackground(new Color(60, 170, 120));
	    btn2.setEnabled(true);
	}
    }
}
