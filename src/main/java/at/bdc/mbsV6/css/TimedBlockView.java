/*
 * Vertical HTML block view that lays out its children only for a finite width and does nothing
 * when given Integer.MAX_VALUE.
 */
package at.bdc.mbsV6.css;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.BlockView;

public class TimedBlockView extends BlockView {
	public TimedBlockView(Element elem) {
		super(elem, View.Y_AXIS);
	}

	@Override
	protected void layout(int width, int height) {
		// skip layout for an unbounded width
		if (width < Integer.MAX_VALUE) {
			super.layout(width, height);
		}
	}
}
