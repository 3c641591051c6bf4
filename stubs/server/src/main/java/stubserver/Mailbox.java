/*
 * Stand-in for the app's mail server (smtp.photo-app.example; the JVM's hosts file points it at 127.0.0.1): a plain
 * SMTP receiver on 127.0.0.1:25 that takes every message without authentication and keeps it, envelope and raw text.
 */
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Mailbox {

    /** One received message: the envelope's sender and recipients and the message as sent (headers and MIME body). */
    public static final class Mail {
        public final String from;
        public final List<String> to;
        public final String data;

        Mail(String from, List<String> to, String data) {
            this.from = from;
            this.to = to;
            this.data = data;
        }
    }

    /** Every message received, newest last. */
    public final List<Mail> mails = new CopyOnWriteArrayList<>();

    void start(int port) throws IOException {
        ServerSocket socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = socket.accept();
                    new Thread(() -> session(client), "smtp stand-in session").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "smtp stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    private void session(Socket client) {
        try (Socket c = client;
             BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
             Writer out = new OutputStreamWriter(c.getOutputStream(), StandardCharsets.ISO_8859_1)) {
            reply(out, "220 stand-in mail server");
            String from = null;
            List<String> to = new ArrayList<>();
            // readLine also ends a line at a bare LF or a bare CR, so this stub takes commands
            // that RFC 5321, which requires CRLF, would reject.
            for (String line; (line = in.readLine()) != null; ) {
                String verb = line.length() < 4 ? line.toUpperCase() : line.substring(0, 4).toUpperCase();
                switch (verb) {
                    case "HELO":
                    case "EHLO":
                        // EHLO gets a single 250 line with no extension lines, so a client sees no
                        // STARTTLS, AUTH or SIZE offered.
                        reply(out, "250 stand-in");
                        break;
                    case "MAIL":
                        from = address(line);
                        to.clear();
                        reply(out, "250 OK");
                        break;
                    case "RCPT":
                        if (from == null) {
                            reply(out, "503 MAIL first");
                            break;
                        }
                        to.add(address(line));
                        reply(out, "250 OK");
                        break;
                    case "DATA":
                        if (to.isEmpty()) {
                            reply(out, "503 RCPT first");
                            break;
                        }
                        reply(out, "354 end with <CRLF>.<CRLF>");
                        StringBuilder data = new StringBuilder();
                        for (String l; (l = in.readLine()) != null && !l.equals("."); ) {
                            data.append(l.startsWith(".") ? l.substring(1) : l).append("\r\n");
                        }
                        // The message is only added to mails and is never relayed or delivered to
                        // its recipients.
                        mails.add(new Mail(from, new ArrayList<>(to), data.toString()));
                        from = null;
                        to.clear();
                        reply(out, "250 queued");
                        break;
                    case "RSET":
                        from = null;
                        to.clear();
                        reply(out, "250 OK");
                        break;
                    case "NOOP":
                        reply(out, "250 OK");
                        break;
                    case "QUIT":
                        reply(out, "221 bye");
                        return;
                    default:
                        reply(out, "502 not implemented");
                }
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    /** The address between the angle brackets of "MAIL FROM:<a>" / "RCPT TO:<a>". */
    private static String address(String line) {
        int open = line.indexOf('<');
        int close = line.indexOf('>', open + 1);
        return open >= 0 && close > open ? line.substring(open + 1, close) : line.substring(line.indexOf(':') + 1).trim();
    }

    private static void reply(Writer out, String line) throws IOException {
        out.write(line + "\r\n");
        out.flush();
    }
}
