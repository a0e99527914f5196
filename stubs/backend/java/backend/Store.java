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

	public static class Group {
		public String id;
		public String name;
		public String owner;
		public String info;
		public String announcement;
		public String scrq;
		public List<String> members = new ArrayList<String>();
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
