/*
 * Opens collection and view tabs in the application window from several starting points: the
 * current tree selection, a collection target, a query spec, a document reference, or a page size
 * the user types in. Each opener that builds a tab first checks the collection-tab feature on the
 * shell and returns null when it is missing. It then logs usage and either reuses a matching open
 * tab, where that is allowed, or builds a new one through TabFactory, or through a ViewOpenTask
 * run by TaskRunner for views. Page size comes from the connection's settings when there is a
 * connection, and from global preferences otherwise.
 */
package eldanex.gui;

import java.util.OptionalInt;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.CTabItem;

import t3.eldanex.gui.tabs.TabFactory;
import t3.utils.AppInfo;
import t3.utils.Feature;
import t3.utils.FeatureFlags;
import t3.utils.connman.ViewDefinition;
import t3.utils.query.command.CollectionAccess;
import t3.utils.query.command.CollectionRef;
import t3.utils.prefs.Preferences;
import t3.utils.tree.CollectionTarget;
import t3.utils.editor.tabs.EditorTab;

public final class CollectionViewLauncher {

  private CollectionViewLauncher() {

  }

  /**
   * Resolves the active collection to its tree node. When the connection, database and collection
   * pass ConnectionValidator, it opens a view tab if the connection has a view definition for that
   * name, and a collection tab otherwise. When they fail, it hands the label to the navigator's
   * menu builder instead.
   */
  static void openCollectionByName( AppWindow appWindow, String label ) {
    t3.utils.ui.panes.SelectedNode selected = appWindow.findNode( appWindow.getActiveCollection() );
    t3.utils.connman.Connection connection = null;
    String db = null;
    String collection = null;

    // A closing window counts as having no selection, so all three values stay null and the
    // validator decides what happens.
    if ( null != selected && !appWindow.isClosing() ) {
      connection = selected.connection();
      db = selected.databaseName();
      collection = selected.collectionName();
    }

    if ( !ConnectionValidator.isValid( connection, db, collection ) ) {
      appWindow.getNavigator().getMenuBuilder()
          .openCollection( label );
    } else {
      t3.utils.connman.ViewDefinition viewDef = connection.findIndex( db, collection );

      if ( null != viewDef ) {
        openViewTab( appWindow, new ViewTarget( connection, db ), viewDef );
      } else {
        openCollectionTab( appWindow, new CollectionTarget( connection, db, collection, null ),
            label );
      }
    }
  }

  /**
   * Returns the existing tab for the same connection, database and collection unless the
   * new-tab-always preference is set. A reused tab is selected and its shell is activated, and it
   * is returned without any change to its paging.
   */
  public static CollectionTab openCollectionTab( AppWindow appWindow, CollectionTarget target,
                                                 String label ) {
    t3.utils.connman.Connection connection = target.connection();
    String db = target.databaseName();
    String collection = target.collectionName();

    if ( !AppInfo.hasFeature( AppWindow.getShell(), Feature.COLLECTION_TAB ) ) {
      return null;
    }
    
    t3.utils.analytics.UsageTracker.INSTANCE.logOpenedCollectionView(label);

    // With the global AI helper flag on, this exact label skips tab reuse and paging and returns a
    // freshly created tab.
    if ( FeatureFlags.AI_HELPER_GLOBAL.isEnabled() && "GLOBAL_AI_HELPER".equals( label ) ) {
      return TabFactory.create( appWindow.getActiveCollection(), db, collection, connection );
    }

    if ( !Preferences.instance().isNewTabAlways() ) {
      t3.utils.tree.CollectionTarget ct = new t3.utils.tree.CollectionTarget( connection, db, collection, null );
      Pair< EditorTab, CollectionTab > pair =
          TabFactory.find( AppWindow.getShell(), CollectionTab.class, ct );
      if ( null != pair ) {
        // Assumes the found EditorTab is also a CTabItem so that its folder can select it.
        pair.getFirst().getTabFolder().setSelection( (CTabItem) pair.getFirst() );
        t3.utils.swt.DisplayUtils.activateShell( pair.getSecond().getShell() );
        return pair.getSecond();
      }
    }

    CollectionTab newTab =
        TabFactory.create( appWindow.getActiveCollection(), db, collection, connection );

    // A connection setting, for example a page size of 50, wins over the preference value. The
    // preference is used only when the target has no connection.
    int pageSize;
    if ( null != connection ) {
      pageSize = connection.getSettings().getPageSize();
    } else {
      pageSize = Preferences.instance().getPageSize();
    }
    if ( Preferences.instance().isAutoPaging() ) {
      newTab.applyPaging( pageSize, 0, false );
    }

    return newTab;
  }

