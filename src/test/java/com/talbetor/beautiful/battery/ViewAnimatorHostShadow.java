package com.talbetor.beautiful.battery;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets ViewAnimator (ImageSwitcher) run its own code, as on a phone: Robolectric's stock shadow
 * keeps the shown child apart from the field that getNextView() reads and plays no animations.
 */
@Implements(ViewAnimator.class)
public class ViewAnimatorHostShadow extends ShadowViewGroup {
}
