/*
 * Opens an interactive shell for a connection, either as a new tab in the editor tab folder or
 * embedded in a parent composite carried by the request builder. The package-level entry points
 * look at the connect command's selection, the busy state and the selected tab. From these they
 * decide whether to hand off to TaskRunner, run the connect command, or open straight from a query
 * tab. openIntelliShell validates the connection, wraps the caller's error handler with dialogs
 * and stops early for auth methods a legacy bundled shell cannot use. It then schedules panel
 * creation on the UI thread, where the editor is started and the connector connected. Other public
 * methods load a rendered script or a file into an existing shell tab.
 */
package eldanex.gui;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.intellishell.ShellOperation;
import t3.eldanex.gui.intellishell.IntelliShellPanel;
import t3.eldanex.gui.model.ScriptUnit;
import t3.utils.swt.DisplayUtils;
import t3.utils.widgets.tabs.ImageLoader;
import t3.utils.editor.tabs.EditorTab;
import t3.utils.editor.tabs.EditorTabFolder;
import t3.utils.editor.tabs.TabContent;
import t3.utils.editor.tabs.QueryTabContent;
import t3.utils.query.command.CollectionAccess;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.script.ScriptRenderer;
import t3.utils.shell.ShellType;
import t3.utils.shell.ShellSettings;
import t3.utils.AppInfo;

/**
 * Contains the logic to open the IntelliShell in various ways
 * @see {@link TaskRunner}
 */
public final class IntelliShellOpener
{


	private IntelliShellOpener()
	{
		// prevent instantiation
	}
	
	/**
	 * Open the shell.
	 * @param appWindow
	 * @param tabFolderProvider
	 */
	static void openShell(AppWindow appWindow, ImageLoader tabFolderProvider)
	{
		List appHosts = null;
		final ConnectCommand dAwareComman = appWindow.getCommands().getConnectCommand();

		// With a selection the selected hosts go to TaskRunner; otherwise TaskRunner receives
		// null.
		if (dAwareComman.hasSelection())
		{
			appHosts = dAwareComman.getSelection();
			TaskRunner.run(appWindow, appHosts, tabFolderProvider);
		}
		else
		{
			TaskRunner.run(appWindow, null, tabFolderProvider);
		}
	}
	
	/**
	 * Open the shell.
	 * @param appWindow
	 * @param tabFolderProvider
	 */
	static void openShellOrPrompt(AppWindow appWindow, ImageLoader tabFolderProvider, String entryPoint)
	{
		final ConnectCommand dAwareComman = appWindow.getCommands().getConnectCommand();
			
		// A selection or busy window always goes to the connect command. Otherwise a direct open
		// from the selected query tab is tried, with no-op handlers, and the connect command runs
		// only when that attempt returns false.
		if (dAwareComman.hasSelection() || appWindow.isBusy())
		{
			dAwareComman.execute(tabFolderProvider, entryPoint);
		}
		else if (!tryOpenQueryShell(appWindow, tabFolderProvider, ShellRequestBuilder.create( tab -> {}, err -> {}), entryPoint))
		{
			dAwareComman.execute(tabFolderProvider, entryPoint);				
		}
	}
	
	/**
	 * Returns false only when there is no live selected tab, or when the query tab's database name
	 * is invalid, which is first reported to the request's error handler. It returns true both
	 * when a shell is opened and when a non-query tab makes it run the connect command instead.
	 */
	static boolean tryOpenQueryShell( AppWindow appWindow, 
			                          ImageLoader tabFolderProvider, 
									  ShellRequestBuilder request,
									  String entryPoint )
	{
		final EditorTab openedTab = tabFolderProvider.getSelectedTab();
			
		if (DisplayUtils.isNullOrDisposed(openedTab))
			return false;
		
		final TabContent scriptUnit = openedTab.getContent();
		
		if (scriptUnit instanceof QueryTabContent)
		{
			final QueryTabContent queryPart =	(QueryTabContent) scriptUnit;
					
			if (DatabaseNameValidator.isInvalid(queryPart.getDatabaseName()))
			{
				request.getErrorHandler().accept(new IllegalArgumentException("Invalid database name: " +queryPart.getDatabaseName()));
				return false;
			}
			
			// The request is filled from the query tab: its connection id and database, a find
			// operation on its collection, and a method reference so the query text is read when
			// the supplier is called, not now.
			openIntelliShell(tabFolderProvider, 
					         request.forDatabase( queryPart.getConnectionId(),
					        		    queryPart.getDatabaseName() )
					                .withOperation( ShellOperation.COLLECTION_FIND, 
					                	queryPart.getCollectionName() )
					                .withQuery(openedTab::getQueryText),
					         entryPoint);
		}
		else
			appWindow.getCommands().getConnectCommand().execute(tabFolderProvider, entryPoint);
					
		return true;
	}
	
	
	public static void openIntelliShell(ImageLoader tabFolderProvider, 
			                     ShellRequestBuilder request,
			                     String entryPoint)
	{
		final Connection connection = request.getConnection();
		final Composite rootControl = request.getParentComposite();
		
		// Without a connection or its info the method returns silently; no handler is called.
		if ((connection == null) || (connection.getConnectionInfo() == null))
			return;

		Logger.debug("Opening IntelliShell on " + connection.getConnectionInfo().getDisplayName() + "...");
			
		final ConnectionInfo connectionInfo = connection.getConnectionInfo();
		// Every error reaches the caller's handler first and is then shown. The dialog parent is
		// the parent composite's shell when embedding, otherwise the tab folder's shell.
		final Consumer consumer = shellErrorHandler(request.getErrorHandler(),
				                                    (null != rootControl) ? rootControl.getShell() : tabFolderProvider.getTabFolder().getShell());
				
		// This applies only to a legacy bundled shell, and null settings skip it. Opening stops
		// here for an auth method that shell cannot use.
		if (isLegacyBundledShell(connectionInfo.getShellSettings()))
		{
			handleAuthErrors(connectionInfo,
					         (null != rootControl) ? rootControl.getShell() : tabFolderProvider.getShell(),
					         consumer);
			// handleAuthErrors has already reported these two methods, so returning skips usage
			// tracking and opening; every other method falls through.
			switch(connectionInfo.getAuthMethod())
			{
				case KERBEROS:
				case LDAP:
					return;
			}
		}
					
		// Usage is logged only when the open gets past the checks above.
		t3.utils.analytics.UsageTracker.INSTANCE.logOpenedIntelliShell(entryPoint);
						
		// The wrapped handler replaces the original, so failures during setup and editor start
		// also produce dialogs.
		openShellTab(tabFolderProvider, request.withErrorHandler(consumer));
	}


