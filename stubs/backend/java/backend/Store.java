// Stands in for the school server's database: users, schools, departments, friend groups and chat groups, in memory.
package backend;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Store {

	public String xmppDomain;
	public Version version;
	public List<School> schools = new ArrayList<School>();
	public List<Department> departments = new ArrayList<Department>();
	public List<User> users = new ArrayList<User>();
	public List<FriendGroup> friendGroups = new ArrayList<FriendGroup>();
	public List<Group> groups = new ArrayList<Group>();
	public List<MailCopy> mailCopies = new ArrayList<MailCopy>();
	public List<Notice> notices = new ArrayList<Notice>();
	public List<Authentification> authentifications = new ArrayList<Authentification>();
	public List<FriendRequest> friendRequests = new ArrayList<FriendRequest>();
	public List<DxMail> dxMails = new ArrayList<DxMail>();
	public List<DxMailCopy> dxMailCopies = new ArrayList<DxMailCopy>();
	public int dxMailSeq = 100;

	public static class Version {
		public String version;
		public String info;
		public String time;
		public boolean upgrade;
		public boolean force;
		public String apk;
	}

	public static class School {
		public String id;
		public String name;
	}

	public static class Department {
		public String id;
		public String schoolId;
		public String fatherId;
		public String name;
		public int orderNum;
	}

	public static class User {
		public String username;
		public String password;
		public String userId;
		public String teacherId;
		public String roleId;
		public String name;
		public String sex;
		public String email;
		public String sj;
		public String jzgno;
		public String userSign;
		public String schoolId;
		public boolean system;
		public List<String> departments = new ArrayList<String>();

		public String jid(Store store) {
			return username + "@" + store.xmppDomain;
		}
	}

	public static class FriendGroup {
		public String id;
		public String owner;
		public String name;
		public List<String> members = new ArrayList<String>();
	}

	/** One line of owner's friend-verification list, about address; invite: it began as address inviting owner (type 7). */
	public static class Authentification {
		public String owner;
		public String address;
		public String name;
		public String school;
		public String type;
		public boolean invite;
	}

	/** A friend request waiting for to's answer; groupId is from's group for to. */
	public static class FriendRequest {
		public String from;
		public String to;
		public String groupId;
	}

	/** A mail of the Daxing mail (receivers by teacherId or department); each owner's copy of it is a DxMailCopy. */
	public static class DxMail {
		public String id;
		public String sender;
		public String subject;
		public String message;
		public String sendDate;
		public List<DxReceiver> receivers = new ArrayList<DxReceiver>();
	}

	/** A receiver as the app sends it: a teacherId (type member), a department id (type department) or an address. */
	public static class DxReceiver {
		public String receiver;
		public String receiverName;
		public String receiverType;
		public String type;
		public String schoolname;
		public int receType;
	}

	/** A user's copy of a DxMail in inbox, sendbox, groupbox, draftbox or garbage. */
	public static class DxMailCopy {
		public String mailFolderId;
		public String mailId;
		public String owner;
		public String folder;
		public int readed;
		public int star;
	}

	public static class Group {
		public String id;
		public String name;
		public String owner;
		public String info;
		public String announcement;
		public String scrq;
		public List<String> members = new ArrayList<String>();
	}

	/** One user's copy of a mail in one of the user's folders (inbox, sendbox, draftbox...). */
	public static class MailCopy {
		public String mailFolderId;
		public String owner;
		public String folder;
		public boolean readed;
	}

	/** A school notice, the users it goes to and those who have read it. */
	public static class Notice {
		public String id;
		public List<String> receivers = new ArrayList<String>();
		public List<String> readers = new ArrayList<String>();
	}

	public static Store load(File file) throws IOException {
		String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		Store store = new Gson().fromJson(json, Store.class);
		String domain = System.getProperty("backend.xmppDomain");
		if (domain != null && domain.length() > 0) {
			store.xmppDomain = domain;
		} else if (store.xmppDomain == null) {
			store.xmppDomain = "localhost";
		}
		return store;
	}

	public User user(String username) {
		for (User u : users) {
			if (u.username.equals(username)) {
				return u;
			}
		}
		return null;
	}

	public User userByTeacherId(String teacherId) {
		for (User u : users) {
			if (!u.system && u.teacherId.equals(teacherId)) {
				return u;
			}
		}
		return null;
	}

	/** The local part of a JID, or the name itself when it has no "@". */
	public static String node(String jid) {
		if (jid == null) {
			return null;
		}
		int at = jid.indexOf('@');
		return at < 0 ? jid : jid.substring(0, at);
	}

	public School school(String id) {
		for (School s : schools) {
			if (s.id.equals(id)) {
				return s;
			}
		}
		return null;
	}

	public Department department(String id) {
		for (Department d : departments) {
			if (d.id.equals(id)) {
				return d;
			}
		}
		return null;
	}

	public List<User> usersOfSchool(String schoolId) {
		List<User> list = new ArrayList<User>();
		for (User u : users) {
			if (!u.system && u.schoolId.equals(schoolId)) {
				list.add(u);
			}
		}
		return list;
	}

	public List<FriendGroup> friendGroupsOf(String username) {
		List<FriendGroup> list = new ArrayList<FriendGroup>();
		for (FriendGroup g : friendGroups) {
			if (g.owner.equals(username)) {
				list.add(g);
			}
		}
		return list;
	}

	public FriendGroup friendGroup(String owner, String id) {
		for (FriendGroup g : friendGroupsOf(owner)) {
			if (g.id.equals(id)) {
				return g;
			}
		}
		return null;
	}

	/** The owner's group holding friend, or null when they are not friends. */
	public FriendGroup friendGroupWith(String owner, String friend) {
		for (FriendGroup g : friendGroupsOf(owner)) {
			if (g.members.contains(friend)) {
				return g;
			}
		}
		return null;
	}

	/** Writes or rewrites the line about address in owner's list. */
	public Authentification authentification(String owner, String address, String name, String type) {
		Authentification a = null;
		for (Authentification x : authentifications) {
			if (x.owner.equals(owner) && x.address.equals(address)) {
				a = x;
			}
		}
		if (a == null) {
			a = new Authentification();
			a.owner = owner;
			a.address = address;
			authentifications.add(a);
		}
		User u = user(address);
		School s = u == null ? null : school(u.schoolId);
		a.name = name;
		a.school = s == null ? "" : s.name;
		a.type = type;
		a.invite = a.invite || "7".equals(type);
		return a;
	}

	public List<Group> groupsOf(String username) {
		List<Group> list = new ArrayList<Group>();
		for (Group g : groups) {
			if (g.members.contains(username)) {
				list.add(g);
			}
		}
		return list;
	}

}
