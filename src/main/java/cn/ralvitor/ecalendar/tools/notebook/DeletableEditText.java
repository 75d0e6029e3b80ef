/*
 * An EditText whose input connection turns a one-character backward delete from the soft keyboard
 * into DEL key down and up events, so key listeners see it as a Backspace press.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class DeletableEditText extends EditText {
	public DeletableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DeletableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DeletableEditText(Context context) {
		super(context);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Every connection the keyboard opens is wrapped, with true letting the wrapped target be
		// replaced.
		return new DeleteInputConnection(super.onCreateInputConnection(outAttrs), true);
	}

	private class DeleteInputConnection extends InputConnectionWrapper {

		public DeleteInputConnection(InputConnection target, boolean mutable) {
			super(target, mutable);
		}

		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			return super.sendKeyEvent(event);
		}

		@Override
		public boolean deleteSurroundingText(int beforeLength, int afterLength) {
			// Only the one-before, zero-after case is rewritten, and it reports true only when
			// both key events are accepted; other lengths pass through unchanged.
			if (beforeLength == 1 && afterLength == 0) {
				return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
			}
			return super.deleteSurroundingText(beforeLength, afterLength);
		}
	}

}
