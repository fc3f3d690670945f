/*
 * Paints a single bold "!" centred on the indicator canvas. It is dark blue on a pink background
 * after setImage(ON), where ON is 1, and grey on light grey for any other value. init sets the
 * font and resets the flag to OFF without changing the background.
 */
package alarmer;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

//****************************************************************************
// 概要：Canvas描画クラス
// 説明：Canvas描画クラス
//----------------------------------------------------------------------------
public class alarmCanvas extends Canvas
{
	private static final int ON  = 1;
	private static final int OFF = 0;

	private static final int fontSize = 50;

	private int                  flag;
	private Font                 font;

	public alarmCanvas()
	{
	}

	// 初期化
	public void init()
	{
		flag = OFF;
		font = new Font("Monospaced", Font.BOLD, fontSize);
		repaint();
	}

	// ペイント
	public void paint(Graphics g)
	{
		Dimension remSize = this.getPreferredSize();
		int width = remSize.width;
		int height = remSize.height;
		g.setFont(font);
		FontMetrics fm = g.getFontMetrics();
		// Centring uses the glyph width and ascent: with a 70x70 preferred size, a width of 30 and
		// an ascent of 46, x is 20 and the baseline y is 12+46=58.
		int fontWidth = fm.stringWidth("!");
		int fontHeight = fm.getAscent();
		this.setSize(remSize);
		if (flag == ON) {
			g.setColor(new Color(0, 0, 128));
		} else {
			g.setColor(new Color(128, 128, 128));
		}
		g.drawString("!",(width-fontWidth)/2,(height-fontHeight)/2+fontHeight);
	}

	// 外からイメージを変える
	public void setImage(int f)
	{
		flag = f;
		if (flag == ON) {
			this.setBackground(new Color(255, 0, 128));
		} else {
			this.setBackground(new Color(192, 192, 192));
		}
	}
}
