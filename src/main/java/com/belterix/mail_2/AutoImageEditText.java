/*
 * Turns typed recipient text into chip images inside an EditText. When a comma, full-width comma,
 * full-width period or space is typed, or Enter/Done is pressed, the token before the cursor is
 * replaced by a SpannableString that carries a RecipientChip span drawn from a bitmap. A
 * TextWatcher triggers these commits after each edit. A tap or the first delete press selects a
 * chip and redraws it with the pressed background, and a second delete press removes it. Fields
 * such as currentChip, focuseStart/focuseEnd, isSelect, isSpace, isEnter and isOver carry
 * selection and commit state between these handlers, and a DeleteCallback hears each add and
 * removal.
 */
package com.belterix.mail_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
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
import com.belterix.mail_2.info.RecevicerInfo;
import com.belterix.mail_2.info.RecipientChip;
import com.belterix.mail_2.info.RecipientEntry;

public class AutoImageEditText extends EditText implements TextView.OnEditorActionListener {

    /**
     * Separators that end a recipient. afterTextChanged commits on any of the four, but the inner
     * tokenizer splits only on the comma and the two full-width marks, so a space stays inside a
     * token.
     */
    private static final char COMMIT_CHAR_SPACE = ' ';
    private static final char COMMIT_CHAR_COMMA_EN = ',';
    private static final char COMMIT_CHAR_COMMA_CH = '，';
    private static final char COMMIT_CHAR_PERIOD_CH = '。';
    /**
     * Assigned only by the two-argument constructor, like the chip sizes, text colour and both
     * backgrounds.
     */
    private RecipientsEditorTokenizer mTokenizer = null;
    private int mChipHeight;
    private int mChipPadding;
    /**
     * Chip last found by a tap or delete press; it counts as selected while isSelect is true.
     */
    private RecipientChip currentChip = null;
    private Drawable mChipBackground;
    private Drawable mChipBackgroundPressed;
    private RecipientTextWatcher mTextWatcher;
    /**
     * True from the tap or first delete press that highlights a chip until the next tap, edit or
     * delete consumes the selection.
     */
    private boolean isSelect = false;
    /**
     * Set when a typed space triggers the commit, so createChip strips that space and appends a
     * comma instead.
     */
    private boolean isSpace = false;
    /**
     * True only for the duration of a commitByCharacter call made from Enter or Done, which makes
     * createChip append a comma.
     */
    private boolean isEnter = false;
    /**
     * focuseStart and focuseEnd hold the span bounds of the selected chip, or -1 when no chip is
     * selected.
     */
    private int focuseStart = -1;
    private int focuseEnd = -1;
    private int mChipFontSize;
    /**
     * Set by append(RecevicerInfo) so the next commit uses the supplied info rather than building
     * a "normal" one from the typed text.
     */
    private boolean isAddUser = false;
    private RecevicerInfo info;
    /**
     * True after a commit and false after any non-separator character; on blur, onFocusChanged
     * appends a comma only while it is false.
     */
    private boolean isOver = false;
    private int sSelectedTextColor;
    /**
     * isSelectBefore, selectBeforeStart, isSelectDel and selectChar move a character typed while a
     * chip is selected. onTextChanged cuts it from its position and afterTextChanged appends it at
     * the end.
     */
    private boolean isSelectBefore = false;
    private boolean isSelectDel = false;
    private int selectBeforeStart = -1;
    private char selectChar;

    public AutoImageEditText(Context context) {
        super(context);
    }

