package com.selnedor.game;

import static com.selnedor.game.ge.WebViewTest.awaitEngineCall;
import static com.selnedor.game.ge.WebViewTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;

import com.selnedor.game.util.AsyncHttpBitmapRequest;
import com.selnedor.game.util.AsyncHttpPostRequest;
import com.selnedor.game.util.HttpPostRequestArgs;
import com.selnedor.game.util.HttpRequestAttachmentParams;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    private final List<String> received = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB), "png", png);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            received.add(exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1"));
            byte[] answer = path.equals("/file.txt") ? "hello".getBytes() : path.equals("/echo") ? "{\"ok\":true}".getBytes() : path.equals("/image.png") ? png.toByteArray() : null;
            exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
            if (answer != null) exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    // A port where nothing listens any more.
    private static String unreachable() throws Exception {
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + closed.getLocalPort() + "/file.txt";
        }
    }

    private static MainActivity startWithInternet() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        return GameHost.start(MainActivity.class);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            idle();
            Thread.sleep(10);
        }
    }

    private String succeeded(long cookie, File file) {
        return "FileDownloadManagerBase.nativeOnOneDownloadSucceeded(" + cookie + ", " + url("/file.txt") + ", " + file + ", 2)";
    }

    @Test
    public void enqueueDownloadFetchesTheFileAndTellsTheEngine() throws Exception {
        MainActivity game = startWithInternet();
        File file = new File(game.getWritablePath(), "downloads/news.txt");

        long cookie = game.enqueueDownload(url("/file.txt"), file.getPath(), 2);

        awaitEngineCall(succeeded(cookie, file));
        assertEquals("hello", Files.readString(file.toPath()));
        assertArrayEquals(new String[] { "news.txt" }, file.getParentFile().list());
    }

    @Test
    public void theEngineIsToldOnTheThreadItAskedFor() throws Exception {
        MainActivity game = startWithInternet();
        File onGl = new File(game.getWritablePath(), "gl.txt");
        File onUi = new File(game.getWritablePath(), "ui.txt");
        CountDownLatch busy = new CountDownLatch(1);
        game.runOnGlSurface(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
            }
        });

        long gl = game.enqueueDownload(url("/file.txt"), onGl.getPath(), 2);
        try {
            await(onGl::exists);
            long ui = game.enqueueDownload(url("/file.txt"), onUi.getPath(), 1);
            await(onUi::exists);
            assertTrue(GameHost.engineCalls().contains(succeeded(ui, onUi)));
            assertFalse(GameHost.engineCalls().contains(succeeded(gl, onGl)));
        } finally {
            busy.countDown();
        }
        awaitEngineCall(succeeded(gl, onGl));
    }

    @Test
    public void aMissingFileTellsTheEngineAndLeavesNoFileAndNoPermissionFetchesNothing() throws Exception {
        MainActivity game = startWithInternet();
        File missing = new File(game.getWritablePath(), "failed/missing.txt");

        long cookie = game.enqueueDownload(url("/missing.txt"), missing.getPath(), 0);
        awaitEngineCall("FileDownloadManagerBase.nativeOnOneDownloadFailed(" + cookie + ", " + url("/missing.txt") + ", " + missing + ", 4)");
        assertArrayEquals(new String[0], missing.getParentFile().list());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.INTERNET);
        received.clear();
        assertEquals(0, game.enqueueDownload(url("/file.txt"), missing.getPath(), 0));
        Thread.sleep(200);
        assertEquals(List.of(), received);
    }

    @Test
    public void sendJsonPOSTRequestHandsTheAnswerToTheEngine() throws Exception {
        MainActivity game = GameHost.start(MainActivity.class);

        game.sendJsonPOSTRequest("{\"score\":5}", url("/echo"));
        awaitEngineCall("GameActivityBaseCore.nativeOnJSONPostRequestCompleted(true, {\"ok\":true})");
        assertEquals(List.of("application/json-rpc;\n{\"score\":5}"), received);

        game.sendJsonPOSTRequest("{\"score\":5}", unreachable());
        awaitEngineCall("GameActivityBaseCore.nativeOnJSONPostRequestCompleted(false, null)");
    }

    private static class Answer implements AsyncHttpPostRequest.Listener, AsyncHttpBitmapRequest.Listener {
        Object result;
        boolean done;

        public void onRequestSucceeded(int cookie, String text) { result = cookie + ":" + text; done = true; }
        public void onRequestSucceeded(int cookie, Bitmap bitmap) { result = bitmap; done = true; }
        public void onRequestFailed(int cookie) { done = true; }

        Object await() throws InterruptedException {
            HttpTest.await(() -> done);
            return result;
        }
    }

    @Test
    public void aMultipartPostSendsTheFieldsAndTheFile() throws Exception {
        File photo = File.createTempFile("photo", ".bin");
        Files.write(photo.toPath(), new byte[] { 1, (byte) 0xff, 0 });
        ArrayList<NameValuePair> fields = new ArrayList<>(List.of(new BasicNameValuePair("player", "Ann")));
        Answer answer = new Answer();

        new AsyncHttpPostRequest(7, answer, new HttpPostRequestArgs("b0und", fields, new HttpRequestAttachmentParams(photo.getPath(), "photo", "me.bin"))).execute(url("/echo"));
        assertEquals("7:{\"ok\":true}", answer.await());
        assertEquals("multipart/form-data; boundary=b0und\n"
                + "\r\n--b0und\r\nContent-Disposition: form-data; name=\"player\";\r\n\r\nAnn"
                + "\r\n--b0und\r\nContent-Disposition: attachment; name=\"photo\"; filename=\"me.bin\";\r\n\r\n\u0001\u00ff\u0000"
                + "\r\n--b0und--\r\n", received.get(0));

        new AsyncHttpPostRequest(8, answer = new Answer(), new HttpPostRequestArgs(null, fields, null)).execute(url("/echo"));
        answer.await();
        assertTrue(received.get(1).startsWith("multipart/form-data; boundary=shs-boundary\n\r\n--shs-boundary\r\n"));
    }

    @Test
    public void aBitmapRequestDecodesTheImage() throws Exception {
        Answer image = new Answer();
        new AsyncHttpBitmapRequest(1, image).execute(url("/image.png"));
        Bitmap bitmap = (Bitmap) image.await();
        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
    }
}
