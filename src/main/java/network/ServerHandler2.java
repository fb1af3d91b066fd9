/*
 * Per-channel handler that reassembles, decrypts and dispatches client packets and keeps
 * SessionManager in step with connects, closes and timeouts. channelConnected registers a
 * UserSession with a 4096-byte readbuffer and sends the net key; messageReceived cuts
 * 2-byte-length frames from that buffer, undoes the chained XOR and calls fireMessage, which
 * checks the sequence byte before handing off. regProtocolHandler must run before the first
 * connection, since ph is used directly.
 */
package network;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import network.session.SessionManager;
import network.session.UserSession;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.handler.timeout.ReadTimeoutException;

import protocol.ProtocolHandler;

public class ServerHandler2 extends SimpleChannelHandler {

    public static boolean isStop = false;

    private int dindex = 0;
    private int len = 0;
    /**
     * A connection is refused when SessionManager.sessionSize() is above this count.
     */
    public static int max_online = 2000;

    public static ProtocolHandler ph = null;

    public static void regProtocolHandler(ProtocolHandler p){
        ph = p;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
        Channel channel = null;
        try {
            channel = ctx.getChannel();
            int channelId = channel.getId();
            UserSession session = SessionManager.getChannel(channelId);
            if(session==null){
                ctx.getChannel().close();
                return;
            }

            ChannelBuffer readbuffer = session.readbuffer;
            // Published for this call only; the finally block calls removeLocalSession on every
            // exit, early returns included.
            SessionManager.setLocalSession(session);
            ChannelBuffer buffer = (ChannelBuffer) e.getMessage();
            if ( !( buffer instanceof ChannelBuffer ) ) return;
            // A chunk larger than the readbuffer's whole capacity can never fit, so the connection
            // is dropped.
            if(buffer.writerIndex()>readbuffer.capacity()){
                ctx.getChannel().close();
                return;
            }
            readbuffer.writeBytes(buffer);
            while(readbuffer.readable() && readbuffer.readableBytes()>=2){
            	
                int key = session.getEncryptMarking();
                int temp = readbuffer.getByte(readbuffer.readerIndex());
                // The header is peeked, not consumed: the first byte is the raw high byte (key ^
                // key cancels), and the second is XORed with the key and the first raw byte (&
                // binds tighter than ^). Key 0x5A and raw 0x00, 0x5F give len 5, needing 7
                // readable bytes.
                int high = (byte)(temp ^ key ^ key);
                int low = (byte)((readbuffer.getByte(readbuffer.readerIndex()+1) & 0xFF ^ key)) ^ temp;
                high = high & 0xFF;
                low = low & 0xFF;
                len = (high<<8)+low;

                if(len>250){
                	System.out.println("len=="+len+"           "+channel);
                }
                // Lengths above 300 end the session; 251 to 300 are only logged.
                if(len>300){
                	session.close();
            		return;
            	}
                // Partial frame: stop and wait, leaving the header unread so it is parsed again
                // with the next chunk.
                if(readbuffer.readableBytes() < len + 2){
                	break;
                }
                high = readbuffer.readByte();
                low = readbuffer.readByte();
                
                byte[] readByte = session.readByte;
                readbuffer.readBytes(readByte, 0, len);
                int s = 0;
                // The chain continues from the raw second header byte, so payload byte i is XORed
                // with the key and the raw byte before it.
                int k = low;
                for (int i = 0; i < len; i++) {
                    s = readByte[i];
                    readByte[i] = (byte)(readByte[i] ^ key ^ k);
                    k = s;
                }
                // The stream covers the whole reused session array, not just the len bytes filled
                // here.
                ByteArrayInputStream bis = new ByteArrayInputStream(readByte);
                DataInputStream dis = new DataInputStream(bis);
                fireMessage(session,dis);
            }
            // When everything is consumed, both indexes are reset; otherwise discardReadBytes
            // moves the partial frame to the front so later chunks have room.
            if(!readbuffer.readable()){
            	readbuffer.clear();            
            } else {
            	readbuffer.discardReadBytes();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
        	SessionManager.removeLocalSession();
        }
    }

    /**处理数据包*/
    private void fireMessage(UserSession us,DataInputStream dis) throws Exception {
        // Stamped before the check, so a rejected packet still counts as activity for the timeout.
        us.lastPacketTime = System.currentTimeMillis();
		byte packetId = (byte) dis.read();
        // Only the low byte of the expected id is compared, so ids wrap every 256 packets, e.g.
        // 256 expects 0.
        if ((byte)us.getPacketId() != packetId) {
             System.out.println("packet id is worng "+packetId+":"+(byte)us.getPacketId());
             us.incPacketId();
             us.close();
             return;
        }
		us.incPacketId();
        ph.handlePacket(us, dis);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
        if(e.getCause() instanceof ReadTimeoutException){
            System.out.println("ReadTimeoutException close");
            timeout(ctx);
        }
        System.out.println("exceptionCaught close "+ctx.getChannel()+":");
        e.getChannel().close();
    }

    private void timeout(ChannelHandlerContext ctx) {
    	Channel c = ctx.getChannel();
    	int channelId = c.getId();
        UserSession session = SessionManager.getChannel(channelId);
        if(session==null)return;
        SessionManager.removeChannelByTimeOut(channelId);
        // The uuid's registered session is looked up apart from the channel's own, and is closed
        // only after more than 120000 ms (two minutes) without a packet.
        if(session.getUuid()>0){
            UserSession us = SessionManager.getSession(session.getUuid());
            if(us!=null){
                if (System.currentTimeMillis() - us.lastPacketTime > 120000) {

                    SessionManager.removeSession(us.getUuid());
                    us.close();
                }
            }
        }
    }

    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
         System.out.println("channelConnected + "+ctx.getChannel().getRemoteAddress());
        if(isStop){
            ctx.getChannel().close();
            return;
        }
    	int channelId = e.getChannel().getId();
        UserSession session = SessionManager.getChannel(channelId);
        // A stale session under a reused channel id is unregistered before the new one is made.
        if(session!=null){
        	SessionManager.removeChannel(channelId);
        	SessionManager.removeSession(session.getUuid());
        }
    	ChannelBuffer readbuffer = ChannelBuffers.buffer(4096);
    	session  = new UserSession(SessionManager.sessionId.get(),ctx.getChannel());
        if(SessionManager.sessionSize()>max_online){
            ctx.getChannel().close();
       		return;
        }
        // The first client packet must therefore carry id 0.
        session.setPacketId(0);
        SessionManager.putChannel(channelId,session);
        session.readbuffer = readbuffer;
        ph.sendNetKey(session);
    }

    @Override
    public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        System.out.println("channelClosed + "+ctx.getChannel().getRemoteAddress());
        cleanUserSession(ctx);
    }

    private void cleanUserSession(ChannelHandlerContext ctx) {
        try {
        	int channelId = ctx.getChannel().getId();
            UserSession session = SessionManager.getChannel(channelId);
            if (session != null) {
                if(session.getUuid()>0){
                    SessionManager.removeSession(session.getUuid());
                }
                SessionManager.removeChannel(channelId);
            }
            ctx.setAttachment(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
