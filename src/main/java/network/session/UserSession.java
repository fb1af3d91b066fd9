package network.session;

import java.util.Random;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;

/**
 * One connection's session: its channel, its XOR key, its packet count and, once logged in, its user.
 */
public class UserSession {
	private static final Random random = new Random();

	private final int sessionId;
	private final Channel channel;
	private final int encryptMarking = random.nextInt(256);
	private int packetId = 0;
	private int uuid = 0;

	public ChannelBuffer readbuffer;
	/** room for the longest packet that ServerHandler2 accepts */
	public byte[] readByte = new byte[300];
	/** true until the encoder has sent the first packet, which goes out plain */
	public boolean isFirstPacket = true;
	public long lastPacketTime = System.currentTimeMillis();

	public UserSession(int sessionId, Channel channel) {
		this.sessionId = sessionId;
		this.channel = channel;
	}

	public int getEncryptMarking() {
		return encryptMarking;
	}

	public Channel getChannel() {
		return channel;
	}

	public int getPacketId() {
		return packetId;
	}

	public void setPacketId(int packetId) {
		this.packetId = packetId;
	}

	public void incPacketId() {
		packetId++;
	}

	/**
	 * @return the logged-in user, 0 before
	 */
	public int getUuid() {
		return uuid;
	}

	public void setUuid(int uuid) {
		this.uuid = uuid;
	}

	public void close() {
		channel.close();
	}
}
