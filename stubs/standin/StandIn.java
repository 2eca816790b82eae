// Shared helper of the stand-ins in stubs/ (no outside code): the application Context, their files under filesDir/standin, main-thread delivery.
package standin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StandIn {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandIn() {}

    /** The running application, which the outside APIs reach without being handed a Context. */
    public static Context context() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** filesDir/standin/name, with its parent folders made. */
    public static File file(String name) {
        File file = new File(new File(context().getFilesDir(), "standin"), name);
        file.getParentFile().mkdirs();
        return file;
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        for (int n; (n = in.read(buffer)) != -1; total += n) out.write(buffer, 0, n);
        return total;
    }

    /** The JSON object kept in filesDir/standin/name; empty if there is none yet. */
    public static JSONObject readJson(String name) throws IOException, JSONException {
        File file = file(name);
        if (!file.exists()) return new JSONObject();
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            copy(in, bytes);
            return new JSONObject(bytes.toString("UTF-8"));
        }
    }

    public static void writeJson(String name, JSONObject json) throws IOException {
        try (OutputStream out = new FileOutputStream(file(name))) {
            out.write(json.toString().getBytes("UTF-8"));
        }
    }
}
