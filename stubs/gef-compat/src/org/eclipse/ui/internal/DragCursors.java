package org.eclipse.ui.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

/**
 * Stand-in, part of the fragment org.eclipse.gef.compat32 (host org.eclipse.gef): the 3.x workbench's
 * internal DragCursors is gone from 4.x; GEF 3.2's flyout palette asks it for a cursor while the palette
 * is dragged. The system cursors of SWT serve.
 */
public final class DragCursors {
	public static final int INVALID = 0;
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int TOP = 3;
	public static final int BOTTOM = 4;
	public static final int CENTER = 5;
	public static final int OFFSCREEN = 6;
	public static final int FASTVIEW = 7;

	private DragCursors() {
	}

	public static Cursor getCursor(int which) {
		int cursor;
		switch (which) {
		case LEFT:
		case RIGHT:
			cursor = SWT.CURSOR_SIZEWE;
			break;
		case TOP:
		case BOTTOM:
			cursor = SWT.CURSOR_SIZENS;
			break;
		case INVALID:
			cursor = SWT.CURSOR_NO;
			break;
		default:
			cursor = SWT.CURSOR_SIZEALL;
		}
		return Display.getCurrent().getSystemCursor(cursor);
	}
}