    public AutoImageEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mChipHeight = context.getResources().getDimensionPixelSize(R.dimen.chip_height);
        mChipPadding = context.getResources().getDimensionPixelSize(R.dimen.chip_padding);
        mChipFontSize = context.getResources().getDimensionPixelSize(R.dimen.chip_text_size);
        sSelectedTextColor = context.getResources().getColor(android.R.color.white);
        mChipBackgroundPressed = context.getResources().getDrawable(R.drawable.shape_autoimageeditext_press);
        mChipBackground = context.getResources().getDrawable(R.drawable.shape_autoimageeditext_unpress);
        mTokenizer = new RecipientsEditorTokenizer(context);
        mTextWatcher = new RecipientTextWatcher();;
        addTextChangedListener(mTextWatcher);
        setOnEditorActionListener(this);
        // ORs in the no-suggestions flag while keeping the input type bits already set from the
        // XML attributes.
        setInputType(getInputType()|EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    public AutoImageEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Done commits the token under the cursor with isEnter set, so the chip text ends in a comma.
     * It returns true only for Done; other actions fall back to default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE){
            //enter
            isEnter = true;
            commitByCharacter();
            isOver = true;
            isEnter = false;
            handled = true;
        }
        return handled;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection inputConnection= super.onCreateInputConnection(outAttrs);
        // Isolates the action field of imeOptions. IME_ACTION_DONE is 6, so the bitwise test
        // passes for any action sharing bit 2 or 4, such as SEND (4). UNSPECIFIED (0) and NONE (1)
        // fail the test and are left as they are.
        int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
        if ((imeActions & EditorInfo.IME_ACTION_DONE) != 0) {
            // clear the existing action
            outAttrs.imeOptions ^= imeActions;
            // set the DONE action
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
        }
        // Clearing NO_ENTER_ACTION makes the keyboard's Enter key fire the action, which reaches
        // onEditorAction, instead of inserting a newline.
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        // Replaces the action button caption with a fixed label.
        outAttrs.actionLabel = "完成";

