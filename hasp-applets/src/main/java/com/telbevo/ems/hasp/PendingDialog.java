/*
 * Parses the check-in XML into two lists, display rows and V2C strings, filled at the same index
 * so a list selection maps straight to its update. The constructor parses first, then rewires the
 * shared buttons, then lays out the content pane. Generate applies the selected V2C through the
 * key runtime and, on success, removes the matching row and V2C together.
 */
package com.telbevo.ems.hasp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import Aladdin.Hasp;

/**
 * Lists the pending updates of a key, one line a pending element of the XML the server returned
 * at check-in (its child elements as "name: value"). Generate applies the selected pending's
 * V2C (its v2c element) to the key; Close closes the dialog. The buttons are the applet's own,
 * reused by every dialog, so their earlier listeners are dropped.
 */
public class PendingDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final DefaultListModel<String> rows = new DefaultListModel<String>();
	/**
	 * Parallel to rows: index i in both comes from the i-th pending element, and a pending with no
	 * v2c child adds null here.
	 */
	private final List<String> v2cs = new ArrayList<String>();
	/**
	 * Holds a single space when there is nothing to report; readPending also writes parse errors
	 * here.
	 */
	private final JLabel message = new JLabel(" ");
	/** The session the applet hands on, for calls to the server. */
	private String jSessionId;

	public PendingDialog(Frame parent, String title, boolean modal, String pendingOrderXml, RoundCornerButton btnGenerate,
			RoundCornerButton btnClose, String baseUrl, final Localization localization) {
		super(parent, title, modal);
		// Runs before the JList is built on rows; a parse failure keeps any rows already added and
		// shows the exception message.
		readPending(pendingOrderXml);
		final JList<String> list = new JList<String>(rows);

		btnGenerate.setText(localization.capGenerate);
		btnClose.setText(localization.capClose);
		// Without this, a button reused from an earlier dialog would also run that dialog's
		// handlers.
		for (ActionListener l : btnGenerate.getActionListeners())
			btnGenerate.removeActionListener(l);
		for (ActionListener l : btnClose.getActionListeners())
			btnClose.removeActionListener(l);
		btnGenerate.addActionListener(e -> {
			int selected = list.getSelectedIndex();
			if (selected < 0) {
				message.setText(localization.msgSelectPending);
				return;
			}
			Hasp hasp = new Hasp(Hasp.HASP_DEFAULT_FID);
			hasp.update(v2cs.get(selected));
			if (hasp.getLastError() != Hasp.HASP_STATUS_OK) {
				message.setText(localization.errUpdatingpdate + " (" + hasp.getLastError() + ")");
				return;
			}
			// Removing at the same index in both lists keeps them aligned; with three rows,
			// removing index 1 moves the old index 2 to index 1 in each.
			rows.remove(selected);
			v2cs.remove(selected);
			message.setText(" ");
		});
		btnClose.addActionListener(e -> dispose());

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.setBackground(Color.WHITE);
		buttons.add(btnGenerate);
		buttons.add(btnClose);
		JPanel south = new JPanel(new BorderLayout());
		south.add(message, BorderLayout.NORTH);
		south.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(new JLabel(localization.capPendingUpdates), BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
	}

	public void setjSessionId(String jSessionId) {
		this.jSessionId = jSessionId;
	}

	private void readPending(String pendingOrderXml) {
		try {
			// Matches pending elements at any depth, in document order.
			NodeList pending = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(pendingOrderXml.getBytes(StandardCharsets.UTF_8)))
					.getElementsByTagName("pending");
			for (int i = 0; i < pending.getLength(); i++) {
				StringBuilder row = new StringBuilder();
				String v2c = null;
				// Walks direct children only; text nodes such as whitespace are skipped below.
				for (Node child = pending.item(i).getFirstChild(); child != null; child = child.getNextSibling()) {
					if (child.getNodeType() != Node.ELEMENT_NODE)
						continue;
					// If a pending has several v2c children, the last one wins; its text is not
					// trimmed.
					if (((Element) child).getTagName().equals("v2c")) {
						v2c = child.getTextContent();
					} else {
						// Children id 7 and count " 2 " give the row "id: 7, count: 2".
						row.append(row.length() > 0 ? ", " : "").append(((Element) child).getTagName()).append(": ")
								.append(child.getTextContent().trim());
					}
				}
				rows.addElement(row.toString());
				v2cs.add(v2c);
			}
		} catch (Exception e) {
			message.setText(e.getMessage());
		}
	}
}
