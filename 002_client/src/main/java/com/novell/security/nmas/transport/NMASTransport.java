/*
 * Carries MAF messages over one TCP socket to the NMAS server. connect() opens the socket and
 * wraps its streams, send() writes one message and receive() reads the next, and end() closes the
 * socket. connect() must come before send() and receive(), which use the streams it sets. Each
 * IOException comes back as a MAFTransportException that names the step that failed.
 */
package com.novell.security.nmas.transport;

import com.novell.security.nmas.client.MAFMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * The TCP connection to the NMAS server. It connects when a login session opens, carries whole
 * MAF messages, and end() closes it.
 */
public class NMASTransport
{
    private final String host;
    private final int port;
    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;

    public NMASTransport(String host, int port)
    {
        this.host = host;
        this.port = port;
    }

    public void connect() throws MAFTransportException
    {
        try
        {
            socket = new Socket(host, port);
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
        }
        catch(IOException e)
        {
            throw new MAFTransportException("Cannot connect to " + host + ":" + port, e);
        }
    }

    public void send(MAFMessage message) throws MAFTransportException
    {
        try
        {
            message.write(out);
            // The flush follows every write, so no part of a message is left in the stream chain
            // while the caller waits for the server's answer.
            out.flush();
        }
        catch(IOException e)
        {
            throw new MAFTransportException("Cannot send to the NMAS server", e);
        }
    }

    public MAFMessage receive() throws MAFTransportException
    {
        try
        {
            return MAFMessage.read(in);
        }
        catch(IOException e)
        {
            throw new MAFTransportException("Cannot read from the NMAS server", e);
        }
    }

    public void end()
    {
        try
        {
            if(socket != null)
                socket.close();
        }
        catch(IOException e)
        {
        }
        // An IOException from close is dropped and socket is cleared either way, so a second end()
        // does nothing.
        socket = null;
    }
}
