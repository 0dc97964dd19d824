/*
 * Builds the profile header of the preferences view: a profile icon beside a column holding the
 * user's name, a subtitle and a license summary. updateLicense fills these labels from a
 * LicenseInfo, using LicenseLabelVisitor to name a single license and truncating the subtitle to
 * its available width after layout. The same mouse listener is attached to every control in the
 * card, so a click anywhere on it reaches the caller, while applyColors and setVisible act on the
 * whole card at once. createControls runs in the constructor, so the label fields are set before
 * any other method is called.
 */
package t3.utils.gui.preferences.sections;

import com.google.common.base.Strings;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import t3.common.license.License;
import t3.utils.ByteFormatter;
import t3.utils.swt.DisplayUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.gui.FontUtils;
import t3.utils.gui.PreferenceKeys;
import t3.utils.gui.icons.ButtonKind;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.license.panel.LicenseInfo;
import t3.utils.gui.theming.Theme;

public class ProfileCard
{
    private Composite container;
    private MouseListener mouseListener;
    private Label nameLabel;
    private Label subtitleLabel;
    private Label licenseLabel;    
    /**
     * Theme color with a fixed RGB fallback; it is the card's initial background until applyColors
     * replaces it.
     */
    private final Color backgroundColor = Theme.getColor("alternate-background", new RGB(227, 227, 227));
    private LicenseLabelVisitor licenseNamer = new LicenseLabelVisitor(this);


    public ProfileCard(Composite parent, MouseListener mouseListener)
    {
        this.mouseListener = mouseListener;
        createControls(parent);
    }
    
    
    private void createControls(Composite parent)
    {
        container = new HeaderComposite(parent, SWT.NONE);
        container.setLayout(GridLayoutBuilder.create().columns(2).margins(10, 0).spacing(15, 10).build());
        container.setLayoutData(GridDataBuilder.create().grab(true, false).align(4, 4).build());
        container.setBackground(backgroundColor);
        
        Label iconLabel = new Label(container, SWT.NONE);
        iconLabel.setImage(IconLoader.getImage(ButtonKind.Profile));
        iconLabel.setLayoutData(GridDataBuilder.create().align(4, 1).build());
        
        Composite textComposite = new Composite(container, SWT.NONE);
        textComposite.setLayout(GridLayoutBuilder.create().margins(0, 5).build());

        textComposite.setLayoutData(GridDataBuilder.create().grab(true, true).align(4, 4).build());

        nameLabel = new Label(textComposite, SWT.WRAP);
        nameLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        nameLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        
        Composite subtitleComposite = new Composite(textComposite, SWT.NONE);
        subtitleComposite.setLayout(GridLayoutBuilder.create().margins(0, 3).spacing(0, 0).build());
        subtitleComposite.setLayoutData(GridDataBuilder.create().grab(true, true).align(4, 4).build());
        subtitleLabel = new Label(subtitleComposite, SWT.NONE);
        subtitleLabel.setFont(FontUtils.getFont(PreferenceKeys.PREFERENCES_USER_PROFILE_SUBTITLE, Display.getDefault()));
        subtitleLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        licenseLabel = new Label(subtitleComposite, SWT.NONE); 
        licenseLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        licenseLabel.setFont(FontUtils.getFont(PreferenceKeys.PREFERENCES_USER_PROFILE_SUBTITLE, Display.getDefault()));
        
        // SWT mouse events do not bubble to parents, so each nested control needs the listener for
        // a click on any part of the card to register.
        container.addMouseListener(this.mouseListener);
        iconLabel.addMouseListener(this.mouseListener);
        textComposite.addMouseListener(this.mouseListener);
        nameLabel.addMouseListener(this.mouseListener);
        subtitleComposite.addMouseListener(this.mouseListener);
        subtitleLabel.addMouseListener(this.mouseListener);
        licenseLabel.addMouseListener(this.mouseListener);
    }
    

    public void updateLicense(LicenseInfo info)
    {
        String fullName = info.getFullName();
        String subtitle = info.getSubtitle();
        List<License> licenses = info.getLicenses();
        String licenseTitle;
        // Zero licenses give "No license", one gives the visitor's label, and more give the count
        // followed by ByteFormatter.pluralize of "active license" for that count.
        if (licenses.isEmpty())
        {
            licenseTitle = "No license";
        }
        else if (licenses.size() == 1)
        {
            licenseTitle = (String) licenses.get(0).accept(licenseNamer);
        }
        else
        {
            licenseTitle = licenses.size() + " " + ByteFormatter.pluralize("active license", licenses.size());
        }

        if (info.isSignedIn())
        {
            // A signed-in user with no name shows no name row: the label is hidden and excluded so
            // the subtitle moves up into its space.
            if (Strings.isNullOrEmpty(fullName))
            {
                nameLabel.setVisible(false);
                ((GridData) nameLabel.getLayoutData()).exclude = true;
            }
            else
            {
                nameLabel.setText(fullName);
                nameLabel.setVisible(true);
                ((GridData) nameLabel.getLayoutData()).exclude = false;
            }
            
            subtitleLabel.setVisible(true);
            ((GridData)subtitleLabel.getLayoutData()).exclude = false;
            
            // truncates based on area size
            DisplayUtils.asyncExec(subtitleLabel, () -> {
                Point size = subtitleLabel.getParent().getSize();
                GC gc = new GC(subtitleLabel);
                String truncated = subtitle;
                boolean trimmed = false;
                // Chops one character at a time until the text plus "..." fits within the width
                // minus 5 pixels: with a 100-pixel parent the result must measure at most 95. An
                // empty subtitle ends the loop at once.
                while (size.x > 0 && StringUtils.isNotEmpty(truncated) && gc.textExtent(truncated + "...").x > size.x - 5)
                {
                    truncated = StringUtils.chop(truncated);
                    trimmed = true;
                }
                // The GC holds a native resource and must be disposed once measuring is done.
                gc.dispose();
                if (trimmed)
                {
                    truncated = truncated + "...";
                    // The tooltip shows the full text only when it was cut, and is cleared
                    // otherwise so one from an earlier update does not linger.
                    subtitleLabel.setToolTipText(subtitle);
                }
                else
                {
                    subtitleLabel.setToolTipText("");
                }    
                subtitleLabel.setText(truncated);
            });
        }
        else
        {
            // Signed out, the name row shows a fixed generic name and the subtitle is hidden and
            // excluded.
            nameLabel.setText("Quillbase User");
            nameLabel.setVisible(true);
            ((GridData) nameLabel.getLayoutData()).exclude = false;
            subtitleLabel.setVisible(false);
            ((GridData)subtitleLabel.getLayoutData()).exclude = true;
        }
        licenseLabel.setText(licenseTitle);
        // requestLayout makes the ancestors lay out again, so the exclude flags and new texts take
        // effect.
        nameLabel.requestLayout();
        subtitleLabel.requestLayout();
    }
    


    public void applyColors(Color bg, Color fg)
    {
        // Breadth-first walk over the card's control tree so every nested control, not only direct
        // children, gets the colors.
        final Deque<Control> queue = new ArrayDeque<>();
        queue.add(container);
        while (!queue.isEmpty())
        {
            Control next = queue.pop();
            next.setBackground(bg);
            next.setForeground(fg);
            if (next instanceof Composite)
                queue.addAll(Arrays.asList(((Composite) next).getChildren()));
        }
    }


    public void setVisible(boolean visible)
    {
        // exclude frees the card's space in its parent's grid, which takes effect on the parent's
        // next layout.
        container.setVisible(visible);
        ((GridData) container.getLayoutData()).exclude = !visible;
    }
}
