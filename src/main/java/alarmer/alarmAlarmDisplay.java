/*
 * Polls the alarm server every 250 ms from its own thread and keeps received alarm messages in a
 * queue that the message window md consumes. Each cycle sends one request through sd, reads the
 * reply and acts on its sub-command: 2 queues a new message, 3 sets or clears hold, 4 cancels a
 * queued message, and 1 does nothing. The frame shows a 70x70 canvas in the screen's lower-right
 * corner, and a left click on it opens md. initWindow must run before start or setVisible, because
 * it creates the canvas, queue and listener that the loop uses.
 */
package alarmer;

import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

//****************************************************************************
// 概要：ステータスウインドウクラス
// 説明：ステータスウインドウクラス
//----------------------------------------------------------------------------
public class alarmAlarmDisplay extends Frame implements Runnable
{
	/**
	 * True only while a request is being sent; sendflag stays true across the whole
	 * send-and-receive exchange.
	 */
	private boolean              sendingflag  = false;
	private boolean              sendflag     = false;
	private boolean              endflag      = false;
	private boolean              noticeflag   = false;
	private boolean              holdflag     = false;
	private boolean              cancelflag   = false;
	private boolean              canceledflag = false;

	private byte                 nopCLOSE;
	private byte                 nopWRITE;

	private alarmAccessServer    accessServer;
	private alarmStreamData      sd;
	private alarmStreamData      sdW;
	private alarmOpenData        od;
	private alarmMessageDisplay  md;
	private alarmCanvas          cnvs;
	/**
	 * Queue of alarmReadData, head first; cnt counts the held entries and is kept at zero or
	 * above.
	 */
	private Vector               list;

	private String               errmsg       = null;
	private Frame                errfrm;
	private int                  cnt          = 0;
	private int                  mrgnWidth;
	private int                  mrgnHeight;
	private mouseListener        me;
	private volatile Thread      th = null;
	/**
	 * Last value passed to setImage; the cancel path in run waits while it is not ON.
	 */
	private int                  mode = 0;

	private static final int ON  = 1;
	private static final int ON2 = 2;
	private static final int OFF = 0;

	// コンストラクタ
	public alarmAlarmDisplay(String winName,
							 alarmAccessServer as,
							 alarmStreamData sd,
							 alarmOpenData od)
	{
		super(winName);

		this.accessServer = as;
		this.sd           = sd;
		this.od           = od;
		errfrm            = new Frame();
	}

	public void start()
	{
		// Ignored while a thread exists, so repeated calls start only one poller.
		if (th == null) {
			nopCLOSE = 0;
			nopWRITE = 0;
			endflag = false;
			th = new Thread(this);	
			th.start();
		}
	}

	public void stop()
	{
		// Clearing th ends the loop at its next check, because run continues only while th is the
		// running thread.
		endflag = true;
		th = null;
	}

