/*
 * Outbound encoder that stamps the payload length into the first two bytes of an already built
 * ChannelBuffer, then XORs every byte, header included, with the session key. The override never
 * calls super.encode, so no extra length field is prepended.
 */
package network;

import network.session.SessionManager;
import network.session.UserSession;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.LengthFieldPrepender;

public class ProtocolEncoder extends LengthFieldPrepender {
    public ProtocolEncoder(int lengthFieldLength,boolean lengthIncludesLengthFieldLength) {
        super(lengthFieldLength, lengthIncludesLengthFieldLength);
    }

    @Override
    protected Object encode(ChannelHandlerContext ctx, Channel channel, Object msg) throws Exception {
        try {
            int channelId = channel.getId();
            UserSession session = SessionManager.getChannel(channelId);
            if(session==null){
                // With no session for the channel, null is returned in place of a buffer.
                return null;
            }
            ChannelBuffer buffer = (ChannelBuffer) msg;

            // The sender must reserve two leading bytes; for a 10-byte buffer the header becomes
            // 8, the count of bytes after it.
            int len = buffer.writerIndex() - 2;
            buffer.setShort(0, len);

            int index = buffer.writerIndex();
            int key = session.getEncryptMarking();
            for (int i = 0; i < index; i++) {
                buffer.setByte(i, buffer.getByte(i) ^ key);
            }

            // A second pass with the same key undoes the first, so the first packet goes out plain
            if (session.isFirstPacket) {
                for (int i = 0; i < index; i++) {
                    buffer.setByte(i, buffer.getByte(i) ^ key);
                }
                session.isFirstPacket = false;
            }
            return buffer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
