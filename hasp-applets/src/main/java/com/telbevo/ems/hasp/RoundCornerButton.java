package com.telbevo.ems.hasp;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;

/**
 * A flat button painted as a rounded rectangle in its background colour, with white text by
 * default.
 */
public class RoundCornerButton extends JButton {

	private static final long serialVersionUID = 1L;

	/** The background of a button whose style sheet gives none. */
	private static final Color DEFAULT_BACKGROUND = new Color(0x3B, 0x6E, 0xA5);

	private static final int ARC = 10;

	public RoundCornerButton() {
		this(DEFAULT_BACKGROUND);
	}

	public RoundCornerButton(String text) {
		this(DEFAULT_BACKGROUND);
		setText(text);
	}

	public RoundCornerButton(Color background) {
		setBackground(background);
		setForeground(Color.WHITE);
		setContentAreaFilled(false);
		setFocusPainted(false);
		setBorderPainted(false);
		setOpaque(false);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(getModel().isPressed() ? getBackground().darker() : getBackground());
		g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, ARC, ARC);
		g2.dispose();
		super.paintComponent(g);
	}
}
