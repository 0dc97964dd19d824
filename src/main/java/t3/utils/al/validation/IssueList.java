/*
 * Keeps only ERROR-severity issues from the list it is given and answers queries over them;
 * warnings are dropped at construction, so isEmpty and hasErrors ignore them.
 */
package t3.utils.al.validation;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class IssueList implements Issues {
    private final List errors;

    IssueList(List issues) {
        this.errors = (List)issues.stream()
                .filter((error) -> ((Issue)error).getSeverity() == Severity.ERROR)
                .collect(Collectors.toList());
    }

    public List getErrors() {
        // Returns a new list, so changes to it do not reach the stored errors.
        return new ArrayList(this.errors);
    }

    public List filterByClass(Class query) {
        return (List)this.errors.stream()
                .filter(query::isInstance)
                .collect(Collectors.toList());
    }

    public List filterByKey(Object key) {
        // Matches by equals on each error's subject.
        return (List)this.errors.stream()
                .filter((error) -> ((Issue)error).getSubject().equals(key))
                .collect(Collectors.toList());
    }

    public boolean isEmpty() {
        return this.errors.isEmpty();
    }

    public boolean hasErrors() {
        return !this.isEmpty();
    }

    public boolean lacksKey(Object key) {
        // True when no error has a subject equal to key.
        return this.errors.stream()
                .map((error) -> ((Issue)error).getSubject())
                .noneMatch((subject) -> subject.equals(key));
    }

    public boolean hasKey(Object key) {
        return !this.lacksKey(key);
    }
}
