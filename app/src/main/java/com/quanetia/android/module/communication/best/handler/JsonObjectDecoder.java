package com.quanetia.android.module.communication.best.handler;

import com.alibaba.fastjson.JSON;
import com.quanetia.ZKCryptoServerManager;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import java.util.List;

/**
 * Turns each text frame into a GenericMessageBody. A frame that is not plain JSON was encrypted by
 * the server and is decrypted (Base64) first.
 */
public class JsonObjectDecoder extends MessageToMessageDecoder<TextWebSocketFrame> {

    @Override
    protected void decode(ChannelHandlerContext ctx, TextWebSocketFrame frame, List<Object> out) throws Exception {
        String text = frame.text();
        if (text != null && !text.trim().startsWith("{")) {
            text = ZKCryptoServerManager.getInstance().decryptDataBase64(text.trim());
        }
        if (text == null) {
            return;
        }
        GenericMessageBody message = JSON.parseObject(text, GenericMessageBody.class);
        if (message != null) {
            out.add(message);
        }
    }
}
