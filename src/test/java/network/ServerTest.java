/*
 * Runs the engine's Netty pipeline on a loopback port with a handler derived from EchoServer, then
 * drives it through sockets. Covers the plain key packet, the encrypted echo, frames split across
 * reads, the decoder's key chain across a split frame tested alone in a DecoderEmbedder, a
 * rejected packet id, and removal of sessions on close. The handler passes what it sees to the
 * test thread through the static queue and field.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import example.EchoClient;
import example.EchoServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import network.session.SessionManager;
import network.session.UserSession;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.embedder.DecoderEmbedder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServerTest {
	/**
	 * Starts at 100; each handled packet logs its session in under the next number.
	 */
	private static final AtomicInteger uuids = new AtomicInteger(100);
	/**
	 * Filled on Netty's threads and polled by the test thread.
	 */
	private static final BlockingQueue<String> texts = new LinkedBlockingQueue<String>();
	/**
	 * Written on an I/O thread and read by the test thread, hence volatile.
	 */
	private static volatile UserSession lastSession;
	private static Channel server;

	/** Records each packet's text and logs its user in, then answers as the example does. */
	static class Handler extends EchoServer {
		@Override
		public void handlePacket(UserSession user, DataInputStream in) {
			user.setUuid(uuids.incrementAndGet());
			// Registers the session under its new uuid, which the closing test checks is removed
			// again.
			SessionManager.putSession(user.getUuid(), user);
			lastSession = user;
			try {
				// Mark and reset let EchoServer read the same string again after it has been
				// recorded here.
				in.mark(300);
				texts.add(in.readUTF());
				in.reset();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			super.handlePacket(user, in);
		}
	}

	@BeforeClass
	public static void start() {
		ServerHandler2.regProtocolHandler(new Handler());
		ServerBootstrap bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(
				Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
		bootstrap.setPipelineFactory(new ServerPipelineFactory());
		// Port 0 lets the system choose a free port; connect asks the bound channel which one it
		// got.
		server = bootstrap.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
	}

	@AfterClass
	public static void stop() {
		server.close().awaitUninterruptibly();
	}

	private static Socket connect() throws IOException {
		Socket socket = new Socket(InetAddress.getLoopbackAddress(), ((InetSocketAddress) server.getLocalAddress()).getPort());
		// A 5-second read timeout makes a missing reply fail the test instead of hanging it.
		socket.setSoTimeout(5000);
		return socket;
	}

	@Test
	public void keyComesPlainThenPacketsGoBothWaysEncrypted() throws Exception {
		try (Socket socket = connect()) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			// The encoder replaced the placeholder 0 with the length of the one key byte, and sent
			// the packet unencrypted.
			assertEquals(1, in.readShort());
			int key = in.readUnsignedByte();
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			EchoClient.writePacket(out, key, 0, "hello");
			assertEquals("hello", texts.poll(5, TimeUnit.SECONDS));
			assertEquals(key, lastSession.getEncryptMarking());
			assertEquals("hello", EchoClient.readPacket(in, key).readUTF());
			// Packet ids count up: after 0, the next packet carries 1.
			EchoClient.writePacket(out, key, 1, "again");
			assertEquals("again", EchoClient.readPacket(in, key).readUTF());
		}
	}

	@Test
	public void packetsSplitAcrossReadsKeepComingPastTheReadBuffersSize() throws Exception {
		try (Socket socket = connect()) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			int key = EchoClient.readKey(in);
			// 200 digits give a 203-byte body (id byte, 2-byte UTF length, 200 chars) and a
			// 205-byte packet; 25 of them make 5125 bytes, far past the 300-byte read buffer.
			String text = String.format("%0200d", 7);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			for (int id = 0; id < 25; id++) {
				EchoClient.writePacket(new DataOutputStream(stream), key, id, text);
			}
			byte[] bytes = stream.toByteArray();
			OutputStream out = socket.getOutputStream();
			for (int i = 0; i < bytes.length; i += 128) {
				out.write(bytes, i, Math.min(128, bytes.length - i));
				out.flush();
				// The pause makes it likely that each 128-byte chunk arrives as a separate read,
				// splitting packets in mid-frame.
				Thread.sleep(5);
			}
			for (int id = 0; id < 25; id++) {
				assertEquals(text, EchoClient.readPacket(in, key).readUTF());
			}
		} finally {
			// Empties the queue so a later test's poll cannot get these texts.
			texts.clear();
		}
	}

	@Test
	public void decoderCarriesTheKeyChainIntoTheRestOfASplitFrame() {
		DecoderEmbedder<ChannelBuffer> decoder = new DecoderEmbedder<ChannelBuffer>(new ProtocolDecoder(1024, 0, 2, 0, 2));
		Channel channel = decoder.getPipeline().getChannel();
		UserSession session = new UserSession(0, channel);
		// The decoder looks up this session by channel id to get its key.
		SessionManager.putChannel(channel.getId(), session);
		byte[] raw = { 0, 5, 1, 2, 3, 4, 5 };
		for (int i = 0, k = session.getEncryptMarking(); i < raw.length; i++) {
			// Chains each byte with the key and the previous encrypted byte, starting from the key
			// itself; this yields the bytes EchoClient.writePacket sends, with the first length
			// byte left plain.
			k = raw[i] = (byte) (raw[i] ^ session.getEncryptMarking() ^ k);
		}
		// The first chunk ends inside the body, so the decoder must carry the last encrypted byte
		// over into the next chunk.
		decoder.offer(ChannelBuffers.wrappedBuffer(raw, 0, 4));
		decoder.offer(ChannelBuffers.wrappedBuffer(raw, 4, 3));
		// The frame comes out decrypted and without its 2-byte length.
		assertEquals(ChannelBuffers.wrappedBuffer(new byte[] { 1, 2, 3, 4, 5 }), decoder.poll());
	}

	@Test
	public void wrongPacketIdClosesTheConnection() throws Exception {
		try (Socket socket = connect()) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			int key = EchoClient.readKey(in);
			// A first packet with id 1 instead of 0 makes the server close the connection, so the
			// read sees end of stream.
			EchoClient.writePacket(new DataOutputStream(socket.getOutputStream()), key, 1, "early");
			assertEquals(-1, in.read());
		}
	}

	@Test
	public void closingALoggedInConnectionRemovesItsSessions() throws Exception {
		Socket socket = connect();
		DataInputStream in = new DataInputStream(socket.getInputStream());
		int key = EchoClient.readKey(in);
		EchoClient.writePacket(new DataOutputStream(socket.getOutputStream()), key, 0, "login");
		// Waiting for the reply ensures the handler has run and set lastSession.
		EchoClient.readPacket(in, key);
		int channelId = lastSession.getChannel().getId();
		int uuid = lastSession.getUuid();
		assertEquals(lastSession, SessionManager.getSession(uuid));
		socket.close();
		// Closing is handled asynchronously, so the test polls for up to 100 times 50 ms.
		for (int i = 0; i < 100 && SessionManager.getChannel(channelId) != null; i++) {
			Thread.sleep(50);
		}
		assertNull(SessionManager.getChannel(channelId));
		// Both the channel-id entry and the uuid entry must be gone.
		assertNull(SessionManager.getSession(uuid));
	}
}
