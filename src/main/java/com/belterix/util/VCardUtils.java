/*
 * Loads a user's vCard over an XMPP connection and returns its avatar as a Bitmap, a byte stream
 * or a byte count. It also decodes bitmaps from app resources or from any stream. Each method
 * builds a new VCard per call, so nothing is cached between calls.
 */
package com.belterix.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;

public class VCardUtils {
	public static Bitmap getUserImage(XMPPConnection conn, String user) throws XMPPException {
		VCard vcard = new VCard();
		// A load failure reaches the caller as XMPPException, while the stream variant below only
		// logs it.
		vcard.load(conn, user);
		Bitmap bitmap;
		if (vcard != null && vcard.getAvatar() != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(vcard.getAvatar());
			// decodeStream returns null for bytes it cannot decode, so a null Bitmap can mean
			// either no avatar or unreadable image data.
			bitmap = BitmapFactory.decodeStream(bais);
		} else {
			bitmap = null;
		}
		return bitmap;
	}

	public static Bitmap getBitmapFromResource(Context context, int rid) {
		Resources res = context.getResources();
		return BitmapFactory.decodeResource(res, rid);
	}

	public static Bitmap getUserImage(InputStream inputStream) {
		return BitmapFactory.decodeStream(inputStream);
	}

	public static ByteArrayInputStream getUserImageImputStream(XMPPConnection conn, String user) throws XMPPException, InterruptedException {
		ByteArrayInputStream bais = null;
		VCard vcard = new VCard();
		try {
			// A failed load is only logged, and the avatar check below runs on this call's empty
			// card, so null is returned.
			vcard.load(conn, user);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (vcard != null && vcard.getAvatar() != null) {
			bais = new ByteArrayInputStream(vcard.getAvatar());
		}
		return bais;
	}

	public static long getIconSize(XMPPConnection conn, String user) throws XMPPException {
		VCard vcard = new VCard();
		vcard.load(conn, user);
		if (vcard != null && vcard.getAvatar() != null) {
			// The size is the raw avatar byte count, for example 2048 for a 2048-byte image, and 0
			// means the card has no avatar.
			return vcard.getAvatar().length;
		} else {
			return 0;
		}
	}
}
