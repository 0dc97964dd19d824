/*
 * Contract for a settings category: a lookup name and a display title.
 */
package t3.utils.gui.preferences.sections;

public interface Section
{
    String getCategoryName();
    
    String getDisplayString();

}
