/*
 * Extends Netty's ChannelFutureListener with an extra operationPrepare hook that receives the
 * Channel.
 */
package com.quanetia.android.module.communication.best.transaction;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;

public interface ChannelListener extends ChannelFutureListener {

  void operationPrepare(Channel channel);
}
