/*
 * Keeps one Netty TCP client connection for a subclass that supplies the server address and the
 * pipeline handlers. start() submits connect() to a single-thread executor. connect() builds a
 * one-thread NIO event loop group, connects, reports the result to listeners and blocks until the
 * attempt ends, which keeps isConnecting true in the meantime. The connected flag and the channel
 * context change only through PipelineHandler callbacks, so isConnected becomes true only if a
 * subclass adds the createHandler() handler to its pipeline. shutdown() clears that state, closes
 * the channel, cancels a pending attempt and frees the group, and reconnectIfNeeded runs
 * shutdown() and then start().
 */
package com.wellara.trivia.connection.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.wellara.trivia.connection.core.primitives.UInt16;
import com.wellara.trivia.connection.core.primitives.UInt32;
import com.quavatro.ingkee.base.utils.android.Networks;
import com.quavatro.ingkee.base.utils.concurrent.InkeThreadFactory;
import com.quavatro.ingkee.base.utils.log.LogUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.concurrent.GenericFutureListener;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseConnection {

	/**
	 * One worker thread, so submitted connect attempts run one after another and never in
	 * parallel.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(
			new InkeThreadFactory("Inke-Connection-", 10, false));

    public final String tag;
	public final UInt32 session;

	/**
	 * Holds an empty host and port 0 until connect() stores the address it resolved; it is kept
	 * after shutdown and read by listeners for reporting.
	 */
	public Pair<String, Integer> serverAddress = Pair.create("", 0);

	/**
	 * Set when the channel becomes active and nulled at the end of shutdown(); volatile because
	 * Netty's event loop writes it while other threads read it.
	 */
	private volatile ChannelHandlerContext channelContext;
	private volatile boolean connected = false;
	private volatile boolean shutdownFlag = false;

    private EventLoopGroup eventLoopGroup;
    private volatile String connectionId;
	/**
	 * Guarded by this object's lock through nextSequence().
	 */
	private int sequence = 0;

    /**
     * Future of the submitted connect task, written under this object's lock; it stays not done
     * while an attempt runs, and closeChannel() cancels it.
     */
    private Future<?> connectFuture;

	/**
	 * Copy-on-write, so each notification iterates a snapshot, and a callback may add or remove
	 * listeners without disturbing the loop.
	 */
	private final Set<ConnectionListener> listeners = new CopyOnWriteArraySet<>();

	public BaseConnection(UInt32 session, String tag) {
		this.session = session;
		this.tag = tag;
	}

    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    public String getConnectionId() {
        return connectionId;
    }

	public boolean isConnected() {
		return connected;
	}

	public boolean isChannelShutdown() {
		// False before the first channel activation and after shutdown() nulls the context; true
		// only while the channel's event loop is shutting down or has shut down.
		return channelContext != null && channelContext.executor() != null && (channelContext.executor().isShuttingDown() || channelContext.executor().isShutdown());
	}

	public boolean isShutdown() {
		return shutdownFlag;
	}

	public synchronized boolean isConnecting() {
		return connectFuture != null && !connectFuture.isDone();
	}

	public String describeState() {
		return "channelActive=" + connected + ", isShutdown=" + shutdownFlag;
	}

	@Nullable
	public ChannelHandlerContext getChannelContext() {
		return channelContext;
	}

	/**
	 * Increments before returning, so the first value is 1. From 65535 the next call makes 65536,
	 * which resets to 0, so values run 1..65535, 0, 1 and always fit a UInt16.
	 */
	public synchronized UInt16 nextSequence() {
		sequence += 1;
		if (sequence > 65535)
			sequence = 0;
		return UInt16.of(sequence);
	}

	/* start */

	protected abstract Pair<String, Integer> resolveAddress();

	protected abstract void initPipeline(ChannelPipeline pipeline);

	private void configureBootstrap(Bootstrap b) {
		b.option(ChannelOption.TCP_NODELAY, true);
		b.option(ChannelOption.SO_KEEPALIVE, true);
		// Five seconds is the longest a failed attempt can hold the executor thread in
		// awaitUninterruptibly.
		b.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5 * 1000);
	}

	public void reconnect() {
		reconnectIfNeeded(false);
	}

    /**
     * Checks run in order: shut down, connected without force, no network, attempt already
     * running. Any of these ends the call with only a log line; otherwise the old connection is
     * torn down and a new attempt is submitted. force skips only the connected check.
     */
    public synchronized void reconnectIfNeeded(boolean force) {

        if (isShutdown()){
            LogUtils.info(true, "reconnect: 已经shutdown 了，不需要重连了");
        } else if (isConnected() && !force) {
            LogUtils.info(true, "链接畅通，不应该重新链接");
            return;

        } else if (!Networks.isAvailable()) {
            LogUtils.info(true, "reconnect: 重连但是没有网络");

        } else {
            LogUtils.info(true, "重新链接");
            boolean connecting = connectFuture != null && !connectFuture.isDone();
            if (connecting) {
                LogUtils.info(true, "isConnecting..., do not try");
                return;
            }

            // shutdown() clears the connected flag so start() does not return early, and it frees
            // the previous channel and group; start() then resets the shutdown flag that
            // shutdown() set.
            shutdown();
            start();
        }
    }

	public synchronized void start() {
        LogUtils.verbose(true, "start");

        // A call made while an attempt is still pending is not rejected here; its task waits on
        // the executor behind the running one.
        if (isConnected()) {
            LogUtils.info(true, "start: connection has been established!");
            return;
		}

		// Cleared before submitting so that neither the new attempt nor ReconnectListener sees the
		// connection as shut down.
		this.shutdownFlag = false;
		connectFuture = executor.submit(new Runnable() {
			@Override
			public void run() {
				connect();
			}
		});
	}

	private void connect() {
        LogUtils.info(true, "start");

		// A fresh group for each attempt; shutdown() or the next connect() releases it.
		final NioEventLoopGroup group = new NioEventLoopGroup(1);
		// Stored before connecting, so a shutdown during the attempt releases this group. A group
		// left by an earlier attempt is released before it is replaced.
		synchronized (BaseConnection.this) {
			if (eventLoopGroup != null && eventLoopGroup != group) {
				try {
					eventLoopGroup.shutdown();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			eventLoopGroup = group;
		}
		Bootstrap bootstrap = new Bootstrap();
		bootstrap.group(group);
		configureBootstrap(bootstrap);
		bootstrap.channel(NioSocketChannel.class);
		bootstrap.handler(new ChannelInitializer<SocketChannel>() {
			@Override
			protected void initChannel(SocketChannel ch) throws Exception {
				ChannelPipeline p = ch.pipeline();
				// Runs for the new channel once it registers, which lets the subclass add its
				// handlers.
				initPipeline(p);
			}
		});

		// Resolved again on each attempt, so a reconnect may target a different server.
		Pair<String, Integer> address = resolveAddress();
		serverAddress = address;
		LogUtils.verbose("链接的ip: %s, port: %s", address.first, address.second);
		try {
			ChannelFuture cf = bootstrap.connect(address.first, address.second);
			// Reports only the connect result; channel active, inactive and exception events
			// arrive separately through PipelineHandler.
			cf.addListener(new GenericFutureListener<io.netty.util.concurrent.Future<? super Void>>() {
				@Override
				public void operationComplete(io.netty.util.concurrent.Future<? super Void> future) throws Exception {
					if (future.isCancelled()) {
						notifyCancelled();

					} else if (!future.isSuccess()) {
						notifyConnectFailed(future.cause());

					} else {
						notifyConnected();
					}
				}
			});
			// Keeps connectFuture not done for the whole attempt. An interrupt from cancel(true)
			// does not end this wait, which is bounded by the connect timeout.
			cf.awaitUninterruptibly();

		} catch (Exception e) {
			e.printStackTrace();
            // Errors thrown while starting the connect also reach listeners as a connect failure.
            notifyConnectFailed(e);
        }
	}

    /**
     * Holds this object's lock throughout, so it cannot interleave with start(),
     * reconnectIfNeeded() or isConnecting().
     */
    public synchronized void shutdown() {
		this.shutdownFlag = true;

        LogUtils.info("真正 shutdown");

		// Runs first, so listeners' onShutdown sees isConnected false and an empty connection id.
		resetState();

		// Read once, so handler removal and closing act on the same context.
		ChannelHandlerContext ctx = channelContext;
		removeAnnotatedHandlers(ctx);
		closeChannel(ctx);

        for (ConnectionListener l : listeners) {
            l.onShutdown();
        }

        if (eventLoopGroup != null) {
            try {
                eventLoopGroup.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Nulled so that the next connect() finds no group to release.
            eventLoopGroup = null;
        }

		channelContext = null;
	}

	/**
	 * Removes each handler whose class carries RemoveOnShutdown, which has runtime retention and
	 * so is visible by reflection. It then deregisters and closes the pipeline; every failure is
	 * printed and does not stop shutdown().
	 */
	private void removeAnnotatedHandlers(ChannelHandlerContext ctx) {
        if (ctx == null || ctx.pipeline() == null)
            return;

		ChannelPipeline pipeline = ctx.pipeline();
        List<String> names = pipeline.names();

        LogUtils.info("pipeline Handler Names: " + names);
        for (String name : names) {
            ChannelHandler handler = pipeline.get(name);
			boolean annotated = handler != null && handler.getClass().isAnnotationPresent(RemoveOnShutdown.class);
			if (annotated) {
				try {
                    LogUtils.verbose("remove handler: ", name, handler);
                    pipeline.remove(handler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
		}

        try {
            pipeline.deregister();
            pipeline.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	private void resetState() {
        setConnectionId("");

		connected = false;
	}

    private synchronized void closeChannel(ChannelHandlerContext ctx) {
        if (ctx != null) {
            ctx.disconnect();
            ctx.close();
        }

        if (connectFuture != null && !connectFuture.isDone())
            connectFuture.cancel(true);
    }

	// The set is copy-on-write: no lock here, so a listener removed while another thread notifies
	// (holding the set's lock) cannot deadlock with it.
	public void addListener(ConnectionListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ConnectionListener listener) {
		listeners.remove(listener);
	}

	private void notifyCancelled() {
		for (ConnectionListener l : listeners) {
			l.onCancelled();
		}
	}

	private void notifyConnected() {
		for (ConnectionListener l : listeners) {
			l.onConnected();
		}
	}

	private void notifyConnectFailed(Throwable c) {
		for (ConnectionListener l : listeners) {
			l.onConnectFailed(c);
		}
	}

	/**
	 * Subclasses place this handler in their pipeline. It is the only caller of onChannelActive,
	 * onChannelInactive, notifyException and notifyUserEvent.
	 */
	protected PipelineHandler createHandler() {
		return new PipelineHandler();
	}

	private void notifyUserEvent(Object evt) {
		synchronized (listeners) {
			for (ConnectionListener l : listeners) {
				l.onUserEvent(evt);
			}
		}
	}

	/**
	 * The flag is cleared before listeners run, so ReconnectListener and the others see
	 * isConnected false.
	 */
	private void notifyException(Throwable cause) {
		synchronized (this) {
			connected = false;
		}

		synchronized (listeners) {
			for (ConnectionListener l : listeners) {
				l.onException(cause);
			}
		}
	}

	private void onChannelInactive() {
		synchronized (this) {
			connected = false;
		}

		synchronized (listeners) {
			for (ConnectionListener l : listeners) {
				l.onChannelInactive();
			}
		}
	}

	/**
	 * The flag and the context are set together under the lock before any listener hears of the
	 * active channel.
	 */
	private void onChannelActive(ChannelHandlerContext ctx) {
		synchronized (this) {
			connected = true;
			channelContext = ctx;
		}

		synchronized (listeners) {
			for (ConnectionListener l : listeners) {
				l.onChannelActive();
			}
		}
	}

	/**
	 * Each callback updates this connection's state and listeners first, then calls super so the
	 * event still passes to the next handler.
	 */
	private class PipelineHandler extends ChannelInboundHandlerAdapter {

		@Override
		public void channelActive(ChannelHandlerContext ctx) throws Exception {
			onChannelActive(ctx);
			super.channelActive(ctx);
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) throws Exception {
			onChannelInactive();
			super.channelInactive(ctx);
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
			notifyException(cause);
			super.exceptionCaught(ctx, cause);
		}

		@Override
		public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
			notifyUserEvent(evt);
			super.userEventTriggered(ctx, evt);
		}

	}


	/* json */
	public static String buildJsonMessage(UInt32 uid, Object body) {
		JSONObject root = new JSONObject();
		try {
			// The cast keeps the low 32 bits, so an id of 4294967295 is written as -1.
			root.put("uid", (int) uid.longValue());
			root.put("bus_buf", body);
			return root.toString();
		} catch (JSONException e) {
			// JSONException is checked; wrapping it means callers need no handler.
			throw new RuntimeException("impossible", e);
		}
	}

    /* log */
    public void logInfo(@NonNull String method, @NonNull String msg) {
        // The prefix names the subclass, the instance's identity hash and the method, so log lines
        // from different connection instances can be told apart.
        LogUtils.info(true, "[" + getClass().getSimpleName() + "@" + System.identityHashCode(this) + "->" + method + "]", msg);
    }

    public void logError(@NonNull String method, @NonNull String msg, @Nullable Throwable throwable) {
        LogUtils.error(true, "[" + getClass().getSimpleName() + "@" + System.identityHashCode(this) + "->" + method + "]", msg, throwable);
    }
}
