// Stands in for the school server's contact endpoints: the org and friend trees and one teacher's profile.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class ContactsApi {

	static void register(final Backend b) {
		final Store store = b.store();

		Backend.Endpoint tree = new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				Store.User user = call.caller();
				if (user == null) {
					call.sessionTimeout();
					return;
				}
				JsonObject reply = new JsonObject();
				reply.add("teacherList", teacherList(store, user.schoolId));
				reply.add("treeList", orgTree(store, user.schoolId));
				reply.add("friend", friendTree(store, user.username));
				call.json(reply);
			}
		};
		b.on("/cloudlexueserver/lexue/common/getGroupAndTeacherTree.do", tree);
		b.on("/rs/lexue/common/getGroupAndTeacherTreeToCloud.do", tree);

		b.on("/rs/lexue/common/getTeacherInfo.do", new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				if (call.caller() == null) {
					call.sessionTimeout();
					return;
				}
				Store.User teacher = store.userByTeacherId(call.param("teacherId"));
				if (teacher == null) {
					call.text("");
					return;
				}
				String names = "";
				for (String id : teacher.departments) {
					names += (names.length() > 0 ? "," : "") + store.department(id).name;
				}
				call.json(userJson(store, teacher, names));
			}
		});
	}

	/** One entry per user and department, as the app merges them back into one user. */
	static JsonArray teacherList(Store store, String schoolId) {
		JsonArray list = new JsonArray();
		for (Store.User u : store.usersOfSchool(schoolId)) {
			if (u.departments.isEmpty()) {
				list.add(userJson(store, u, ""));
			}
			for (String id : u.departments) {
				list.add(userJson(store, u, store.department(id).name));
			}
		}
		return list;
	}

	static JsonObject userJson(Store store, Store.User u, String departmentNames) {
		JsonObject o = new JsonObject();
		o.addProperty("username", u.username);
		o.addProperty("name", u.name);
		o.addProperty("userSign", u.userSign);
		o.addProperty("sj", u.sj);
		o.addProperty("ssbmmc", departmentNames);
		o.addProperty("userId", u.userId);
		o.addProperty("teacherId", u.teacherId);
		o.addProperty("email", u.email);
		o.addProperty("sex", u.sex);
		o.addProperty("jzgno", u.jzgno);
		o.addProperty("schoolId", u.schoolId);
		Store.School school = store.school(u.schoolId);
		o.addProperty("schoolName", school == null ? "" : school.name);
		return o;
	}

	/** The school as the one root, its departments below it, and each department's teachers. */
	static JsonArray orgTree(Store store, String schoolId) {
		JsonArray roots = new JsonArray();
		Store.School school = store.school(schoolId);
		if (school != null) {
			JsonObject node = node(school.id, school.name, 1, "", 0);
			node.add("children", departments(store, schoolId, "", school.id));
			roots.add(node);
		}
		return roots;
	}

	private static JsonArray departments(Store store, String schoolId, String fatherId, String nodeFatherId) {
		List<Store.Department> list = new ArrayList<Store.Department>();
		for (Store.Department d : store.departments) {
			if (d.schoolId.equals(schoolId) && d.fatherId.equals(fatherId)) {
				list.add(d);
			}
		}
		Collections.sort(list, new Comparator<Store.Department>() {
			@Override
			public int compare(Store.Department a, Store.Department b) {
				return a.orderNum - b.orderNum;
			}
		});
		JsonArray children = new JsonArray();
		for (Store.Department d : list) {
			JsonObject node = node(d.id, d.name, 1, nodeFatherId, d.orderNum);
			JsonArray below = departments(store, schoolId, d.id, d.id);
			int order = 0;
			for (Store.User u : store.usersOfSchool(schoolId)) {
				if (u.departments.contains(d.id)) {
					below.add(person(u.teacherId, u, d.id, order++));
				}
			}
			node.add("children", below);
			children.add(node);
		}
		return children;
	}

	/** The caller's friend groups, each with its friends; a friend's node id is the teacherId. */
	static JsonArray friendTree(Store store, String username) {
		JsonArray roots = new JsonArray();
		int order = 0;
		for (Store.FriendGroup g : store.friendGroupsOf(username)) {
			JsonObject node = node(g.id, g.name, 1, "", order++);
			JsonArray children = new JsonArray();
			int i = 0;
			for (String name : g.members) {
				Store.User u = store.user(name);
				if (u != null) {
					children.add(person(u.teacherId, u, g.id, i++));
				}
			}
			node.add("children", children);
			roots.add(node);
		}
		return roots;
	}

	private static JsonObject node(String id, String text, int type, String fatherId, int orderNum) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("text", text);
		o.addProperty("type", type);
		o.addProperty("fatherId", fatherId);
		o.addProperty("orderNum", orderNum);
		o.addProperty("leaf", type == 0);
		return o;
	}

	private static JsonObject person(String id, Store.User u, String fatherId, int orderNum) {
		JsonObject o = node(id, u.name, 0, fatherId, orderNum);
		o.addProperty("username", u.username);
		o.addProperty("userId", u.userId);
		o.addProperty("userSign", u.userSign);
		o.add("children", new JsonArray());
		return o;
	}

}