  /**
   * Always creates a new tab with no reuse check and applies no paging. Query details are copied
   * only when the spec is a CollectionRef.
   */
  public static CollectionTab openFromSpec( AppWindow appWindow, CollectionAccess spec ) {
    if ( !AppInfo.hasFeature( AppWindow.getShell(), Feature.COLLECTION_TAB ) ) {
      return null;
    }
    
    t3.utils.analytics.UsageTracker.INSTANCE.logOpenedCollectionView();

    CollectionTab newTab =
        TabFactory.create( appWindow.getActiveCollection(), spec.databaseName(),
            spec.collectionName(), spec.connection() );

    if ( spec instanceof CollectionRef ) {
      CollectionRef dbRef = (CollectionRef) spec;
      newTab.setFilter( dbRef.filter() );
      // A missing projection or sort becomes the JSON of an empty Document rather than null.
      newTab.setProjection( null != dbRef.projection() ? dbRef.projection().toJson()
          : new Document().toJson() );
      newTab.setHint( dbRef.hint() );
      newTab.setSort( null != dbRef.sort() ? dbRef.sort().toJson() : new Document().toJson() );
      newTab.setSkip( dbRef.skip() );
      newTab.setLimit( dbRef.limit() );
      // Collation is set only when present, so otherwise the tab keeps whatever it had on
      // creation.
      if ( null != dbRef.getCollation() ) {
        newTab.setCollation( dbRef.getCollation() );
      }
    }
    return newTab;
  }

  public static ViewTab openViewTab( AppWindow appWindow, ViewTarget target,
                                     ViewDefinition viewDef ) {
    // Feeds the window's current active collection into the general view opener.
    return openViewTabWithFeed( appWindow, appWindow.getActiveCollection(), target,
            viewDef );
  }

  /**
   * Works like openCollectionTab, but a reused view tab is also refreshed before it is returned. A
   * new view is produced by running a ViewOpenTask through TaskRunner.
   */
  public static ViewTab openViewTabWithFeed(
          AppWindow appWindow,
          t3.utils.ui.panes.ActiveCollection activeCollection,
          ViewTarget target,
          ViewDefinition viewDef ) {
    t3.utils.connman.Connection connection = target.connection();
    String db = target.database();

    if ( !AppInfo.hasFeature( AppWindow.getShell(), Feature.COLLECTION_TAB ) ) {
      return null;
    }
    
    t3.utils.analytics.UsageTracker.INSTANCE.logOpenedViewView();

    if ( !Preferences.instance().isNewTabAlways() ) {
      t3.utils.tree.CollectionTarget ct =
          new t3.utils.tree.CollectionTarget( connection, db, viewDef.name, null );
      Pair< EditorTab, ViewTab > pair =
          TabFactory.find( AppWindow.getShell(), ViewTab.class, ct );
      if ( null != pair ) {
        pair.getFirst().getTabFolder().setSelection( (CTabItem) pair.getFirst() );
        t3.utils.swt.DisplayUtils.activateShell( pair.getSecond().getShell() );
        pair.getSecond().refresh();
        return pair.getSecond();
      }
    }

    ViewTab newView = TaskRunner.run( new ViewOpenTask( appWindow, activeCollection, db, viewDef, connection ) );

    int pageSize;
    if ( null != connection ) {
      pageSize = connection.getSettings().getPageSize();
    } else {
      pageSize = Preferences.instance().getPageSize();
    }
    // always page a view.
    newView.applyPaging( pageSize, 0, false );

    return newView;
  }

