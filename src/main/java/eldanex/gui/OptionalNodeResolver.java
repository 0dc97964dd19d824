/*
 * Maps objects from the connection tree to optional targets. Users and roles folders and items
 * become admin targets, and connection nodes are handled by a shared fallback. Collection and
 * index nodes become selection items, collection nodes become active folders, and views become
 * active tables. Any unrecognised object yields an empty Optional, and so does a hidden collection
 * or view in the last three mappings.
 */
package eldanex.gui;

import com.google.common.base.Strings;

import java.util.Optional;

import t3.utils.connman.Connection;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.Index;
import t3.utils.tree.IndexNode;
import t3.utils.tree.NamespaceItem;
import t3.utils.tree.RoleItem;
import t3.utils.tree.UserItem;
import t3.utils.tree.View;
import t3.utils.tree.folders.RolesFolder;
import t3.utils.tree.folders.UsersFolder;
import t3.utils.tree.ContainerItem;

final class OptionalNodeResolver {

  private OptionalNodeResolver() {

  }

  /**
   * A users folder gives a namespace-only target, and a user item keeps its name only when isView
   * is true. Anything else goes to the connection-node fallback.
   */
  static Optional< AdminTarget > resolveCollectionNode( Object data,
                                                        boolean isView ) {
    if ( data instanceof UsersFolder ) {
      UsersFolder afolder = (UsersFolder) data;
      return Optional.of( nodeFromEntry( afolder ) );
    } else if ( data instanceof UserItem ) {
      return Optional.of( nodeFromNamedEntry( (UserItem) data, isView ) );
    } else {
      return resolveDefaultNode( data );
    }
  }

  /**
   * The same mapping as resolveCollectionNode, applied to roles folders and role items.
   */
  static Optional< AdminTarget > resolveDocumentNode( Object data,
                                                      boolean isView ) {
    if ( data instanceof RolesFolder ) {
      RolesFolder afolder = (RolesFolder) data;
      return Optional.of( nodeFromEntry( afolder ) );
    } else if ( data instanceof RoleItem ) {
      return Optional.of( nodeFromNamedEntry( (RoleItem) data, isView ) );
    } else {
      return resolveDefaultNode( data );
    }
  }

  /**
   * Only a ConnectionNode produces a target, with its name, or an empty string for null, in the
   * namespace position and no item name.
   */
  private static Optional< AdminTarget > resolveDefaultNode( Object data ) {
    if ( data instanceof ConnectionNode ) {
      ConnectionNode n = (ConnectionNode) data;
      return Optional.of(
          new AdminTarget( n.connection(), Strings.nullToEmpty( n.getName() ), null ) );
    }
    return Optional.empty();
  }

  private static AdminTarget nodeFromEntry( ContainerItem item ) {
    Connection connection = item.connection();
    // A null namespace becomes an empty string, so targets never carry a null namespace.
    String ns = Strings.nullToEmpty( item.namespace() );
    return new AdminTarget( connection, ns, null );
  }

  private static AdminTarget nodeFromNamedEntry( NamespaceItem item, boolean isView ) {
    Connection connection = item.connection();
    String ns = Strings.nullToEmpty( item.namespace() );
    String name = isView ? item.getName() : null;
    return new AdminTarget( connection, ns, name );
  }

  /**
   * A collection or index-folder node gives an empty index name with the flag set to true. A
   * single Index gives its own name with the flag false and reaches its collection through its
   * owner.
   */
  static Optional< SelectionItem > asSelection( Object data ) {
    boolean isInstance;
    String indexName;
    CollectionNode collection;
    if ( data instanceof CollectionNode ) {
      collection = (CollectionNode) data;
      isInstance = true;
      indexName = "";
    } else if ( data instanceof Index ) {
      Index idx = (Index) data;
      isInstance = false;
      indexName = idx.getIndexName();
      collection = idx.getOwner().getCollection();
    } else if ( data instanceof IndexNode ) {
      IndexNode idx = (IndexNode) data;
      indexName = "";
      isInstance = true;
      collection = idx.getCollection();
    } else {
      return Optional.empty();
    }
    // The hidden check is made on the owning collection, so an index under a hidden collection is
    // dropped as well.
    if ( collection.isHidden() ) {
      return Optional.empty();
    }

    return Optional.of(
        new SelectionItem( collection, indexName, isInstance ) );
  }

  /**
   * Returns the node only when it is a collection node that is not hidden.
   */
  static Optional< CollectionNode > asActiveFolder( Object data ) {
    if ( data instanceof CollectionNode ) {
      CollectionNode folder = (CollectionNode) data;
      if ( !folder.isHidden() ) {
        return Optional.of( folder );
      }
    }
    return Optional.empty();
  }

  /**
   * Returns the node only when it is a view that is not hidden.
   */
  static Optional< View > asActiveTable( Object data ) {
    if ( data instanceof View ) {
      View table = (View) data;
      if ( !table.isHidden() ) {
        return Optional.of( table );
      }
    }
    return Optional.empty();
  }

}