	private static boolean isLegacyBundledShell(ShellSettings shellSettings)
	{
		// Short-circuiting means null settings are never dereferenced; all three conditions must
		// hold.
		return (shellSettings != null) 
			    && shellSettings.getShellVersion().isLegacyShell()
			    && shellSettings.getShellSource().equals(ShellType.BUNDLED);
	}


	/**
	 * Only KERBEROS and LDAP have an effect. Since the consumer is the shellErrorHandler wrapper,
	 * the plain Exception, which has no cause, also falls into its generic branch and shows the
	 * error dialog after the information dialog.
	 */
	private static void handleAuthErrors(ConnectionInfo connectionInfo, Shell shell, Consumer consumer)
	{
		switch(connectionInfo.getAuthMethod())
		{
			case KERBEROS:
			case LDAP:
				showUnsupportedAuthDialog(shell);
				consumer.accept(new Exception(UNSUPPORTED_AUTH_MESSAGE +
								              "Please configure " + AppInfo.getProductName() +
								              " to use the Enterprise 'mongo' shell.")); 
				break;
		}
	}


	private static void showUnsupportedAuthDialog(Shell shell)
	{
		// Information dialog with a single OK button, index 0 as the default.
		final ChatPanel alertBox = new ChatPanel(shell, 
	             								"Unsupported Authentication Method", 
	             								null, 
	             								UNSUPPORTED_AUTH_MESSAGE +
	             								"You can download the Enterprise 'mongo' shell from",
	             								MessageDialog.INFORMATION, 
	             								new String[] { IDialogConstants.OK_LABEL }, 
	             								0,
	             								"https://www.mongodb.com/download-center/enterprise");
		alertBox.open();	
	}
	
	private static Consumer<Exception> shellErrorHandler(Consumer<Exception> consumer, Shell shell)
	{
		// Rethrowing t lets the catch clauses dispatch on its runtime type. A not-connected error
		// is only forwarded, SSH errors get their own text, an X509 cause gets an information
		// dialog, and everything else gets the generic message.
		return t -> {
			consumer.accept(t);
			
			final String errorMsg;
			final String errorTitle = "Unable to open shell";
			
			try 
			{
				// The final catch of Exception covers every checked type, which is what lets this
				// lambda rethrow t.
				throw t;
			} 
			
			catch(t3.eldanex.gui.intellishell.ShellNotConnectedException notConnected) 
			{
				return;
			}
			
			catch(t3.utils.ssh.SshSessionException sshEx) 
			{
				errorMsg = "Unable to open SSH session.\n\n" + sshEx.getMessage() +
						   "\n\nPlease review your connection settings.";
				Logger.error(sshEx);
			}
			catch(Exception ex) 
			{
				if ((ex.getCause() instanceof IllegalArgumentException)
						 && "X509".equals(ex.getCause().getMessage())) 
				{
					  // syncExec runs the dialog on the display thread and blocks until it closes;
					  // returning afterwards skips the error dialog.
					  AppWindow.getShell().getDisplay().syncExec(
							  ()->MessageDialog.openInformation(shell, "IntelliShell", ex.getMessage()));
					  
					  Logger.error(ex);
					  return;
				} 
				
				errorMsg = "The shell executable cannot be run due to the following reason:\n\n" + 
						   ex.getMessage();
				Logger.error(ex);
			}
								
		    // Reached only from the SSH and generic branches, since the other two return.
		    ErrorDialogs.showError(AppWindow.getShell(), errorTitle, errorMsg);	
		};
	}


