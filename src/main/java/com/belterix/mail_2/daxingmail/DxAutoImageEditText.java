/*
 * An EditText that turns typed recipient text into image chips. A separator typed at the cursor
 * (ASCII comma, full-width comma or full-width period, or a space), the Enter key or the IME Done
 * action calls commitByCharacter. That method uses the inner tokenizer to find the current token,
 * builds a DxReceiverDTO, reports it through DeleteCallback, and replaces the text with a
 * SpannableString that carries a bitmap-drawn DxRecipientChip span followed by two spaces. A tap
 * or a first Delete redraws a chip in its pressed look and records its span range in
 * focuseStart/focuseEnd. A second Delete removes the chip and reports it. Flags shared by the key,
 * touch and TextWatcher handlers carry state between these events.
 */
package com.belterix.mail_2.daxingmail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.QwertyKeyListener;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.mail_2.daxingmail.bin.DxReceiverDTO;
import com.belterix.mail_2.daxingmail.bin.DxRecipientChip;
import com.belterix.mail_2.info.RecipientEntry;

public class DxAutoImageEditText extends EditText implements TextView.OnEditorActionListener{
	
	/**
	 * The three punctuation marks are the token boundaries the tokenizer scans for; the space
	 * further down only triggers a commit in the watcher and in commitChip and is not a boundary.
	 */
	private static final char COMMIT_CHAR_COMMA_CH = '，';
	
	private static final char COMMIT_CHAR_COMMA_EN = ',';
	
	private static final char COMMIT_CHAR_PERIOD_CH = '。';
	
	private static final char COMMIT_CHAR_SPACE = ' ';
	
	
	/**
	 * Created only by the two-argument constructor, so the other constructors leave it null;
	 * enoughToFilter returns false in that case.
	 */
	private RecipientsEditorTokenizer mTokenizer = null;
	
	/**
	 * Chip picked by a tap or by the first Delete press; removeChip and unselectChip act on it.
	 */
	private DxRecipientChip currentChip = null;
	
	private RecipientTextWatcher mTextWatcher;
	
	/**
	 * True while a chip is shown pressed: the next Delete removes it, while the next tap or text
	 * change deselects it.
	 */
	private boolean isSelect = false;
	
	/**
	 * Set by the watcher when a space triggered the commit, so createChip swaps the trailing space
	 * for a comma; createChip clears it again.
	 */
	private boolean isSpace = false;
	
	/**
	 * True only for the duration of a commit started by Enter or Done, making createChip append a
	 * comma to the destination.
	 */
	private boolean isEnter = false;
	
	/**
	 * Span start and end of the selected chip, both -1 when no chip is selected; removeChip
	 * deletes from here to two characters past the end.
	 */
	private int focuseStart = -1;
	
	private int focuseEnd = -1;
	
	/**
	 * DTO handed in by append(DxReceiverDTO); used by the next commit instead of a freshly built
	 * one.
	 */
	private DxReceiverDTO info;
	
	/**
	 * Set by append and cleared after the next commit, so only one chip uses info.
	 */
	private boolean isAddUser = false;
	
	/**
	 * False while uncommitted text follows the last chip; onFocusChanged appends a comma on blur
	 * in that case, which forces a commit.
	 */
	private boolean isOver = false;

	/**
	 * Set by beforeTextChanged when text changes while a chip is selected; together with
	 * selectBeforeStart and selectChar, it makes onTextChanged and afterTextChanged move the typed
	 * character to the end of the text.
	 */
	private boolean isSelectBefore = false;

	/**
	 * Tells afterTextChanged to re-append selectChar after onTextChanged has deleted it from its
	 * original place.
	 */
	private boolean isSelectDel = false;

	private int selectBeforeStart = -1;

	private char selectChar;

	public DxAutoImageEditText(Context context) {
		super(context);
	}

