/*
 * One test per job of the applet, run through the launcher against the stand-in server.
 */
package alarmer;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.List;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static alarmer.alarmHarness.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Each test builds its own harness into h, so tearDown can stop the applet, dispose every window
 * and close the server, whichever test ran.
 */
class AlarmWindowTest
{
	/**
	 * Set by started, startedWith or directly by a test; it stays null only in tests that build no
	 * harness, which is why tearDown checks it.
	 */
	private alarmHarness h;

	@AfterEach
	void tearDown() throws Exception
	{
		if (h != null) {
			h.close();
		}
	}

	/**
	 * Starts the server on the unchanged data file, then one applet on the sample page; the
	 * returned harness also holds that applet and its frame.
	 */
	private alarmHarness started() throws Exception
	{
		h = new alarmHarness(DATA);
		h.startApplet();
		return h;
	}

	// データファイルの1行を置き換えた代替サーバで起動する
	private alarmHarness startedWith(String line, String replacement) throws Exception
	{
		// The edited data goes to a temp file so DATA stays as it is for the other tests;
		// String.replace swaps every occurrence, so the line given should occur only where meant.
		Path data = Files.createTempFile("alarmer", ".txt");
		String text = new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8);
		Files.write(data, text.replace(line, replacement).getBytes(StandardCharsets.UTF_8));
		h = new alarmHarness(data.toString());
		h.startApplet();
		return h;
	}

	@Test
	void pageParametersAreChecked() throws Exception
	{
		h = new alarmHarness(DATA);
		// Each edit drops a <param> when only a name is given, or replaces its value with
		// name=value; the expected tail pairs the parameter with detail 2 when it is missing and
		// detail 1 when its value does not parse.
		String[][] cases = {
			{ "serverPort", "\"serverPort\"  エラー詳細：2" },
			{ "serverPort=abc", "\"serverPort\"  エラー詳細：1" },
			{ "locale", "\"locale\"  エラー詳細：2" },
			{ "fontSize=large", "\"fontSize\"  エラー詳細：1" },
			{ "backColorR", "\"backColorR\"  エラー詳細：2" },
			{ "marginHeight=x", "\"marginHeight\"  エラー詳細：1" },
		};
		for (String[] c : cases) {
			AlarmWindow a = h.startApplet(c[0]);
			assertTrue(a.errTxt.isShowing(), c[0]);
			assertTrue(a.errTxt.getText().startsWith("パラメタの指定に誤りがあります："), c[0]);
			assertTrue(a.errTxt.getText().endsWith(c[1]), a.errTxt.getText());
			// Only the frame is disposed, so the next startApplet builds a fresh applet and frame
			// against the same harness and server.
			h.frame.dispose();
		}
		assertFalse(h.log().contains("OPEN"), "no session is opened after a parameter error");

		// Unlike the cases above, a page without shadowColorR is expected to start normally and
		// open the notice session.
		AlarmWindow a = h.startApplet("shadowColorR");
		assertEquals(0, a.errflag);
		assertTrue(a.msgBtn.isShowing());
		h.waitForLog("OPEN notice user operator status 0");
	}

	@Test
	void openSessionShowsButtonsOrItsErrors() throws Exception
	{
		AlarmWindow a = started().applet;
		// The message button shows but stays disabled while no notice has arrived.
		assertTrue(a.msgBtn.isShowing() && !a.msgBtn.isEnabled());
		assertTrue(a.lstBtn.isShowing() && a.lstBtn.isEnabled(), "envFlag 0x8 adds the list button");
		waitShowing(alarmAlarmDisplay.class);

		// A second applet opens for the same user, operator, whose notice session is still open,
		// so the stub server answers OPEN with status 2.
		AlarmWindow second = h.startApplet();
		assertTrue(second.errTxt.getText().contains("既に起動済み"), second.errTxt.getText());

		// fakeServer answers the one OPEN request with this frame: total 24 = 16 + 8 data bytes
		// and status 0x20, which the applet is expected to report as OPEN-NORMAL-0020.
		AlarmWindow other = h.startApplet(fakeServer(frame(24, 1, 0x20, 8, new byte[8])));
		assertEquals("通信処理中に異常を検出しました。(詳細：OPEN-NORMAL-0020)", other.errTxt.getText());

		// Here the total length 99 disagrees with 16 + 8 data bytes, and the expected text is a
		// data error rather than a status.
		AlarmWindow bad = h.startApplet(fakeServer(frame(99, 1, 0, 8, new byte[8])));
		assertEquals("通信処理中にデータ異常を検出しました。(詳細情報：OPEN-NORMAL)", bad.errTxt.getText());

		// The header promises 9000 data bytes but none are sent, and the applet is expected to
		// report the connection as cut.
		AlarmWindow big = h.startApplet(fakeServer(frame(9016, 1, 0, 9000, new byte[0])));
		assertTrue(big.errTxt.getText().startsWith("サーバとの接続が切断されました。"), big.errTxt.getText());

		// Binding port 0 and closing the socket at once gives a port that most likely has no
		// listener, so the open should fail to connect.
		java.net.ServerSocket gone = new java.net.ServerSocket(0);
		gone.close();
		AlarmWindow none = h.startApplet(gone.getLocalPort());
		assertTrue(none.errTxt.getText().startsWith("サーバとの接"), none.errTxt.getText());
	}

	@Test
	void openWithoutListFlagShowsOnlyTheMessageButton() throws Exception
	{
		// 0x10A becomes 0x102, which clears bit 0x8 of the envFlag that the server returns in its
		// OPEN reply; without that bit only the message button is added.
		AlarmWindow a = startedWith("env 0x10A 0", "env 0x102 0").applet;
		assertTrue(a.msgBtn.isShowing());
		assertEquals(1, a.getComponentCount());
	}

	@Test
	void pollingLightsTheButtonOrOpensTheDialogAtOnce() throws Exception
	{
		AlarmWindow a = started().applet;
		// Message 2 is delivered on the next poll and opens its dialog at once instead of lighting
		// the button.
		h.command("send 2");
		alarmMessageDisplay d = waitShowing(alarmMessageDisplay.class);
		assertEquals("Webメッセージ ウィンドウ（エラー）", d.getTitle());
		assertFalse(a.msgBtn.isEnabled(), "mode 0x80 does not light the button");
		press(button(d, "確認"));
		// The server logs the answer with window 1 and button code 8 for this 確認 press.
		h.waitForLog("WRITE message ID 1 window 1 button 8");

		h.command("send 1");
		waitFor("button lit", () -> a.msgBtn.isEnabled());
		assertEquals(new Color(0, 0, 255), a.msgBtn.getBackground());
		assertNull(showing(alarmMessageDisplay.class));
	}

	@Test
	void messageDialogShowsTheMessageAndSendsTheAnswer() throws Exception
	{
		AlarmWindow a = started().applet;
		h.command("send 1");
		waitFor("button lit", () -> a.msgBtn.isEnabled());
		press(a.msgBtn);
		alarmMessageDisplay d = waitShowing(alarmMessageDisplay.class);
		assertEquals("Webメッセージ ウィンドウ（警告）", d.getTitle());
		// The text area is expected to join the message number, the product and the text, and the
		// data file's \n sequences arrive as line breaks.
		assertEquals("0101     印刷サービス\n\nプリンタ PRN01 で用紙切れが発生しました。\n用紙を補充してください。",
			parts(d, TextArea.class).get(0).getText());
		String labels = "";
		for (Button b : parts(d, Button.class)) {
			labels += b.getLabel() + ",";
		}
		assertEquals("続行,削除,保留,ﾒｯｾｰｼﾞ一覧,", labels);
		press(button(d, "削除"));
		// window 1 marks an answer from the first panel, so change, page, copy, printer and file
		// all stay 0.
		h.waitForLog("WRITE message ID 1 window 1 button 3 change 0 page 0 copy 0 printer 0 file 0");
		waitFor("dialog closed", () -> showing(alarmMessageDisplay.class) == null);
	}

	@Test
	void secondPanelChecksRestartFields() throws Exception
	{
		AlarmWindow a = started().applet;
		h.command("send 3");
		waitFor("button lit", () -> a.msgBtn.isEnabled());
		press(a.msgBtn);
		alarmMessageDisplay d = waitShowing(alarmMessageDisplay.class);
		press(button(d, "操作"));
		waitFor("second panel", () -> parts(d, TextField.class).size() == 4);
		tick(parts(d, Checkbox.class).get(0));
		press(button(d, "操作取消"));
		press(button(d, "操作"));
		waitFor("second panel again", () -> parts(d, TextField.class).size() == 4);
		assertFalse(parts(d, Checkbox.class).get(0).getState(), "going back unticks the keep-using checkbox");
		java.util.List<TextField> f = parts(d, TextField.class);
		TextField file = f.get(0), copy = f.get(1);
		// The fields start one past the counts done: file 1 + 1 = 2, and absolute page 45 + 1 =
		// 46.
		assertEquals("2", file.getText());
		assertEquals("46", f.get(3).getText());

		// Each bad entry should show an error dialog and correct the field: letters restore the
		// earlier 2, 9 is above the 3 files and is capped at 3, and copy 0 is raised to 1.
		EventQueue.invokeAndWait(() -> file.setText("abc"));
		waitError("印刷再開ファイルに数字以外が指定されました");
		waitFor("file reset", () -> file.getText().equals("2"));
		EventQueue.invokeAndWait(() -> file.setText("9"));
		waitError("印刷再開ファイルが指定可能範囲を超えています");
		waitFor("file capped", () -> file.getText().equals("3"));
		EventQueue.invokeAndWait(() -> copy.setText("0"));
		waitError("印刷再開部数が指定可能範囲を超えています");
		waitFor("copy raised", () -> copy.getText().equals("1"));

		TextField relative = f.get(2), absolute = f.get(3);
		// Focus listeners are fired by hand around the edit; -5 gives absolute page 40, that is 45
		// pages done minus 5, not 46 minus 5.
		focus(relative, true);
		EventQueue.invokeAndWait(() -> relative.setText("-5"));
		waitFor("absolute page from a negative offset", () -> absolute.getText().equals("40"));
		focus(relative, false);
		focus(absolute, true);
		EventQueue.invokeAndWait(() -> absolute.setText("4x"));
		waitError("印刷再開ページに数字以外が指定されました");
		waitFor("absolute page kept", () -> absolute.getText().equals("40"));

		Checkbox keep = parts(d, Checkbox.class).get(0);
		assertTrue(keep.isEnabled(), "change flag 0x80 without 0x40 offers the checkbox");
		tick(keep);
		press(button(d, "続行"));
		// The answer comes from window 2, with the ticked checkbox as change 128 (0x80) and the
		// page, copy and file values left by the checks above.
		h.waitForLog("WRITE message ID 1 window 2 button 1 change 128 page 40 copy 1 printer 0 file 3");
	}

	@Test
	void goingBackWithoutFilesOrCopiesKeepsThemZero() throws Exception
	{
		// Totals and counts for files and copies become 0; after going back, the answer comes from
		// window 1 with page 46 (45 + 1), copy and file 0, and no error dialog may be showing.
		AlarmWindow a = startedWith("panel2 120 45 3 1 2 0 0x80", "panel2 120 45 0 0 0 0 0x80").applet;
		h.command("send 3");
		waitFor("button lit", () -> a.msgBtn.isEnabled());
		press(a.msgBtn);
		alarmMessageDisplay d = waitShowing(alarmMessageDisplay.class);
		press(button(d, "操作"));
		press(button(d, "操作取消"));
		press(button(d, "続行"));
		h.waitForLog("WRITE message ID 1 window 1 button 1 change 0 page 46 copy 0 printer 0 file 0");
		assertTrue(errors().isEmpty(), errors().toString());
	}

	@Test
	void holdKeepsTheButtonAndCancelRemovesTheMessage() throws Exception
	{
		AlarmWindow a = started().applet;
		h.command("send 1");
		waitFor("button lit", () -> a.msgBtn.isEnabled());
		h.command("hold 1");
		// The hold reaches the applet on its next poll as subcommand 3, which the server logs.
		h.waitForLog("POLL answered with subcommand 3");
		press(a.msgBtn);
		alarmMessageDisplay d = waitShowing(alarmMessageDisplay.class);
		// The sleep lets several polls pass before checking that the button is still on.
		Thread.sleep(1000);
		assertTrue(a.msgBtn.isEnabled(), "a hold keeps the button on while the dialog shows");
		h.command("hold 0");
		waitFor("hold ended", () -> !a.msgBtn.isEnabled());

		// Message ID 1 was already delivered, so the server cannot withdraw it and queues a cancel
		// frame for the session.
		h.command("cancel 1");
		waitFor("dialog closed by the cancel", () -> !d.isShowing());
		// A cancel ends the notice without any answer, so no WRITE may appear in the log.
		assertFalse(h.log().contains("WRITE"));

		// Message 4 becomes message ID 2; cancelling it clears the session's pending notice, so
		// the next send, message ID 3, can be delivered.
		h.command("send 4");
		waitFor("button lit", () -> a.msgBtn.isEnabled());
		h.command("cancel 2");
		waitFor("button off after the cancel", () -> !a.msgBtn.isEnabled());
		h.command("send 1");
		h.waitForLog("queued message 1 as message ID 3");
		waitFor("next message delivered", () -> a.msgBtn.isEnabled());
	}

	// チェックボックスを選んだときと同じく、イベントスレッドでリスナーを呼ぶ
	private static void tick(Checkbox c) throws Exception
	{
		// Checkbox.setState does not notify item listeners, so the loop calls them with a SELECTED
		// event.
		EventQueue.invokeAndWait(() -> {
			c.setState(true);
			for (ItemListener l : c.getItemListeners()) {
				l.itemStateChanged(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c, ItemEvent.SELECTED));
			}
		});
	}

	// フォーカスを得た・失ったときと同じく、イベントスレッドでリスナーを呼ぶ
	private static void focus(TextField t, boolean gained) throws Exception
	{
		// Only the listeners run; keyboard focus itself does not move.
		EventQueue.invokeAndWait(() -> {
			for (FocusListener l : t.getFocusListeners()) {
				if (gained) {
					l.focusGained(new FocusEvent(t, FocusEvent.FOCUS_GAINED));
				} else {
					l.focusLost(new FocusEvent(t, FocusEvent.FOCUS_LOST));
				}
			}
		});
	}

	// 一覧ウインドウを開き、全サーバを選ぶ
	private alarmMessageList openList(AlarmWindow a, int rows) throws Exception
	{
		waitFor("list button enabled", () -> a.lstBtn.isEnabled());
		press(a.lstBtn);
		alarmMessageList ml = waitShowing(alarmMessageList.class);
		Choice hosts = parts(ml, Choice.class).get(0);
		EventQueue.invokeAndWait(() -> {
			// Choice.select fires no ItemEvent either, so the listeners get the item at index 2.
			hosts.select(2);
			for (ItemListener l : hosts.getItemListeners()) {
				l.itemStateChanged(new ItemEvent(hosts, ItemEvent.ITEM_STATE_CHANGED, hosts.getItem(2), ItemEvent.SELECTED));
			}
		});
		List list = parts(ml, List.class).get(0);
		// rows is the number of rows the first page should hold after the choice.
		waitFor("all rows listed", () -> list.getItemCount() == rows);
		return ml;
	}

	@Test
	void messageListPagesThroughTheMessages() throws Exception
	{
		AlarmWindow a = started().applet;
		h.command("send 1");
		waitFor("button lit", () -> a.msgBtn.isEnabled());
		// With the first notice, 21 notices of message 1 and 4 of message 2 make 25 in all.
		for (int i = 0; i < 20; i++) {
			h.command("send 1");
		}
		for (int i = 0; i < 4; i++) {
			h.command("send 2");
		}
		press(a.lstBtn);
		alarmMessageList ml = waitShowing(alarmMessageList.class);
		// When the list opens it asks for host 1, which holds the 21 message-1 notices, and a page
		// takes 20 of them.
		h.waitForLog("PAGE host 1 top 1: 20 of 21");
		Choice hosts = parts(ml, Choice.class).get(0);
		assertEquals(3, hosts.getItemCount());
		assertEquals("server01", hosts.getSelectedItem(), "the host of the last notice is chosen");
		press(button(ml, "閉じる"));
		assertFalse(ml.isShowing());

		ml = openList(a, 20);
		List list = parts(ml, List.class).get(0);
		// The stub server pads fixed-length text with zero bytes, so NULs are removed before
		// matching; rows come newest first, so row 0 is a message-2 notice.
		String row = list.getItem(0).replace("\0", "");
		assertTrue(row.matches("！バックアップ  0007  バックアップ処理が異常終了しました。  \\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d"), row);
		assertTrue(parts(ml, Label.class).get(1).getText().startsWith("25件中 1～20を表示"));
		// The paging labels carry the size of the page before and after: none before page one, 5
		// after it.
		assertFalse(button(ml, "前の0件表示").isEnabled());
		press(button(ml, "次の5件表示"));
		waitFor("second page", () -> list.getItemCount() == 5);
		assertTrue(parts(ml, Label.class).get(1).getText().startsWith("25件中 21～25を表示"));
		// Row 4 of page two is the oldest notice, a message-1 notice.
		assertTrue(list.getItem(4).replace("\0", "").startsWith("！印刷サービス  0101  "), list.getItem(4));
		press(button(ml, "前の20件表示"));
		waitFor("first page again", () -> list.getItemCount() == 20);

		// A top number of 30 lies past the 25 rows, so the server returns max(0, min(20, 25 - 30 +
		// 1)) = 0 rows, and the applet shows the refresh error and disables the list.
		ml.setListRequestTopNumber(30);
		press(button(ml, "次の5件表示"));
		waitError("メッセージ表示情報が存在しません。最新情報に更新した後、再度実施願います。");
		assertFalse(list.isEnabled());
	}

	@Test
	void detailDialogShowsAnsweredMessagesOnly() throws Exception
	{
		AlarmWindow a = started().applet;
		h.command("send 1");
		waitFor("button lit", () -> a.msgBtn.isEnabled());
		press(a.msgBtn);
		// Answering message ID 1 clears the pending notice, so message 4 becomes ID 2; that one is
		// answered with OK, and one more send, ID 3, is left unanswered.
		press(button(waitShowing(alarmMessageDisplay.class), "続行"));
		h.command("send 4");
		h.waitForLog("WRITE message ID 1");
		waitFor("button lit", () -> a.msgBtn.isEnabled());
		press(a.msgBtn);
		press(button(waitShowing(alarmMessageDisplay.class), "OK"));
		h.waitForLog("WRITE message ID 2");
		h.command("send 1");

		alarmMessageList ml = openList(a, 3);
		List list = parts(ml, List.class).get(0);
		// Newest first: row 0 is the unanswered ID 3, row 1 is ID 2 from server02, and row 2 is ID
		// 1.
		EventQueue.invokeAndWait(() -> list.select(1));
		press(button(ml, "詳細表示"));
		alarmMessageDetail d = waitShowing(alarmMessageDetail.class);
		assertTrue(parts(d, TextArea.class).get(0).getText().startsWith("         ジョブ管理\n\n夜間ジョブが完了しました。"));
		assertTrue(parts(d, Label.class).get(0).getText().startsWith("要求元サーバ名　：  server02"));
		assertTrue(parts(d, Label.class).get(3).getText().startsWith("解除要因　：　OK"));

		// 次のメッセージ steps to the older row, message ID 1, whose detail the server logs.
		press(button(d, "次のメッセージ"));
		h.waitForLog("DETAIL message ID 1");
		waitFor("next message", () -> parts(d, TextArea.class).get(0).getText().contains("印刷サービス"));
		assertTrue(parts(d, Label.class).get(3).getText().startsWith("解除要因　：　続行"));
		assertFalse(button(d, "次のメッセージ").isEnabled(), "the last message has no next");

		press(button(d, "前のメッセージ"));
		waitFor("previous message", () -> parts(d, TextArea.class).get(0).getText().contains("ジョブ管理"));
		// Stepping back twice reaches ID 3, which is still a notice, so an error is shown and the
		// detail dialog closes.
		press(button(d, "前のメッセージ"));
		waitError("到着通知中のメッセージは表示できません");
		assertFalse(d.isShowing());

		// A double-click is imitated by firing the list's action listeners for row 0.
		EventQueue.invokeAndWait(() -> {
			list.select(0);
			for (java.awt.event.ActionListener l : list.getActionListeners()) {
				l.actionPerformed(new ActionEvent(list, ActionEvent.ACTION_PERFORMED, list.getItem(0)));
			}
		});
		assertNull(showing(alarmMessageDetail.class), "a row starting with ！ opens no detail");
		assertFalse(button(ml, "詳細表示").isEnabled());

		// 21件のうち1ページ目の最後の行から次へ進むと、一覧の取得に失敗したことが示される
		for (int i = 0; i < 18; i++) {
			// 3 + 18 = 21 notices, one more than the 20 a page holds.
			h.command("send 1");
		}
		press(button(ml, "情報更新"));
		waitFor("first page of 21", () -> parts(ml, Label.class).get(1).getText().startsWith("21件中 1～20を表示"));
		EventQueue.invokeAndWait(() -> list.select(19));
		press(button(ml, "詳細表示"));
		alarmMessageDetail last = waitShowing(alarmMessageDetail.class);
		// With the listening socket closed, no new connection can be made, so stepping past row 20
		// cannot fetch page two.
		h.server.close();
		press(button(last, "次のメッセージ"));
		waitError("サーバとの接続ができません");
	}

	@Test
	void stopClosesTheSession() throws Exception
	{
		AlarmWindow a = started().applet;
		h.waitForLog("OPEN notice user operator status 0");
		a.stop();
		h.waitForLog("CLOSE notice user operator");
		h.waitForLog("notice session of operator ended");
		// Clearing applet keeps the harness's close from calling stop a second time.
		h.applet = null;
	}

	@Test
	void dateAndButtonTexts()
	{
		// Only the first six bytes are shown, as two-digit fields; a negative year byte prints as
		// -3.
		assertEquals("26/12/24 09:05:00", AlarmWindow.getDateString(new byte[] { 26, 12, 24, 9, 5, 0, 0, 0 }));
		assertEquals("-3/01/02 03:04:05", AlarmWindow.getDateString(new byte[] { -3, 1, 2, 3, 4, 5 }));
		assertEquals("続行", AlarmWindow.getMessageButtonString((byte)1));
		assertEquals("OK", AlarmWindow.getMessageButtonString((byte)8));
		assertEquals("返答取消し", AlarmWindow.getMessageButtonString((byte)9));
		// Code 0 has no label and gives an empty string.
		assertEquals("", AlarmWindow.getMessageButtonString((byte)0));
	}
}
