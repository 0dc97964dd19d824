/*
 * Adds property-change listening to any class that supplies a PropertyChangeSupport: every default
 * method delegates to getChangeSupport(), so an implementer provides only that accessor. The
 * TiedTo variants also register a dispose listener on an SWT widget, so the subscription ends when
 * the widget is disposed.
 */
package t3.utils.beans;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.swt.widgets.Widget;

public interface PropertyChangeBinder {

    /**
     * Every default method calls this, so it must return the same instance each time; otherwise
     * listeners would be added to one support object and fired or removed on another.
     */
    PropertyChangeSupport getChangeSupport();

    default void addListener(PropertyChangeListener listener) {
        getChangeSupport().addPropertyChangeListener(listener);
    }

    // The listener is removed again when the widget is disposed.
    default void addListenerTiedTo(PropertyChangeListener listener, Widget widget) {
        addListener(listener);
        widget.addDisposeListener(e -> removeListener(listener));
    }

    default void addNamedListener(String propertyName, PropertyChangeListener listener) {
        getChangeSupport().addPropertyChangeListener(propertyName, listener);
    }

    // The listener is removed again when the widget is disposed.
    default void addNamedListenerTiedTo(final String propertyName, final PropertyChangeListener listener, Widget widget) {
        addNamedListener(propertyName, listener);
        // Removal passes the property name because the listener was registered under that name,
        // and the unnamed removeListener would not find it there.
        widget.addDisposeListener(e -> getChangeSupport().removePropertyChangeListener(propertyName, listener));
    }

    default void removeListener(PropertyChangeListener listener) {
        getChangeSupport().removePropertyChangeListener(listener);
    }

    default void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        getChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
    }
}
