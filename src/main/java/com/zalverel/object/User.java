/*
 * Holds a name and an email and converts them to and from JSON, so the text from toString can be
 * turned back into a User by decodeForSQLite.
 */
package com.zalverel.object;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class User implements Serializable {

    private static final String NAME = "name";
    private static final String EMAIL = "email";

    // named after the keys of the posts' "author" object, which Gson fills
    private String name;
    private String email;

    public User() {
    }

    public User(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public User(JSONObject json) {
        // optString with a null fallback leaves a field null when its key is missing, not an empty
        // string.
        name = json.optString(NAME, null);
        email = json.optString(EMAIL, null);
    }

    public static User decodeForSQLite(String encoded) {
        try {
            return new User(new JSONObject(encoded));
        } catch (JSONException e) {
            // Text that does not parse gives a User with both fields null instead of an exception.
            return new User();
        }
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        try {
            // putOpt skips null values, so a null field is left out of the text and comes back as
            // null after decoding.
            return new JSONObject().putOpt(NAME, name).putOpt(EMAIL, email).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
