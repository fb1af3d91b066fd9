/*
 * Frame decoder that first undoes a chained XOR on the bytes it has not yet decoded, then lets
 * LengthFieldBasedFrameDecoder cut frames. Each byte is XORed with the session key and the raw
 * byte before it. The instance keeps dindex (first undecoded byte) and lastKey (last raw byte)
 * between calls, so one instance serves one channel's stream.
 */
package network;

import network.session.SessionManager;
import network.session.UserSession;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;

public class ProtocolDecoder extends LengthFieldBasedFrameDecoder {

    public ProtocolDecoder(int maxFrameLength,
                           int lengthFieldOffset, int lengthFieldLength,
                           int lengthAdjustment, int initialBytesToStrip) {
        super(maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, initialBytesToStrip);
    }

    private int dindex = 0;
    private int len = 0;
    private int lastKey = 0;
    @SuppressWarnings("rawtypes")
	@Override
    protected Object decode(ChannelHandlerContext ctx, Channel channel, ChannelBuffer buffer) throws Exception {
        try {
            int channelId = channel.getId();
            UserSession session = SessionManager.getChannel(channelId);
            if(session==null){
                ctx.getChannel().close();
                return null;
            }
            int key = session.getEncryptMarking();
            int index = buffer.writerIndex();
            
            System.out.println("decodedecodedecode === "+index);
            
            // A fresh stream starts the chain with the key itself, so its first byte is left
            // unchanged (key ^ key = 0); later calls resume from the last raw byte.
            int k = dindex == 0 ? session.getEncryptMarking() : lastKey;
            if(dindex==0){
                buffer.getByte(0);
                if(buffer.writerIndex()>=2){
                    len = buffer.getUnsignedByte(1);
                }
            }else if(dindex==1){
                len = buffer.getUnsignedByte(0);
            }
            int s = 0;
            for (int i = dindex; i < index; i++) {
                s = buffer.getByte(i);
                // Example with key 0x5A and raw bytes 0x10, 0x33: byte 0 stays 0x10, byte 1
                // becomes 0x33 ^ 0x5A ^ 0x10 = 0x79.
                buffer.setByte(i, buffer.getByte(i) ^ key ^ k);
                k = s;
                System.out.print(buffer.getByte(i)+" ");
            }
            lastKey = k;
            System.out.println();
            Object obj = super.decode(ctx,channel,buffer);
            if(obj==null){
                // No whole frame yet: the readable bytes are already decoded, so the next call
                // starts after them.
                dindex = buffer.readableBytes();
                return obj;
            }
            if(buffer.readable()){
                dindex = index;
                return obj;
            }
            dindex = 0;
            return obj;
        }catch (Exception ex){
            ex.printStackTrace();
            return null;
        }
    }
}
