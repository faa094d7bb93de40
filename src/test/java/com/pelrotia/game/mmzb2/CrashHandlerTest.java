/*
 * Runs a local Apache FtpServer configured from the app's ftp string resources and checks that
 * native and Java crash reports end up in its home directory. setUp builds the server with one
 * writable user and a PKCS12 keystore, points the JVM trust store at the same file, and adds an
 * ftplet that disconnects plain sessions. tearDown stops the server and restores the uncaught
 * handler and the trust store. Each test triggers a crash, waits until the upload thread kills the
 * process, then reads what arrived in the temporary directory.
 */
package com.pelrotia.game.mmzb2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** Job 52: crash reports reach the crash FTP server named by the ftp string resources, over TLS (explicit FTPS). */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    /**
     * The default uncaught handler from before the test; launching the activity installs another
     * one, and tearDown puts this one back.
     */
    private Thread.UncaughtExceptionHandler oldHandler;
    private Application app;
    private FtpServer server;
    /**
     * Temporary directory used as the FTP user's home, so uploaded files land here for the
     * assertions.
     */
    private File received;
    /**
     * The earlier trust store property, or null when none was set, kept so tearDown can restore
     * it.
     */
    private String oldTrustStore;

    @Before
    public void setUp() throws Exception {
        oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        app = RuntimeEnvironment.getApplication();
        Dpsg4androidTest.setAvailableMemoryMb(app, 512);
        received = Files.createTempDirectory("ftp").toFile();
        BaseUser user = new BaseUser();
        // The credentials come from the same resources the app uploads with, and this is the only
        // user the server knows.
        user.setName(app.getString(R.string.ftpusername));
        user.setPassword(app.getString(R.string.ftppassword));
        user.setHomeDirectory(received.getAbsolutePath());
        // WritePermission lets the user store files; without it the uploads' STOR commands would
        // be refused.
        user.setAuthorities(java.util.Collections.singletonList(new WritePermission()));
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        users.save(user);
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(app.getString(R.string.ftpurl));
        // Host and port are the app's own, so the crash upload connects to this server.
        listener.setPort(Integer.parseInt(app.getString(R.string.ftpport)));
        // the server's certificate (for 127.0.0.1) is the one the client trusts
        String keystore = new File(getClass().getResource("/crash-ftp.p12").toURI()).getAbsolutePath();
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(new File(keystore));
        ssl.setKeystoreType("PKCS12");
        ssl.setKeystorePassword("crashftp");
        listener.setSslConfiguration(ssl.createSslConfiguration());
        // setProperty returns the previous value, which is kept for tearDown.
        oldTrustStore = System.setProperty("javax.net.ssl.trustStore", keystore);
        System.setProperty("javax.net.ssl.trustStorePassword", "crashftp");
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(users);
        // the crash server takes logins and files over TLS only
        factory.setFtplets(new HashMap<String, org.apache.ftpserver.ftplet.Ftplet>());
        factory.getFtplets().put("tls", new DefaultFtplet() {
            @Override
            public FtpletResult beforeCommand(FtpSession session, FtpRequest request) {
                // && binds tighter than ||, so a session counts as plain if its control channel is
                // not TLS, or if a STOR runs over an unencrypted data channel. For example, USER
                // sent before AUTH TLS is disconnected, while AUTH itself passes so the client can
                // upgrade.
                boolean plain = !session.isSecure()
                        || "STOR".equals(request.getCommand()) && !session.getDataConnection().isSecure();
                return plain && !"AUTH".equals(request.getCommand()) ? FtpletResult.DISCONNECT : FtpletResult.DEFAULT;
            }
        });
        server = factory.createServer();
        server.start();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(oldHandler);
        // Stopping the server frees the port so the next test's server can bind it.
        server.stop();
        // The property is cleared when there was no earlier value, because System.setProperty
        // rejects a null value.
        if (oldTrustStore == null) {
            System.clearProperty("javax.net.ssl.trustStore");
        } else {
            System.setProperty("javax.net.ssl.trustStore", oldTrustStore);
        }
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    /** Runs the main looper until the upload thread has ended the process (ShadowProcess records it). */
    private void awaitUploadDone() throws InterruptedException {
        // Waits at most 200 rounds of 50 ms, about ten seconds, draining the main looper each
        // round so posted work can run; the final assert fails the test if the process was never
        // killed.
        for (int i = 0; i < 200 && !ShadowProcess.wasKilled(android.os.Process.myPid()); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void nativeCrashUploadsTheDumpAndJavaTraceZipped() throws Exception {
        dpsg4android activity = Dpsg4androidTest.launch(null);
        File dump = new File(activity.getCacheDir(), "game.dmp");
        try (FileOutputStream out = new FileOutputStream(dump)) {
            // Any bytes serve as the dump; the test only checks that they arrive unchanged inside
            // the zip.
            out.write("MDMP minidump".getBytes(StandardCharsets.UTF_8));
        }
        // Called the way the native side calls it, with the dump path; this starts the
        // CrashHandler activity rather than uploading straight away.
        dpsg4android.onNativeCrashed(dump.getAbsolutePath());
        Intent crash = shadowOf(activity).getNextStartedActivity();
        assertEquals(CrashHandler.class.getName(), crash.getComponent().getClassName());
        // The UUID extra names both the uploaded zip and the Java trace entry inside it.
        String uuid = crash.getStringExtra("UUID");

        // Creating the handler starts the upload, and its title must be the crashtitle resource.
        CrashHandler handler = Robolectric.buildActivity(CrashHandler.class, crash).setup().get();
        assertEquals(app.getString(R.string.crashtitle), handler.getTitle().toString());
        awaitUploadDone();

        Map<String, String> entries = new HashMap<String, String>();
        // Each entry is read in full before the next one and stored by name: the dump under its
        // file name, the trace under the uuid plus the author_email string.
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(new File(received, uuid + ".zip").toPath()))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertEquals("MDMP minidump", entries.get("game.dmp"));
        String trace = entries.get(uuid + app.getString(R.string.author_email));
        assertTrue(trace, trace.contains("MODEL: ") && trace.contains("crashed here"));
        // After the upload, neither the dump nor the local zip is left in the cache directory.
        assertFalse(dump.exists());
        assertFalse(new File(activity.getCacheDir(), uuid + ".zip").exists());
        assertTrue(handler.isFinishing());
    }

    @Test
    public void uncaughtJavaExceptionWritesItsDumpAndUploadsIt() throws Exception {
        dpsg4android activity = Dpsg4androidTest.launch(null);
        // A thread that throws reaches the default uncaught handler the activity installed, which
        // writes a dump and starts its upload.
        Thread game = new Thread(() -> {
            throw new IllegalStateException("boom in the game thread");
        });
        game.start();
        // join ensures the uncaught handler has run in that thread before the upload wait begins.
        game.join();
        awaitUploadDone();

        // The Java dump is read as a plain file on the server, named by the static m_uuid plus the
        // author_email string.
        String name = dpsg4android.m_uuid + app.getString(R.string.author_email);
        String dump = new String(Files.readAllBytes(new File(received, name).toPath()), StandardCharsets.UTF_8);
        assertTrue(dump, dump.contains("MODEL: ") && dump.contains("IllegalStateException: boom in the game thread"));
        assertFalse(new File(activity.getCacheDir(), name).exists());
    }
}
