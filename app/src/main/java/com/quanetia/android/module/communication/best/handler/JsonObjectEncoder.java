package com.quanetia.android.module.communication.best.handler;

import com.alibaba.fastjson.JSON;
import com.quanetia.ZKCryptoServerManager;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.EncoderException;
import io.netty.handler.codec.MessageToMessageEncoder;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import java.util.List;

/**
 * Writes each GenericMessageBody as a JSON text frame. Once the crypto server is ready (keys
 * exchanged), the JSON is sent encrypted (Base64).
 */
public class JsonObjectEncoder extends MessageToMessageEncoder<GenericMessageBody> {

    @Override
    protected void encode(ChannelHandlerContext ctx, GenericMessageBody message, List<Object> out) throws Exception {
        String text = ZKCryptoServerManager.getInstance().encryptDataBase64(JSON.toJSONString(message));
        if (text == null) {
            throw new EncoderException("Failed to encrypt the message " + message.getFuncId());
        }
        out.add(new TextWebSocketFrame(text));
    }
}
