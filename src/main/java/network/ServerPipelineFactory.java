/*
 * Builds each channel's pipeline. Upstream events first pass an ExecutionHandler on a shared
 * 16-thread OrderedMemoryAwareThreadPoolExecutor, which keeps each channel's events in order, then
 * the read timeout, then a fresh ServerHandler2, so its instance fields belong to one channel.
 * Replies pass back through ProtocolEncoder.
 */
package network;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.execution.ExecutionHandler;
import org.jboss.netty.handler.execution.OrderedMemoryAwareThreadPoolExecutor;
import org.jboss.netty.handler.timeout.ReadTimeoutHandler;
import org.jboss.netty.util.HashedWheelTimer;

public class ServerPipelineFactory implements ChannelPipelineFactory {


    static HashedWheelTimer hashedWheelTimer = new HashedWheelTimer();
	public static OrderedMemoryAwareThreadPoolExecutor e = new OrderedMemoryAwareThreadPoolExecutor(16, 0, 0);
	private static final ExecutionHandler executionHandler = new ExecutionHandler(e);

	@Override
	public ChannelPipeline getPipeline() throws Exception {
        ChannelPipeline pipeline = Channels.pipeline();
        pipeline.addLast("executor",executionHandler); 
        pipeline.addLast("encoder", new ProtocolEncoder(2,false));
        // 1200 seconds, i.e. 20 minutes without a read.
        pipeline.addLast("timeout", new ReadTimeoutHandler(hashedWheelTimer, 1200));
        pipeline.addLast("handler", new ServerHandler2());
        return pipeline;
	}
}