  /**
   * Opens a new tab filtered to the single document whose _id equals the given value. The id is
   * formatted by the session codec, so formatted text 42 gives the filter { _id: 42 }.
   */
  public static CollectionTab openReferenceView( AppWindow appWindow, CollectionTarget target,
                                                 Object id ) {
    if ( !AppInfo.hasFeature( AppWindow.getShell(), Feature.COLLECTION_TAB ) ) {
      return null;
    }

    t3.utils.analytics.UsageTracker.INSTANCE.logOpenedReferenceView();
    
    CollectionTab newTab =
        TabFactory.create( appWindow.getActiveCollection(), target.databaseName(),
            target.collectionName(), target.connection() );
    newTab.setFilter( "{ _id: "
        + appWindow.getSession().getCodec().getFormatter().format( id ).text + " }" );
    
    // Paging here uses the fixed arguments 1 and 0 rather than a page size from settings, and only
    // when auto-paging is on.
    if ( Preferences.instance().isAutoPaging() ) {
      newTab.setPaging( 1, 0 );
    }
    
    return newTab;
  }

  /**
   * Asks for an initial page size, prefilled with the connection or preference default. Cancelling
   * the dialog, or text that parses to nothing, returns null before any usage is logged or any tab
   * is created.
   */
  public static CollectionTab openCustomPageSizeCollection( AppWindow appWindow, CollectionTarget target ) {
    if ( !AppInfo.hasFeature( AppWindow.getShell(), Feature.COLLECTION_TAB ) ) {
      return null;
    }

    t3.utils.connman.Connection connection = target.connection();
    int defaultPageSize = defaultPageSize( connection );

    InputDialog dlg = new InputDialog( AppWindow.getShell(),
        "Collection View Page Size",
        "Initial Page Size:",
        String.valueOf( defaultPageSize ),
        PageSizeParser::validatePageSize );

    if ( dlg.open() != Window.OK ) {
      return null;
    }

    OptionalInt parsed = PageSizeParser.parsePageSize( dlg.getValue() );
    if ( parsed.isEmpty() ) {
      return null;
    }

    int pageSize = parsed.getAsInt();

    t3.utils.analytics.UsageTracker.INSTANCE.logOpenedCollectionViewCustomPageSize();

    CollectionTab newTab =
        TabFactory.create( appWindow.getActiveCollection(), target.databaseName(),
            target.collectionName(), connection );
    // The chosen size is stored on the tab even when auto-paging is off and no paging is applied.
    newTab.setPageSize( pageSize );

    if ( Preferences.instance().isAutoPaging() ) {
      newTab.applyPaging( pageSize, 0, false );
    }

    return newTab;
  }

  /**
   * The view counterpart of openCollectionPageSize: it uses the same prompt and the same null on
   * cancel or bad input. The view is always paged with the chosen size, and there is no reuse of
   * an open view tab.
   */
  public static ViewTab openViewWithPageSize( AppWindow appWindow, ViewTarget target,
                                              ViewDefinition viewDef ) {
    t3.utils.connman.Connection connection = target.connection();
    String db = target.database();

    if ( !AppInfo.hasFeature( AppWindow.getShell(), Feature.COLLECTION_TAB ) ) {
      return null;
    }

    int defaultPageSize = defaultPageSize( connection );

    InputDialog dlg = new InputDialog( AppWindow.getShell(),
        "View Tab Page Size",
        "Initial Page Size:",
        String.valueOf( defaultPageSize ),
        PageSizeParser::validatePageSize );

    if ( dlg.open() != Window.OK ) {
      return null;
    }

    OptionalInt parsed = PageSizeParser.parsePageSize( dlg.getValue() );
    if ( parsed.isEmpty() ) {
      return null;
    }

    int pageSize = parsed.getAsInt();

    t3.utils.analytics.UsageTracker.INSTANCE.logOpenedViewView();

    ViewTab view = TaskRunner.run( new ViewOpenTask( appWindow, appWindow.getActiveCollection(), db, viewDef, connection ) );
    view.setPageSize( pageSize );
    view.applyPaging( pageSize, 0, false );
    return view;
  }

  /**
   * Connection settings take precedence over global preferences; a null connection falls back to
   * the preference page size.
   */
  private static int defaultPageSize( t3.utils.connman.Connection connection ) {
    if ( null == connection ) {
      return Preferences.instance().getPageSize();
    }
    return connection.getSettings().getPageSize();
  }
}
