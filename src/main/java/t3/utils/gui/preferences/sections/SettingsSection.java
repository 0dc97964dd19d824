/*
 * Fixed list of the preference categories, each carrying the name used as link text and search key
 * and the title returned by getDisplayString.
 */
package t3.utils.gui.preferences.sections;

public enum SettingsSection implements Section
{
    PROFILE_AND_LICENSE          ("Profile and license"),
    /**
     * The only constant using the two-argument constructor, and it passes the same string twice,
     * so its name and title are currently equal.
     */
    APPEARANCE_AND_BEHAVIOR      ("Appearance and behavior", "Appearance and behavior"),
    APPEARANCE                   ("Appearance"),
    NOTIFICATIONS                ("Notifications"),
    COLORS                       ("Colors"),
    JSON_VIEW_EDITORS            ("JSON view/Editors"),
    TABLE_VIEW                   ("Table view"),
    TREE_VIEW                    ("Tree view"),
    TOOLS                        ("Tools"),
    INTELLISHELL                 ("IntelliShell"),
    BEHAVIOR                     ("Behavior"),
    AIHELPER                     ("AI Helper"),
    EXPORT                       ("Export"),
    VISUAL_QUERY_BUILDER         ("Visual query builder"),
    MIGRATION                    ("Migration"),
    EXTERNAL_TOOLS               ("External tools"),
    MONGODB_TOOLS                ("MongoDB tools"),
    /**
     * LinkSectionPanel checks link names against this constant's category name to pick the link
     * whose visibility follows limited mode.
     */
    JDBC_DRIVERS                 ("JDBC drivers"),
    MCP                          ("MCP"),
    ACCESS_MANAGER               ("Access Manager"),
    AUTHENTICATION_MANAGER       ("Authentication Manager"),
    TEAM_SHARING                 ("Team Sharing"),
    COLLECTION_HISTORY           ("Collection History"),
    BACKGROUND_OPERATIONS        ("Background operations"),
    KEYMAP                       ("Keymap"),
    ONLINE                       ("Online"),
    ADVANCED_SETTINGS            ("Advanced settings"),
    NETWORK                      ("Network"),
    SECURITY                     ("Security"),
    LEGACY_UUID                  ("Legacy UUID"),
    /**
     * The category name is "SSH Profiles", not the constant's name, and that string is the link
     * text.
     */
    SSH                      ("SSH Profiles");

    private final String categoryName;
    private final String displayString;


    /**
     * Name and title are the same label.
     */
    SettingsSection(String label)
    {
        this.categoryName = label;
        this.displayString = label;
    }

    SettingsSection(String name, String title)
    {
        this.categoryName = name;
        this.displayString = title;
    }    
    
    @Override
    public String getCategoryName()
    {
        return this.categoryName;
    }


    @Override
    public String getDisplayString()
    {
        return this.displayString;
    }
}
