package example;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import network.ServerHandler2;
import network.ServerPipelineFactory;
import network.session.UserSession;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBufferOutputStream;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

import protocol.ProtocolHandler;

/**
 * The example back end: the game's part, a ProtocolHandler that sends the net key and answers each
 * packet's UTF string with the same string, on the engine's ServerPipelineFactory.
 * Usage: EchoServer port
 */
public class EchoServer implements ProtocolHandler {

	@Override
	public void sendNetKey(UserSession user) {
		// [length][key]: the encoder fills in the length, and the first packet goes out plain
		ChannelBuffer buffer = ChannelBuffers.buffer(3);
		buffer.writeShort(0);
		buffer.writeByte(user.getEncryptMarking());
		user.getChannel().write(buffer);
	}

	@Override
	public void handlePacket(UserSession user, DataInputStream in) {
		try {
			String text = in.readUTF();
			ChannelBuffer buffer = ChannelBuffers.dynamicBuffer();
			buffer.writeShort(0);
			new ChannelBufferOutputStream(buffer).writeUTF(text);
			user.getChannel().write(buffer);
		} catch (IOException e) {
			user.close();
		}
	}

	public static void main(String[] args) {
		ServerHandler2.regProtocolHandler(new EchoServer());
		ServerBootstrap bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(
				Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
		bootstrap.setPipelineFactory(new ServerPipelineFactory());
		bootstrap.bind(new InetSocketAddress(Integer.parseInt(args[0])));
		System.out.println("listening on port " + args[0]);
	}
}
