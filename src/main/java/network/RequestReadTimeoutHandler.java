/*
 * Read-timeout handler that, after the parent's close handling, releases the external resources of
 * the Timer it was built with.
 */
package network;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.handler.timeout.ReadTimeoutHandler;
import org.jboss.netty.util.Timer;

public class RequestReadTimeoutHandler extends ReadTimeoutHandler {

    public RequestReadTimeoutHandler(Timer timer, int timeoutSeconds) {
        super(timer, timeoutSeconds);
    }

    @Override
    public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        super.channelClosed(ctx,e);
        releaseExternalResources();
    }
}
