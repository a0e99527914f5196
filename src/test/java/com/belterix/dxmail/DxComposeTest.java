/*
 * Starts a Daxing mail from 李娜's profile, so she is already a receiver. The test then adds 王强 from
 * the department tree and 赵敏 via search, and checks she shows as chosen after switching to 南山小学.
 * It attaches a camera photo and a file from my files, sends, and checks the store. The selection
 * counts in the picker header and group rows carry over from one picker step to the next, as does
 * the school switch. The checks cover the stored receivers, one mail copy per owner's folder, and
 * the attachments' Base64 content.
 */
package com.belterix.dxmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.belterix.CommonTabActivity;
import com.belterix.PersonalMessage;
import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mail_2.MyfileActivity;
import com.belterix.mail_2.daxingmail.DxSendMailActivity;
import com.belterix.mail_2.daxingmail.MailChooseContactsActivity;
import com.belterix.mail_2.daxingmail.MailChooseSchoolActivity;

import backend.Backend;
import backend.Store;

/** Mail to a friend from the profile; more receivers from the department tree, the search and another school, a photo from the camera and a file from my files; they get it with both. */
@RunWith(RobolectricTestRunner.class)
public class DxComposeTest {

	private Backend backend;

	@Before
	public void server() throws Exception {
		System.setProperty("backend.daxing", "true");
		backend = Backend.start(0);
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void composeFromProfileWithPickerAndSend() throws Exception {
		final Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitForXmpp(30000));
		PersonalMessage profile = Dx.friendProfile(host, tabs, "李娜");
		profile.findViewById(R.id.rl_sendMail).performClick();
		DxSendMailActivity compose = host.waitForTop(DxSendMailActivity.class, 10000);
		compose.findViewById(R.id.sendMail_iv_adduser).performClick();

		// 数学组里加上王强(李娜已选)
		final MailChooseContactsActivity picker = host.waitForTop(MailChooseContactsActivity.class, 10000);
		final ListView tree = (ListView) picker.findViewById(R.id.lv_mailchoosecontacts_tree);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Dx.row(tree, "数学组") != null;
			}
		}, 30000));
		// "(1/2)" means one of 数学组's two members is already selected, 李娜, who came with the
		// profile.
		assertEquals("(1/2)", Dx.text(Dx.row(tree, "数学组"), R.id.tv_mailrost_num));
		Dx.row(tree, "数学组").findViewById(R.id.lin_mailrost_name).performClick();
		host.idle();
		Dx.row(tree, "王强").findViewById(R.id.ib_mailrost_name).performClick();
		host.idle();
		// The picker's done button counts all selected receivers: 李娜 plus 王强 makes 2.
		assertEquals("完成(2)", Dx.text(picker, R.id.headview_right_text));

		// 搜索“赵”，选赵敏(南山小学)
		picker.findViewById(R.id.et_search_keyword).performClick();
		host.idle();
		// Tapping the search field opens a dialog, found as the latest showing dialog that
		// contains the search list.
		final Dialog search = Dx.dialog(R.id.searchList);
		((EditText) search.findViewById(R.id.et_search_keyword)).setText("赵");
		// The search runs on this button after the keyword is typed.
		search.findViewById(R.id.btn_cancel_search).performClick();
		final ListView found = (ListView) search.findViewById(R.id.searchList);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Dx.row(found, "赵敏(南山小学)") != null;
			}
		}, 30000));
		Dx.click(found, Dx.row(found, "赵敏(南山小学)"));
		host.idle();
		// Adding 赵敏 from the search makes 3 selected.
		assertEquals("完成(3)", Dx.text(picker, R.id.headview_right_text));

		// 换到南山小学：赵敏在教务处里已选
		picker.findViewById(R.id.mailchoosecontacts_rel_chooseschool).performClick();
		MailChooseSchoolActivity schools = host.waitForTop(MailChooseSchoolActivity.class, 10000);
		final ExpandableListView groups = (ExpandableListView) schools.findViewById(R.id.mailchooseschool_exlv);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return groups.getExpandableListAdapter() != null;
			}
		}, 30000));
		assertEquals("北辰实验中学", Dx.text(schools, R.id.mailchooseschool_currentschool_tv));
		// Group 0 is expanded so the school rows are shown, because Dx.row only searches shown
		// rows.
		groups.expandGroup(0);
		host.idle();
		Dx.click(groups, Dx.row(groups, "南山小学"));
		host.waitForTop(MailChooseContactsActivity.class, 10000);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Dx.row(tree, "教务处") != null;
			}
		}, 30000));
		assertEquals("南山小学", Dx.text(picker, R.id.mailchoosecontacts_tv_schoolname));
		// "(1/1)" shows that 赵敏, picked from the search, counts as selected in 南山小学's 教务处.
		assertEquals("(1/1)", Dx.text(Dx.row(tree, "教务处"), R.id.tv_mailrost_num));
		picker.findViewById(R.id.headview_right_text).performClick();

		host.waitForTop(DxSendMailActivity.class, 10000);
		host.idle();
		((EditText) compose.findViewById(R.id.sendMail_ed_title)).setText("期末监考安排");
		((EditText) compose.findViewById(R.id.sendMail_ed_message)).setText("请查收监考表。");
		compose.findViewById(R.id.sendMail_iv_takephoto).performClick();
		host.idle();
		// The fake camera returns bytes 1, 2, 3, which become the first attachment; Base64 of 0x01
		// 0x02 0x03 is "AQID", as checked at the end.
		host.takePhoto(new byte[] { 1, 2, 3 });
		assertEquals("1", Dx.text(compose, R.id.sendMail_tv_add_attachment));
		// The file is written under the user's notes folder before my files opens, so it can be
		// picked as row 0.
		File file = new File(Environment.getExternalStorageDirectory(), "belterix/t01@localhost/notes/监考表.txt");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "周一 张伟".getBytes("UTF-8"));
		compose.findViewById(R.id.sendMail_iv_myfile).performClick();
		MyfileActivity files = host.waitForTop(MyfileActivity.class, 10000);
		((ListView) files.findViewById(R.id.nativefile_main_list)).performItemClick(null, 0, 0);
		files.findViewById(R.id.nativefile_main_bt).performClick();
		host.waitForTop(DxSendMailActivity.class, 10000);
		assertEquals("2", Dx.text(compose, R.id.sendMail_tv_add_attachment));
		compose.findViewById(R.id.headview_right_text).performClick();
		// Sending closes the compose screen and returns to the profile it was opened from.
		host.waitForTop(PersonalMessage.class, 30000);

		Store store = backend.store();
		Store.DxMail mail = store.dxMails.get(store.dxMails.size() - 1);
		assertEquals("期末监考安排", mail.subject);
		assertTrue(mail.message.startsWith("请查收监考表。"));
		List<String> receivers = new ArrayList<String>();
		for (Store.DxReceiver r : mail.receivers) {
			// Each receiver is flattened to "id name type school" and sorted, so the check does
			// not depend on stored order.
			receivers.add(r.receiver + " " + r.receiverName + " " + r.type + " " + r.schoolname);
		}
		Collections.sort(receivers);
		assertEquals("[T1002 李娜 member 北辰实验中学, T1003 王强 member 北辰实验中学, T1004 赵敏 member 南山小学]", receivers.toString());
		List<String> boxes = new ArrayList<String>();
		for (Store.DxMailCopy c : store.dxMailCopies) {
			if (c.mailId.equals(mail.id)) {
				boxes.add(c.owner + " " + c.folder);
			}
		}
		Collections.sort(boxes);
		// One copy per owner: the sender's copy in sendbox, and one inbox copy for each of the
		// three receivers.
		assertEquals("[t01 sendbox, t02 inbox, t03 inbox, t04 inbox]", boxes.toString());
		// the camera's photo and the file, as they were written
		Map<String, String> attached = new TreeMap<String, String>();
		for (Store.MailFile a : mail.attachments) {
			// The camera file name carries a date-time stamp, so it is replaced with IMG; the
			// TreeMap sorts keys for a stable string.
			attached.put(a.fileName.replaceAll("IMG_\\d{8}_\\d{6}", "IMG"), a.content);
		}
		assertEquals("{IMG.png=AQID, 监考表.txt=" + Base64.getEncoder().encodeToString("周一 张伟".getBytes("UTF-8")) + "}", attached.toString());
	}
}
