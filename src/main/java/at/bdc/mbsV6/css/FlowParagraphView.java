/*
 * Paragraph view for Swing HTML text whose flow strategy caps each view it places in a row at
 * maxFragmentLength document characters, and which takes no extra space when its parent resizes.
 */
package at.bdc.mbsV6.css;

import javax.swing.text.Element;
import javax.swing.text.FlowView;
import javax.swing.text.View;
import javax.swing.text.html.ParagraphView;

public class FlowParagraphView extends ParagraphView {

    /**
     * Shared by all instances and read each time a row view is created.
     */
    public static int maxFragmentLength = 100;

    public FlowParagraphView(Element elem) {
        super(elem);
        strategy = new LimitedFlowStrategy();
    }

    @Override
    public int getResizeWeight(int axis) {    
        return 0;
    }

    public static class LimitedFlowStrategy extends FlowStrategy {

        // splits views longer than maxFragmentLength into shorter fragments
        @Override
        protected View createView(FlowView flowView, int startOffset,
                int spanLeft, int rowIndex) {

            View res = super.createView(flowView, startOffset, spanLeft,
                    rowIndex);
            // Example: a 250-character view is cut to the range startOffset to startOffset+100.
            if(res.getEndOffset() - res.getStartOffset() > maxFragmentLength){
                res = res.createFragment(startOffset,
                        startOffset + maxFragmentLength);
            }
            return res;
        }

    }

}
