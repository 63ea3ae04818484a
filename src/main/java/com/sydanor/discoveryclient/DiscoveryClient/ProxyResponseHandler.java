/*
 * Netty inbound handler that passes every read message on to the next handler and, when the
 * pipeline reports an exception, prints the cause, classifies an HTTP proxy connect failure by its
 * message text, and then closes the channel. Nothing is kept between calls except the shared
 * logger.
 */
package com.sydanor.discoveryclient.DiscoveryClient;

import com.sydanor.discoveryclient.Logger.LoggerUtils;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.proxy.HttpProxyHandler;
import io.netty.util.CharsetUtil;

public class ProxyResponseHandler extends ChannelInboundHandlerAdapter 
{	
	private static final String CLASSNAME = "ProxyResponseHandler";
	public static LoggerUtils _log = LoggerUtils.getLoggerInstance();

	/**
	 * The message always goes on to the next inbound handler through fireChannelRead, so later
	 * handlers in the pipeline still receive it.
	 */
	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception 
	{
		ByteBuf byteBuf = (ByteBuf)msg;
		String realBody = byteBuf.toString(CharsetUtil.UTF_8);
		
		if (msg instanceof FullHttpResponse)
		{
            final FullHttpResponse response = (FullHttpResponse) msg;
            final byte[] content = new byte[response.content().readableBytes()];
            response.content().readBytes(content);
            response.release();
        }
       
        ctx.fireChannelRead(msg);
	}
	
	/**
	 * Every path through this method ends by closing the channel, so whatever the cause, the
	 * connection does not stay open after an error.
	 */
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception 
	{
		System.out.println("exceptionCaught!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		
		System.out.println("cause.getCause():::"+cause.getCause());
		// A top-level exception may have no nested cause, so the cause's class and message are
		// printed only when one exists.
		if (cause.getCause() != null)
		{
			System.out.println("Class print:::::::::"+cause.getCause().getClass());
			System.out.println("Message print:::::::::"+cause.getCause().getMessage());
		}
		// Check if the exception is an HttpProxyConnectException
	    if (cause instanceof HttpProxyHandler.HttpProxyConnectException) {
	    	HttpProxyHandler.HttpProxyConnectException httpProxyConnectException = (HttpProxyHandler.HttpProxyConnectException) cause;
	        String errorMessage = httpProxyConnectException.getMessage();
	       
	        if (errorMessage.contains("status: 407 Proxy Authentication Required")) {
	        	_log.info(CLASSNAME, "Proxy authentication failed: Wrong credentials provided. Please check the credentials.");
	        	System.out.println("Received 407 Proxy Authentication Required");
	        } 
	        else if(errorMessage.contains("disconnected"))
	        {
	        	_log.info(CLASSNAME, "Proxy Server Disconnected");
	        	System.out.println("Handling other types of connect exceptions");
	            cause.printStackTrace();
	        }
	    } 
	    else {
	        // Handle other types of exceptions
	        System.out.println("Handling other types of exceptions here");
	        _log.info(CLASSNAME, "Handling other types of connect exceptions");
	        cause.printStackTrace();            
	    }

	    // Close the channel
	    ctx.close();
	}
}
