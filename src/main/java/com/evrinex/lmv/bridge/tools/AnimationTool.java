/*
 * Mirrors and drives the viewer's animation playback from Java. animationReady, called when
 * JavaScript reports an animation, opens a gate that each command to JsCmd checks, and at once
 * requests the duration, which DurationValueCallback parses and broadcasts. Current time and
 * playing state are kept on the Java side. Frame steps and time queries come back through
 * AnimationValueCallback into updateAnimationTime, which stores the time and notifies listeners.
 * Before animationReady, commands are not sent, but the playing flag and goToTime's target are
 * still recorded.
 */
package com.evrinex.lmv.bridge.tools;

import android.webkit.ValueCallback;

import com.evrinex.lmv.bridge.control.Observer;
import com.evrinex.lmv.bridge.model.JsCmd;

public class AnimationTool extends Observer<AnimationTool.AnimationListener> {

    public AnimationValueCallback animationCallback;
    public boolean animationReady;
    public boolean mIsAnimationPlaying;
    /**
     * Null until DurationValueCallback parses a reply, so getDuration returns null before then.
     */
    public Double mAnimationDuration;
    /**
     * Starts at 0.0 and holds the position that playAnimation resumes from.
     */
    public Double mAnimationCurrentTime;

    public AnimationTool() {
        this.animationCallback = new AnimationValueCallback();
        this.animationReady = false;
        this.mIsAnimationPlaying = false;
        this.mAnimationCurrentTime = 0.0;
    }

    public void animationReady() {
        this.animationReady = true;
        this.getAnimationDuration();
    }

    public void getAnimationDuration() {
        if (this.animationReady) {
            JsCmd.duration(new DurationValueCallback());
        }
    }

    public void getCurrentTime() {
        if (this.animationReady) {
            JsCmd.currentAnimationTime(this.animationCallback);
        }
    }

    public Double getDuration() {
        return mAnimationDuration;
    }

    /**
     * Stops playback and records the target even when the gate is closed, so a later playAnimation
     * starts from here; for example, goToTime(2.5) then playAnimation() sends 2.5 once ready.
     */
    public void goToTime(Double time) {
        this.mIsAnimationPlaying = false;
        this.mAnimationCurrentTime = time;
        if (this.animationReady) {
            JsCmd.goToTime(time);
        }
    }

    public boolean isPlaying() {
        return this.mIsAnimationPlaying;
    }

    public void nextFrame() {
        if (this.animationReady) {
            JsCmd.nextFrame(this.animationCallback);
        }
    }

    public void pauseAnimation() {
        if (this.animationReady) {
            JsCmd.pauseAnimation();
        }
        this.mIsAnimationPlaying = false;
    }

    /**
     * isPlaying reports true after this call whether or not a command was actually sent.
     */
    public void playAnimation() {
        if (this.animationReady) {
            JsCmd.playAnimation(this.mAnimationCurrentTime);
        }
        this.mIsAnimationPlaying = true;
    }

    public void prevFrame() {
        if (this.animationReady) {
            JsCmd.prevFrame(this.animationCallback);
        }
    }

    /*
    * For Callbacks - Bridge to JS
    * */
    public class AnimationValueCallback implements ValueCallback<Integer> {
        /**
         * One instance is shared by getCurrentTime, nextFrame and prevFrame, and each reply is
         * taken as the new current time; for example, a reply of 3 becomes 3.0.
         */
        @Override
        public void onReceiveValue(Integer value) {
            updateAnimationTime(value.intValue());
        }
    }

    public class DurationValueCallback implements ValueCallback<String> {
        @Override
        public void onReceiveValue(String duration) {
            // A reply that Double.valueOf cannot parse is caught here: the stack trace is printed,
            // mAnimationDuration keeps its previous value, and listeners are not told the
            // animation is ready.
            try {
                mAnimationDuration = Double.valueOf(duration);

                for (AnimationListener listener : getObservers()) {
                    listener.animationReady(mAnimationDuration);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
    * For Callbacks - Bridge from JS
    * */
    public void resetAnimationStatus() {
        for (AnimationListener listener : getObservers()) {
            listener.resetAnimationStatus();
        }
    }

    /**
     * Reached both from AnimationValueCallback replies and from JavaScript-driven updates through
     * LmvJsCallbacks.
     */
    public void updateAnimationTime(double value) {
        this.mAnimationCurrentTime = value;
        for (AnimationListener listener : getObservers()) {
            listener.updateAnimationTime(value);
        }
    }

    public interface AnimationListener {
        void animationReady(Double animationDuration);
        void resetAnimationStatus();
        void updateAnimationTime(double currentTime);
    }
}
