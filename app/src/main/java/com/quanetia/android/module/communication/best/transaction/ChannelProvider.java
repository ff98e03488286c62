/*
 * Supplies a Netty Channel on demand; DataSyncManager passes one to each sync worker it builds.
 */
package com.quanetia.android.module.communication.best.transaction;

import io.netty.channel.Channel;

public interface ChannelProvider {

  Channel getChannel();
}
