/*
 * Wraps a chosen ProductStrategy and forwards evaluate to it, so callers hold one type whichever
 * strategy was picked.
 */
package com.quanetia.android.module.settings.product;

import android.content.Context;

import com.quanetia.android.common.model.DeviceType;

public final class ProductContext extends ProductStrategy {

    private ProductStrategy strategy;

    private ProductContext() {

    }

    public ProductContext(ProductStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public DeviceType evaluate(Context context) {
        return strategy.evaluate(context);
    }
}
