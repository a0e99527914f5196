/*
 * A peer sends two screenshot links on the backend, one to a missing file and one to the seeded
 * green image, plus a plain text. The test checks each row's inline picture by rendering it to a
 * bitmap. It opens the viewer and reads a pixel of the image its HTML points to. It then copies
 * the text and forwards it to another contact through the long-press menu. Last, three pushed
 * notes gather under a system-message chat; tapping each must open the mail, notice or document
 * screen, the mail one with its mail id. The NATIVE graphics mode lets the pictures render real
 * pixels.
 */
package com.belterix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.AllFriendsActivity;
import com.belterix.BrowseImageActivity;
import com.belterix.CommonTabActivity;
import com.belterix.OneToOneActivity;
import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.host.Peer;
import com.belterix.mail_2.MessageToMailActivity;
import com.belterix.mydocument.MyDocumentActivity;
import com.belterix.notify.NoticeMainActivty;

import java.net.URL;

import backend.Backend;

/** Acting on a message: copy, forward to a contact, a screenshot in the chat and its viewer (one the server lacks keeps the default picture), open the screen a mail, notice or file note names. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageActionsTest {

	/** The colour of the seed screenshot /screenShot/a.png. */
	private static final int GREEN = 0xff00a000;

	private Backend backend;
	private Peer li;
	private Peer wang;

	@Before
	public void servers() throws Exception {
		backend = Backend.start(0);
		li = new Peer("t02", "t02pwd");
		wang = new Peer("t03", "t03pwd");
	}

	@After
	public void stop() {
		li.close();
		wang.close();
		backend.stop();
	}

	@Test
	public void messageActions() throws Exception {
		final Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitForXmpp(30000));
		// Points at a path the server does not hold, so its row must keep the default picture.
		Ui.say(li, "t01@localhost", "旧截图 http://127.0.0.1:" + backend.port() + "/cloudlexueserver/getfile.do?path=/screenShot/gone.png");
		host.run(300);
		Ui.say(li, "t01@localhost", "看截图 http://127.0.0.1:" + backend.port() + "/cloudlexueserver/getfile.do?path=/screenShot/a.png");
		host.run(300);
		Ui.say(li, "t01@localhost", "周五交教案");
		final ListView recent = (ListView) tabs.findViewById(R.id.friend_listview);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Ui.row(recent, "周五交教案") != null;
			}
		}, 30000));
		Ui.tap(recent, "李娜");
		OneToOneActivity chat = host.waitForTop(OneToOneActivity.class, 10000);
		ListView list = (ListView) chat.findViewById(R.id.chatListview);
		// A final copy for the anonymous condition, since list is reassigned later.
		final ListView shots = list;
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// Waits until the downloaded image has replaced the default picture in the row.
				return Ui.row(shots, "看截图") != null && picture(shots, "看截图") == GREEN;
			}
		}, 30000));
		assertNotEquals(GREEN, picture(list, "旧截图"));
		open(host, list, "看截图", BrowseImageActivity.class);
		// The viewer loads HTML into its WebView; the last data passed to loadDataWithBaseURL is
		// read back.
		String html = Shadows.shadowOf((WebView) host.top().findViewById(R.id.ontoone_image_wv)).getLastLoadDataWithBaseURL().data;
		// Cuts the image URL from after "src='" (five characters) to the next "' ".
		URL shown = new URL(html.substring(html.indexOf("src='") + 5, html.indexOf("' ")));
		// Fetches that URL directly and reads pixel (20, 15), which must be the seed colour.
		assertEquals(GREEN, BitmapFactory.decodeStream(shown.openStream()).getPixel(20, 15));
		host.back();
		// Menu labels carry a space between their two characters, so the item text must match
		// exactly.
		menu(host, list, "周五交教案", "复 制");
		ClipboardManager clip = (ClipboardManager) host.context().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("周五交教案", clip.getText().toString());

		menu(host, list, "周五交教案", "转 发");
		AllFriendsActivity choose = host.waitForTop(AllFriendsActivity.class, 10000);
		ListView tree = (ListView) choose.findViewById(R.id.lv_forward_friend_tree);
		Ui.tap(tree, "北辰实验中学");
		host.idle();
		Ui.tap(tree, "数学组");
		host.idle();
		Ui.tap(tree, "王强");
		host.idle();
		// The send button of the dialog that follows picking the contact.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_send).performClick();
		// After forwarding, the app opens the chat with the chosen contact.
		chat = host.waitForTop(OneToOneActivity.class, 10000);
		assertEquals("王强", ((TextView) chat.findViewById(R.id.headview_title_text)).getText().toString());
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Ui.got(wang, "周五交教案");
			}
		}, 30000));
		host.back();
		host.waitForTop(CommonTabActivity.class, 10000);
		// The text before "#$" is what the row shows. The mail note ends with mailId=m1, which the
		// mail screen must receive as an intent extra.
		backend.push().send("t01", "李娜给您发送了一封邮件#$defb6e7f908749bd97162ea3058c7b81,mailId=m1$");
		backend.push().send("t01", "教务处发布了新公告#$92d216aec74647b6bf9ee54d51e42e24$");
		backend.push().send("t01", "李娜给您分享了文件#$44ebc2c78f6f4d2f9cfa7dc09624dbd4$");
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Ui.row(recent, "系统消息") != null;
			}
		}, 30000));
		// All three notes gather under a single system-message row.
		Ui.tap(recent, "系统消息");
		chat = host.waitForTop(OneToOneActivity.class, 10000);
		list = (ListView) chat.findViewById(R.id.chatListview);
		open(host, list, "一封邮件", MessageToMailActivity.class);
		assertEquals("m1", host.top().getIntent().getStringExtra("mailId"));
		host.back();
		open(host, list, "新公告", NoticeMainActivty.class);
		host.back();
		open(host, list, "分享了文件", MyDocumentActivity.class);
	}

	/** The colour amid the first picture of the message, as its chat row draws it. */
	private static int picture(ListView list, String message) {
		// Assumes styled text and takes its first ImageSpan; a message without a picture would
		// fail here.
		Spanned text = (Spanned) ((TextView) Ui.row(list, message).findViewById(R.id.chat_row_msg)).getText();
		Drawable d = text.getSpans(0, text.length(), ImageSpan.class)[0].getDrawable();
		// The drawable is drawn at its own bounds on a 200 by 200 canvas. Its centre must fall
		// inside the canvas, or getPixel throws.
		Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		d.draw(new Canvas(b));
		return b.getPixel(d.getBounds().centerX(), d.getBounds().centerY());
	}

	/** Taps the message and waits for the screen it opens. */
	private static void open(Host host, final ListView list, final String message, Class<? extends Activity> screen) {
		// Waits for the chat first, since each call may follow a back from the screen opened
		// before.
		host.waitForTop(OneToOneActivity.class, 10000);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Ui.row(list, message) != null;
			}
		}, 30000));
		// Clicks the message view inside the row, not the row itself.
		Ui.row(list, message).findViewById(R.id.chat_row_msg).performClick();
		host.waitForTop(screen, 10000);
	}

	/** Long-presses the message and picks the item of its menu. */
	private static void menu(Host host, ListView list, String message, String item) {
		// Idles first so the row exists. The menu item is then found by its text in the dialog's
		// list.
		host.idle();
		Ui.row(list, message).findViewById(R.id.chat_row_msg).performLongClick();
		host.idle();
		Ui.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), item);
		host.idle();
	}
}
