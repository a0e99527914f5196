// Stands in for the school server's database: users, schools, departments, friend groups and chat groups, in memory.
package backend;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {

	public String xmppDomain;
	public Version version;
	public List<School> schools = new ArrayList<School>();
	public List<Department> departments = new ArrayList<Department>();
	public List<User> users = new ArrayList<User>();
	public List<FriendGroup> friendGroups = new ArrayList<FriendGroup>();
	public List<Group> groups = new ArrayList<Group>();
	public List<Notice> notices = new ArrayList<Notice>();
	public List<Authentification> authentifications = new ArrayList<Authentification>();
	public List<FriendRequest> friendRequests = new ArrayList<FriendRequest>();
	public List<Mail> mails = new ArrayList<Mail>();
	public List<MailCopy> mailCopies = new ArrayList<MailCopy>();
	public int mailSeq = 1000;
	public List<NoticeSort> noticeSorts = new ArrayList<NoticeSort>();
	public List<NoticeColumn> noticeColumns = new ArrayList<NoticeColumn>();
	public List<Folder> folders = new ArrayList<Folder>();
	public List<DiskFile> files = new ArrayList<DiskFile>();
	public List<Share> shares = new ArrayList<Share>();
	/** Last number given to a new comment, file or share batch. */
	public int docSeq = 100;
	public List<DxMail> dxMails = new ArrayList<DxMail>();
	public List<DxMailCopy> dxMailCopies = new ArrayList<DxMailCopy>();
	public int dxMailSeq = 100;
	public List<CalendarName> calendars = new ArrayList<CalendarName>();
	public List<CalendarEvent> calendarEvents = new ArrayList<CalendarEvent>();
	public int calendarSeq = 5000;
	public List<Asset> assets = new ArrayList<Asset>();
	public List<AppRecord> appRecords = new ArrayList<AppRecord>();
	public List<PostFile> postFiles = new ArrayList<PostFile>();
	/** Last number given to an uploaded post file. */
	public int postSeq = 100;
	/** Chat screenshots other clients put on the server, by path (/screenShot/x.png); content in Base64. */
	public Map<String, String> screenShots = new HashMap<String, String>();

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
		public List<MailFile> attachments = new ArrayList<MailFile>();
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

	/** A school notice, the users it goes to and those who have read it. */
	public static class Notice {
		public String id;
		public List<String> receivers = new ArrayList<String>();
		public List<String> readers = new ArrayList<String>();
		public String columnId;
		public String title;
		public String info;
		public String publisher;
		public String time;
		public List<NoticeFile> attachs = new ArrayList<NoticeFile>();
		public List<NoticeComment> comments = new ArrayList<NoticeComment>();
	}

	/** A first-level notice sort; columns hang under it. */
	public static class NoticeSort {
		public String code;
		public String text;
	}

	public static class NoticeColumn {
		public String id;
		public String sortCode;
		public String text;
	}

	/** A notice's attachment; content is its text. */
	public static class NoticeFile {
		public String id;
		public String fileName;
		public String fileType;
		public String content;
	}

	/** A comment on a notice; parentId "" for a top-level one. */
	public static class NoticeComment {
		public String id;
		public String parentId = "";
		public String user;
		public String content;
		public String time;
		public List<String> likedBy = new ArrayList<String>();
	}

	/** A folder of a user's network disk; the root folder is "document". */
	public static class Folder {
		public String id;
		public String owner;
		public String parentId;
		public String name;
		public String time;
	}

	/** A file of a user's network disk; content is its text. favoredBy: users who keep it in their sky drive favourites. */
	public static class DiskFile {
		public String id;
		public String owner;
		public String folderId;
		public String name;
		public String content;
		public String time;
		public List<String> favoredBy = new ArrayList<String>();
	}

	/** A file shared to a user (batch = one sharing act). */
	public static class Share {
		public String fileId;
		public String from;
		public String to;
		public String remark;
		public String time;
		public int batch;
		public int shift;
		public int downloaded;
	}

	/** One mail as written; each owner's copy of it is a MailCopy. */
	public static class Mail {
		public String id;
		public String sender;
		public String subject;
		public String message;
		public String sendDate;
		public List<MailReceiver> receivers = new ArrayList<MailReceiver>();
		public List<MailFile> attachments = new ArrayList<MailFile>();
	}

	/** A receiver: a userId, or an outside e-mail address. */
	public static class MailReceiver {
		public String receiver;
		public String receiverName;
		public String receiverType;
	}

	/** An attachment; content in Base64. */
	public static class MailFile {
		public String id;
		public String fileName;
		public String filePath;
		public int fileSize;
		public String content;
	}

	/** A user's copy of a mail in one of the folders inbox, sendbox, groupbox, draftbox, garbage. */
	public static class MailCopy {
		public String id;
		public String mailId;
		public String owner;
		public String folder;
		public String from;
		public int readed;
		public int star;
	}

	/** One of a user's calendars (the spinner of a new activity). */
	public static class CalendarName {
		public String id;
		public String owner;
		public String calendarName;
	}

	/** A calendar event of owner: eventType "active" (activity) or "arrange" (task, eventStatus "0" open, "1" done); times in epoch ms. */
	public static class CalendarEvent {
		public String id;
		public String owner;
		public String eventType;
		public String title;
		public long startDate;
		public long endDate;
		public int wholeDay;
		public Integer priority;
		public Integer privacy;
		public String calendarNameId;
		public String eventStatus;
	}

	/** An asset (device), its fields named as the asset system names them (lsh: its code, sbmc: its name...); room: the code of the room it stands in. */
	public static class Asset {
		public String room;
		public Map<String, String> fields = new HashMap<String, String>();
	}

	/** A user's application in a web app (app: leave, place or repair) with the fields of its form. */
	public static class AppRecord {
		public String app;
		public String owner;
		public String time;
		public String state;
		public Map<String, String> fields = new HashMap<String, String>();
	}

	/** A file in a folder of the posts data center: type photo or video; sync "1" once published to the screens; content and thumb (a video's picture) in Base64. */
	public static class PostFile {
		public String id;
		public String folderId;
		public String type;
		public String fileName;
		public String sync;
		public String content;
		public String thumb;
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
