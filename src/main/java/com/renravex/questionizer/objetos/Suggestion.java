package com.renravex.questionizer.objetos;

/**
 * A suggestion read from sugerencias/&lt;id&gt;. user is "-" when the node has none; uid is not
 * kept, as nothing reads it.
 */
public class Suggestion {
    private String id;
    private String date;
    private String message;
    private String user;

    public Suggestion(String id, String date, String message, String uid, String user) {
        this.id = id;
        this.date = date;
        this.message = message;
        this.user = user;
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }

    public String getUser() {
        return user;
    }
}
