package at.bdc.mbsV6.css;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * HTML kit of the viewer (content type text/html): paragraphs are split into limited fragments by
 * FlowParagraphView, the body is laid out by TimedBlockView.
 */
public class SecureEditorKit extends HTMLEditorKit {

	private static final long serialVersionUID = 1L;

	@Override
	public ViewFactory getViewFactory() {
		return new SecureViewFactory();
	}

	public static class SecureViewFactory extends HTMLFactory {

		@Override
		public View create(Element elem) {
			Object kind = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
			if (kind == HTML.Tag.P || kind == HTML.Tag.IMPLIED) {
				return new FlowParagraphView(elem);
			}
			if (kind == HTML.Tag.BODY) {
				return new TimedBlockView(elem);
			}
			return super.create(elem);
		}
	}
}