	// ライン電文の受信処理(Thread)
	public void run()
	{
		boolean status;
		Thread  thr = Thread.currentThread();
		short   respCode;
		
		while (th == thr)
		{
			try {
				Thread.sleep(250);
			} catch (InterruptedException ie) {
			}

			// Skips the poll while md is writing or after stop.
			if (md.isWriteSending() == true || endflag == true) {
				continue;
			}
			sendingflag = true;
			// Builds the fixed poll request; sd holds both the outgoing data and the reply, so the
			// reply fields are read from sd afterwards.
			sd.makeSendData(alarmStreamData.STREAM_READ, alarmStreamData.STREAM_READ_NORMAL,
							alarmStreamData.STREAM_READ_SEND_LEN, (short)0x001E,
							alarmStreamData.STREAM_READ_DATA_LEN, new byte[1]);
			sendflag = true;
			if (sd.sendStreamData() == false) {
				errmsg      = accessServer.getErrorMessage();
				sendingflag = false;
				sendflag    = false;
				break;
			}
			sendingflag = false;
			status = receiveREAD();
			respCode = sd.getSubCommandCode();
			// A cancel notice that was set while md was showing is cleared here once md has been
			// closed.
			if ((isCancelling() == true) && (md.isVisible() == false)) {
				setCancelNotice(false);
			}
			sendflag = false;
			if (!status) {
				break;
			}
		
			// クローズ指示中、またはサブコマンド1の場合は処理を行わずに次へ
			if (nopCLOSE == 1) {
				// While a close is requested, the reply is read but not acted on.
				continue;
			}
			if (respCode == alarmStreamData.STREAM_READ_CANCEL) {
				continue;
			}
			if (respCode == alarmStreamData.STREAM_READ_MSG) {
				// 新規、前文の取消
				if (isCanceled() == true && md.isVisible() == true) {
					md.setMessageDeleted(0);
					md.dispose();
					setMessageCanceled(false);
				}
				// 新規時にbuzzerを鳴らす
				if ((od.isBuzzer() == true) && (isMessageHold() == false)) {
					getToolkit().beep();
				}
				// 保留中の場合は非保留へ
				if (isMessageHold() == true) {
					setMessageHold(false);
				}
				// Notice Panelでない場合、最前面に
				if (od.isNoticePanel() == false) {
					this.toFront();
				}
				// 保持中のメッセージが無くなるまで待つ
				while (getMessageCount() != 0) {
					try {
						Thread.sleep(250);
					} catch (InterruptedException ie) {
					}
				}
				// メッセージデータ読み込み処理
				alarmReadData rd = new alarmReadData();
				// The wait above holds up polling until delMessageData brings cnt to zero, so a
				// new message is parsed only after earlier ones are released.
				if (rd.setMessageData(sd.getData(), sd.getDataLen())) {
					synchronized (this) {
						list.addElement(rd);
						cnt++;
					}
					// A mode with every bit from 7 up set, such as -1 (0xFFFFFFFF), gets no click
					// listener or notice; a mode of 1 masks to 0 and gets both.
					if ((rd.getMessageMode() & 0xFFFFFF80) != 0xFFFFFF80) {
						cnvs.addMouseListener(me);
						setMessageNotice(true);
					}
					md.setMessageDeleted(2);
				} else {
					// On a parse failure nothing is queued; the error dialog is modeless, so
					// polling resumes at once.
					errmsg =
						"メッセージデータ異常を検出しました。"+
						"(詳細情報：0001-" + rd.getErrorDetail() + ")";
					new alarmErrorMessage(errfrm).showErrorMessage(errmsg);
					errmsg = null;
				}
			} else if (respCode == alarmStreamData.STREAM_READ_MSGWAIT) {
				// 保留
				if (sd.getDataAttr() == alarmStreamData.MSG_HOLD_ON) {
					// 前文書き込み中は無視
					if (md.isWriteSending() == true) {
						continue;
					}
					if (od.isBuzzer() == true) {
						getToolkit().beep();
					}
					// Attribute 1 sets hold, which also mutes the beep for the next new message;
					// any other value clears it.
					setMessageHold(true);
				} else {
					setMessageHold(false);
				}
			} else if (respCode == alarmStreamData.STREAM_READ_MSGCAN) {
				// 取消
				setMessageCanceled(true);
				// 前文書き込み中は無視
				if (md.isWriteSending() == true) {
					continue;
				}
				alarmReadData rd = new alarmReadData();
				int size  = list.size();

				if (!rd.setCancelData(sd.getData(), sd.getDataLen())) {
					errmsg = 
						"メッセージデータ異常を検出しました。" +
						"(詳細情報：0002-" + rd.getErrorDetail() + ")";
					new alarmErrorMessage(errfrm).showErrorMessage(errmsg);
					errmsg = null;
					continue;
				}
				// Finds the first queued entry with the cancelled ID: i equals size when none
				// matches, and is 0 when the queue is empty or the head matches.
				int i;
				for (i=0; i<size; i++) {
					try {
						alarmReadData work = 
							(alarmReadData)list.elementAt(i);
						if (rd.getMessageID() == work.getMessageID()) {
							break;
						}
					} catch (ArrayIndexOutOfBoundsException oob) {
						break;
					}
				}
				// For the head entry, waits until the indicator is ON or md is showing, and stops
				// early if the queue empties or the head is noticed (its mode lacks some bit from 7
				// up). Only an un-noticed head waits, until AlarmWindow.run shows it in md.
				if (i == 0) {
					while ((mode != ON) && (md.isShowing() == false)) {
						try {
							alarmReadData work0 = 
								(alarmReadData)list.elementAt(0);
							if ((work0.getMessageMode()&0xFFFFFF80) != 
								0xFFFFFF80) {
								break;
							}
						} catch (ArrayIndexOutOfBoundsException oob) {
							break;
						}
						try {
							Thread.sleep(250);
						} catch (InterruptedException ie) {
						}
					}
					// If md is showing, deletion is deferred and only the cancel notice is set.
					if (md.isShowing() == true) {
						setCancelNotice(true);
					} else {
						if (md.isShowing() == false) {
							cnvs.removeMouseListener(me);
							try {
								Thread.sleep(250);
							} catch (InterruptedException ie) {
							}
							delMessageData();
						}
					}
				} else {
					// Not the head, so that entry is removed by ID; delMessageData(int) lowers cnt
					// even when no entry matches.
					delMessageData(rd.getMessageID());
				}
			}
		}

		// Errors are shown only after the loop ends, and not while a close is requested.
		if (errmsg != null && nopCLOSE == 0) {
			new alarmErrorMessage(errfrm).showErrorMessage(errmsg);
		}
		errfrm = null;
	}

	// 初期化(サイズ・canvas生成)
	public void initWindow(alarmMessageDisplay md, int mrgnWidth, int mrgnHeight)
	{
		// Must run before start and setVisible, which use the canvas, list and listener created
		// here.
		me = new mouseListener(this);
		list = new Vector();
		this.md = md;
		this.mrgnWidth = mrgnWidth;
		this.mrgnHeight = mrgnHeight;

		cnvs = new alarmCanvas();
		this.add("Center", cnvs);
	}

