/*
 * An immutable holder for the user's id as read from storage.
 */
package app.core.account.model;

public class UserInfo {
    private final String id;

    public UserInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
