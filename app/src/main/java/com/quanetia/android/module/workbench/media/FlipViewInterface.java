/*
 * Contract to start cycling the given media at an interval, and to stop.
 */
package com.quanetia.android.module.workbench.media;

import java.util.List;

public interface FlipViewInterface {

    boolean start(List<String> medias, int flipInterval);

    void stop();
}
