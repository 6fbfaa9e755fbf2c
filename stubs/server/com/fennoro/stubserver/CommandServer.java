package com.fennoro.stubserver;

import com.fennoro.mashangwan.cmd.DesUtils;
import com.fennoro.util.Types;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's command server (what cmd.Cmd2Sev talks to): TCP 10077 on 127.0.0.1.
 * Frame as cmd.NetUtils reads and writes it: 08 07, 4-byte little-endian length, DES body (cmd.DesUtils).
 * Request "cmd=NNN\tKEY=VAL\t...\r\n", reply "ret=N\tKEY=VAL\t...\r\n". State in memory only.
 */
public class CommandServer {
    public static final int PORT = 10077;
    private static final int GUEST = 9998;
    private static final int SIGN_POINTS = 10;

    private static class Account {
        int id;
        String phone;
        String pw;
    }

    private static final Map<String, Account> byPhone = new HashMap<String, Account>();
    private static final Map<String, Account> bySocial = new HashMap<String, Account>();
    private static final Map<Integer, Account> byId = new HashMap<Integer, Account>();
    private static final Map<Integer, Integer> points = new HashMap<Integer, Integer>();
    private static final Map<Integer, String> signDay = new HashMap<Integer, String>();
    private static final Map<String, Set<Integer>> unlocks = new HashMap<String, Set<Integer>>();
    private static final List<String> received = new ArrayList<String>();
    private static int nextUserId = 10001;
    private static int nextSession = 1;

    public static void start() {
        final ServerSocket ss;
        try {
            ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
        } catch (BindException e) {
            System.out.println("command server: port " + PORT + " in use, the running one answers");
            return;
        } catch (IOException e) {
            System.out.println("command server: " + e);
            return;
        }
        Thread t = new Thread("cmd-server") {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket s = ss.accept();
                        Thread w = new Thread() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        };
                        w.setDaemon(true);
                        w.start();
                    } catch (IOException e) {
                        System.out.println("command server: " + e);
                        return;
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
        System.out.println("command server on 127.0.0.1:" + PORT);
    }

    /** True once a share from that device unlocked that game (cmd915). */
    public static synchronized boolean isUnlocked(String imei, int appId) {
        Set<Integer> set = unlocks.get(imei);
        return set != null && set.contains(appId);
    }

    /** The requests received so far with that cmd number, oldest first, one a line (tests read it via WebServer). */
    public static synchronized String received(String cmd) {
        StringBuilder sb = new StringBuilder();
        for (String r : received) {
            if (r.startsWith("cmd=" + cmd + "\t")) {
                sb.append(r).append('\n');
            }
        }
        return sb.toString();
    }

