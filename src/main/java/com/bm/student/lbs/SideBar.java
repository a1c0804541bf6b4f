/*
 * Draws a column of 27 letters, A to Z and then "#", and turns a touch into a letter by the
 * touch's height in the view. While a finger is down or moving it shows that letter in the dialog
 * text and asks the list's adapter, which must be a SectionIndexer, for that letter's first row,
 * then scrolls there. Lifting the finger hides the letter again. setTextView must be called before
 * the first touch; without setListView the bar still shows letters but scrolls nothing.
 */
package com.bm.student.lbs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * The A-Z index bar beside the city list. Touching a letter shows it in the dialog text and
 * scrolls the list to the first city of that letter.
 */
public class SideBar extends View {
	/**
	 * "#" comes last, in the same order in which the city rows sort.
	 */
	private char[] l = new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '#' };
	private ListView list;
	private TextView mDialogText;
	private Paint paint = new Paint();

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListView(ListView list) {
		this.list = list;
	}

	public void setTextView(TextView mDialogText) {
		this.mDialogText = mDialogText;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Each letter owns an equal slot of the height. Example: a 540 px view gives 20 px slots,
		// so y 45 falls in slot 2, 'C'; a move above or below the view gives an out-of-range
		// index, which is clamped to the ends.
		int i = (int) (event.getY() / ((float) getHeight() / l.length));
		if (i >= l.length) {
			i = l.length - 1;
		} else if (i < 0) {
			i = 0;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			setBackgroundColor(0x22000000);
			mDialogText.setVisibility(View.VISIBLE);
			mDialogText.setText(String.valueOf(l[i]));
			if (list == null || list.getAdapter() == null) {
				return true;
			}
			ListAdapter adapter = list.getAdapter();
			// A list with header views wraps its adapter, so the index comes from the wrapped one.
			if (adapter instanceof HeaderViewListAdapter) {
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			// The letter's char value is passed as the section; -1 means no row has that letter
			// and the list stays where it is.
			int position = ((SectionIndexer) adapter).getPositionForSection(l[i]);
			if (position == -1) {
				return true;
			}
			// Adapter positions do not count headers, but setSelection does, so the header count
			// is added.
			list.setSelection(position + list.getHeaderViewsCount());
		} else {
			setBackgroundColor(Color.TRANSPARENT);
			mDialogText.setVisibility(View.INVISIBLE);
		}
		// Every event is consumed, so the moves after ACTION_DOWN keep coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float height = (float) getHeight() / l.length;
		paint.setColor(0xFF666666);
		// The text size is 70% of the smaller of the slot height and the view width, so letters
		// fit in narrow and in short bars alike.
		paint.setTextSize(Math.min(height * 0.7f, getWidth() * 0.7f));
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < l.length; i++) {
			// Each baseline sits 80% down its slot. Example: with 20 px slots the first letter is
			// drawn at y 16 and the second at y 36.
			canvas.drawText(String.valueOf(l[i]), getWidth() / 2, height * (i + 1) - height * 0.2f, paint);
		}
	}
}