        return inputConnection;
    }

    /**
     * Commits the token that runs from the previous separator up to the cursor, but only when it
     * is non-empty and no chip span already overlaps it. The cursor is shown again whether or not
     * a chip was made.
     */
    private void commitByCharacter() {
        final Editable editable = getText();
        int end = getSelectionEnd();
        int start = mTokenizer.findTokenStart(editable, end);
        if (shouldCreateChip(start, end)) {
            commitChip(start, end, editable);
        }
        setCursorVisible(true);
    }

    private boolean shouldCreateChip(int start, int end) {
        return enoughToFilter() && !alreadyHasChip(start, end);
    }

    /**
     * Recomputes the token from the current selection end. It returns false when there is no
     * cursor (end < 0), no tokenizer, or an empty token. Example: for "a@b" with the cursor at 3,
     * start is 0 and the length is 3, so it returns true.
     */
    private boolean enoughToFilter() {
        boolean can = true;
        final Editable text = getText();
        int end = getSelectionEnd();
        if (end < 0 || mTokenizer == null) {
            can = false;
        } else {
            int start = mTokenizer.findTokenStart(text, end);
            if (end - start < 1) {
                can = false;
            }
        }
        return can;
    }

    /**
     * Any RecipientChip span overlapping start..end means the token has already been turned into a
     * chip.
     */
    private boolean alreadyHasChip(int start, int end) {
        RecipientChip[] chips = getText().getSpans(start, end, RecipientChip.class);
        if (chips == null || chips.length == 0) {
            return false;
        }
        return true;
    }

    private boolean commitChip(int start, int end, Editable editable) {
        boolean can = true;
        // tokenEnd is the first comma or full-width mark at or after start, or the text length.
        int tokenEnd = mTokenizer.findTokenEnd(editable, start);
        // When the character after that separator is itself a separator or a space, tokenEnd moves
        // onto the separator, so the substring keeps it. Example: for "abc, " with start 0,
        // tokenEnd is 3, charAt(4) is a space, tokenEnd becomes 4, and text is "abc,".
        if (editable.length() > tokenEnd + 1) {
            char charAt = editable.charAt(tokenEnd + 1);
            if (charAt == COMMIT_CHAR_COMMA_CH || charAt == COMMIT_CHAR_COMMA_EN
                    || charAt == COMMIT_CHAR_PERIOD_CH || charAt == COMMIT_CHAR_SPACE) {
                tokenEnd++;
            }
        }

        // text is the trimmed address saved in the entry and info. dscText is the raw range up to
        // the cursor; it is the span that gets replaced and drawn.
        String text = editable.toString().substring(start, tokenEnd).trim();
        String dscText = editable.toString().substring(start, end);

        // Removes the IME composing spans so the replace below does not leave an underline tied to
        // the old text.
        clearComposingText();

        if (text == null || text.length() <= 0 || text.equals(" ") || text.equals("")) {
            can = false;
        } else {
            RecipientEntry entry = new RecipientEntry(text, dscText);
            if(entry != null) {
                // Records an empty original for the range with QwertyKeyListener before the typed
                // text is swapped for the chip.
                QwertyKeyListener.markAsReplaced(editable, start, end, "");
                RecevicerInfo info;
                // Typed input gets a "normal" info whose name equals its receiver. removeChip
                // later compares the two to decide the flag it passes to onDeleListen.
                if (isAddUser) {
                    info = this.info;
                } else {
                    info = new RecevicerInfo();
                    info.setReceiver(text);
                    info.setReceiverType("normal");
                    info.setReceiverName(text);
                }
                if (info != null) {
                    // The listener is told before the chip is inserted. isAddUser is reset so only
                    // one commit uses the info stored by append.
                    if (deletecallback != null) {
                        deletecallback.onAddListen(info, isAddUser);
                    }
                    isAddUser = false;
                }
                CharSequence chip = createChip(info, entry, false, true);
                // Replaces only the typed range start..start+dscText.length(); any text after the
                // cursor stays.
                if (chip != null && start > -1 && end > - 1)
                    editable.replace(start, start + dscText.length(), chip);
            }
        }
        return can;
    }

    private SpannableString createChip(RecevicerInfo info, RecipientEntry entry, boolean pressed, boolean iscreate) {
        final String displayText = entry.getDisplayName();
        String dscText = entry.getDestination();
        // Normalises the destination end. Example: "bob " committed by a space with isSpace set
        // becomes "bob,", and any token committed by Enter also gains a comma. The updated
        // destination is written back to the entry, so later redraws reuse it.
        char c = dscText.charAt(dscText.length() - 1);
        if ((c == COMMIT_CHAR_SPACE && isSpace) || isEnter) {
            if (c == COMMIT_CHAR_SPACE && isSpace) {
                isSpace = true;
                dscText = dscText.substring(0, dscText.length() - 1);
            }
            //添加","用来区分分割的字符串
            dscText = dscText + ",";
        }
        entry.setDestination(dscText);

        // A null return makes every caller skip its replace.
        if (TextUtils.isEmpty(displayText)) {
            return null;
        }
        SpannableString chipText;
        int end = getSelectionEnd();
        int start = mTokenizer.findTokenStart(getText(), end);
        int textLength = dscText.length();
        // Redraws for select and unselect (iscreate false) replace only the span range, so no
        // spaces are added. New chips get two trailing spaces outside the span, which onKeyDown
        // and removeChip rely on. Example: "bob," becomes "bob,  " with the span over 0..4.
        if (!iscreate) {
            chipText = new SpannableString(dscText);
        } else if (iscreate && isSpace && !isEnter) {
            chipText = new SpannableString(dscText + "  ");
            isSpace = false;
        } else {
            chipText = new SpannableString(dscText + "  ");
        }
        // constructChipSpan throws NullPointerException when the chip background is missing; that
        // case yields null here.
        try {
            RecipientChip recipientChip = constructChipSpan(entry, start, pressed, false);
            recipientChip.setInfo(info);
            chipText.setSpan(recipientChip, 0, textLength,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (NullPointerException e) {
            return null;
        }
        return chipText;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        int end = getSelectionEnd();
        mTokenizer.findTokenStart(getText(), end);
        // On blur with an uncommitted token, the cursor moves to the end and a comma is appended.
        // afterTextChanged then sees the comma as the last character and commits the pending
        // token.
        if (!focused && !isOver) {
            if (getText().length() > 0) {
                setSelection(getText().length());
                getText().append(",");
            }
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    /**
     * Only touches on a focused view get chip handling. On ACTION_UP any selected chip is first
     * redrawn unpressed. A tap inside the previous chip's bounds clears the selection, and a tap
     * on another chip selects it and consumes the event. Otherwise the cursor jumps to the end of
     * the text.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isFocused()) {
            return super.onTouchEvent(event);
        }
        boolean handled = super.onTouchEvent(event);

        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP) {
            if (isSelect) {
                isSelect = false;
                unselectChip(currentChip);
            }
            // unselectChip has just cleared the selected flag, so this test normally passes and
            // the tap is examined.
            boolean isSel = false;
            if (currentChip != null) {
                isSel = currentChip.isSelected();
            }
            if (!isSel) {
                float x = event.getX();
                float y = event.getY();
                int offset = putOffsetInRange(getOffsetForPosition(x, y));
                if (offset >= focuseStart && offset <= focuseEnd) {
                    currentChip = null;
                    focuseStart = -1;
                    focuseEnd = -1;
                    setSelection(getText().length());
                    setCursorVisible(true);
                } else {
                    currentChip = findChip(offset);
                    if (currentChip != null) {
                        selectChip(currentChip);
                        setCursorVisible(false);
                        isSelect = true;
                        handled = true;
                    } else {
                        focuseStart = -1;
                        focuseEnd = -1;
                        setSelection(getText().length());
                        setCursorVisible(true);
                    }
                }
            }
        }
        return handled;
    }

    /**
     * The first DEL press looks for a chip at two before the cursor, because each new chip is
     * followed by two spaces. Example: in "bob,  " the span is 0..4 and the cursor is at 6; 6 - 2
     * = 4 hits the span end, so the chip is highlighted rather than a character deleted. The next
     * DEL removes it. DEL and ENTER report handled unless DEL falls through to the default
     * handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDeal = true;
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (!isSelect) {
                int offset = getSelectionStart();
                currentChip = findChip(offset - 2);
                if (currentChip != null) {
                    selectChip(currentChip);
                    setCursorVisible(false);
                    isSelect = true;
                } else {
                    isKeyDeal = super.onKeyDown(keyCode, event);
                }
            } else {
                removeChip(currentChip);
                isSelect = false;
            }

        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            //enter
            isEnter = true;
            commitByCharacter();
            isOver = true;
            isEnter = false;
        }else {
            isKeyDeal = super.onKeyDown(keyCode, event);
        }
        return isKeyDeal;
    }

    /**
     * Deletes from focuseStart to focuseEnd+2 to take the two trailing spaces as well, clamped to
     * the text length. Example: a span of 0..4 in a text of length 6 gives delete(0, 6). The
     * listener's flag is false for typed recipients (name equals receiver) and true otherwise.
     */
    private void removeChip(RecipientChip currentChip) {
        Editable editable = getText();
        int len = editable.length();
        if (focuseStart != -1 && focuseEnd != -1) {
            if (len < focuseEnd + 2) {
                editable.delete(focuseStart, len);
            } else {
                editable.delete(focuseStart, focuseEnd + 2);
            }
            getText().removeSpan(currentChip);
            //delete receiver
            if (deletecallback != null) {
                if (currentChip.getInfo().getReceiverName().equals(currentChip.getInfo().getReceiver())) {
                    deletecallback.onDeleListen(currentChip.getInfo(), false);
                } else {
                    deletecallback.onDeleListen(currentChip.getInfo(), true);
                }
            }
        }
        currentChip.setSelected(false);
        focuseStart = -1;
        focuseEnd = -1;
    }

    /**
     * Records the span bounds, inserts a pressed-style copy over exactly that range, removes the
     * old span object, and marks it selected. currentChip still refers to the old object.
     */
    private void selectChip(RecipientChip currentChip) {
        setCursorVisible(false);
        focuseStart = getChipStart(currentChip);
        focuseEnd = getChipEnd(currentChip);
        Editable editable = getText();
        CharSequence chip = createChip(currentChip.getInfo(), currentChip.getEntry(), true, false);
        if (chip != null) {
            if (focuseStart != -1 && focuseEnd != -1 && !TextUtils.isEmpty(chip)) {
                editable.replace(focuseStart, focuseEnd, chip);
            }
            getText().removeSpan(currentChip);
        }
        if (currentChip != null) {
            currentChip.setSelected(true);
        }
    }

    private void unselectChip(RecipientChip currentChip) {
        setCursorVisible(false);
        Editable editable = getText();
        CharSequence chip = createChip(currentChip.getInfo(), currentChip.getEntry(), false,false);
        // Runs only while a selection range is recorded and the text still extends past focuseEnd.
        // It swaps in an unpressed copy and then removes the span that findChip reports at
        // focuseEnd.
        if (chip != null && focuseStart != -1 && focuseEnd != -1 && editable.length() > focuseEnd && !TextUtils.isEmpty(chip)) {
            editable.replace(focuseStart, focuseEnd, chip);
            editable.removeSpan(findChip(focuseEnd));
        }
        if (currentChip != null) {
            currentChip.setSelected(false);
        }
    }

    /**
     * Linear scan over all chip spans, with both ends inclusive, so an offset equal to a span's
     * end matches. The first match in getSpans order wins, and null means no chip covers the
     * offset.
     */
    private RecipientChip findChip(int offset) {
        RecipientChip[] chips = getText().getSpans(0, getText().length(),
                RecipientChip.class);
        for (RecipientChip chip : chips) {
            int start = getChipStart(chip);
            int end = getChipEnd(chip);
            if(offset >= start && offset <= end){
                return chip;
            }
        }
        return null;
    }

    private int getChipStart(RecipientChip chip) {
        return getText().getSpanStart(chip);
    }
    private int getChipEnd(RecipientChip chip) {
        return getText().getSpanEnd(chip);
    }

    /**
     * realLength excludes trailing spaces. Offsets at or beyond it come back unchanged. Smaller
     * offsets step left past spaces that no chip covers. Example: in "bob,  carl" with the span at
     * 0..4, a tap at 5 (a space) moves to 4, which the chip's inclusive end covers.
     */
    private int putOffsetInRange(int offset) {
        final Editable text = getText();
        int length = text.length();
        // Length of the text without trailing spaces.
        int realLength = length;
        for (int i = length - 1; i >= 0; i--) {
            if (text.charAt(i) == ' ') {
                realLength--;
            } else {
                break;
            }
        }
        if (offset < realLength) {
            final Editable editable = getText();
            // Step back over spaces that are not covered by a chip.
            while (offset >= 0 && findText(editable, offset) == -1 && findChip(offset) == null) {
                offset--;
            }
        }
        return offset;
    }

    /**
     * Returns -1 for a space and the index itself for any other character.
     */
    private int findText(Editable text, int end) {
        if (text.charAt(end) == ' ') {
            return -1;
        } else {
            return end;
        }
    }

    /**
     * Keeps chip state consistent with edits: deselecting on change, moving characters typed over
     * a selection to the end, deleting whole chips on backspace, and committing on separators.
     */
    private class RecipientTextWatcher implements TextWatcher {

        @SuppressWarnings("unused")
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // If an edit starts while a chip is highlighted, it records where, redraws the chip
            // unpressed, clears the selection and moves the cursor to the end.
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

        @SuppressWarnings("unused")
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (start != getText().length() && !isSelect) {
                setCursorVisible(false);
            }
            // A single inserted character that follows a selection is cut from its recorded
            // position and saved, so afterTextChanged can append it at the end.
            if (isSelectBefore && !isSelect && count == 1 && before == 0 && selectBeforeStart != -1) {
                selectChar = s.charAt(selectBeforeStart);
                getText().delete(selectBeforeStart, selectBeforeStart + 1);
                selectBeforeStart = -1;
                isSelectBefore = false;
                isSelectDel = true;
            }
            // Handles deletions. If the cursor is not at the start of its token and a chip span
            // touches the selection, the whole token plus one following character (its separator)
            // is deleted, clamped to the text length. That chip span is then removed.
            if (before > count) {
                int selectionStart = getSelectionStart();
                int selectionEnd = getSelectionEnd();
                int start2 = mTokenizer.findTokenStart(getText(), selectionEnd);
                int end = mTokenizer.findTokenEnd(getText(), start2);
                if (selectionEnd != start2) {
                    RecipientChip[] repl = getText().getSpans(selectionStart, selectionEnd,RecipientChip.class);
                    if(repl.length > 0){
                        Editable editable = getText();
                        start2 = mTokenizer.findTokenStart(editable, selectionStart);
                        end = mTokenizer.findTokenEnd(editable, start2);
                        end = end + 1;
                        if(end > editable.length()){
                            end = editable.length();
                        }
                        editable.delete(start2, end);
                        getText().removeSpan(repl[0]);
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // When the text is emptied, leftover zero-length chip spans are dropped.
            if (TextUtils.isEmpty(s)) {
                Spannable spannable = getText();
                RecipientChip[] chips = spannable.getSpans(0, getText().length(), RecipientChip.class);
                for (RecipientChip chip : chips) {
                    spannable.removeSpan(chip);
                }
                return;
            }
            if (isSelectDel && !isSelect) {
                isSelectDel = false;
                getText().append(selectChar);
            } else {
                int length = s.length();
                if (length > 0) {
                    //last char
                    int lastCharLocation = length() - 1;
                    int location;
                    // location is the character just before the cursor, or 0 when the cursor is at
                    // the start.
                    if (getSelectionEnd() == 0) {
                        location = 0;
                    } else {
                        location = getSelectionEnd() - 1;
                    }
                    char last;
                    if (length > 1) {
                        if (location != lastCharLocation) {
                            last = s.charAt(location);
                        } else {
                            last = s.charAt(lastCharLocation);
                        }
                    } else {
                        last = s.charAt(lastCharLocation);
                    }
                    if (last == COMMIT_CHAR_COMMA_EN || last == COMMIT_CHAR_COMMA_CH || last == COMMIT_CHAR_PERIOD_CH || last == COMMIT_CHAR_SPACE) {
                        // A lone separator is deleted. So is one typed directly after a chip's
                        // separator and two spaces. Example: in "bob,  ," location 6 has spaces at
                        // 5 and 4 and a comma at 3, so the new comma is removed rather than
                        // committed as an empty token. Any other separator commits the token.
                        if (length == 1) {
                            // first char only input ',' or '，'
                            getText().delete(0, 1);
                            setCursorVisible(true);
                        } else if (location > 3 && s.charAt(location - 1) == ' ' && s.charAt(location - 2) == ' ' && isEnd(s.charAt(location - 3))){
                            getText().delete(location, location +1);
                            setCursorVisible(true);
                        } else {
                            if(last == COMMIT_CHAR_SPACE){
                                isSpace = true;
                                commitByCharacter();
                                isOver = true;
                            }else {
                                isSpace = false;
                                commitByCharacter();
                                isOver = true;
                            }
                        }
                    } else {
                        isOver = false;
                    }
                }
            }
        }

    }

    /**
     * Splits on the comma and the two full-width marks only; spaces are trimmed from the token
     * start but never split it.
     */
    private class RecipientsEditorTokenizer implements MultiAutoCompleteTextView.Tokenizer {
        public RecipientsEditorTokenizer(Context context) {
            mContext = context;
        }

        private Context mContext;

        @SuppressWarnings("unused")
        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            // A separator directly before the cursor is skipped so a just-typed comma belongs to
            // the current token. The walk then stops after the previous separator, and leading
            // spaces are skipped. Example: "bob,  carl," with the cursor at 11 yields 6.
            int i = cursor;
            if (i > 0) {
                char c = text.charAt(i - 1);
                if (c == COMMIT_CHAR_COMMA_EN || c == COMMIT_CHAR_COMMA_CH || c == COMMIT_CHAR_PERIOD_CH) {
                    i--;
                }
            }
            while (i > 0) {
                char c = text.charAt(i - 1);
                if (c == COMMIT_CHAR_COMMA_EN || c == COMMIT_CHAR_COMMA_CH || c == COMMIT_CHAR_PERIOD_CH) {
                    break;
                } else {
                    i--;
                }
            }
            while (i < cursor && text.charAt(i) == ' ') {
                i++;
            }
            return i;
        }

        @SuppressWarnings("unused")
        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            int len = text.length();
            while (i < len) {
                char c = text.charAt(i);
                if (c == COMMIT_CHAR_COMMA_EN || c == COMMIT_CHAR_COMMA_CH || c == COMMIT_CHAR_PERIOD_CH) {
                    return i;
                } else {
                    i++;
                }
            }
            return i;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            int i = text.length();
            if (i > 0) {
                char c = text.charAt(i - 1);
                if (c == COMMIT_CHAR_COMMA_EN || c == COMMIT_CHAR_COMMA_CH || c == COMMIT_CHAR_PERIOD_CH || c == ' ') {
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
     * Renders the chip bitmap and wraps it in a RecipientChip. The view's own paint is borrowed,
     * and its text size and colour are restored afterwards because ellipsizeText and the drawing
     * code change them.
     */
    private RecipientChip constructChipSpan(RecipientEntry contact, int start, boolean pressed,
                                            boolean leaveIconSpacer) throws NullPointerException {
        if (mChipBackground == null) {
            throw new NullPointerException(
                    "liuqiang***Unable to render any chips as setChipDimensions was not called.");
        }
        final Layout layout = getLayout();
        final TextPaint paint = getPaint();
        final float defaultSize = paint.getTextSize();
        final int defaultColor = paint.getColor();

        Bitmap tmpBitmap;
        if (pressed) {
            tmpBitmap = createSelectedChip(contact, paint, layout);
        } else {
            tmpBitmap = createUnselectedChip(contact, paint, layout, leaveIconSpacer);
        }
        final Drawable result = new BitmapDrawable(getResources(), tmpBitmap);
        result.setBounds(0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight());
        RecipientChip recipientChip = new RecipientChip(result, contact, start);
        // Return text paint to its original state
        paint.setTextSize(defaultSize);
        paint.setColor(defaultColor);
        return recipientChip;
    }

    /**
     * The height is the chip_height dimension. The width is the ellipsized text width plus padding
     * on both sides. Text is ellipsized to the view's content width minus chip padding and one
     * space width, then drawn in black on the unpressed background.
     */
    private Bitmap createUnselectedChip(RecipientEntry contact, TextPaint paint, Layout layout,
                                        boolean leaveBlankIconSpacer) {
        final int height = mChipHeight;

        final float[] widths = new float[1];
        paint.getTextWidths(" ", widths);

        CharSequence ellipsizedText =  ellipsizeText(createChipDisplayText(contact), paint,
                calculateAvailableWidth(false) - widths[0]);

        final int width =
                (int) FloatMath.floor(paint.measureText(ellipsizedText, 0, ellipsizedText.length())) + mChipPadding * 2;

        final Bitmap tmpBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(tmpBitmap);
        if (mChipBackground != null) {
            mChipBackground.setBounds(0, 0, width, height);
            mChipBackground.draw(canvas);
            int color = getContext().getResources().getColor(android.R.color.black);
            paint.setColor(color);
            canvas.drawText(ellipsizedText, 0, ellipsizedText.length(), mChipPadding,
                    getTextYOffset((String) ellipsizedText, paint, height), paint);
        }

        return tmpBitmap;
    }

    @SuppressWarnings({ "unused", "deprecation" })
    private Bitmap createSelectedChip(RecipientEntry contact, TextPaint paint, Layout layout) {
        int height = 0;
        height = mChipHeight;

        final float[] widths = new float[1];
        paint.getTextWidths(" ", widths);

        // Ellipsize to the calculated width
        CharSequence ellipsizedText =  ellipsizeText(createChipDisplayText(contact), paint,
                calculateAvailableWidth(true) - widths[0]);
        final int width =
                (int) FloatMath.floor(paint.measureText(ellipsizedText, 0, ellipsizedText.length())) + mChipPadding * 2;

        final Bitmap tmpBitmap;
        tmpBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(tmpBitmap);
        if (mChipBackgroundPressed != null) {
            mChipBackgroundPressed.setBounds(0, 0, width, height);
            mChipBackgroundPressed.draw(canvas);
            paint.setColor(sSelectedTextColor);
            canvas.drawText(ellipsizedText, 0, ellipsizedText.length(), mChipPadding,
                    getTextYOffset((String) ellipsizedText, paint ,height), paint);
            final Rect backgroundPadding = new Rect();
            mChipBackgroundPressed.getPadding(backgroundPadding);
        }

        return tmpBitmap;
    }

    /**
     * Returns the text to display in the chip.
     */
    private String createChipDisplayText(RecipientEntry entry) {
        // Uses the display name unless it is empty or equal to the destination. In that case it
        // uses the first address Rfc822Tokenizer parses from the destination, and falls back to
        // the formatted Rfc822Token when no address is found.
        String displayName = entry.getDisplayName();
        String address = entry.getDestination();
        if (TextUtils.isEmpty(displayName) || TextUtils.equals(displayName, address)) {
            displayName = null;
        }
        if (address != null) {
            Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(address);
            if (tokens != null && tokens.length > 0) {
                address = tokens[0].getAddress();
            }
        }
        if (TextUtils.isEmpty(displayName)) {
            if (!TextUtils.isEmpty(address)) {
                displayName = address;
            } else {
                Rfc822Token token = new Rfc822Token(displayName, address, null);
                displayName = token.toString();
            }
        }
        return displayName;

    }

    /**
     * Computes a baseline that vertically centres the text's bounds. Example: with height 40,
     * bounds height 20 and descent 5, textYOffset is 10 and the result is 40 - 10 - 5 = 25.
     */
    private int getTextYOffset(String text, TextPaint paint, int height) {
        final Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        final int textHeight = r.bottom - r.top;
        final int textYOffset = (height - textHeight) / 2;
        return height - textYOffset - (int) paint.descent();
    }

    private CharSequence ellipsizeText(CharSequence text, TextPaint paint, float maxWidth) {
        // Sets the chip font size on the shared paint; constructChipSpan restores the original
        // size after drawing.
        paint.setTextSize(mChipFontSize);
        return TextUtils.ellipsize(text, paint, maxWidth, TextUtils.TruncateAt.END);
    }

    private float calculateAvailableWidth(boolean chipIsSelected) {
        return getWidth() - getPaddingLeft() - getPaddingRight() - mChipPadding * 2;
    }

    /**
     * True only for the comma and the two full-width marks; a space is not counted.
     */
    private boolean isEnd(char last){
        if (last == COMMIT_CHAR_COMMA_EN || last == COMMIT_CHAR_COMMA_CH || last == COMMIT_CHAR_PERIOD_CH) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds a recipient from code. The name plus a comma is appended, and the watcher sees the
     * trailing comma and commits it. isAddUser makes commitChip attach this info and report true
     * to onAddListen.
     */
    public void append(RecevicerInfo info) {
        String text = info.getReceiverName()+",";
        isAddUser = true;
        if (!TextUtils.isEmpty(text) && TextUtils.getTrimmedLength(text) != 0) {
            this.info = info;
            getText().append(text);
        }
    }

    private DeleteCallback deletecallback = null;

    public void setDeleteCallback(DeleteCallback listener) {
        this.deletecallback = listener;
    }

    /**
     * onAddListen gets true for recipients added through append. onDeleListen gets true when the
     * chip's name differs from its receiver.
     */
    public interface DeleteCallback {
        public void onAddListen(RecevicerInfo info, boolean add);
        public void onDeleListen(RecevicerInfo info, boolean delete);
    }
}