	/**
	 * Only this constructor loads chip sizes and drawables and installs the tokenizer, the watcher
	 * and the Done listener; constructChipSpan throws without mChipBackground, and createChip
	 * turns that into a null chip.
	 */
	public DxAutoImageEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	
		mChipHeight = context.getResources().getDimensionPixelSize(R.dimen.chip_height);
		mChipPadding = context.getResources().getDimensionPixelSize(R.dimen.chip_padding);
		mChipFontSize = context.getResources().getDimensionPixelSize(R.dimen.chip_text_size);
		sSelectedTextColor = context.getResources().getColor(android.R.color.white);
		mChipBackgroundPressed = context.getResources().getDrawable(R.drawable.shape_autoimageeditext_press);
		mChipBackground = context.getResources().getDrawable(R.drawable.shape_autoimageeditext_unpress);

		mTokenizer = new RecipientsEditorTokenizer(context);
		mTextWatcher = new RecipientTextWatcher();
		addTextChangedListener(mTextWatcher);
		setOnEditorActionListener(this);
		// Suggestions are turned off on top of whatever input type the attributes set.
		setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	}

	public DxAutoImageEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Done commits the pending token exactly like Enter in onKeyDown; isEnter brackets the commit
	 * so createChip adds a comma, and isOver marks the text as committed.
	 */
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		boolean result = false;
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			isEnter = true;
			commitByCharacter();
			isOver = true;
			result = true;
			isEnter = false;
		}
		
		return result;
	}

	/**
	 * onAddListen fires on every commit that builds a chip, with isuser true when the DTO came
	 * from append; onDeleListen fires on chip removal, with isuser true when receiver name and
	 * receiver differ.
	 */
	public interface DeleteCallback{
		public void onDeleListen(DxReceiverDTO deleItem,boolean isuser);
		public void onAddListen(DxReceiverDTO deleItem,boolean isuser);
	}
	
	/**
	 * Must be set before the first commit, because commitChip calls onAddListen on it directly.
	 */
	private DeleteCallback deletecallback = null;
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection connection = super.onCreateInputConnection(outAttrs);
		int imeActions = outAttrs.imeOptions&EditorInfo.IME_MASK_ACTION;
		// IME_ACTION_DONE is 6, so any action sharing a bit with it (GO 2, SEARCH 3, SEND 4, NEXT
		// 5, PREVIOUS 7) is replaced; for example GO gives 2&6=2, its bits are XOR-cleared and
		// DONE is set, while NONE (1&6=0) is left alone.
		if ((imeActions&EditorInfo.IME_ACTION_DONE) != 0) {
			// clear the existing action
			outAttrs.imeOptions ^= imeActions;
			// set the DONE action
			outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
		}
		// Clearing this flag makes the IME show the action key instead of a plain newline key.
		if ((outAttrs.imeOptions&EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
			outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		}
		outAttrs.actionLabel = "完成";
		return connection;
	}
	
	/**
	 * Pixel sizes from dimension resources: fixed bitmap height, horizontal padding on each side,
	 * and the text size applied in ellipsizeText.
	 */
	private int mChipHeight;
	
	private int mChipPadding;
	
	private int mChipFontSize;
	
	private int sSelectedTextColor;
	
	private Drawable mChipBackgroundPressed;
	
	private Drawable mChipBackground;
	
	/**
	 * The token runs from the tokenizer's start to the cursor; the cursor is shown again whether
	 * or not a chip was made, since selecting a chip hides it.
	 */
	private void commitByCharacter() {
		Editable editable = getText();
		int end = getSelectionEnd();
		int start = mTokenizer.findTokenStart(editable, end);
		if (shouldCreateChip(start, end)) {
			commitChip(start, end, editable);
		}
		setCursorVisible(true);
	}

	private boolean shouldCreateChip(int start, int end) {
		boolean isAllRight = enoughToFilter();
		// The name reads inverted: hasNoChip is true when a chip span already overlaps the range,
		// so a chip is created only for a non-empty token with no chip in it.
		boolean hasNoChip = alreadyHasChip(start, end);
		return isAllRight && !hasNoChip;
	}

	/**
	 * Recomputes the token from the current selection rather than using the caller's range; false
	 * when there is no cursor (-1), no tokenizer, or a zero-length token. For example, "a,b" with
	 * the cursor at 3 gives start 2 and length 1, so it returns true.
	 */
	private boolean enoughToFilter() {
		Editable text = getText();
		int end = getSelectionEnd();
		if (end < 0 || mTokenizer==null) {
			return false;
		}
		int start = mTokenizer.findTokenStart(text, end);
		if (end - start < 1) {
			return false;
		}
		
		return true;
	}

	/**
	 * getSpans returns every chip overlapping [start, end], so a chip touching the range also
	 * counts.
	 */
	private boolean alreadyHasChip(int start, int end) {
		DxRecipientChip[] chips = getText().getSpans(start, end, DxRecipientChip.class);
		if ((chips == null) || (chips.length == 0)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns false for a blank token and true once a chip has been committed. It builds the chip
	 * from the trimmed token but replaces the raw text up to the cursor, including the separator
	 * just typed.
	 */
	private boolean commitChip(int start, int end, Editable editable) {
		int tokenEnd = mTokenizer.findTokenEnd(editable, start);
		char charAt;
		// Looks one character past the boundary: for "bob, x" from start 0, findTokenEnd gives 3
		// and charAt(4) is a space, so tokenEnd becomes 4 and the token text becomes "bob,".
		if ( (editable.length() > tokenEnd + 1) && ( (charAt = editable.charAt(tokenEnd + 1)) == COMMIT_CHAR_COMMA_CH || 
				charAt == COMMIT_CHAR_COMMA_EN ||  charAt == COMMIT_CHAR_PERIOD_CH || charAt == COMMIT_CHAR_SPACE)) {
			tokenEnd++;
		}
		
		// Typing "bob," gives start 0 and cursor 4; findTokenEnd returns 3, so text is "bob" while
		// tempstr is "bob,".
		String text = editable.toString().substring(start, tokenEnd).trim();
		String tempstr = editable.toString().substring(start, end);
		clearComposingText();
		
		if ((text == null) || (text.length() <= 0) || text.equals(" ") || text.equals("")) {
			return false;
		}
		RecipientEntry trimedEntry = new RecipientEntry(text, tempstr);
		
		if (trimedEntry != null) {
			QwertyKeyListener.markAsReplaced(editable, start, end, "");
			DxReceiverDTO dxinfo;
			// Typed entries get the token as both receiver and name; removeChip later relies on
			// that equality to report them with isuser false.
			if (isAddUser) {
				dxinfo = info;
			}else{
				dxinfo = new DxReceiverDTO();
				dxinfo.setReceiver(text);
				dxinfo.setReceiverType("normal");
				dxinfo.setReceiverName(text);
			}
			
			if (dxinfo != null) {
				deletecallback.onAddListen(dxinfo, isAddUser);
				isAddUser = false;
			}
			
			// Unpressed and committing, so the chip text carries two trailing spaces; onKeyDown's
			// offset-2 and removeChip's focuseEnd+2 depend on that gap.
			CharSequence chipText = createChip(dxinfo, trimedEntry, false,true);
			if (chipText != null && start > -1 && end > -1) {
				// Replaces exactly start to cursor (tempstr's length), so any text after the
				// cursor stays after the chip.
				editable.replace(start, tempstr.length()+start, chipText);
			}
			
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * Splits at the three punctuation separators only; spaces just before a token are skipped, but
	 * spaces never end one.
	 */
	private class RecipientsEditorTokenizer implements MultiAutoCompleteTextView.Tokenizer {
		
		private Context mContext;

		public RecipientsEditorTokenizer(Context context) {
			mContext = context;
		}

		@Override
		public int findTokenStart(CharSequence text, int cursor) {
			int i = cursor;
	
			// A separator right before the cursor belongs to the token being committed, so it is
			// stepped over before scanning back. For "ann, bob," with the cursor at 9, the scan
			// starts at 8, stops after the comma at 3, then skips the space, giving 5.
			if (i > 0 ) {
				char c = text.charAt(i - 1);
				if (c == COMMIT_CHAR_COMMA_EN || c == COMMIT_CHAR_COMMA_CH || c == COMMIT_CHAR_PERIOD_CH) {
					i--;
				}
			}
			
			while ((i > 0)) {
				char c = text.charAt(i - 1);
				if (c == COMMIT_CHAR_COMMA_EN || c == COMMIT_CHAR_COMMA_CH || c == COMMIT_CHAR_PERIOD_CH) {
					break;
				} else {
					i--;
				}
			}
			while( i < cursor && text.charAt(i) == ' ') {
				i++;
			}

			return i;
		}

		@Override
		public int findTokenEnd(CharSequence text, int cursor) {
			int i = cursor;
			int len = text.length();

			while ( i < len ) {
				char c = text.charAt(i);
				if (c == COMMIT_CHAR_COMMA_EN || c == COMMIT_CHAR_COMMA_CH || c == COMMIT_CHAR_PERIOD_CH) {
					return i;
				} else {
						i++;
				}
			}
			return len;
		}

		@Override
		public CharSequence terminateToken(CharSequence text) {
			int i = text.length();
			if (i > 0) {
				char c = text.charAt(i - 1);
				if (c == COMMIT_CHAR_COMMA_EN || c == COMMIT_CHAR_COMMA_CH || c == COMMIT_CHAR_PERIOD_CH || c == COMMIT_CHAR_SPACE) {
					return text;
				}
			}
			String separator = ", ";
			
			if (text instanceof Spanned) {
				SpannableString sp = new SpannableString(text + separator);
				TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
				return sp;
			} else {
				return text + separator;
			}
		}
	}
	
	/**
	 * The destination must be non-empty, because its last character is read. The span covers only
	 * the destination, and on commit two spaces follow it. For example, on Enter "bob" becomes
	 * "bob," and the result is "bob,  " with the span on [0,4).
	 */
	private SpannableString createChip(DxReceiverDTO info, RecipientEntry entry, boolean pressed,boolean isCommit) {
		String displayName = entry.getDisplayName();
		String destinationName = entry.getDestination();
		char last = destinationName.charAt(destinationName.length()-1);
		// Parsed as (space-ended and isSpace) or isEnter: a space commit swaps its trailing space
		// for a comma, and an Enter commit just appends one.
		if (last == ' ' && isSpace || isEnter) {
			if (last == ' ' && isSpace) {
				isSpace = true;
				destinationName = destinationName.substring(0, destinationName.length()-1);
			}
			destinationName += ",";
		}
		entry.setDestination(destinationName);
		if (TextUtils.isEmpty(displayName)) {
			return null;
		}
		int start = getSelectionEnd();
		
		int tokenStart = mTokenizer.findTokenStart(getText(), start);
		// From here on, start is the span length, not a text offset.
		start = destinationName.length();
		
		SpannableString chipText;
		// Redraws for select or unselect pass isCommit false, so no trailing spaces are added and
		// the spaces already in the text are kept.
		if ( !isCommit) {
			chipText = new SpannableString(destinationName);
		}else{
			if (isCommit && isSpace && !isEnter) {	
				chipText = new SpannableString(destinationName+"  ");
				isSpace = false;
			}else{
				chipText = new SpannableString(destinationName+"  ");
			}
		} 

		// constructChipSpan throws when mChipBackground was never loaded; the caller then gets
		// null and skips the replacement.
		try {
			DxRecipientChip chip = constructChipSpan(entry, tokenStart, pressed, false);
			chip.setInfo(info);
			chipText.setSpan(chip, 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (NullPointerException e) {
			return null;
		}
		
		return chipText;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		int offset = getSelectionEnd();
		int tokenStart = mTokenizer.findTokenStart(getText(), offset);
		// Losing focus with uncommitted text appends a comma; the watcher sees it as a separator
		// and commits the pending token.
		if ( !focused && !isOver && getText().length() > 0) {
			getText().append(",");
		}
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;
		if (!isFocused()) {
			consumed = super.onTouchEvent(event);
		}else{
			consumed = super.onTouchEvent(event);
			
			final int action = event.getAction();
			
			// All chip handling happens on ACTION_UP while focused; other events keep the default
			// behaviour.
			if (action == MotionEvent.ACTION_UP) {
				if (isSelect) {
					isSelect = false;
					unselectChip(currentChip);
				}
				boolean isSelCur = false;
				if (currentChip != null) {
					isSelCur = currentChip.isSelected();
				}
				
				if ( !isSelCur) {
					float x = event.getX();
					float y = event.getY();
					int offset = getOffsetForPosition(x, y);
					offset = putOffsetInRange(offset);
					// focuseStart/focuseEnd still hold the range of the chip just deselected, so
					// tapping it again only moves the cursor to the end.
					if (offset >= focuseStart && offset <= focuseEnd) {
						currentChip = null;
						focuseStart = -1;
						focuseEnd = -1;
						setSelection(getText().length());
						setCursorVisible(true);
					}else{
						// Any tap that does not hit a chip also sends the cursor to the end, so a
						// tap never places the cursor inside the text.
						currentChip = findChip(offset);
						if (currentChip != null) {
							selectChip(currentChip);
							setCursorVisible(false);
							isSelect = true;
						    consumed = true;
						}else{
							focuseStart = -1;
							focuseEnd = -1;
							setSelection(getText().length());
							setCursorVisible(true);
						}
					}
				}
			}
		}
		
		return consumed;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// 删除键：第一次选中前面的chip，第二次删除选中的chip
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			if ( !isSelect) {
				int offset = this.getSelectionStart();
				// Each chip is followed by two spaces, so stepping back two characters lands on
				// the chip's span end, which findChip counts as inside. For example, with "bob,  "
				// and the cursor at 6, the offset becomes 4.
				offset = offset - 2;
				currentChip = findChip(offset);
				if (currentChip != null) {
					selectChip(currentChip);
					setCursorVisible(false);
					isSelect = true;
				    consumed = true;
				}else{
					consumed = super.onKeyDown(keyCode, event);
				}
				
			}else{
				isSelect = false;
				removeChip(currentChip);
				consumed = true;
			}
		}else if (keyCode == KeyEvent.KEYCODE_ENTER) {
			// 点击回车时，对输入框进行分词
			isEnter = true;
			commitByCharacter();
			isOver = true;
			consumed = true;
			isEnter = false;
		}
		else{
			consumed = super.onKeyDown(keyCode, event);
		}
		
		return consumed;
	}

	/**
	 * Nothing is deleted when no range is recorded, but the chip is always marked unselected and
	 * the range is always cleared.
	 */
	private void removeChip(DxRecipientChip chip) {
		Editable editable = getText();
		int translen = editable.length();
		if (focuseStart != -1 && focuseEnd != -1) {
			// Removes the chip text plus its two trailing spaces, clamped to the text length when
			// the chip sits near the end.
			if (translen < focuseEnd+2) {
				editable.delete(focuseStart, translen);
			}else{
				editable.delete(focuseStart, focuseEnd+2);
			}
			
			getText().removeSpan(chip);
			if (deletecallback != null) {
				// Receiver name equal to receiver marks a typed entry (see commitChip); a
				// differing name marks one added through append.
				if (chip.getInfo().getReceiverName().equals(chip.getInfo().getReceiver())) {
					deletecallback.onDeleListen(chip.getInfo(), false);
				}else{
					deletecallback.onDeleListen(chip.getInfo(), true);
				}
			}
		}
		chip.setSelected(false);
		focuseStart = -1;
		focuseEnd = -1;
	}

	/**
	 * Records the span range first, then swaps that exact range for a pressed-look chip without
	 * trailing spaces, leaving the existing two spaces after it.
	 */
	private void selectChip(DxRecipientChip currentChip) {
		setCursorVisible(false);
		focuseStart = getChipStart(currentChip);
		focuseEnd = getChipEnd(currentChip);
		Editable editable = getText();
		
		CharSequence chipText = createChip(currentChip.getInfo(), currentChip.getEntry(), true,false);
		if (chipText != null) {
			
			if (focuseStart != -1 && focuseEnd != -1 && !TextUtils.isEmpty(chipText) ) {
				editable.replace(focuseStart, focuseEnd, chipText);
			}
			getText().removeSpan(currentChip);
		} 
		
		if (currentChip != null) {
			currentChip.setSelected(true);
		}
	}

	/**
	 * Rebuilds the chip unpressed over the recorded range; the replacement happens only when the
	 * text extends past focuseEnd.
	 */
	private void unselectChip(DxRecipientChip currentChip) {
		setCursorVisible(false);
		Editable editable = getText();
		
		CharSequence chipText = createChip(currentChip.getInfo(), currentChip.getEntry(), false,false);
		if (chipText != null) {
			if (focuseStart != -1 && focuseEnd != -1 && editable.length() > focuseEnd && !TextUtils.isEmpty(chipText)) {
				editable.replace(focuseStart, focuseEnd, chipText);
				editable.removeSpan(findChip(focuseEnd));
			}
		} 
		
		if (currentChip != null) {
			currentChip.setSelected(false);
		}
	}
	
	/**
	 * The range is inclusive at both ends, so an offset on the boundary matches whichever chip
	 * getSpans lists first; returns null when no chip matches.
	 */
	private DxRecipientChip findChip(int offset) {
		DxRecipientChip[] chips = getText().getSpans(0, getText().length(), DxRecipientChip.class);
		for (DxRecipientChip chip : chips) {
			int start = getChipStart(chip);
			int end = getChipEnd(chip);
			if (offset >= start && offset <= end) {
				return chip;
			}
		}
		return null;
	}
	
	private int getChipStart(DxRecipientChip chip) {
		return getText().getSpanStart(chip);
	}
	
	private int getChipEnd(DxRecipientChip chip) {
		return getText().getSpanEnd(chip);
	}
	
	/**
	 * Offsets inside the text, before any trailing spaces, are walked left over spaces that lie
	 * outside any chip. For "bob,  ann," with the chip on [0,4], a tap at 5 moves to 4 and hits
	 * the chip. Offsets in the trailing spaces are returned as is.
	 */
	private int putOffsetInRange(int o) {
		int offset = o;
		Editable text = getText();
		int length = text.length();
		int realLength = length;
		for (int i = length - 1; i >= 0; i--) {
			if (text.charAt(i) == ' ') {
				realLength--;
			}else{
				break;
			}
		}
		
		if ( offset < realLength ) {
			Editable editable = getText();
			// Can end at -1 when only spaces lie to the left.
			while(offset >= 0 && findText(editable, offset) == -1 && findChip(offset) == null) {
				offset--;
			}
		}
		
		return offset;
	}
	
	/**
	 * Returns -1 for a space and the offset itself for any other character.
	 */
	private int findText(Editable text, int offset) {
		if (text.charAt(offset) == ' ') {
			return -1;
		}else{
			return offset;
		}
	}
	
	/**
	 * The space is deliberately not included here, unlike the commit triggers.
	 */
	private boolean isEnd(char last) {
		return last == COMMIT_CHAR_COMMA_EN || last == COMMIT_CHAR_COMMA_CH || last == COMMIT_CHAR_PERIOD_CH;
	}

	/**
	 * Renders the bitmap in the pressed or normal look and wraps it in a drawable sized to the
	 * bitmap; throws NullPointerException when the normal background is missing.
	 */
	private DxRecipientChip constructChipSpan(RecipientEntry contact, int start,
			boolean pressed, boolean leaveIconSpace) throws NullPointerException {
		if (mChipBackground == null) {
			throw new NullPointerException("chipview***Unable to render any chips as setChipDimensions was not called.");
		}

		Layout layout = getLayout();
		TextPaint paint = getPaint();
		float defaultSize = paint.getTextSize();
		int defaultColor = paint.getColor();
		Bitmap tmpBitmap;
		
		if (pressed) {
			tmpBitmap = createSelectedChip(contact, paint, layout);
		} else {
			tmpBitmap = createUnselectedChip(contact, paint, layout, leaveIconSpace);
		}

		Drawable result = new BitmapDrawable(getResources(), tmpBitmap);
		result.setBounds(0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight());

		DxRecipientChip chipSpan = new DxRecipientChip(result, contact, start);

		// Reset textSize and color
		paint.setTextSize(defaultSize);
		paint.setColor(defaultColor);

		return chipSpan;
	}

	private Bitmap createUnselectedChip(RecipientEntry contact, TextPaint paint, Layout layout,
			boolean leaveBlankIconSpacer) {
		final int height = mChipHeight;
		float[] widths = new float[1];
		paint.getTextWidths(" ", widths);
		CharSequence ellipsizedText = createChipDisplayText(contact);
		// The text may take the view's usable width minus one space; longer names end with an
		// ellipsis.
		ellipsizedText = ellipsizeText(ellipsizedText, paint,
		calculateAvailableWidth(false) - widths[0]);
		int textWidth = (int) FloatMath.floor(paint.measureText(ellipsizedText, 0, ellipsizedText.length()));
		// The bitmap is the text width plus padding on both sides; for example, 80px of text with
		// 10px padding gives a 100px-wide chip of fixed height.
		final int width = textWidth + mChipPadding * 2;

		Bitmap tmpBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(tmpBitmap);

		Drawable background = mChipBackground;
		if (background != null) {
			background.setBounds(0, 0, width, height);
			background.draw(canvas);
			paint.setColor(getContext().getResources().getColor(android.R.color.black));
			canvas.drawText(ellipsizedText, 0, ellipsizedText.length(), mChipPadding,
					getTextYOffset((String) ellipsizedText, paint, height), paint);
		}

		return tmpBitmap;
	}

	/**
	 * Same layout as the normal chip, but drawn on the pressed background with white text.
	 */
	private Bitmap createSelectedChip(RecipientEntry contact, TextPaint paint, Layout layout) {
		final int height = mChipHeight;
		float[] widths = new float[1];
		paint.getTextWidths(" ", widths);
		CharSequence ellipsizedText = createChipDisplayText(contact);

		ellipsizedText = ellipsizeText(ellipsizedText, paint,
		calculateAvailableWidth(true) - widths[0]);

		int textWidth = (int) FloatMath.floor(paint.measureText(ellipsizedText, 0, ellipsizedText.length()));
		final int width = textWidth + mChipPadding * 2;

		Bitmap tmpBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(tmpBitmap);

		if (mChipBackgroundPressed != null) {
			mChipBackgroundPressed.setBounds(0, 0, width, height);
			mChipBackgroundPressed.draw(canvas);
			paint.setColor(sSelectedTextColor);
			canvas.drawText(ellipsizedText, 0, ellipsizedText.length(), mChipPadding,getTextYOffset((String) ellipsizedText, paint, height), paint);
			Rect backgroundPadding = new Rect();
			mChipBackgroundPressed.getPadding(backgroundPadding);
		}
		return tmpBitmap;
	}
	
	/**
	 * Get the text to display in the chip.
	 */
	private String createChipDisplayText(RecipientEntry entry) {
		String name = entry.getDisplayName();
		String address = entry.getDestination();
		// A name equal to the destination is dropped, so the address alone is shown.
		if (TextUtils.isEmpty(name) || TextUtils.equals(name, address)) {
			name = null;
		}
		
		if (address != null) {
			// A destination such as Name <addr> is reduced to the first parsed address.
			Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(address);
			if (tokens != null && tokens.length > 0) {
				address = tokens[0].getAddress();
			}
		}
		
		if (TextUtils.isEmpty(name)) {
			if (!TextUtils.isEmpty(address)) {
				name = address;
			} else {
				Rfc822Token token = new Rfc822Token(name, address, null);
				name = token.toString();
			}
		}
		
		return name;
	}
	
	private int getTextYOffset(String text, TextPaint paint, int height) {
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		int textHeight = bounds.bottom - bounds.top;
		// Baseline that centres the text's bounding box. For example, height 40, text height 20
		// and descent 5 give 40 - 10 - 5 = 25.
		int offset = height - (height - textHeight) / 2 - (int) paint.descent();

		return offset;

	}

	private CharSequence ellipsizeText(
		CharSequence text, TextPaint paint, float maxWidth) {
			// Sets the shared paint to the chip font size before measuring; constructChipSpan
			// restores it.
			paint.setTextSize(mChipFontSize);
        return TextUtils.ellipsize(text, paint, maxWidth,TextUtils.TruncateAt.END);
    }
	
	/**
	 * The pressed flag does not change the result: the view width minus its horizontal padding and
	 * both chip paddings.
	 */
	private float calculateAvailableWidth(boolean chipPressed) {
		return getWidth() - getPaddingLeft() - getPaddingRight() - (mChipPadding * 2);
	}

	/**
	 * TextWatcher that listens for user typed characters and triggers chip replacement.
	 */
	private class RecipientTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// Emptying the field strips any chip spans that are left over.
			if (TextUtils.isEmpty(s)) {
				Spannable span = getText();
				DxRecipientChip[] chips = span.getSpans(0, getText().length(), DxRecipientChip.class);
				for (DxRecipientChip chip : chips) {
					span.removeSpan(chip);
				}
			}else if(isSelectDel && !isSelect){
				isSelectDel = false;
				getText().append(selectChar);
			}
			else{
				int len = s.length();
				int translen = length();
				int end = translen-1;
				
				if (len > 0) {
					char last;
					
					// Checks the character just before the cursor, or index 0 when the cursor is
					// at the start.
					end = getSelectionEnd() == 0 ? 0 : getSelectionEnd() - 1;
					if (len > 1) {
						if (end != (translen - 1)) {
							last = s.charAt(end);
						}else{
							last = s.charAt(translen - 1);
						}
					}else{
						last = s.charAt(translen - 1);
					}
					
					if(last == COMMIT_CHAR_COMMA_CH || last == COMMIT_CHAR_COMMA_EN || 
							last == COMMIT_CHAR_PERIOD_CH || last == COMMIT_CHAR_SPACE){
						// A lone separator or space in an empty field is deleted rather than
						// committed.
						if (len == 1) {
							getText().delete(0, 1);
							setCursorVisible(true);
						}else if (end > 3 && s.charAt(end-1) == ' ' && s.charAt(end-2) == ' ' && isEnd(s.charAt(end-3))) {
							getText().delete(end, end+1);
							setCursorVisible(true);
						}else if (last == ' ') {
							isSpace = true;
							commitByCharacter();
							isOver = true;
						}else{
							isSpace = false;
							commitByCharacter();
							isOver = true;
						}
						
					}else{
						isOver = false;
					}
				}

			} 
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// A change while a chip is selected first deselects it and puts the cursor at the end,
			// remembering where the change began.
			if (isSelect) {
				isSelectBefore = true;
				selectBeforeStart = start;
				isSelect = false;
				unselectChip(currentChip);
				currentChip = null;
				focuseStart = -1;
				focuseEnd = -1;
				setSelection(getText().length());
				setCursorVisible(true);
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (start != getText().length() && !isSelect) {
				setCursorVisible(false);
			}
			
			if (isSelectBefore) {
				if (!isSelect) {
					// Only a single inserted character is moved: it is cut from where it was typed
					// and re-added at the end by afterTextChanged.
					if (count == 1 && before == 0) {
						if (selectBeforeStart != -1) {
							selectChar = s.charAt(selectBeforeStart);
							getText().delete(selectBeforeStart, selectBeforeStart+1);
							selectBeforeStart = -1;
							isSelectBefore = false;
							isSelectDel = true;
						}
					}
				}
				
			}

			// On deletions that reach into a chip span, the whole token is deleted together with
			// the one character after it (normally its separator). For example, a token starting
			// at 6 with its comma at 9 removes [6,10).
			if (before > count) {
				int selStart = getSelectionStart();
				int selEnd = getSelectionEnd();
				int tokenStart = mTokenizer.findTokenStart(getText(), selEnd);
				mTokenizer.findTokenEnd(getText(), tokenStart);

				if (selEnd != tokenStart) {
					DxRecipientChip[] repl = getText().getSpans(selStart,
							selEnd,DxRecipientChip.class);

					if (repl.length > 0) {
						Editable editable = getText();
						int tokenStart1 = mTokenizer.findTokenStart(editable, selStart);
						int tokenEnd = mTokenizer.findTokenEnd(editable, tokenStart1);
						tokenEnd = tokenEnd + 1;
						// Clamped so a token without a trailing separator can be deleted at the
						// end of the text.
						if (tokenEnd > editable.length()) {
							tokenEnd = editable.length();
						}

						editable.delete(tokenStart1, tokenEnd);
						getText().removeSpan(repl[0]);
					}
				}
			}
		}
	}

	/**
	 * The appended comma reaches the watcher as a separator, which commits the name as a chip
	 * using this DTO.
	 */
	public void append(DxReceiverDTO info) {
		String text = info.getReceiverName()+",";
		
		// Set before the emptiness check, so the flag stays on even when that check returns early.
		isAddUser = true;
		if (TextUtils.isEmpty(text) || TextUtils.getTrimmedLength(text) == 0) {
			return;
		}
		this.info = info;
		getText().append(text);
	
	}
	
	public void setDeleteCallback(DeleteCallback listener){
		this.deletecallback = listener;
	}

}