	private static void openShellTab(ImageLoader tabFolderProvider, ShellRequestBuilder request)
	{
		final EditorTabFolder tabFolder = tabFolderProvider.getTabFolder();
		final Composite rootControl = request.getParentComposite();
	
		// Panel creation is deferred to the UI thread, so this method returns before any tab
		// exists.
		DisplayUtils.runAsync(() -> {

			// A tab is created only when not embedding; the embedded case passes a null tab and
			// true for the last argument.
			final EditorTab potentialNewTab = (rootControl == null) ? tabFolder.createTab(tabFolderProvider) : null;
			final IntelliShellPanel newShellTab = IntelliShellPanel.create(null != rootControl ? rootControl : tabFolderProvider,
										           potentialNewTab,
										           request.getConnection(), 
										           request.getDatabaseName(),
										           request.getCollectionName(),
										           request.getOperation(),
										           request.getQuerySupplier(),
					                                           request.getInitialScript(),
					                                           (null != rootControl));

			if (null == rootControl)
				setupShellTab( tabFolder,
						       potentialNewTab, 
						       newShellTab, 
						       request );
			else
				attachShellTab(newShellTab, request);
		});
	}

	private static void setupShellTab( EditorTabFolder tabFlder,
			                 EditorTab newTab, 
			                 IntelliShellPanel newShellTab, 
			                 ShellRequestBuilder request )
	{
		
		// The control is set before initialize, and both happen before the tab is selected and the
		// handlers are notified. The tab-opened handler is called without a null check, so the
		// request must supply one.
		newTab.setShowClose(true);
		// Rename events keep the panel title in step with the tab text.
		newTab.addEventHandler("ScriptEditorRename", evt -> newShellTab.setTitle(evt.getText()));
		newTab.setControl(newShellTab);
		newShellTab.initialize();
		tabFlder.selectTab(newTab);
		request.getTabOpenedHandler().accept(newTab);
		
		if (request.getShellPanelHandler() != null)
			request.getShellPanelHandler().accept(newShellTab);
		
		// Connecting runs only once the editor has started; a start failure is reported and the
		// tab closed.
		newShellTab.getEditor().start( () -> connectShell(newShellTab, request), 
                             error -> {
        				 		request.getErrorHandler().accept(error);
        				 		newTab.close(true);
        				 	} );
	}
	
	private static void attachShellTab(final IntelliShellPanel newShellTab, ShellRequestBuilder request)
	{
		if (request.getShellPanelHandler() != null)
			request.getShellPanelHandler().accept(newShellTab);
		
		// Embedded panels have no tab to close on failure, so errors only go to the handler.
		newShellTab.getEditor().start( () -> connectShell(newShellTab, request), request.getErrorHandler()::accept );
		
        // Re-laying out the parent sizes the newly added panel.
        newShellTab.layout(true, true);
	}
	
	private static void connectShell(final IntelliShellPanel newShellTab, ShellRequestBuilder request)
	{
		// The connector gets the database and operation; the collection name is not passed here.
		newShellTab.getConnector().connect(request.getConnection(),
				                    request.getDatabaseName(), 
				                    request.getOperation());
	}

	public static void openScriptInTab(EditorTabFolder tbFlder, EditorTab tab, CollectionAccess script)
	{
		// The cast happens outside the try, so non-shell content throws instead of being logged.
		final IntelliShellPanel shellTab = (IntelliShellPanel)tab.getContent();
		tbFlder.selectTab(tab);
		try
		{
			// The access is converted to a script model and rendered with the connection's
			// settings; any failure is only logged and the editor keeps its text.
			final var attachManager = new t3.utils.convert.script.ScriptConverter().convert(script);
			final String scriptCode = ScriptRenderer.render(attachManager, script.getConnection().getSettings());
			shellTab.getEditor().setScript(scriptCode, true);	
		}
		catch(Exception e)
		{
			Logger.error(e, "Failed to open IntelliShell Tab. Possible reason is failure to load script from string.");
		}
	}

	
	public static void openFileInTab(EditorTabFolder tabFolder, EditorTab tab, ScriptUnit scriptFile, Runnable onComplete)
	{
		// As with openScriptInTab, the tab's content must be an IntelliShellPanel.
		final IntelliShellPanel shellTab = (IntelliShellPanel)tab.getContent();
		tabFolder.selectTab(tab);
		IntelliShellOpener.openFileInShellTab(shellTab, scriptFile, onComplete);
	}
		
	public static void openFileInShellTab(IntelliShellPanel shellTab, ScriptUnit scriptFile, Runnable onComplete)
	{
		try
		{
			// Exceptions from opening the file are logged, not rethrown.
			shellTab.getEditor().openFile(scriptFile, onComplete);	
		}
		catch(Exception e)
		{
			Logger.error(e, "Failed to open IntelliShell Tab. Possible reason is failure in loading the file.");
		}
	}

	
	/**
	 * The trailing blank line lets callers append a sentence as a separate paragraph.
	 */
	private static final String UNSUPPORTED_AUTH_MESSAGE = "KERBEROS and LDAP authentication methods are not supported by the bundled 'mongo' shell executable.\n\n";
	
}
