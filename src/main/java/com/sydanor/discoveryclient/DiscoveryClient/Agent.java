/*
 * Keeps one Netty client connection to the live server in the static volatile appChannel, which
 * HeartBeat and shutdownAgent write to. run builds a pipeline with an optional HTTP proxy,
 * optional TLS, the HTTP codec, an aggregator and LiveServerHandler, then blocks until the connect
 * finishes. When the current channel goes inactive, the handler clears appChannel and starts
 * reConnect on a new thread. reConnect calls run every 10 seconds until a channel is active, then
 * sends the metrics kept as pending.
 */
package com.sydanor.discoveryclient.DiscoveryClient;

import com.sydanor.discoveryclient.Logger.LoggerUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.proxy.HttpProxyHandler;
import io.netty.handler.ssl.SslHandler;
import io.netty.util.CharsetUtil;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

/**
 * The agent's live connection to the Discovery Application's live server. HeartBeat and
 * shutdownAgent write their requests on appChannel, which is null while no connection is open.
 */
public class Agent {

	private static final String CLASSNAME = "Agent";
	public static LoggerUtils _log = LoggerUtils.getLoggerInstance();
	/**
	 * Static, so every run and every reconnect attempt uses the same event loop threads instead of
	 * a new group per attempt.
	 */
	private static final EventLoopGroup group = new NioEventLoopGroup();

	/**
	 * Volatile because the event loop thread clears it while other threads read and assign it;
	 * reConnect also treats a channel that is set but inactive as no connection.
	 */
	public static volatile Channel appChannel = null;

	/**
	 * Opens the connection to the URI's host and port and waits for it. A failure is logged and
	 * leaves appChannel null.
	 */
	public void run(URI uri) {
		final String host = uri.getHost();
		final boolean ssl = "https".equalsIgnoreCase(uri.getScheme());
		final int port = uri.getPort() != -1 ? uri.getPort() : (ssl ? 443 : 80);
		final Map<String, String> proxyConfig = DiscoveryClient.proxyCredentials;
		try {
			Bootstrap bootstrap = new Bootstrap();
			bootstrap.group(group).channel(NioSocketChannel.class).handler(new ChannelInitializer<SocketChannel>() {
				@Override
				protected void initChannel(SocketChannel ch) throws Exception {
					ChannelPipeline pipeline = ch.pipeline();
					// An empty proxy map means a direct connection. Handlers run in the order they
					// are added, so the proxy tunnel comes first, TLS runs inside it, and HTTP
					// runs inside TLS.
					if (!proxyConfig.isEmpty()) {
						InetSocketAddress proxyAddress = new InetSocketAddress(proxyConfig.get("proxyHost"),
								Integer.parseInt(proxyConfig.get("proxyPort")));
						if ("true".equalsIgnoreCase(proxyConfig.get("proxyEnabledWithAuth"))) {
							pipeline.addLast(new HttpProxyHandler(proxyAddress, proxyConfig.get("proxyUsername"),
									proxyConfig.get("proxyPassword")));
						} else {
							pipeline.addLast(new HttpProxyHandler(proxyAddress));
						}
						// reads the raw bytes, so it sits before the HTTP codec
						pipeline.addLast(new ProxyResponseHandler());
					}
					if (ssl) {
						SSLEngine engine = SSLContext.getDefault().createSSLEngine(host, port);
						engine.setUseClientMode(true);
						pipeline.addLast(new SslHandler(engine));
					}
					pipeline.addLast(new HttpClientCodec());
					pipeline.addLast(new HttpObjectAggregator(1048576));
					pipeline.addLast(new LiveServerHandler());
				}
			});
			// sync blocks until the connect succeeds or throws; appChannel is only assigned after
			// success, so a failed attempt leaves the previous value in place.
			Channel channel = bootstrap.connect(host, port).sync().channel();
			appChannel = channel;
			_log.info(CLASSNAME, "Live connection opened to " + uri);
		} catch (Exception e) {
			_log.error(CLASSNAME, "Could not open the live connection to " + uri + ", exception : " + e);
		}
	}

	/**
	 * Opens the live connection again when there is none, retrying every 10 seconds until it is
	 * open. Metrics kept while the application could not be reached are sent once it is.
	 */
	public static synchronized void reConnect() {
		// synchronized keeps one reconnect loop at a time; a caller that had to wait finds the
		// channel active, skips the loop and sends no metrics. run logs its own failures, so
		// success is checked through appChannel.
		boolean reconnected = false;
		while (appChannel == null || !appChannel.isActive()) {
			try {
				new Agent().run(new URI(DiscoveryClient.getDiscoveryAppURL()));
				if (appChannel != null && appChannel.isActive()) {
					reconnected = true;
					break;
				}
				_log.info(CLASSNAME, "Trying to reconnect the live connection in 10 seconds");
				Thread.sleep(10000);
			} catch (Exception e) {
				// An exception here, such as an interrupt during the sleep or a malformed
				// application URL, ends the loop without reconnecting.
				_log.error(CLASSNAME, "Exception while reconnecting the live connection : " + e.getMessage());
				return;
			}
		}
		if (reconnected) {
			DiscoveryClient.sendPendingMetricsDataOnAgentRestart();
		}
	}

	private static class LiveServerHandler extends SimpleChannelInboundHandler<FullHttpResponse> {

		@Override
		protected void channelRead0(ChannelHandlerContext ctx, FullHttpResponse response) {
			_log.info(CLASSNAME, "Live server answered " + response.status() + " : "
					+ response.content().toString(CharsetUtil.UTF_8));
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) {
			_log.info(CLASSNAME, "Live connection closed");
			// Only the current channel triggers a reconnect, so closing an older channel does not
			// start a second loop. reConnect sleeps and blocks on sync, which must not run on the
			// event loop thread, so it gets its own thread.
			if (appChannel == ctx.channel()) {
				appChannel = null;
				new Thread(Agent::reConnect).start();
			}
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
			_log.error(CLASSNAME, "Live connection error : " + cause);
			// Closing the channel fires channelInactive, which starts the reconnect.
			ctx.close();
		}
	}
}
