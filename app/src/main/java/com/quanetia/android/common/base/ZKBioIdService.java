/*
 * Abstract base for the app's services, adding nothing to ZKService.
 */
package com.quanetia.android.common.base;

import com.quanetia.android.gui.base.ZKService;

public abstract class ZKBioIdService extends ZKService {
}
