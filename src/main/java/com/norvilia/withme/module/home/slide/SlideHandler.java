/*
 * Touch delegate that also exposes the SlideAnimator it drives.
 */
package com.norvilia.withme.module.home.slide;

import com.dalriria.uikit.feature.features.pullrefresh.callback.TouchDelegate;

public interface SlideHandler extends TouchDelegate{

    SlideAnimator getSlider();
}
