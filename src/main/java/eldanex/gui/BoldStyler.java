/*
 * Makes a styled-string segment bold by setting its font to the bold variant of the JFace default
 * font, taken from the shared font registry.
 */
package eldanex.gui;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.TextStyle;

class BoldStyler extends StyledString.Styler {
  @Override
  public void applyStyles( TextStyle textStyle ) {
    textStyle.font = JFaceResources.getFontRegistry()
        .getBold( JFaceResources.DEFAULT_FONT );
  }
}
