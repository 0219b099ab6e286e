/*
 * Stand-in for the NMAS server that NMASClient logs in to: a small TCP server on 127.0.0.1 with
 * the port from its command line, and users from a text file, one a line:
 * userDN|password|sequence=method;sequence=method. It speaks the framing of the client's
 * MAFMessage: instruction byte, short, three data parts each as length and bytes.
 * Start: java nmas.server.NMASServer USERS_FILE PORT
 */
package nmas.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NMASServer extends Thread
{
    public static final int UNKNOWN_USER = -601, UNKNOWN_SEQUENCE = -1632, CANNOT_DO = -1634,
                            NOT_DONE = -1642, WRONG_PASSWORD = -1669;

    private final Map<String, String[]> users = new HashMap<>();
    private final ServerSocket serverSocket;

    public NMASServer(InputStream usersFile, int port) throws IOException
    {
        for(String line : new String(usersFile.readAllBytes(), StandardCharsets.UTF_8).split("\n"))
            if(!line.isBlank() && !line.startsWith("#"))
            {
                String[] user = line.trim().split("\\|");
                users.put(user[0], user);
            }
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        setDaemon(true);
    }

    public int getPort()
    {
        return serverSocket.getLocalPort();
    }

    public void run()
    {
        while(true)
        {
            try
            {
                Socket socket = serverSocket.accept();
                new Thread(() -> serve(socket)).start();
            }
            catch(IOException e)
            {
                return;
            }
        }
    }

    /**
     * One session: the attributes (1) up to the client's can do list (2); then a do method (3)
     * for the method that the user's login sequence names, or an error; the answer (5) is checked
     * when the method is done (4); errors (-1), the end (6) and the close (7) are answered, the
     * close with the session's outcome.
     */
    private void serve(Socket socket)
    {
        try(socket)
        {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            Map<Integer, String> attributes = new HashMap<>();
            byte[][] message;
            while((message = read(in))[0][0] == 1)
                attributes.put((int) ByteBuffer.wrap(message[1]).getShort(), text(message[2]));

            String[] user = users.get(attributes.get(1));
            String method = null;
            if(user != null)
                for(String sequence : user[2].split(";"))
                    if(sequence.startsWith(attributes.get(11) + "="))
                        method = sequence.substring(sequence.indexOf('=') + 1);
            int outcome = user == null ? UNKNOWN_USER : method == null ? UNKNOWN_SEQUENCE
                        : !Arrays.asList(text(message[2]).split(",")).contains(method) ? CANNOT_DO : NOT_DONE;
            if(outcome == NOT_DONE)
                write(out, 3, 0, bytes(method), bytes("Password for " + user[0] + ": "));
            else
                answer(out, outcome, 0);

            String password = null;
            while(true)
            {
                message = read(in);
                int instruction = message[0][0];
                if(instruction == 5)
                    password = text(message[2]);
                else if(instruction == 4 && outcome == NOT_DONE)
                    answer(out, outcome = user[1].equals(password) ? 0 : WRONG_PASSWORD, 4);
                else if(instruction == -1 || instruction == 6 || instruction == 7)
                    answer(out, instruction == 7 ? outcome : 0, instruction);
                else
                    write(out, 8, instruction, null, null);
                if(instruction == 7)
                    return;
            }
        }
        catch(IOException e)
        {
        }
    }

    private static byte[][] read(DataInputStream in) throws IOException
    {
        byte[][] message = { { in.readByte() }, new byte[2], null, null, null };
        in.readFully(message[1]);
        for(int i = 2; i < 5; i++)
            in.readFully(message[i] = new byte[in.readInt()]);
        return message;
    }

    private static void answer(DataOutputStream out, int code, int tag) throws IOException
    {
        write(out, code == 0 ? 0 : -1, tag, code == 0 ? null : ByteBuffer.allocate(4).putInt(code).array(), null);
    }

    private static void write(DataOutputStream out, int instruction, int tag, byte[] data1, byte[] data2)
        throws IOException
    {
        out.writeByte(instruction);
        out.writeShort(tag);
        for(byte[] data : new byte[][] { data1, data2, null })
        {
            out.writeInt(data == null ? 0 : data.length);
            out.write(data == null ? new byte[0] : data);
        }
        out.flush();
    }

    private static byte[] bytes(String value)
    {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    private static String text(byte[] value)
    {
        return new String(value, StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException
    {
        NMASServer server = new NMASServer(new FileInputStream(args[0]), Integer.parseInt(args[1]));
        System.out.println("NMAS server stand-in listening on 127.0.0.1:" + server.getPort());
        server.run();
    }
}
