/*
 * Spring-driven scroll value built on SpringModel. The constructor aims the spring at the distance
 * end minus start and records a start time. Each advance() samples position and velocity at the
 * elapsed time and returns true once the model reaches equilibrium. getCurrentValue returns the
 * value from the last advance, and resetStartTime restarts the clock.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.view.animation.AnimationUtils;

import physics.SpringModel;

final class SpringScroller extends SpringModel {
    private long startTime;
    private float startValue;
    private float currentValue;
    private float velocity;

    SpringScroller(float start, float end, float velocity) {
        super(228.f, 30.f, 0.001f);
        this.startValue = start;
        currentValue = start;
        this.velocity = velocity;
        setValueThreshold(1.f);
        resetState();
        // The target is a relative distance, so model positions are offsets from startValue; for
        // start 100 and end 40 the target is -60.
        setTarget(end - startValue, velocity);
        startTime = AnimationUtils.currentAnimationTimeMillis();
    }

    float getCurrentValue() {
        return currentValue;
    }

    public void resetStartTime() {
        startTime = AnimationUtils.currentAnimationTimeMillis();
    }

    public boolean advance() {
        // Elapsed milliseconds since the start time, converted to seconds for the spring model.
        float t = (float) (AnimationUtils.currentAnimationTimeMillis() - startTime) / 1000.f;
        velocity = getVelocity(t);
        float currentDistance = getPosition(t);
        currentValue = startValue + currentDistance;
        if (isAtEquilibrium(currentValue - startValue, velocity)) {
            // At equilibrium the value snaps to the end position: with start 100 and end position
            // -60 it becomes exactly 40, and velocity is set to zero.
            currentValue = startValue + getEndPosition();
            velocity = 0;
            return true;
        }
        return false;
    }
}