    private static void serve(Socket s) {
        try {
            s.setSoTimeout(5000);
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] head = new byte[6];
            in.readFully(head);
            int len = Types.byte2int(new byte[]{head[5], head[4], head[3], head[2]});
            if (Types.byte2short(new byte[]{head[0], head[1]}) != 1800 || len < 0 || len > 65536) {
                System.out.println("cmd <- bad header, closed");
                return;
            }
            byte[] body = new byte[len];
            in.readFully(body);
            byte[] plain = DesUtils.decryptMode(body);
            String req = plain == null ? "" : new String(plain, "UTF-8");
            synchronized (CommandServer.class) {
                received.add(req.trim());
            }
            String rep;
            try {
                rep = answer(req);
            } catch (RuntimeException e) {
                rep = reply(4);
            }
            System.out.println("cmd <- " + req.trim() + "\n    -> " + rep.trim());
            byte[] enc = DesUtils.encryptMode(rep.getBytes("UTF-8"));
            OutputStream out = s.getOutputStream();
            out.write(Types.shortToByteArray(Short.reverseBytes((short) 1800)));
            out.write(Types.intToByteArray(Integer.reverseBytes(enc.length)));
            out.write(enc);
            out.flush();
        } catch (IOException e) {
            System.out.println("cmd connection: " + e);
        } finally {
            try {
                s.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    static synchronized String answer(String req) {
        Map<String, String> p = new HashMap<String, String>();
        for (String field : req.trim().split("\t")) {
            String[] kv = field.split("=", 2);
            if (kv.length == 2) {
                p.put(kv[0], kv[1]);
            }
        }
        Account a;
        switch (Integer.parseInt(p.get("cmd"))) {
            case 900: // register
                if (byPhone.containsKey(p.get("PHONE"))) {
                    return reply(1);
                }
                a = newAccount(p.get("PHONE"), p.get("PW"));
                byPhone.put(a.phone, a);
                return reply(0, "USERID", a.id, "PHONE", a.phone);
            case 901: // login: 2 not registered, 3 wrong password
                a = byPhone.get(p.get("PHONE"));
                if (a == null) {
                    return reply(2);
                }
                if (!a.pw.equals(p.get("PW"))) {
                    return reply(3);
                }
                return reply(0, "USERID", a.id, "PHONE", a.phone);
            case 902: // social account, phone "0" until bound
                String key = p.get("TYPE") + ":" + p.get("ACCOUNT");
                a = bySocial.get(key);
                if (a == null) {
                    a = newAccount("0", null);
                    bySocial.put(key, a);
                }
                return reply(0, "USERID", a.id, "PHONE", a.phone);
            case 906: // reset password
                a = byPhone.get(p.get("ACCOUNT"));
                if (a == null) {
                    return reply(2);
                }
                a.pw = p.get("NEWPW");
                return reply(0, "USERID", a.id, "PHONE", a.phone);
            case 907: // 0 registered, 2 not
                return reply(byPhone.containsKey(p.get("PHONE")) ? 0 : 2);
            case 909: // feedback
                return reply(0);
            case 912: // bind a phone to an account
                a = byId.get(Integer.valueOf(p.get("USERID")));
                if (a == null) {
                    return reply(2);
                }
                if (byPhone.containsKey(p.get("PHONE"))) {
                    return reply(1);
                }
                a.phone = p.get("PHONE");
                a.pw = p.get("PW");
                byPhone.put(a.phone, a);
                return reply(0, "USERID", a.id, "PHONE", a.phone);
            case 913:
                return reply(0, "SESSIONID", nextSession++);
            case 915:
                Set<Integer> set = unlocks.get(p.get("IMEI"));
                if (set == null) {
                    set = new HashSet<Integer>();
                    unlocks.put(p.get("IMEI"), set);
                }
                set.add(Integer.valueOf(p.get("APPID")));
                return reply(0);
            case 917: // points; MODE 1 signs once a day
                int id = Integer.parseInt(p.get("USERID"));
                if (id <= 0 || id == GUEST) {
                    return reply(2, "POINT", 0, "SIGN", 0);
                }
                String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
                boolean signed = today.equals(signDay.get(id));
                int point = points.containsKey(id) ? points.get(id) : 0;
                if ("1".equals(p.get("MODE"))) {
                    if (signed) {
                        return reply(1, "POINT", point, "SIGN", 1);
                    }
                    signed = true;
                    point += SIGN_POINTS;
                    signDay.put(id, today);
                    points.put(id, point);
                }
                return reply(0, "POINT", point, "SIGN", signed ? 1 : 0);
            case 903: // reports, logged only
            case 908:
            case 914:
            case 918:
                return reply(0);
            default:
                return reply(4);
        }
    }

    private static Account newAccount(String phone, String pw) {
        Account a = new Account();
        a.id = nextUserId++;
        a.phone = phone;
        a.pw = pw;
        byId.put(a.id, a);
        return a;
    }

    private static String reply(int ret, Object... kv) {
        StringBuilder sb = new StringBuilder("ret=" + ret + "\t");
        for (int i = 0; i + 1 < kv.length; i += 2) {
            sb.append(kv[i]).append('=').append(kv[i + 1]).append('\t');
        }
        return sb.append("\r\n").toString();
    }
}
