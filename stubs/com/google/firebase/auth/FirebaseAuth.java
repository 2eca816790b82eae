// Stand-in for Firebase Auth, written from this app's calls; accounts and the signed-in uid are kept on this device in filesDir/standin/auth.json. A credential's token (Google ID token or Facebook access token alike) is read as a JWT: its payload's "sub" and "email" claims name the user.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import standin.StandIn;

/**
 * auth.json: {"current": uid, "accounts": {uid: {"email": e-mail, "password": SHA-256 hex,
 * "google.com" / "facebook.com": the token's "sub"}}}. A credential signs in the account already
 * linked to its "sub" for that provider, else the account with its e-mail (and links it), else a
 * new account. The token's signature is not checked: nothing here holds the issuers' keys. No
 * e-mail is ever sent.
 */
public class FirebaseAuth {
    private static final String FILE = "auth.json";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {}

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Only the language of the e-mails Firebase would send; none are sent here. */
    public void useAppLanguage() {}

    public synchronized FirebaseUser getCurrentUser() {
        try {
            JSONObject state = StandIn.readJson(FILE);
            String uid = state.optString("current", null);
            JSONObject account = uid == null ? null : accounts(state).optJSONObject(uid);
            return account == null ? null : new FirebaseUser(uid, account.optString("email", null));
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized void signOut() {
        try {
            JSONObject state = StandIn.readJson(FILE);
            state.remove("current");
            StandIn.writeJson(FILE, state);
        } catch (Exception ignored) {
        }
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        try {
            JSONObject state = StandIn.readJson(FILE);
            email = email.toLowerCase(Locale.ROOT);
            if (find(state, "email", email) != null) throw new Exception("The email address is already in use by another account.");
            String uid = UUID.randomUUID().toString().replace("-", "");
            accounts(state).put(uid, new JSONObject().put("email", email).put("password", hash(password)));
            return signIn(state, uid);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        try {
            JSONObject state = StandIn.readJson(FILE);
            String uid = find(state, "email", email.toLowerCase(Locale.ROOT));
            if (uid == null || !hash(password).equals(accounts(state).getJSONObject(uid).optString("password"))) {
                throw new Exception("The e-mail or the password is wrong.");
            }
            return signIn(state, uid);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        try {
            if (find(StandIn.readJson(FILE), "email", email.toLowerCase(Locale.ROOT)) == null) throw new Exception("There is no user with this e-mail.");
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String payload = credential.token.split("\\.")[1];
            JSONObject claims = new JSONObject(new String(Base64.decode(payload, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), StandardCharsets.UTF_8));
            String sub = claims.getString("sub");
            String email = claims.getString("email").toLowerCase(Locale.ROOT);
            JSONObject state = StandIn.readJson(FILE);
            String uid = find(state, credential.provider, sub);
            if (uid == null) uid = find(state, "email", email);
            if (uid == null) {
                uid = UUID.randomUUID().toString().replace("-", "");
                accounts(state).put(uid, new JSONObject().put("email", email));
            }
            accounts(state).getJSONObject(uid).put(credential.provider, sub);
            return signIn(state, uid);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    synchronized Task<Void> delete(String uid) {
        try {
            JSONObject state = StandIn.readJson(FILE);
            if (accounts(state).remove(uid) == null) throw new Exception("There is no such user.");
            if (uid.equals(state.optString("current", null))) state.remove("current");
            StandIn.writeJson(FILE, state);
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private static Task<AuthResult> signIn(JSONObject state, String uid) throws Exception {
        state.put("current", uid);
        StandIn.writeJson(FILE, state);
        return Tasks.forResult(new AuthResult() {});
    }

    private static JSONObject accounts(JSONObject state) throws Exception {
        if (!state.has("accounts")) state.put("accounts", new JSONObject());
        return state.getJSONObject("accounts");
    }

    /** The uid of the account whose field has this value, or null. */
    private static String find(JSONObject state, String field, String value) throws Exception {
        JSONObject accounts = accounts(state);
        for (Iterator<String> uids = accounts.keys(); uids.hasNext(); ) {
            String uid = uids.next();
            if (value.equals(accounts.getJSONObject(uid).optString(field, null))) return uid;
        }
        return null;
    }

    private static String hash(String password) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
