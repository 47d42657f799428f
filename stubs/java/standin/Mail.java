/*
 * Part of the stand-in for the game's server (GameServer): each role's mailbox.
 */
package standin;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests, and what they are answered with (fields in wire order; the client's reader named):
 * <pre>
 * 4151 try: int me, string receiver → 4152: byte 1, int code, int receiverId (its role id); or   (SendMailModel)
 *      byte 2 its box is full, 3 no such role, 6 oneself
 * 4153 send: int me, int code, int receiverId, string receiver, string title, byte hasText, [string text],
 *      byte hasMoney, [int silver], byte hasItem, [byte bag place] → 4154: byte 1; byte 0 for another code,
 *      or without the silver or the item; the silver and the item leave the sender: 2501: int -silver,
 *      2508: byte 0, byte place (Items); the receiver, in the game, gets 4159
 * 4155 the list: int me → 4156: u16 n, n × {int id, byte unread, byte fromPlayer, [string sender if 1],   (MailModel)
 *      string title, byte hasAttachment, byte stored}
 * 4157 read: int me, int id; the mail is read → 4158: int id, string title, byte 0 read, byte fromPlayer,  (EmailDetailModel)
 *      [string sender], string date, byte stored, [int 14 days left if not], byte hasItem, [short icon,
 *      string name, byte type, byte count], int silver, byte hasText, [string text]
 * 4161 delete: int me, int id → 4162: byte 1, int id; or byte 0
 * 4163 delete the read ones: int me → 4164: byte 1
 * 4165 keep: int me, int id → 4166: byte 1, int id; or byte 0, int id
 * 4167 take the attachment: int me, int id → the silver: 2501: int silver; the item into the first
 *      free place: 2502: byte 2, ITEM (Items); then 4168: byte 1; byte 0 with a full bag for an item
 * 4159 the new-mail notice: int unread mails, to a role in the game when a mail comes   (MessageCenterModel)
 * </pre>
 */
public class Mail {
	/** A mail in a box. */
	public static class Letter {
		public int id;
		/** null from the system */
		public String from;
		public String title, text, date = LocalDate.now().toString();
		public int silver;
		public Items.Item item;
		public boolean unread = true, stored;
	}

	private final GameServer server;
	private final Map<Role, List<Letter>> boxes = new HashMap<>();
	/** The code each sender's last try (4151) gave. */
	private final Map<Session, Integer> codes = new HashMap<>();
	private int lastId;
	/** The mails a box holds at most. */
	static final int BOX = 20;

	Mail(GameServer server) {
		this.server = server;
		server.on(4151, this::tryTo);
		server.on(4153, this::send);
		server.on(4155, this::list);
		server.on(4157, this::read);
		server.on(4161, this::delete);
		server.on(4163, this::deleteRead);
		server.on(4165, this::keep);
		server.on(4167, this::take);
	}

	public synchronized List<Letter> box(Role r) {
		return boxes.computeIfAbsent(r, k -> new ArrayList<>());
	}

	/** Puts the letter in the role's box; the role's player, in the game, hears of it. */
	public void deliver(Role to, Letter l) throws IOException {
		l.id = ++lastId;
		box(to).add(l);
		int unread = 0;
		for (Letter o : box(to)) {
			unread += o.unread ? 1 : 0;
		}
		for (Session o : server.world.players()) {
			if (o.role == to) {
				o.send(new Msg(4159).i(unread));
			}
		}
	}

	private Role role(String name) {
		for (Account a : server.accounts.byName.values()) {
			for (Role r : a.roles) {
				if (r.name.equals(name)) {
					return r;
				}
			}
		}
		return null;
	}

	private Letter letter(Session s, int id) {
		for (Letter l : box(s.role)) {
			if (l.id == id) {
				return l;
			}
		}
		return null;
	}

	private void tryTo(Session s, Body body) throws IOException {
		body.readInt();
		Role to = role(body.str());
		if (to == null) {
			s.send(new Msg(4152).b(3));
		} else if (to == s.role) {
			s.send(new Msg(4152).b(6));
		} else if (box(to).size() >= BOX) {
			s.send(new Msg(4152).b(2));
		} else {
			codes.put(s, ++lastId);
			s.send(new Msg(4152).b(1).i(lastId).i(to.id));
		}
	}

	private void send(Session s, Body body) throws IOException {
		body.readInt();
		Integer code = codes.remove(s);
		boolean right = code != null && code == body.readInt();
		body.readInt();
		Role to = role(body.str());
		Letter l = new Letter();
		l.from = s.role.name;
		l.title = body.str();
		l.text = body.readByte() == 1 ? body.str() : null;
		l.silver = body.readByte() == 1 ? body.readInt() : 0;
		int place = body.readByte() == 1 ? body.readByte() : -1;
		Items.Held h = server.items.held(s.role);
		l.item = place >= 0 ? h.bag[place] : null;
		if (!right || to == null || l.silver > h.silver || place >= 0 && l.item == null) {
			s.send(new Msg(4154).b(0));
			return;
		}
		if (l.silver > 0) {
			h.silver -= l.silver;
			s.send(new Msg(2501).i(-l.silver));
		}
		if (l.item != null) {
			h.bag[place] = null;
			s.send(new Msg(2508).b(0).b(place));
		}
		deliver(to, l);
		s.send(new Msg(4154).b(1));
	}

	private void list(Session s, Body body) throws IOException {
		Msg m = new Msg(4156).s(box(s.role).size());
		for (Letter l : box(s.role)) {
			m.i(l.id).b(l.unread ? 1 : 0).b(l.from != null ? 1 : 0);
			if (l.from != null) {
				m.str(l.from);
			}
			m.str(l.title).b(l.silver > 0 || l.item != null ? 1 : 0).b(l.stored ? 1 : 0);
		}
		s.send(m);
	}

	private void read(Session s, Body body) throws IOException {
		body.readInt();
		Letter l = letter(s, body.readInt());
		if (l == null) {
			return;
		}
		l.unread = false;
		Msg m = new Msg(4158).i(l.id).str(l.title).b(0).b(l.from != null ? 1 : 0);
		if (l.from != null) {
			m.str(l.from);
		}
		m.str(l.date).b(l.stored ? 1 : 0);
		if (!l.stored) {
			m.i(14);
		}
		m.b(l.item != null ? 1 : 0);
		if (l.item != null) {
			m.s(l.item.low & 0xffff).str(l.item.name).b(l.item.type).b(l.item.num);
		}
		m.i(l.silver).b(l.text != null ? 1 : 0);
		if (l.text != null) {
			m.str(l.text);
		}
		s.send(m);
	}

	private void delete(Session s, Body body) throws IOException {
		body.readInt();
		Letter l = letter(s, body.readInt());
		if (l != null) {
			box(s.role).remove(l);
			s.send(new Msg(4162).b(1).i(l.id));
		} else {
			s.send(new Msg(4162).b(0));
		}
	}

	private void deleteRead(Session s, Body body) throws IOException {
		box(s.role).removeIf(l -> !l.unread);
		s.send(new Msg(4164).b(1));
	}

	private void keep(Session s, Body body) throws IOException {
		body.readInt();
		int id = body.readInt();
		Letter l = letter(s, id);
		if (l != null) {
			l.stored = true;
		}
		s.send(new Msg(4166).b(l != null ? 1 : 0).i(id));
	}

	private void take(Session s, Body body) throws IOException {
		body.readInt();
		Letter l = letter(s, body.readInt());
		Items.Held h = server.items.held(s.role);
		int free = h.free();
		if (l == null || l.item != null && free < 0) {
			s.send(new Msg(4168).b(0));
			return;
		}
		if (l.silver > 0) {
			h.silver += l.silver;
			s.send(new Msg(2501).i(l.silver));
			l.silver = 0;
		}
		if (l.item != null) {
			l.item.place = free;
			h.bag[free] = l.item;
			s.send(l.item.write(new Msg(2502).b(2)));
			l.item = null;
		}
		s.send(new Msg(4168).b(1));
	}
}
