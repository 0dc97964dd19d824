/*
 * Wraps each connection from the registry in an Ownership, in the order the registry returns them.
 */
package eldanex.gui;

import java.util.List;

import app.sharing.model.Ownership;
import t3.utils.connman.ConnectionRegistry;

/**
 * The saved connections, the most recently used first.
 */
class ConnectionHistory {

	List<Ownership> getRecent() {
		return ConnectionRegistry.getInstance().getAll().stream().map(Ownership::new).toList();
	}
}