	// 表示・非表示
	public void setVisible(boolean b)
	{
		// In notice-panel mode this method neither shows nor hides the frame.
		Toolkit kit = getToolkit();
		if (b == true) {
			if (od.isNoticePanel() == false) {
				int width  = kit.getScreenSize().width;
				int height = kit.getScreenSize().height;
				pack();
				cnvs.init();
				setResizable(false);

				Insets insets = getInsets();
				// The client area is 70x70 plus the frame insets, placed at the lower-right corner
				// less the margins. For example, a 1920x1080 screen, insets 4/4/30/4 and margins
				// 10 and 40 give a 78x104 frame at (1832, 936).
				int w = 70 + insets.left + insets.right;
				int h = 70 + insets.top  + insets.bottom;
				setSize(w, h);

				setLocation(width-w-mrgnWidth, height-h-mrgnHeight);

				show();
				toFront();
			}
		} else {
			if (od.isNoticePanel() == false) {
				super.setVisible(b);
			}
		}
	}

	// internal
	public void setImage(int mode)
	{
		// Also read by the cancel wait in run, so the indicator state decides when a cancelled
		// head is removed.
		this.mode = mode;
		cnvs.setImage(mode);
		cnvs.repaint();
	}

	public synchronized alarmReadData getMessageData()
	{
		// Returns the head without removing it, or null when cnt is zero.
		if (cnt == 0) {
			return null;
		}
		try {
			return (alarmReadData)list.elementAt(0);
		} catch (ArrayIndexOutOfBoundsException oob) {
		}
		return  null;
	}

	public synchronized int getMessageCount()
	{
		return cnt;
	}

	public synchronized void delMessageData()
	{
		// Removes the head; the caught exception covers an empty list while cnt is still positive.
		if (cnt > 0) {
			try {
				list.removeElementAt(0);
			} catch (ArrayIndexOutOfBoundsException oob) 
			{
			}
			cnt--;
			if (cnt < 0) {
				cnt = 0;
			}
		}
	}

	public synchronized void delMessageData(int id)
	{
		// Searches by ID; if the list throws during the search, cnt is lowered and nothing is
		// removed.
		if (cnt > 0) {
			int size = list.size();
			int i;
			for (i=0; i<size; i++) {
				try {
					if (id == 
						((alarmReadData)list.elementAt(i)).getMessageID()) {
						break;
					}
				} catch (ArrayIndexOutOfBoundsException oob) {
					cnt--;
					if (cnt < 0) {
						cnt = 0;
					}
					return;
				}
			}
			if (i < size) {
				try {
					list.removeElementAt(i);
				} catch (ArrayIndexOutOfBoundsException oob) {
				}
			}
			cnt--;
			if (cnt < 0) {
				cnt = 0;
			}
		}
	}

	// internal
	public boolean isReadProcessing()
	{
		return sendflag;
	}

	public boolean isReadSending()
	{
		return sendingflag;
	}

	public boolean isMessageNotice()
	{
		return noticeflag;
	}

	/**
	 * Clearing the notice also removes the click listener, so the canvas stops opening md.
	 */
	public void setMessageNotice(boolean b)
	{
		if (b == false) {
			cnvs.removeMouseListener(me);
		}
		noticeflag = b;
	}

	public boolean isMessageHold()
	{
		return holdflag;
	}

	public void setMessageHold(boolean b)
	{
		holdflag = b;
	}

	public boolean isCancelling()
	{
		return cancelflag;
	}

	public void setCancelNotice(boolean b)
	{
		cancelflag = b;
	}

	public boolean isCanceled()
	{
		return canceledflag;
	}

	public void setMessageCanceled(boolean b)
	{
		canceledflag = b;
	}

	public boolean isNopCLOSE()
	{
		if (nopCLOSE == 1) {
			return true;
		}
		return false;
	}

	public void setNopCLOSE(byte cls)
	{
		nopCLOSE = cls;
	}

	// ライン電文の受信処理
	private boolean receiveREAD()
	{
		// A reply must arrive, parse and carry status "0000"; otherwise errmsg is set and the
		// false result ends the polling loop.
		if (sd.recvStreamData() == true) {
			if (sd.anlyzRespData() == false) {
				errmsg = "通信処理中にデータ異常を検出しました。" +
					"(詳細情報：READ-NORMAL)";
				return false;
			} 
			String status = sd.getStatus();
			if (!status.equals(alarmStreamData.STATUS_NORMAL)) {
				errmsg = "通信処理中に異常を検出しました。" +
					"(詳細：READ-NORMAL-" + status + ")";
				return false;
			}
		} else {
			errmsg = accessServer.getErrorMessage();
			return false;
		}
		return true;
	}

	static class mouseListener extends MouseAdapter
	{
		private final alarmAlarmDisplay owner;

		mouseListener(alarmAlarmDisplay adp)
		{
			owner = adp;
		}

		public void mouseClicked(MouseEvent e)
		{
			int mod = e.getModifiers();

			// Only a plain left click with no modifier keys counts. The listener then removes
			// itself, so later clicks do nothing until run adds it again for a new message.
			if (mod == InputEvent.BUTTON1_MASK) {
				owner.md.showWindow(1);
				owner.cnvs.removeMouseListener(owner.me);
			}
		}
	}
}
