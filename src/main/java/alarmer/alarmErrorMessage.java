/*
 * Shows one error text in a titled dialog with an OK button, over the given frame; pressing OK or
 * closing the window disposes of the dialog.
 */
package alarmer;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//****************************************************************************
// 概要：エラーメッセージ表示クラス
// 説明：エラーメッセージ表示クラス
//----------------------------------------------------------------------------
public class alarmErrorMessage extends Dialog
{
	private Label                lbl;
	private Panel                pane;
	private Button               btn;
	
	/**
	 * The Dialog(Frame, String) constructor makes a modeless dialog, so showErrorMessage returns
	 * right after showing it and the caller's thread keeps running.
	 */
	public alarmErrorMessage(Frame f)
	{
		super(f, "Webメッセージ");
	}
	
	public void showErrorMessage(String msg)
	{
		windowListener wl = new windowListener(this);
		buttonListener bl = new buttonListener();
					
		lbl  = new Label(msg);
		pane = new Panel(new FlowLayout());
		btn  = new Button("OK");
	
		this.add("Center", lbl);
		pane.add(btn);
		this.add("South", pane);
		this.pack();
		
		// After pack, the dialog is sized again to the layout's preferred size, so its width
		// follows the length of the message.
		LayoutManager lm = this.getLayout();
		int height = lm.preferredLayoutSize(this).height;
		this.setSize(lm.preferredLayoutSize(this).width, height);
		this.setResizable(false);
		btn.addActionListener(bl);
		this.addWindowListener(wl);
		this.show();
		this.toFront();
	}
	
	static class windowListener extends WindowAdapter
	{
		private final alarmErrorMessage owner;

		windowListener(alarmErrorMessage adp)
		{
			owner = adp;
		}

		public void windowClosing(WindowEvent e) 
		{
			owner.dispose();
		}
	}
	
	/**
	 * An inner class, so dispose() acts on the enclosing dialog.
	 */
	class buttonListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			dispose();
		}
	}
}
