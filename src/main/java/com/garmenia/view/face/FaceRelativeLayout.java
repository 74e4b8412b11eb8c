/*
 * Shows a seven-column grid of emoji strings and, when one is tapped, writes that string into the
 * linked chat input in place of its current selection. The input is linked by
 * setOnFaceSelectedListener; until then, taps change nothing.
 */
package com.garmenia.view.face;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmenia.cust.emoji.EmojiconEditText;

/** The face panel: a grid of emoji; a tap puts the face into the input at its cursor. */
public class FaceRelativeLayout extends RelativeLayout {
    /**
     * There are 21 entries, so the grid has three full rows of seven. The tapped grid position is
     * used directly as the index into this array.
     */
    private static final String[] FACES = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE03", "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE18",
            "\uD83D\uDE0E", "\uD83D\uDE0F", "\uD83D\uDE12", "\uD83D\uDE14", "\uD83D\uDE22", "\uD83D\uDE2D", "\uD83D\uDE21",
            "\uD83D\uDE31", "\uD83D\uDE34", "\uD83D\uDE37", "\uD83D\uDC4D", "\uD83D\uDC4F", "\uD83D\uDE4F", "\u2764\uFE0F"};

    /**
     * The input that taps write into; it stays null until setOnFaceSelectedListener is called.
     */
    private EmojiconEditText editText;

    public FaceRelativeLayout(Context context) {
        this(context, null);
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        GridView grid = new GridView(context);
        // Seven columns, which splits the 21 faces into three rows.
        grid.setNumColumns(7);
        grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, FACES) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // simple_list_item_1 has a TextView as its root, so the view the superclass
                // returns can be cast and styled here.
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setGravity(Gravity.CENTER);
                // The size is in scalable pixels, so faces follow the user's font-size setting.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                return tv;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editText == null) {
                    return;
                }
                Editable text = editText.getText();
                // The selection is -1 when the field has none, so both ends are clamped to 0 and
                // the face then goes at the start of the text.
                int start = Math.max(editText.getSelectionStart(), 0);
                int end = Math.max(editText.getSelectionEnd(), 0);
                // A selection made backwards has start greater than end, for example start 5 and
                // end 2, which becomes replace(2, 5). A selected range is replaced by the face; an
                // empty one, where start equals end, simply inserts it.
                text.replace(Math.min(start, end), Math.max(start, end), FACES[position]);
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Despite its name, this takes the input field itself, not a callback.
     */
    public void setOnFaceSelectedListener(EmojiconEditText editText) {
        this.editText = editText;
    }
}
