/*
 * Drives Cmd2Sev against stub servers. Each cmdNNN call returns 0 and later posts the server's
 * reply string to the given Handler, which GetTcpCode turns into a result code. reply() idles the
 * main looper until that message arrives, so each reply call must follow exactly one sent command.
 * The tests cover back-to-back commands reaching their own handlers, cmd913 setting CmdParam's
 * session id, code 100 for a reply cut short and code 200 when nothing listens.
 */
package com.fennoro.mashangwan.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fennoro.mashangwan.config.configData;
import com.fennoro.stubserver.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Cmd2SevTest {
    /**
     * Filled on the main thread by handler; reply() takes the entries out one at a time.
     */
    private final List<String> replies = new ArrayList<String>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what are ignored, so only replies are collected.
            if (msg.what == 100) {
                replies.add((String) msg.obj);
            }
        }
    };
    private Context ctx;

    @Before
    public void setUp() {
        StubServers.startAll();
        ctx = RuntimeEnvironment.getApplication();
    }

    /** Waits for the one reply of the command just sent. */
    private String reply(int sent) throws InterruptedException {
        // The command call must have returned 0 before any reply is awaited.
        assertEquals(0, sent);
        // Polls up to 200 times at 20 ms, about 4 s, idling the main looper each time so posted
        // messages reach handleMessage.
        for (int i = 0; i < 200 && replies.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one reply: a second would mean a command answered twice or a leftover from an
        // earlier call.
        assertEquals(1, replies.size());
        return replies.remove(0);
    }

    private static String newPhone() {
        // 138 plus the last eight digits of nanoTime gives an 11-digit number new to each run. For
        // example, nanoTime ending 123456789 gives 23456789 and the phone 13823456789, so cmd900
        // registers an unused number.
        return "138" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    @Test
    public void commandsSentBackToBackEachGetTheirOwnReply() throws Exception {
        String phone = newPhone();
        final List<String> other = new ArrayList<String>();
        Handler second = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                other.add((String) msg.obj);
            }
        };
        // cmd900 must register the phone first (code 0). The two cmd901 calls then differ only in
        // password and handler.
        assertEquals(0, Cmd2Sev.GetTcpCode(reply(new Cmd2Sev().cmd900(phone, "secret1", ctx, handler)), new CmdParam()));
        assertEquals(0, new Cmd2Sev().cmd901(phone, "secret1", ctx, handler));
        assertEquals(0, new Cmd2Sev().cmd901(phone, "wrong00", ctx, second));
        // Both cmd901 calls are in flight together; the loop waits until each handler has its
        // reply.
        for (int i = 0; i < 200 && (replies.isEmpty() || other.isEmpty()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, Cmd2Sev.GetTcpCode(replies.remove(0), new CmdParam()));
        // The wrong password's code 3 arrives on the second handler and the right one's 0 on the
        // first, so replies are not crossed.
        assertEquals(3, Cmd2Sev.GetTcpCode(other.get(0), new CmdParam()));
    }

    @Test
    public void sessionIdFrom913ReachesCmdParam() throws Exception {
        // Resetting to 0 lets the > 0 check show that this reply set the id.
        CmdParam.setSessionId(0);
        String r = reply(new Cmd2Sev().cmd913(9998, "imei1", 1, 100, "p", "c", "1.0", "15", "robo", ctx, handler));
        assertEquals(0, Cmd2Sev.GetTcpCode(r, new CmdParam()));
        assertTrue(CmdParam.getSessionId() > 0);
    }

    @Test
    public void replyOrHeaderCutShortGives100AndServerDownGives200() throws Exception {
        ServerSocket ss = new ServerSocket();
        // The fake server sits on another loopback address, apart from the stub servers, on the
        // port the command socket connects to.
        ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), 10077));
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    // Each accepted connection gets one byte array and is then closed. The second
                    // array is only two bytes, too short for a whole header.
                    for (byte[] part : new byte[][]{{8, 7, 32, 0, 0, 0, 1, 2, 3}, {8, 7}}) {
                        Socket s = ss.accept();
                        OutputStream out = s.getOutputStream();
                        out.write(part);
                        out.flush();
                        s.close();
                    }
                } catch (Exception e) {
                    // the test fails on the reply
                }
            }
        };
        t.start();
        try {
            configData.setCmdurl("127.0.0.2");
            assertEquals(100, Cmd2Sev.GetTcpCode(reply(new Cmd2Sev().cmd907("13800000000", ctx, handler)), new CmdParam()));
            // closed before the whole header came
            assertEquals(100, Cmd2Sev.GetTcpCode(reply(new Cmd2Sev().cmd907("13800000000", ctx, handler)), new CmdParam()));
            configData.setCmdurl("127.0.0.3");
            assertEquals(200, Cmd2Sev.GetTcpCode(reply(new Cmd2Sev().cmd907("13800000000", ctx, handler)), new CmdParam()));
        } finally {
            ss.close();
            // configData is static, so the stub host is restored even on failure to keep later
            // tests on it.
            configData.setCmdurl("www.game-service.example");
        }
    }
}
